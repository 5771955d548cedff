/*
 * Shows one NVR device's channels as a scrolling list of video tiles and runs each tile's actions:
 * playback closing, definition switching, mirror and flip, snapshots, cover images and recording.
 * initView takes the device object from the application cache by the device uid and builds the
 * list from its channels. A later getIPCListInfo reply, or an Observer message with code 42020,
 * refills the list when it had been empty. The playing tile and its channel are kept in
 * currentNvrView and currentNVRIPCInfo, which onPause, GCView and update read to close that video.
 * A Handler counts recording seconds with message 16 and resets the count with message 17.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.setting.NvrSettingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DensitiyUtil
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Observer
import java.util.TimeZone

/**
 * The class implements java.util.Observer so the cached IvyNVR can push Message objects into
 * update(). It registers in initView only after the adapter exists and unregisters in onDestroy.
 */
class NvrChannelListActivity : BaseActivity(), Observer {
    /**
     * Built once by initList. Later refreshes only hand it a new list, so the RecyclerView and its
     * scroll listener stay the same.
     */
    var adapter: BaseQuickAdapter<NVRIPCInfo, BaseViewHolder>? = null

    /**
     * 是否需要重启
     */
    var isNeedReStart = false

    /**
     * 当前通道
     */
    var currentNVRIPCInfo: NVRIPCInfo? = null

    /**
     * 当前View
     */
    var currentNvrView: View? = null

    /**
     * 切换清晰度
     */
    var definitionPop: PopupWindow? = null

    /**
     * 是否正在录像
     */
    var isRecording = false

    /**
     * 录像时间
     */
    var recordTime = 0

    /**
     * nvr设备
     */
    var ivyNVR: IvyNVR? = null
    /**
     * The channel list read from the cached device. It can be empty at first, and then
     * getIPCListInfo or update replaces it with a non-empty list.
     */
    private var mNvripcInfos: List<NVRIPCInfo>? = null

    var horizontalMirrorCheck: CheckBox? = null
    var verticalMirrorTv: CheckBox? = null
    var mirrorPop: PopupWindow? = null
    var mirrorRootView: View? = null
    /**
     * Index 0 holds the horizontal mirror state and index 1 the vertical flip state, with 1
     * meaning on. It stays null until getMirrorAndFlip answers in mirrorPopShow, and while it is
     * null a mirror or flip click sends nothing to the device.
     */
    var mirrorAndFlip: Array<Int>? = null
    /**
     * Set to true by GCView when it closes the video of the playing tile because that tile
     * scrolled away.
     */
    var isGc = false
    /**
     * Assigned from the "ivyDevice" extra at the start of initView. Any use of it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dev: DeviceEntity
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, here the
     * main thread, so handleMessage may touch views. Message 16 is a one-second tick and message
     * 17 stops the ticks and resets the timer.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Each tick adds one second, writes the formatted time into the current tile's
                // record_tv and queues the next tick. The chain keeps running until
                // removeMessages(16) or removeCallbacksAndMessages clears it.
                16 -> {
                    recordTime++
                    if (currentNvrView != null) {
                        val timeTv = currentNvrView!!.findViewById<TextView>(R.id.record_tv)
                        timeTv.text = time
                    }
                    val message1 = obtainMessage(16)
                    sendMessageDelayed(message1, 1000)
                }

                // Message 17 removes any queued tick first, so a tick already waiting cannot write
                // a time after the reset.
                17 -> {
                    removeMessages(16)
                    if (currentNvrView != null) {
                        val time_tv = currentNvrView!!.findViewById<TextView?>(R.id.record_tv)
                        // The timer's box is hidden, so the next recording shows the label again.
                        currentNvrView!!.findViewById<View>(R.id.record_time_for_channel).visibility = View.GONE
                        if (time_tv != null) {
                            time_tv.text = "00:00"
                        }
                    }
                    // The count goes back to zero, so the next recording starts from 00:00 even if
                    // the tile view was gone.
                    recordTime = 0
                }

                else -> {}
            }
        }
    }

    // 按UTC格式化录像时长，避免时区偏移影响显示
    var recordSf: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * This hour format is used once a recording reaches one hour. UTC keeps the hour field at 00
     * for short durations in every device time zone.
     */
    var recordSf1: SimpleDateFormat = SimpleDateFormat("HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * The getter turns the second count into text by formatting it as a UTC instant after the
     * epoch. For example, 75 becomes Date(75000), which gives "01:15", and 3600 switches to the
     * other format and gives "01:00:00". HH wraps after 24 hours.
     */
    private val time: String
        get() {
            return if (recordTime > 3599) {
                recordSf1.format(Date(recordTime * 1000L))
            } else {
                recordSf.format(Date(recordTime * 1000L))
            }
        }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_channel_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or is not a DeviceEntity.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        val deviceNameTv = findViewById<TextView>(R.id.device_name_tv)
        deviceNameTv.text = dev.deviceName
        initClick()

        // The list, the observer and the channel query are set up only when the application cache
        // holds an entry under dev.uid. Without one, only the title and the event subscription are
        // set up.
        if (MyApplication.getInstance()!!.getCache(dev.uid) != null) {
            ivyNVR = MyApplication.getInstance()!!.getCache(dev.uid) as IvyNVR
            mNvripcInfos = ivyNVR!!.nvripcInfos
            logUtils("通道个数---", mNvripcInfos!!.size.toString())
            // The tiles are built at once from the cached channels, before any fresh reply from
            // the device.
            initList()
            if (ivyNVR != null) {
                // Registration comes after initList, so update() can rely on adapter being
                // non-null.
                ivyNVR!!.addObserver(this)
            }
            if (ivyNVR != null) {
                // The reply is used only when the cached list was null or empty. For example, 0
                // cached channels and 4 reported channels switch the view to content and give the
                // adapter 4 items. A non-empty cached list is never replaced here.
                ivyNVR!!.getIPCListInfo(object : ISdkCallback<ArrayList<NVRIPCInfo>> {
                    override fun onSuccess(nvripcInfos: ArrayList<NVRIPCInfo>) {
                        logUtils("通道个数---", nvripcInfos.size.toString())
                        if (nvripcInfos.isNotEmpty()) {
                            if (mNvripcInfos.isNullOrEmpty()) {
                                mNvripcInfos = nvripcInfos
                                content()
                                adapter!!.setList(mNvripcInfos!!)
                            }
                        }
                    }

                    override fun onError(errorCode: Int) {
                    }

                    // Only a login failure shows a message. Other errors leave the cached list on
                    // screen.
                    override fun onLoginError(errorCode: Int) {
                        showMsg("登录失败")
                    }
                })
            }
        }
        // The subscription is tied to this activity's lifecycle. Only reqNum 133 is handled: it
        // carries a new device name, which is stored in dev and shown in the title. Other values
        // are ignored.
        LiveEventBus.get(
            "更新",
            DeviceRefreshMessage::class.java
        ).observe(
            this,
            androidx.lifecycle.Observer { message: DeviceRefreshMessage ->
                when (message.reqNum) {
                    133 -> {
                        dev.deviceName = message.message // 直接更新标题
                        val deviceNameTv1 = findViewById<TextView>(R.id.device_name_tv)
                        deviceNameTv1.text = dev.deviceName
                    }
                }
            }
        )


    }

    /**
     * The first call builds the adapter, the RecyclerView setup and the scroll listener. Later
     * calls only pass the current list to the existing adapter. Both paths require mNvripcInfos to
     * be non-null.
     */
    private fun initList() {
        if (adapter == null) {
            adapter = NvrChannelAdapter(this, R.layout.item_nvr_channel, mNvripcInfos!!)
            val recycleView = findViewById<RecyclerView>(R.id.recycle_View)
            recycleView.layoutManager = LinearLayoutManager(mContext)
            val recycleView1 = findViewById<RecyclerView>(R.id.recycle_View)
            recycleView1.adapter = adapter
            findViewById<RecyclerView>(R.id.recycle_View).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.recycle_View).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                // The listener remembers the edge children and positions from the last time the
                // visible range moved. originalFirstItemPosition starts at -1, so the first scroll
                // event always takes the upward branch. There, GCView(null) does nothing and the
                // edges are simply recorded.
                var fistView: View? = null
                var lastView: View? = null
                var originalFirstItemPosition = -1
                var originalLastItemPosition = 0
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 回收第一个位置与最后一个位置的 GLSurfaceView
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val lm = layoutManager
                        //1.获取最后一个可见的position
                        val lastItemCompletelyVisiblePos = lm.findLastVisibleItemPosition()
                        //2.获取第一个可见的position
                        val firstItemCompletelyVisiblePos = lm.findFirstVisibleItemPosition()
                        // childCount counts the attached children, so itemCount - 1 points at the
                        // last attached child, which may be only partly visible.
                        val itemCount = lm.childCount
                        //第一个可见位置大于原始值，说明在上滑
                        if (originalFirstItemPosition < firstItemCompletelyVisiblePos) {
                            originalFirstItemPosition = firstItemCompletelyVisiblePos
                            originalLastItemPosition = lastItemCompletelyVisiblePos

                            //回收第一个View
                            GCView(fistView)
                            fistView = recyclerView.getChildAt(0)
                            lastView = recyclerView.getChildAt(itemCount - 1)
                        } else if (originalLastItemPosition > lastItemCompletelyVisiblePos) {
                            originalFirstItemPosition = firstItemCompletelyVisiblePos
                            originalLastItemPosition = lastItemCompletelyVisiblePos

                            //下滑，回收最后一个View
                            GCView(lastView)
                            fistView = recyclerView.getChildAt(0)
                            lastView = recyclerView.getChildAt(itemCount - 1)
                        }
                    }
                }
            })
            if (mNvripcInfos!!.isEmpty()) {
                empty()
            }
        } else {
            // On later calls the adapter is reused, and only its data and the content state
            // change.
            content()
            adapter!!.setList(mNvripcInfos!!)
        }
    }

    /**
     * 初始化镜像
     */
    fun initMirrorAndFlip(mirror: CheckBox) {
        ivyNVR!!.getMirrorAndFlip(currentNVRIPCInfo!!.channel, object : ISdkCallback<Array<Int>?> {
            override fun onSuccess(data: Array<Int>?) {
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    /**
     * 弹出镜像弹窗
     */
    fun mirrorPopShow(mirrorCheckbox: CheckBox) {
        // The popup, its two checkboxes and their click listeners are created on the first call
        // only. Later calls reuse them and keep the channel lookup lazy through currentNVRIPCInfo.
        if (mirrorPop == null) {
            mirrorRootView =
                layoutInflater.inflate(R.layout.pop_mirror, null, false)
            mirrorPop = PopupWindow(mirrorRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (mirrorPop != null) {
                mirrorPop!!.setOutsideTouchable(true)
            }
            if (mirrorPop != null) {
                mirrorPop!!.setTouchable(true)
            }
            if (mirrorPop != null) {
                mirrorPop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        val mirror = findViewById<CheckBox>(R.id.mirror_checkBox)
                        mirror.isChecked = false
                    }
                })
            }
            horizontalMirrorCheck = mirrorRootView!!.findViewById(R.id.horizontal_mirror_tv)
            verticalMirrorTv = mirrorRootView!!.findViewById(R.id.vertical_mirror_tv)
            // A click asks the device to set the mirror to the opposite of the last known value,
            // so 0 becomes 1 and 1 becomes 0. The local array flips only on success, so it keeps
            // following the device. The popup closes whatever the outcome.
            horizontalMirrorCheck!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View) {
                    val integers = mirrorAndFlip
                    if (integers != null) {
                        ivyNVR!!.setMirror(
                            if (integers[0] != 1) 1 else 0,
                            currentNVRIPCInfo!!.channel,
                            object : ISdkCallback<Any?> {
                                override fun onSuccess(result: Any?) {
                                    // 设置成功后同步本地的镜像状态
                                    integers[0] = if (integers[0] == 1) 0 else 1
                                }

                                override fun onError(errorCode: Int) {
                                }

                                override fun onLoginError(errorCode: Int) {
                                }
                            }
                        )

                    }
                    if (mirrorPop != null) {
                        mirrorPop!!.dismiss()
                    }
                }

            })
            mirrorRootView!!.findViewById<CheckBox>(R.id.horizontal_mirror_tv).setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener { _, _ -> }
            )
            /**
             * 垂直镜像
             */
            verticalMirrorTv!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val integers = mirrorAndFlip
                    if (integers != null) {
                        ivyNVR!!.setFlip(
                            if (integers[1] != 1) 1 else 0,
                            currentNVRIPCInfo!!.channel,
                            object : ISdkCallback<Any?> {
                                override fun onSuccess(result: Any?) {
                                    // 设置成功后同步本地的翻转状态
                                    integers[1] = if (integers[1] == 1) 0 else 1
                                }

                                override fun onError(errorCode: Int) {
                                }

                                override fun onLoginError(errorCode: Int) {
                                }
                            }
                        )
                    }
                    if (mirrorPop != null) {
                        mirrorPop!!.dismiss()
                    }
                }
            })
        }
        // The dismiss listener is set again on every show, so the checkbox passed in this time is
        // the one unchecked when the popup closes.
        if (mirrorPop != null) {
            mirrorPop!!.setOnDismissListener(PopupWindow.OnDismissListener {
                mirrorCheckbox.isChecked = false
            })
        }
        if (mirrorPop != null) {
            // The popup drops down from the checkbox, shifted 120dp to the left and 30dp up.
            mirrorPop!!.showAsDropDown(
                mirrorCheckbox,
                -DensitiyUtil.dip2px(mContext, 120F),
                -DensitiyUtil.dip2px(mContext, 30F),
                Gravity.LEFT
            )
        }
        // The state is fetched again on each show, and the checkboxes change only when the reply
        // arrives. Until then they show the previous state. currentNVRIPCInfo must already be set,
        // or the !! throws.
        if (ivyNVR != null) {
            ivyNVR!!.getMirrorAndFlip(currentNVRIPCInfo!!.channel, object : ISdkCallback<Array<Int>?> {
                override fun onSuccess(data: Array<Int>?) {
                    mirrorAndFlip = data
                    if (horizontalMirrorCheck != null) {
                        horizontalMirrorCheck!!.isChecked = mirrorAndFlip!![0] == 1
                    }
                    if (verticalMirrorTv != null) {
                        verticalMirrorTv!!.isChecked = mirrorAndFlip!![1] == 1
                    }
                }

                override fun onError(errorCode: Int) {
                }

                override fun onLoginError(errorCode: Int) {
                }
            })
        }
    }

    /**
     * Guards saveImage against overlapping saves. It is cleared in the background step's finally
     * block.
     */
    var isSaving = false

    /**
     * Compresses the bitmap as a JPEG on an io thread and writes it to filePath + fileName. It
     * then copies that file over nvrPicPath and, on the main thread, requests a media scan and
     * shows msg. filePath is joined to fileName directly, so it must end with a separator.
     */
    fun saveImage(bitmap: Bitmap, filePath: String, fileName: String, msg: String?, nvrPicPath: String) {
        // isSaving is set here before the background step is queued, so it blocks every later
        // call until the save has finished.
        if(isSaving){
            //避免重复点抓拍
            return
        }
        isSaving = true
        // The source emits the one bitmap and completes, so map runs exactly once per save.
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            emitter.onNext(bitmap)
            emitter.onComplete()
        })
            .map(object : Function<Bitmap, Boolean> {
                //后台线程压缩图片，保存图片到本地
                @Throws(Exception::class)
                override fun apply(mBit: Bitmap): Boolean {
                    isSaving = true
                    val baos = ByteArrayOutputStream()
                    var outStream: FileOutputStream? = null
                    val file = File(filePath + fileName)
                    val file3 = File(nvrPicPath)
                    // Both old files are deleted before writing, so an earlier image cannot remain
                    // under either name.
                    if (file3.exists()) file3.delete()
                    if (file.exists()) file.delete()
                    try {
                        if (!file.exists()) {//判断文件是否存在，不存在创建文件
                            if (!file.parentFile.exists()) {//判断文件夹是否存在，不存在创建文件夹
                                file.parentFile.mkdirs()
                            }
                        }
                        logUtils("封面路劲----", file.absolutePath)
                        val file2 = File(filePath + fileName)
                        outStream = FileOutputStream(file2)
                        // Quality 45 on the 0–100 JPEG scale. The bytes go to memory first and
                        // then to the file in a single write.
                        mBit.compress(Bitmap.CompressFormat.JPEG, 45, baos)
                        outStream.write(baos.toByteArray())
                        outStream.flush()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The error is rethrown so the subscriber's onError runs and onNext, with
                        // its scan and message, is skipped.
                        throw e
                    } finally {
                        try {
                            baos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            outStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The guard is released in finally, so a failed save does not block later
                        // snapshots.
                        isSaving = false
                        // The copy runs in finally, so it is attempted whenever the output file
                        // exists, even when compressing or writing failed.
                        if (file.exists()) file.copyTo(file3, true)
                    }
                    return true
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    baseDisposable.add(d)
                }

                override fun onNext(result: Boolean) {
                    //刷新媒体库
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(File(filePath + fileName))
                    sendBroadcast(intent)
                    if (msg != null) {
                        showMsg(msg)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 弹出清晰度弹窗
     */
    fun definitionPopShow(holder: BaseViewHolder, play_control_view: View?) {
        //清空handler
        handler.removeCallbacksAndMessages(null)
        //如果当前正在录像，重新开始计时
        if (isRecording) {
            val message1 = Message.obtain()
            message1.what = 16
            //只重启一次
            handler.sendMessageDelayed(message1, 1000)
        }
        val definitionRoot = layoutInflater.inflate(
            R.layout.pop_nvr_definition,
            null,
            false
        )
        // A new popup is built on every call, and the field now points to it instead of the older
        // one.
        definitionPop = PopupWindow(
            definitionRoot,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (definitionPop != null) {
            definitionPop!!.setOutsideTouchable(true)
        }
        if (definitionPop != null) {
            definitionPop!!.setTouchable(true)
        }
        val super_definition_tv = definitionRoot.findViewById<RadioButton>(R.id.super_definition_tv)
        val standard_definition_tv = definitionRoot.findViewById<RadioButton>(R.id.standard_definition_tv)
        if (definitionPop != null) {
            // Closing the popup also hides the tile's control bar that was passed in.
            definitionPop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    play_control_view?.visibility = View.GONE
                }
            })
        }

        //当为超清时
        val def = holder.getView<TextView>(R.id.definition_tv).text
        if (def == "超清") {
            super_definition_tv.isChecked = true
        } else if (def == "流畅") {
            standard_definition_tv.isChecked = true
        }
        // Choosing a definition closes the current channel's video, sets isNeedReStart and changes
        // the label. Any checked-state change, including an uncheck, closes the popup.
        super_definition_tv.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                isNeedReStart = true // 需要重启
                //关闭后即可打开
                holder.getView<VideoSurfaceViewNVR>(R.id.nvr_video_view).closeVideo(
                    currentNVRIPCInfo!!.channel
                )
                holder.getView<TextView>(R.id.definition_tv).text = "超清"
            }
            if (definitionPop != null) {
                definitionPop!!.dismiss()
            }
        }
        standard_definition_tv.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                isNeedReStart = true // 需要重启
                //关闭后即可打开
                holder.getView<VideoSurfaceViewNVR>(R.id.nvr_video_view).closeVideo(
                    currentNVRIPCInfo!!.channel
                )
                holder.getView<TextView>(R.id.definition_tv).text = "流畅"
            }
            if (definitionPop != null) {
                definitionPop!!.dismiss()
            }
        }
        if (definitionPop != null) {
            // The popup is anchored on the definition label and raised 170dp, so it opens above
            // the label.
            definitionPop!!.showAsDropDown(
                holder.getView(R.id.definition_tv),
                DensitiyUtil.dip2px(mContext, 0F),
                -DensitiyUtil.dip2px(mContext, 170F),
                Gravity.TOP
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 保存图片
     */
    fun savePhoto(parentPath: String?, nvrView: VideoSurfaceViewNVR) {
        // The file name is built as parentPath/macAddr/current milliseconds.jpg. Only the folder
        // is created here, and snap writes the image. Only success triggers the media scan and the
        // toast, and errors are silent.
        val photoSavePath =
            parentPath + "/" + dev.macAddr + "/" + System.currentTimeMillis() + ".jpg" //设置保存图片的路径
        val file = File(photoSavePath)
        if (!file.exists()) { //判断文件是否存在，不存在创建文件
            if (!file.parentFile.exists()) { //判断文件夹是否存在，不存在创建文件夹
                file.parentFile.mkdirs()
            }
        }
        nvrView.snap(false, photoSavePath, object : ISdkCallback<Any?> {
            override fun onSuccess(result: Any?) {
                //刷新媒体库
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(photoSavePath))
                    )
                )
                showMsg("照片已保存至“相册”中")
            }

            override fun onError(errorCode: Int) {
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }

    private var recordingFile: File? = null

    /**
     * 开启关闭录像
     */
    fun record(isChecked: Boolean, item: NVRIPCInfo) {
        // A fresh timestamped path is built on every call, but only the start branch uses it. The
        // stop branch uses recordingFile, which was saved at start.
        val path =
            Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + dev.macAddr + "/" + System.currentTimeMillis() + ".mp4"
        val recordFile = File(path)
        if (recordFile.parentFile.exists()) {
            logUtils("录像地址--->", "文件存在")
        } else {
            recordFile.parentFile.mkdirs()
            logUtils("录像地址--->", "文件不存在")
        }
        if (isChecked) {
            //开启录像
            recordingFile = recordFile
            ivyNVR!!.startRecord(recordFile.absolutePath, item.channel, object : ISdkCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    // The timer starts only after the device confirms the start. It resets to 0
                    // and ticks first one second later.
                    recordTime = 0
                    val message1 = handler.obtainMessage(16)
                    handler.sendMessageDelayed(message1, 1000)
                    isRecording = true
                }

                override fun onError(errorCode: Int) {
                }

                override fun onLoginError(errorCode: Int) {
                }
            })
        } else {
            //关闭录像
            if (ivyNVR != null) {
                ivyNVR!!.stopRecord(item.channel, object : ISdkCallback<Any?> {
                    override fun onSuccess(result: Any?) {
                        // On a confirmed stop, the file is inserted into MediaStore.Video, and the
                        // returned uri is sent to the scanner.
                        val savedFile = recordingFile
                        if (savedFile != null) {
                            logUtils("录像地址--", savedFile.absolutePath.toString())
                            val values =
                                getVideoContentValues(savedFile, System.currentTimeMillis())
                            val uri = contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values
                            )
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    uri
                                )
                            )
                        }
                        showMsg("视频已保存至“相册”中")
                        isRecording = false
                        // Message 17 is sent one second later, so the timer can tick once more
                        // before it resets to 00:00 and its label hides.
                        val message = handler.obtainMessage(17)
                        handler.sendMessageDelayed(message, 1000)
                    }

                    override fun onError(errorCode: Int) {
                    }

                    override fun onLoginError(errorCode: Int) {
                    }
                })
            }
        }
    }

    /**
     * All three date columns get the same value passed in, which the caller takes from
     * System.currentTimeMillis. SIZE is read from the file at the moment of the call.
     */
    fun getVideoContentValues(paramFile: File, paramLong: Long): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, paramFile.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_TAKEN, paramLong)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong)
        values.put(MediaStore.Video.Media.DATE_ADDED, paramLong)
        values.put(MediaStore.Video.Media.DATA, paramFile.absolutePath)
        values.put(MediaStore.Video.Media.SIZE, paramFile.length())
        return values
    }

    /**
     * The returned channel, 0 when the extra is missing, picks the matching adapter row. That row
     * becomes current and is scrolled into view. With duplicate channels the last match wins. The
     * full rebind happens only for RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val currentChannel = data!!.getIntExtra("currentChannel", 0)
        logUtils("返回通道----", currentChannel.toString())
        if (resultCode == RESULT_OK) {
            for (i in 0 until adapter!!.data.size) {
                if (adapter!!.data[i].channel == currentChannel) {
                    currentNVRIPCInfo = adapter!!.data[i]
                    findViewById<RecyclerView>(R.id.recycle_View).scrollToPosition(i)
                }
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Acts only when the given view carries the same tag as the playing tile. The tag is cast to
     * Int and used as the channel to close. The tile then shows its play button again and hides
     * its controls. Any other tile is left unchanged.
     */
    private fun GCView(taskView: View?) {
        if (taskView != null && currentNvrView != null) {
            if (taskView!!.getTag() == currentNvrView!!.getTag()) {
                val surfaceView = taskView!!.findViewById<VideoSurfaceViewNVR>(R.id.nvr_video_view)
                isGc = true
                surfaceView.closeVideo((currentNvrView!!.getTag() as Int))
                taskView!!.findViewById<View>(R.id.play_img).visibility = View.VISIBLE
                taskView!!.findViewById<View>(R.id.play_control_view).visibility = View.GONE
            }
        }
    }

    /**
     * 上一个 加载的NvrView
     */
    var lastNvrView: View? = null

    /**
     * 上一个加载的通道
     */
    var lastNVRIPCInfo: NVRIPCInfo? = null
    /**
     * The handler is cleared, so no tick touches views after destroy. The observer is removed,
     * which matches the addObserver call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        ivyNVR?.deleteObserver(this)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * When a channel had been selected, all tiles are rebound after onPause closed its video.
     */
    override fun onResume() {
        super.onResume()
        if (currentNVRIPCInfo != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared on every pause, so a definition switch started before pausing does
        // not remain marked.
        isNeedReStart = false //恢复为不需要重启
        if (currentNvrView != null) {
            // The playing tile's video is closed for the current channel, and its play button is
            // shown again.
            val nvr = currentNvrView!!.findViewById<VideoSurfaceViewNVR>(R.id.nvr_video_view)
            // Whenever currentNvrView is set, currentNVRIPCInfo must be set too, or this !!
            // throws.
            logUtils("nvr通道--", "关闭通道号" + currentNVRIPCInfo!!.channel)
            nvr.closeVideo(currentNVRIPCInfo!!.channel)
            currentNvrView!!.findViewById<View>(R.id.play_img).visibility = View.VISIBLE
            currentNvrView!!.findViewById<View>(R.id.play_control_view).visibility = View.GONE
        }
    }

    private fun initClick() {
        findViewById<View>(R.id.back_img)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        findViewById<View>(R.id.setting_img)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The device goes to the settings screen under "ivyDevice", the same key that
                    // initView reads.
                    AppManager.jump(NvrSettingActivity::class.java, "ivyDevice", dev)
                }
            })
    }

    /**
     * The IvyNVR may call this off the main thread. arg must be a Message. Only code 42020 is
     * handled, and only while the adapter holds no channels. This reloads the list once the device
     * reports channels after an empty start.
     */
    override fun update(o: java.util.Observable?, arg: Any?) {
        if (arg != null) {
            val msg = arg as Message
            if (msg.what == 42020) {
                Log.e("列表--", "update: " + msg.what + ";data=" + msg.obj)
                val nvrIPCInfo = adapter!!.data
                if (nvrIPCInfo.isNullOrEmpty()) {
                    // View work and initList are posted to the UI thread. There the playing video
                    // is closed, the channel list is read again from the device, and initList
                    // feeds it into the existing adapter.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            logUtils("长度", mNvripcInfos?.size.toString())
                            if (currentNvrView != null) {
                                val nvr = currentNvrView!!.findViewById<VideoSurfaceViewNVR>(R.id.nvr_video_view)
                                logUtils("nvr通道--", "关闭通道号" + currentNVRIPCInfo!!.channel)
                                nvr.closeVideo(currentNVRIPCInfo!!.channel)
                                currentNvrView!!.findViewById<View>(R.id.play_img).visibility = View.VISIBLE
                                currentNvrView!!.findViewById<View>(R.id.play_control_view).visibility = View.GONE
                            }

                            mNvripcInfos = ivyNVR!!.nvripcInfos
                            initList()
                        }
                    })
                }
            }
        }
    }
}
