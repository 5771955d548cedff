/*
 * Shows and edits the motion-detection settings for one channel of an NVR that is already held in
 * the app cache. initView reads the device from the intent, and initNvr takes the cached IvyNVR,
 * registers this screen as its observer and selects the first channel. initSenseView then fetches
 * that channel's detect config asynchronously, and setView renders it into the rows and the
 * switch. Each arrow row opens a sub-screen with the channel and device, and onActivityResult
 * fetches the config again when it returns. update resets to the first channel when the NVR's
 * channel list changes size, and onDestroy unregisters the observer.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.model.NVRMotionDetect
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.StatusBarUtil
import java.util.Arrays
import java.util.Observable
import java.util.Observer

class NvrSenseHomeActivity : BaseActivity(), Observer {
    lateinit var dev: DeviceEntity
    var ivyNVR: IvyNVR? = null
    /**
     * Config last fetched for currentInfo. It stays null until a fetch succeeds, and while it is
     * null the sensitivity, interval and plan rows refuse to open.
     */
    var currentDetect: NVRMotionDetect? = null
    /**
     * Selected channel. It starts as the first entry of the NVR's list, and the channel-choice
     * result replaces it.
     */
    var currentInfo: NVRIPCInfo? = null
    /**
     * Holds the NVR's own channel list. update replaces it only when the NVR's list has a
     * different size.
     */
    private var mNvripcInfos: MutableList<NVRIPCInfo>? = null

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_sense_home
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // dev is lateinit and is filled here before initNvr runs. A missing or non-DeviceEntity
        // extra makes this cast throw.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "侦测报警"
        initNvr()
        initClick()

        initActivityResultLauncher()
    }

    /**
     * Without a cache entry for the device uid, nothing is set: ivyNVR stays null, no observer is
     * added, and every row shows its failure message.
     */
    private fun initNvr() {
        dev?.let {
            if (MyApplication.getInstance().getCache(it.uid) != null) {
                val cache = MyApplication.getInstance().getCache(it.uid)
                ivyNVR = cache as IvyNVR
                ivyNVR!!.addObserver(this)
                mNvripcInfos = ivyNVR?.nvripcInfos
                // An empty channel list leaves currentInfo null, so no config is fetched until
                // update sees the list change.
                if (mNvripcInfos.isNullOrEmpty().not()) {
                    currentInfo = mNvripcInfos!![0]
                    initSenseView()
                }

            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Channel choice and sensitivity are only handled when the sub-screen returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Constant.CHOICE_CHANNEL_REQUEST -> {
                    // A missing extra gives channel 0.
                    val intExtra = data!!.getIntExtra("currentChannel", 0)
                    // Every entry is checked, so the last match wins. If no channel matches,
                    // currentInfo is left as it was and the old channel is fetched again.
                    for (nvripcInfo in ivyNVR!!.nvripcInfos) {
                        if (nvripcInfo.channel == intExtra) {
                            currentInfo = nvripcInfo

                        }
                    }
                    initSenseView()
                }
                Constant.CHANNEL_SENSITIVITY_REQUEST->{
                    initSenseView()
                }
            }
        }
        // Plan and area fetch again whatever the result code, including a cancelled return.
        when (requestCode) {
            Constant.CHANNEL_PLAN_REQUEST -> {
                initSenseView()
            }
            Constant.CHANNEL_AREA_REQUEST -> {
                initSenseView()
            }
            else -> {
            }
        }
    }
    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).apply {
            setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<LinearArrowView>(R.id.bus_arrow).apply {
            setOnClickListener {
                // Channel choice needs both the list and a selected channel, but not a loaded
                // detect config.
                if (mNvripcInfos == null || currentInfo == null){
                    showMsg("获取通道失败")
                }else{
                    Intent(this@NvrSenseHomeActivity, NvrBusChoiceActivity::class.java).run {
                        putExtra("currentChannel",currentInfo!!.channel)
                        putExtra("ivyDevice",dev)
                        startActivityForResult(this,Constant.CHOICE_CHANNEL_REQUEST)
                    }
                }
            }
        }
        findViewById<LinearArrowView>(R.id.sensitivity_arrow).apply {
            setOnClickListener {
                // The next three rows first need a channel and then a loaded detect config, that
                // is, a successful initSenseView fetch.
                if (currentInfo==null){
                    showMsg("获取通道失败")
                }else{
                    if(currentDetect == null){
                        showMsg("获取侦测配置失败")
                    }else{
                        Intent(this@NvrSenseHomeActivity, NvrSensitityRankActivity::class.java).run {
                            putExtra("currentChannel",currentInfo!!.channel)
                            putExtra("ivyDevice",dev)
                            startActivityForResult(this,Constant.CHANNEL_SENSITIVITY_REQUEST)
                        }
                    }
                }

            }
        }
        findViewById<LinearArrowView>(R.id.interval_arrow).apply {
            setOnClickListener {
                if (currentInfo==null){
                    showMsg("获取通道失败")
                }else{
                    if(currentDetect == null){
                        showMsg("获取侦测配置失败")
                    }else{
                        Intent(this@NvrSenseHomeActivity, NvrChannelIntervalActivity::class.java).run {
                            putExtra("currentChannel",currentInfo!!.channel)
                            putExtra("ivyDevice",dev)
                            // This row starts with request code 106 rather than a Constant.
                            startActivityForResult(this,106)
                        }
                    }
                }

            }
        }
        findViewById<LinearArrowView>(R.id.sense_plan_arrow).apply {
            setOnClickListener {


                if (currentInfo==null){
                    showMsg("获取通道失败")
                }else{
                    if(currentDetect == null){
                        showMsg("获取侦测配置失败")
                    }else{
                        Intent(this@NvrSenseHomeActivity, NvrChannelMotionPlanActivity::class.java).run {
                            putExtra("currentChannel",currentInfo!!.channel)
                            putExtra("ivyDevice",dev)
                            startActivityForResult(this,Constant.CHANNEL_PLAN_REQUEST)
                        }
                    }
                }

            }
        }
        findViewById<LinearArrowView>(R.id.area_arrow).apply {
            setOnClickListener {
                // The tap is ignored when AntiShake.check reports true for this view's id. This
                // row needs only a channel, not a loaded config, and it also passes the channel's
                // macAddr.
                if (AntiShake.check(id)) return@setOnClickListener
                if (currentInfo == null) {
                    showMsg("请选择当前通道")
                    return@setOnClickListener
                }
                Intent(mContext, NvrChannelAreaActivity::class.java).run {
                    putExtra("ivyDevice",dev)
                    putExtra("currentChannel",currentInfo!!.channel)
                    putExtra("currentChannelMac",currentInfo!!.macAddr)
                    startActivityForResult(this,Constant.CHANNEL_AREA_REQUEST)
                }
            }
        }
        findViewById<SwitchButton>(R.id.switch_button).apply {
            // Each toggle sends the new enable value to the device and shows or hides the options
            // under it. setView checking the switch to the stored state sends nothing.
            setOnCheckedChangeListener { view, isChecked ->
                if (currentDetect?.enable != (if (isChecked) 1 else 0)) setNvrMotion(isChecked)
                this@NvrSenseHomeActivity.findViewById<LinearLayout>(R.id.toggle_ll).run {
                    visibility = if (isChecked) View.VISIBLE else View.GONE
                }

            }
        }
        findViewById<RadioButton>(R.id.move_radio).apply {
            setOnCheckedChangeListener { _, _ ->

            }
        }
        findViewById<RadioButton>(R.id.person_radio).apply {
            setOnCheckedChangeListener { _, _ ->

            }
        }

    }

    /**
     * Nothing is sent until both the detect config and the channel are loaded. enable is changed
     * on the local object before the call; if the call fails, the old value and switch come back.
     */
    private fun setNvrMotion(isChecked: Boolean) {
        // When either value is missing the toggle changes only the visibility, and currentDetect
        // keeps the old enable.
        if (currentDetect != null && currentInfo != null) {
            showLoading("NvrSenseHomeActivity")
            currentDetect?.run {
                enable = if (isChecked) 1 else 0
            }
            ivyNVR!!.setMotionDetectConfig(currentDetect, currentInfo!!.channel, object : ISdkCallback<NVRMotionDetect> {
                override fun onSuccess(p0: NVRMotionDetect?) {
                    hideLoading()
                    // This assigns currentDetect to itself. The object already holds the new
                    // enable from the step above, and the returned p0 is not used.
                    currentDetect = currentDetect

                    // setView checks the switch to the value it already has, so the listener's
                    // guard sends nothing again.
                    setView()
                }

                override fun onError(p0: Int) {
                    hideLoading()
                    // Undoing the change first makes setView turn the switch back. The listener
                    // then sees the restored value equal to enable and sends nothing.
                    currentDetect?.enable = if (isChecked) 0 else 1
                    setView()
                }

                override fun onLoginError(p0: Int) {
                    hideLoading()
                    currentDetect?.enable = if (isChecked) 0 else 1
                    setView()

                }
            })
        }
    }

    /**
     * Only messages with code 42020 are handled. A non-null arg that is not a Message makes the
     * cast throw.
     */
    override fun update(o: Observable?, arg: Any?) {
        arg?.run {
            val message = arg as Message
            if (message.what == 42020) {
                Log.e("列表--", "update: " + message.what + ";data=" + message.obj)
                // Only a change in size counts here, so a list with the same size but different
                // channels is ignored. If the NVR's list is null, the !! throws.
                if (mNvripcInfos?.size != ivyNVR?.nvripcInfos!!.size){
                    mNvripcInfos = ivyNVR?.nvripcInfos
                    // View work and the new fetch are posted to the UI thread with runOnUiThread.
                    runOnUiThread {
                        if (mNvripcInfos == null){
                        }else{
                            if (mNvripcInfos.isNullOrEmpty().not()) {
                                logUtils("长度","${mNvripcInfos?.size}")
                                // Any size change drops the user's selection back to the first
                                // channel.
                                currentInfo = mNvripcInfos!![0]
                                initSenseView()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initSenseView() {
        // The fetch is skipped for an empty or null list, so currentInfo!! below is only reached
        // once a channel was chosen from a non-empty list.
        if (mNvripcInfos.isNullOrEmpty().not()) {
            showLoading("NvrSenseHomeActivity")
            findViewById<LinearArrowView>(R.id.bus_arrow).run {
                // Channels are zero-based and shown one-based, so channel 0 is labelled "通道1".
                setRightContent("通道" + (currentInfo!!.channel + 1))
            }
            ivyNVR?.run {
                getMotionDetectConfig(currentInfo!!.channel, object : ISdkCallback<NVRMotionDetect> {
                    override fun onSuccess(p0: NVRMotionDetect) {
                        hideLoading()
                        currentDetect = p0
                        setView()
                    }

                    // On either error the loading is hidden and currentDetect keeps its previous
                    // value, which may belong to a different channel.
                    override fun onError(p0: Int) {
                        hideLoading()

                    }

                    override fun onLoginError(p0: Int) {
                        hideLoading()

                    }
                })
            }

        }


    }

    /**
     * The move radio is always checked, whatever the config holds. The rest renders only when a
     * config is loaded.
     */
    private fun setView() {
        findViewById<RadioButton>(R.id.move_radio).run {
            isChecked = true
        }
        currentDetect?.run {
            findViewById<SwitchButton>(R.id.switch_button).run {
                isChecked = enable == 1
            }
            val sensitivity = sensitivity
            // Values 0 to 4 map to labels. Any other value leaves the previous text on the row.
            when (sensitivity) {
                0 -> {
                    findViewById<LinearArrowView>(R.id.sensitivity_arrow).run {
                        setRightContent("低")
                    }

                }
                1 -> {
                    findViewById<LinearArrowView>(R.id.sensitivity_arrow).run {
                        setRightContent("中")
                    }
                }
                2 -> {
                    findViewById<LinearArrowView>(R.id.sensitivity_arrow).run {
                        setRightContent("高")
                    }
                }
                3 -> {
                    findViewById<LinearArrowView>(R.id.sensitivity_arrow).run {
                        setRightContent("较低")
                    }
                }
                4 -> {
                    findViewById<LinearArrowView>(R.id.sensitivity_arrow).run {
                        setRightContent("很低")
                    }
                }
            }
            findViewById<LinearArrowView>(R.id.interval_arrow).run {
                // The interval is shown in seconds, so 10 becomes "10s".
                setRightContent(triggerInterval.toString() + "s")
            }
            findViewById<LinearArrowView>(R.id.sense_plan_arrow).run {
                // The row is cleared first, so a null schedule leaves it blank rather than showing
                // the last channel's label.
                setRightContent("")
            }
            if (schedule != null) {
                var isSlide = false
                // The label is "全天" only when every entry equals this constant; any other entry
                // gives "计划". An empty schedule also gives "全天".
                for (l in schedule) {
                    if (l != 281_474_976_710_655L) {
                        isSlide = true
                    }
                }
                findViewById<LinearArrowView>(R.id.sense_plan_arrow).run {
                    setRightContent(if (isSlide) "计划" else "全天")
                }
            }
            //区域默认
            val arrayToString = Arrays.toString(area)
            logUtils("区域---",arrayToString)
            if (area!=null){
                // myPow(colNumber) - 1 is a row with its low colNumber bits set. For example,
                // colNumber 4 gives 16, so a full row is 15.
                val myPow = myPow(colNumber)
                var isAllSelect = true
                // area needs at least rowNumber entries, or the index throws. The label is "全屏"
                // only when every row equals the full value.
                for (i in 0 until rowNumber){
                    if (area[i] != myPow-1){
                        isAllSelect = false
                    }
                }

                findViewById<LinearArrowView>(R.id.area_arrow).setRightContent(if (isAllSelect) "全屏" else "区域")
            }
        }
    }
    /**
     * Doubles 2 once per column after the first, giving 2^colNumber for colNumber of 1 or more. A
     * colNumber of 1 or less skips the loop and returns 2.
     */
    private fun myPow(colNumber:Int):Int{
        var i = 2
        for (j in 1 until colNumber){
            i = i*2
        }
        logUtils("我是2的$colNumber","-----$i")
        return i
    }

    private fun initActivityResultLauncher() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The NVR outlives this screen: its events stop coming here.
        ivyNVR?.deleteObserver(this)
    }
}
