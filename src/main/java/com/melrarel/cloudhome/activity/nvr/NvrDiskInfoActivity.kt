/*
 * Shows an NVR's disk capacity, bus type and state, lets the user switch disk rewrite on or off,
 * and formats the disk after a confirmation. initView reads the device from the intent. When the
 * application cache holds an IvyNVR for its uid, initView starts two independent requests: disk
 * details fill the views through setViewByInfo, and the storage config sets the switch. The switch
 * listener writes config changes back, and on failure restoreRewrite rolls the model and the
 * switch back. Formatting uses the busId of the last loaded DiskInfo, then querySpace polls the
 * disk details until the state is no longer 0.
 */
package com.melrarel.cloudhome.activity.nvr

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dordato.ipclibrary.model.DiskInfo
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.StrogeConfigModel
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_nvr_disk_info.*

class NvrDiskInfoActivity : BaseActivity() {

    // Storage config loaded by getCover; while it is null, switch changes are not sent.
    var strogeConfigModel1: StrogeConfigModel? = null
    lateinit var deviceEntity: DeviceEntity
    // Stays null when the cache has no entry for the device uid, and every ?. call on it is then
    // skipped.
    var ivyNVR: IvyNVR? = null
    // Last disk details from getDiskInfo_2 or querySpace; formatting needs its busId.
    var diskInfo: DiskInfo? = null

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "硬盘信息"
        // The intent must carry a DeviceEntity under "ivyDevice"; if the extra is missing, the
        // cast throws.
        deviceEntity = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        initClick()
        if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
            ivyNVR = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyNVR
            // Both requests start at once and may finish in any order; the loading indicator
            // covers only the disk details.
            getDiskInfo_2()
            getCover()
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun getCover() {
        ivyNVR?.getStorageConfig(object : ISdkCallback<StrogeConfigModel> {
            override fun onSuccess(t: StrogeConfigModel) {
                strogeConfigModel1 = t
                switch_button.isChecked = strogeConfigModel1!!.diskRewrite == 1
            }

            override fun onError(p0: Int) {
                showMsg("硬盘信息获取失败")
            }

            override fun onLoginError(p0: Int) {
                showMsg("硬盘信息获取失败")
            }
        })
    }

    fun getDiskInfo_2() {
        showLoading("NvrDiskInfoActivity")
        /**
         * 硬盘详情
         */
        ivyNVR?.getDiskInfo(object : ISdkCallback<DiskInfo> {
            override fun onSuccess(p0: DiskInfo) {
                hideLoading()
                diskInfo = p0
                setViewByInfo(p0)
            }

            override fun onError(p0: Int) {
                hideLoading()
                showMsg("硬盘信息获取失败")
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                showMsg("硬盘信息获取失败")
            }

        })
    }

    @SuppressLint("StringFormatMatches", "SetTextI18n")
    private fun setViewByInfo(info: DiskInfo) {
        // A zero total would divide by zero below, so the bar shows 0.
        if (info.totalSpace == 0.toLong()) {
            progress_bar.progress = 0
        } else {
            // Used percent minus 5, in whole numbers: a total of 1000 and 400 free give
            // 600*100/1000 - 5 = 55; with under 5% used the result is negative and is raised to 0
            // below.
            val i = ((info.totalSpace - info.freeSpace) * 100 / info.totalSpace - 5).toInt()
            progress_bar.progress = if (i >= 0) i else 0
        }

        /**
         * 总空间
         */
        if (info.totalSpace > 1024 * 1024) {
            // Above 1048576 the value is divided by 1048576 and labelled G, so 3145728 shows "3G";
            // above 1024 it is divided by 1024 and labelled M; anything up to 1024, zero included,
            // shows "0kb".
            total_tv.text = "${info.totalSpace / (1024 * 1024)}G"
        } else if (info.totalSpace > 1024) {
            total_tv.text = "${info.totalSpace / 1024}M"
        } else {
            total_tv.text = "0kb"
        }

        /**
         * 可用空间
         */
        if (info.freeSpace > 1024 * 1024) {
            // Free space uses the same thresholds and integer division, so 1500 shows "1M".
            can_use_tv.text = "${info.freeSpace / (1024 * 1024)}G"
        } else if (info.freeSpace > 1024) {
            can_use_tv.text = "${info.freeSpace / 1024}M"
        } else {
            can_use_tv.text = "0kb"
        }

        // busType values outside 0 to 3 leave the previous text in place.
        when (info.busType) {
            0 -> type_tv.text = "SATA"
            1 -> type_tv.text = "ESATA"
            2 -> type_tv.text = "IPSAN"
            3 -> type_tv.text = "NAS"
        }

        // Any state other than 0 or 1 falls to the last label.
        statue_tv.text = if (info.state == 0) {
            "未格式化"
        } else if (info.state == 1) {
            "正在录像"
        } else {
            "备份"
        }
    }

    private fun initClick() {

        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        clear_disk_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showClearDialog()
            }
        })

        switch_button.setOnCheckedChangeListener { view, isChecked ->
            strogeConfigModel1?.let {
                // The switch reports a state set from code too, once its animation ends; a state the
                // model already holds, as after restoreRewrite, is not sent again.
                if (it.diskRewrite == (if (isChecked) 1 else 0)) return@let
                it.diskRewrite = if (isChecked) 1 else 0
                // onSuccess does nothing, as the model and the switch already hold the new value.
                ivyNVR?.setStorageConfig(strogeConfigModel1, object : ISdkCallback<Any> {
                    override fun onSuccess(p0: Any?) {
                    }

                    override fun onError(p0: Int) {
                        // !isChecked is the state before this change.
                        restoreRewrite(it, !isChecked)
                    }

                    override fun onLoginError(p0: Int) {
                        restoreRewrite(it, !isChecked)
                    }
                })
            }
        }
    }

    private fun restoreRewrite(model: StrogeConfigModel, checked: Boolean) {
        // The model takes the old state first, so the listener does not save again.
        model.diskRewrite = if (checked) 1 else 0
        switch_button.isChecked = checked
        showMsg("设置失败")
    }

    private fun showClearDialog() {
        val dialog = TipsDialog(mContext)
        dialog.setContent("格式化后硬盘内的所有数据将丢失,您确定要将硬盘格式化？")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                // Without a connection or loaded disk details there is no busId to format, so the
                // disk details are requested again instead.
                if (ivyNVR == null || diskInfo == null) {
                    showMsg("设备连接失败，请稍后重试")
                    getDiskInfo_2()
                } else {
                    showLoading("NvrDiskInfoActivity")
                    ivyNVR?.formatHardDisk(diskInfo!!.busId, object : ISdkCallback<Any> {
                        override fun onSuccess(p0: Any?) {
                            // Loading stays shown here; querySpace hides it once polling ends.
                            querySpace()
                        }

                        override fun onError(p0: Int) {
                            hideLoading()
                            showMsg("格式化失败")
                        }

                        override fun onLoginError(p0: Int) {
                            hideLoading()
                            showMsg("格式化失败")
                        }

                    })
                }
            }

            override fun cancleClick() {

            }
        })
        dialog.show()
        dialog.showTitle(true)
    }

    fun querySpace() {
        ivyNVR?.getDiskInfo(object : ISdkCallback<DiskInfo> {
            override fun onSuccess(p0: DiskInfo) {
                // State 0 means the disk is still reported unformatted, so the request repeats
                // right away until another state or an error arrives.
                if (p0.state == 0) {
                    querySpace()
                } else {
                    hideLoading()
                    showMsg("格式化成功")
                    diskInfo = p0
                    setViewByInfo(p0)
                }
            }

            override fun onError(p0: Int) {
                hideLoading()
                showMsg("格式化失败")
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
                showMsg("格式化失败")
            }

        })

    }

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_disk_info
    }
}
