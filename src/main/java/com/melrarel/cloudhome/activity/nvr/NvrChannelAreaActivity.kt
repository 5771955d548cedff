/*
 * Lets the user mark the motion-detection region of one NVR channel by dragging a frame over the
 * channel's cover image. On start it reads the channel's motion config from the device cached in
 * the application and takes the grid size from it. It then turns the stored per-row bit masks into
 * a frame through setView, setArea, rebuild and showHisiDetectionArea. Each frame change runs the
 * reverse path: getArea turns the frame into one bit mask per row, and setMotionDetectConfig
 * writes it back. Both paths share the grid size fields and currentMotion, so a frame can only be
 * converted after the config has loaded.
 */
package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.CropImageView
import com.melrarel.cloudhome.dialog.AreaTipsDialog
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_nvr_channel_area.*
import java.io.File
import java.util.Arrays

class NvrChannelAreaActivity : BaseActivity() {
    /**
     * Set to true on every frame change.
     */
    var isChanged = false
    var currentChannel = 0
    var currentMac: String? = null
    var ivyNVR: IvyNVR? = null
    var dev: DeviceEntity? = null
    /**
     * Motion config of the current channel; it is null until the first read succeeds and is
     * replaced by the device's reply after each successful write.
     */
    var currentMotion: NVRMotionDetect? = null
    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_channel_area
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
    }

    private var AMBA_BASE_NUM = 10000.0
    /**
     * Grid columns and rows of the detection area. The defaults of 22 by 18 are replaced by the
     * channel's colNumber and rowNumber once its config loads, and both conversion directions
     * divide the view by these values.
     */
    private var HISI_BASE_NUM_W = 22

    private var HISI_BASE_NUM_H = 18

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing, so callers must pass a DeviceEntity under this
        // key.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        currentChannel = intent.getIntExtra("currentChannel", 0)
        currentMac = intent.getStringExtra("currentChannelMac")
        title_tv.text = "指定侦测区域"
        cropImageView.isCropEnabled = true
        cropImageView.setImageDrawable(resources.getDrawable(R.mipmap.public_no_data))
        // Both Glide caches are skipped, so the cover file for this MAC is read again on every
        // load instead of coming from a cached copy.
        Glide.with(MyApplication.getInstance().applicationContext)
            .load(File(Constant.IMAGE_COVER_PARENT_PATH, "/$currentMac.jpg"))
            .centerCrop()
            .error(R.mipmap.public_no_data)
            .placeholder(R.mipmap.public_no_data)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(cropImageView)
        if (dev != null) {
            // Without a cached device nothing is read and the frame stays as drawn. Later frame
            // changes are then ignored because ivyNVR stays null.
            if (MyApplication.getInstance().getCache(dev!!.uid) != null) {
                ivyNVR = (MyApplication.getInstance().getCache(dev!!.uid) as IvyNVR)
                showLoading("NvrChannelAreaActivity")
                ivyNVR?.getMotionDetectConfig(currentChannel, object :
                    ISdkCallback<NVRMotionDetect> {
                    override fun onSuccess(bean: NVRMotionDetect?) {
                        hideLoading()
                        currentMotion=bean
                        // The grid size must be taken from the reply before setView runs, since
                        // decoding reads these fields.
                        HISI_BASE_NUM_H=currentMotion!!.rowNumber
                        HISI_BASE_NUM_W=currentMotion!!.colNumber
                        setView()
                    }

                    override fun onError(p0: Int) {
                        hideLoading()
                        showMsg("侦测数据获取失败，请重试")
                    }

                    override fun onLoginError(p0: Int) {
                        hideLoading()
                        showMsg("侦测数据获取失败，请重试")
                    }
                })
            }
        }
        initClick()
    }

    override fun onBackPressed() {
        // The result is always OK, whether or not the area was changed.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    private fun initClick() {
        back_img.setOnClickListener { onBackPressed() }
        cropImageView.setChangeAreaListener(object : CropImageView.ChangeAreaListener {
            override fun areaChange() {
                isChanged=true
                // A write needs both the device and a loaded config. With only the device the user
                // is told to retry, and with no device the change is ignored.
                if (ivyNVR != null&&currentMotion!=null) {
                    if (currentMotion!!.area!= null) {
                        var areaHisi = getArea()
                        var area2:IntArray?=IntArray(areaHisi.size)
                        for (i in areaHisi.indices){
                            area2!![i]=areaHisi[i]
                        }
                        currentMotion!!.area=area2
                        showLoading("NvrChannelAreaActivity")
                        ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object:ISdkCallback<NVRMotionDetect>{
                            override fun onSuccess(bean: NVRMotionDetect) {
                                // The reply replaces the local config but the frame is not
                                // redrawn, so the user's frame stays as dragged.
                                currentMotion=bean
                                hideLoading()
                                logUtils("看看areaHisi-->", Arrays.toString(currentMotion!!.area))
                            }

                            override fun onError(p0: Int) {
                                hideLoading()
                                showMsg("设置移动侦测失败")
                                logUtils("区域设置-----onError", p0.toString())
                            }

                            override fun onLoginError(p0: Int) {
                                logUtils("区域设置-----onLoginError", p0.toString())
                                hideLoading()
                                showMsg("设置移动侦测失败")
                            }
                        })
                    } else {
                        logUtils("设置区域-----", "芯片未适配")
                    }
                } else if (ivyNVR != null) {
                    showMsg("获取侦测信息失败，请重试")
                }
            }
        })
        all_bt.setOnClickListener {
            allScreen()
        }
        help_img.setOnClickListener {
        showAreaTipsDialog()
        }
    }

    private fun showAreaTipsDialog() {
        AreaTipsDialog(mContext).show()
    }

    //获取2的n次方
    private fun myPow(n: Int): Int {
        // Returns 2 to the power n for n of 1 or more, and 2 for n of 0 or less; for example, n =
        // 22 gives 4194304.
        var ch = 2
        var i = 1
        while (i < n) {
            ch *= 2
            i++
        }
        logUtils("我是2的$n", "-----$ch")
        return ch
    }

    private fun allScreen() {
        if (ivyNVR != null&&currentMotion!=null ) {
            var areaHisi = IntArray(currentMotion!!.rowNumber)
            // One less than 2^colNumber has the lowest colNumber bits set, one per column. With 22
            // columns that is 4194303, so every cell of every row is selected.
            var longArea = myPow(currentMotion!!.colNumber) - 1
            for (i in areaHisi.indices) {
                areaHisi[i] = longArea
            }
            currentMotion!!.area=areaHisi
            showLoading("NvrChannelAreaActivity")
            ivyNVR?.setMotionDetectConfig(currentMotion, currentChannel, object:ISdkCallback<NVRMotionDetect>{
                override fun onSuccess(bean: NVRMotionDetect) {
                    currentMotion=bean
                    hideLoading()
                    logUtils("区域----",Arrays.toString(currentMotion!!.area))
                    // Unlike a drag, a full-screen write redraws the frame from the reply.
                    setView()
                }

                override fun onError(p0: Int) {
                    hideLoading()
                    showMsg("设置移动侦测失败")
                }

                override fun onLoginError(p0: Int) {
                    hideLoading()
                    showMsg("设置移动侦测失败")
                }
            })
        }


    }

    /**
     * 获取当前绘制范围
     */
    internal fun getArea(): IntArray {
        // Cell size in pixels, rounded down by integer division; a 440 by 360 view with a 22 by 18
        // grid gives cells of 20 by 20.
        val widthNum = cropImageView.width / HISI_BASE_NUM_W
        val heightNum = cropImageView.height / HISI_BASE_NUM_H
        // Despite their names, left is the first row and top is the first column, while right is
        // the width and bottom the height in cells. A frame at x 40, y 60, 100 wide and 80 high
        // gives rows 3 to 6 and columns 2 to 6.
        var left = (cropImageView.frameRect.top / heightNum.toFloat()).toInt()
        var top = (cropImageView!!.frameRect.left / widthNum.toFloat()).toInt()
        var right = (cropImageView!!.frameRect.width() / widthNum.toFloat()).toInt()
        var bottom = (cropImageView!!.frameRect.height() / heightNum.toFloat()).toInt()
        val binary =
            Array(HISI_BASE_NUM_H) { IntArray(HISI_BASE_NUM_W) }
        for (h in 0 until HISI_BASE_NUM_H) {
            for (w in 0 until HISI_BASE_NUM_W) {
                // Both ranges exclude their end cell.
                if (h in (left) until (left + bottom) && w in top until (top + right)) {
                    binary[h][w] = 1
                } else {
                    binary[h][w] = 0
                }
            }
        }
        val res = IntArray(HISI_BASE_NUM_H)
        for (i in binary.indices) {
            val str = StringBuilder()
            // Columns are written from last to first, so column 0 becomes the lowest bit. In the
            // example, each selected row gets bits 2 to 6, which parses to 124.
            for (j in binary[0].size - 1 downTo 0) {
                str.append(binary[i][j])
            }
            res[i] = Integer.valueOf(str.toString(), 2)
        }

        return res
    }

    private fun setView() {
        if (currentMotion != null && currentMotion!!.area != null) {
            val area = currentMotion!!.area
            // Only the first rowNumber entries of the stored area are used, so it must hold at
            // least that many.
            val areaHisi = IntArray(currentMotion!!.rowNumber)
            for (i in areaHisi.indices) {
                areaHisi[i] = area[i]
            }
            setArea(areaHisi)
        }
    }

    private fun setArea(areas: IntArray?) {
        if (areas == null) return
        val binaryArray = Array(HISI_BASE_NUM_H) { IntArray(HISI_BASE_NUM_W) }
        for (i in 0 until HISI_BASE_NUM_H) {
            // Rows are decoded lowest bit first, matching getArea, so 124 turns back into ones at
            // columns 2 to 6.
            var a = areas[i]
            for (j in 0 until HISI_BASE_NUM_W) {
                binaryArray[i][j] = a % 2
                a /= 2
            }
        }
        // Each cell now holds the length of the run of ones that starts there, so example row 3
        // reads 0, 0, 5, 4, 3, 2, 1, 0 onward. The first positive cell in row order gives the
        // first row 3, first column 2 and width 5.
        val res = rebuild(binaryArray)
        var left = -1
        var top = -1
        var cacheV = 0
        for (i in res.indices) {
            for (j in res[0].indices) {
                if (res[i][j] > 0) {
                    left = i
                    top = j
                    cacheV = res[i][j]
                    break
                }
            }
            if (-1 != left) {
                break
            }
        }
        // The height counts each row from the first one down that has, at or right of the first
        // column, a run at least as wide. The example's rows 3 to 6 give 4, and rows are counted
        // even when they are not adjacent.
        var bottom = 0
        if (-1 != left && -1 != top) {
            bottom = 0
            for (i in left until res.size) {
                loop@ for (j in top until res[0].size) {
                    if (res[i][j] >= cacheV && res[i][j] != 0) {
                        bottom++
                        break@loop
                    }
                }
            }
        } else {
            // With no cell set, every value passed on is 0, which showHisiDetectionArea turns into
            // a full frame.
            left = 0
            top = 0
        }
        // The argument order is column, row, width, height, matching the parameters of
        // showHisiDetectionArea.
        showHisiDetectionArea(top, left, cacheV, bottom)
    }

    /**
     * Counts, for every cell, the consecutive ones from that cell to the end of its run, and zeros
     * stay 0; for example, a row 1, 1, 0, 1 becomes 2, 1, 0, 1.
     */
    fun rebuild(array: Array<IntArray>): Array<IntArray> {
        val res = Array(array.size) { IntArray(array[0].size) { 0 } }
        for (i in array.indices) {
            for (j in array[0].indices) {
                var index = j
                var count = 0
                while (index < array[0].size && 1 == array[i][index]) {
                    count++
                    index++
                }
                res[i][j] = count
            }
        }
        return res
    }

    fun showHisiDetectionArea(startIndex: Int, rowStart: Int, colnum: Int, height: Int) {
        // Uses the same rounded-down cell size as getArea, so the example's column 2, row 3, 5
        // wide and 4 high becomes the rectangle from 40, 60 to 140, 140.
        val wRemain: Float = (cropImageView.width / HISI_BASE_NUM_W).toFloat()
        val hRemain: Float = (cropImageView.height / HISI_BASE_NUM_H).toFloat()
        // 显示选中的区域,需要计算
        val selectArea = RectF()
        selectArea.left = startIndex * wRemain
        selectArea.top = rowStart * hRemain
        selectArea.right = selectArea.left + colnum * wRemain
        selectArea.bottom = selectArea.top + height * hRemain
        logUtils("选中区域----left","left" + selectArea.left)
        logUtils("选中区域----top","top" + selectArea.top)
        logUtils("选中区域----right","right" + selectArea.right)
        logUtils("选中区域----bottom","bottom" + selectArea.bottom)
        // Right or bottom is 0 only when the start is at the origin and the size is 0, which is
        // the empty-area case coming from setArea.
        if (selectArea.right == 0f || selectArea.bottom == 0f) {
            cropImageView.setFullFrame()
        } else {
            cropImageView.frameRect = selectArea
        }
    }
}
