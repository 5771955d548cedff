/*
 * Drives a network camera's pan and tilt, zoom, focus and preset positions from one screen. When
 * the activity is created, the device entity is read from the arguments and the camera is looked
 * up in the application cache by its uid. Only if the camera is found are the direction pad and
 * preset buttons wired and the preset list, abilities and device info requested. Saving a position
 * runs as a chain of callbacks: it may first delete the oldest digit-named preset, then sends code
 * 0, adds a preset named after the current time and reloads the list. resetPointList, devInfo and
 * devAbility are filled by callbacks and read later by the click and touch handlers, and a per-uid
 * cached sleep flag blocks the direction pad and both preset buttons.
 */
package com.melrarel.cloudhome.fragment.control

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.ResetPointList
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.customs.PieView
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.LocationCollectionMsg
import java.io.File
import java.util.Collections
import java.util.regex.Pattern

/**
 * Serves as its own click listener for the two preset radio buttons, which initClick registers on
 * it.
 */
class ControlFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only from the application cache in onActivityCreated. Every SDK call goes through a safe
     * call, so while this is null the controls send nothing.
     */
    var camera: IvyCamera? = null
    var devId: String? = null
    private var devAbility: DevAbility? = null
    /**
     * Becomes true only when the cached camera is found; afterCamera checks it before wiring any
     * control.
     */
    var isSuccess: Boolean =false
    /**
     * Assigned in onActivityCreated. onClick and the pad listener read its uid, and both are
     * registered only after that assignment.
     */
    lateinit var deviceEntity: DeviceEntity
    /**
     * Stays null until getDevInfo_2 succeeds. While it is null, addPTZPreset refuses to save and
     * shows a login-failed message.
     */
    var devInfo:DevInfo?=null

    companion object{
        /**
         * Stores the entity under the "ivyDevice" key, the same key onActivityCreated reads back.
         */
        fun newInstance(entity: DeviceEntity): ControlFragment{
            val bundle = Bundle()
            val fragment = ControlFragment()
            bundle.putSerializable("ivyDevice",entity)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onClick(v: View?) {
        // The sleep flag is cached under "sleepStatue" plus the uid, and only the value 1 blocks.
        // A missing entry or any other value lets the click through. The message asks the user to
        // leave sleep mode and try again.
        if (MyApplication.getInstance().getCache("sleepStatue"+deviceEntity.uid)!=null && MyApplication.getInstance().getCache("sleepStatue"+deviceEntity.uid)==1){
            showMsg("设备处于休眠模式，请退出该模式后重新尝试")
            return
        }
        // v is compared by equality with fresh findViewById results, so only the two preset
        // buttons act and any other view falls through.
        when(v!!){
            requireView().findViewById<RadioButton>(R.id.location_amendment_tv) -> {
                goToPTZPresetPoint()
            }
            requireView().findViewById<RadioButton>(R.id.location_collection_tv) -> {
                addPTZPreset()
            }
        }
    }
    /**
     * Holds the camera's latest preset list, replaced on each successful reply and null until the
     * first one. deleteLocation also edits its names in place.
     */
    var resetPointList: ResetPointList? = null
    private fun getPTZPresetList() {//获取预设位置列表
        logUtils("getPTZPresetList-----","Co()")
        // Error and login-error replies are ignored, so the earlier list stays in use by
        // addPTZPreset and deleteLocation.
        camera?.getPTZPresetList(object : ISdkCallback<ResetPointList> {
            override fun onSuccess(data: ResetPointList?) {
                resetPointList = data
            }
            override fun onError(error: Int) {
            }
            override fun onLoginError(error: Int) {
            }

        } )
    }

    private fun goToPTZPresetPoint() {
        // Sends code 1 with no callback, so the result is never reported on screen.
        camera?.ptzControl(1, null)
    }

    /**
     * With no preset list yet, a tap does nothing and shows no message.
     */
    private fun addPTZPreset() {
        if (devInfo == null) {
            showMsg("登录失败")
            return
        }

        val pointList = resetPointList
        if (pointList != null) {
            // Uses the count reported by the camera. With 16 or more presets it deletes one first,
            // and deleteLocation then continues into stopMove. With 15 or fewer it goes straight
            // to stopMove. The local name edit in deleteLocation leaves pointCnt unchanged; only a
            // freshly fetched list changes it.
            if (pointList.pointCnt > 15) {
                // 大于15个预置点后先删除最早收藏的一个
                deleteLocation()
            } else {
                // 停止转动后收藏当前位置
                stopMove()
            }
        }
    }
    private fun collectPosition() {
        // The name is the current time in milliseconds, a 13-digit string, which the
        // trailing-digit pattern in deleteLocation picks up as a deletion candidate.
        val name = System.currentTimeMillis().toString()
        camera?.addPTZPreset(name, object : ISdkCallback<Any> {
            override fun onError(errcode: Int) {
                hideLoading()
            }

            override fun onSuccess(data: Any?) {
                // Posts the new name on the "位置收藏" bus channel, then reloads the list so
                // resetPointList includes the new preset.
                LiveEventBus.get<Any>("位置收藏").post(LocationCollectionMsg(name, 83))
                hideLoading()

                getPTZPresetList()
            }

            override fun onLoginError(errcode: Int) {
                hideLoading()
            }

        })
    }

    private fun stopMove() {
        // Shows the loading indicator and sends code 0. The position is saved only on success;
        // both failure paths hide the indicator and end the chain with nothing saved.
        showLoading("ControlFragment")
        camera?.ptzControl(0, object : ISdkCallback<Int> {
            override fun onSuccess(data: Int?) {
                hideLoading()
                collectPosition()
            }

            override fun onError(errcode: Int) {
                hideLoading()
            }

            override fun onLoginError(errcode: Int) {
                hideLoading()
            }

        })
    }


    private fun deleteLocation(){
        // Returns before showing the loading indicator, so a missing list leaves nothing to hide.
        if (resetPointList ==null) return
        showLoading("ControlFragment")
        val sceneArray = ArrayList<String>()
        // With find, this anchored pattern matches only names ending in 8 or more digits, but the
        // whole name is kept. For example, "a12345678" becomes a candidate and is compared as
        // "a12345678", while "door" is never deleted.
        val regex = "\\d{8,}$"
        var p: Pattern = Pattern.compile(regex)
        for (a in 0 until resetPointList!!.pointName.size){
            val  matcher = p.matcher(resetPointList!!.pointName[a])
            if (matcher.find()){
                sceneArray.add(resetPointList!!.pointName[a])
            }
        }
        // With no candidates, the save stops here: the indicator is hidden and no position is
        // collected, even though the count is above 15.
        if (sceneArray.isEmpty()) {
            hideLoading()
            return
        }
        // Collections.min compares strings, which matches numeric order only for digit strings of
        // equal length. For example, "12345678901" is below "12345678950", so the older of two
        // 13-digit timestamps is chosen. An empty list would make it throw, so it is never passed one.
        val min = getSceneLower(sceneArray)   //最小值
        logUtils("最小值--",min)
        camera?.deletePTZPreset(min, object : ISdkCallback<ResetPointList> {
            override fun onError(errcode: Int) {
                hideLoading()
            }

            override fun onSuccess(data: ResetPointList?) {
                //删除预设位置成功删除本地图片
                LiveEventBus.get<Any>("删除预设位置").post("删除预设位置")
                // Only a non-null reply continues. The deleted name is dropped from the local
                // names, its image file is removed, and the save goes on through stopMove, which
                // shows the indicator again.
                if (data!=null){
                    var newPointArray = ArrayList<String>()
                    for (dd in resetPointList!!.pointName){
                        if (dd != min){
                            newPointArray.add(dd)
                        }
                    }
                    resetPointList!!.pointName = newPointArray.toTypedArray()
                    // Image files are named after their preset, so deleting preset min means
                    // removing min + ".jpg" in the collection folder.
                    val file = File(Constant.COLLECTION_IMAGE_PARENT_PATH + "/" + min + ".jpg")
                    if (file.exists()){
                        file.delete()
                    }
                    stopMove()
                }
            }

            override fun onLoginError(errcode: Int) {
                hideLoading()
            }

        })
    }
    private fun getSceneLower(sceneArray: MutableList<String>): String {
        return Collections.min(sceneArray)
    }

    override fun initView(savedInstanceState: Bundle?, contextView: View) {
    }

    override fun getLayout(): Int {
        return R.layout.fragment_control
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logUtils("顺序-----》","ControlFragment")
        // The arguments must carry a DeviceEntity under "ivyDevice", as newInstance provides. If
        // the entry is missing, this cast throws.
        deviceEntity = arguments?.get("ivyDevice") as DeviceEntity
        //分享的设备隐藏预设位置按钮
        if (deviceEntity.shareType ==1){
            requireView().findViewById<RadioButton>(R.id.location_amendment_tv).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.location_collection_tv).visibility = View.GONE
        }
        // The camera must already be cached under the device uid. Otherwise no control is wired
        // and no preset list is ever requested.
        if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
            camera = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyCamera
            isSuccess = true
            devId = deviceEntity.uid
            afterCamera()
        }
        // Bound to viewLifecycleOwner, so it stops with the view. It reloads the preset list
        // whenever "删除预设位置" is posted, including the post from deleteLocation.
        LiveEventBus.get<String>("删除预设位置", String::class.java).observe(viewLifecycleOwner,
            Observer<String> {
                if (it!=null && it == "删除预设位置") {//重新获取预设位置列表
                    getPTZPresetList()
                }
            })
    }
    /**
     * initClick goes first because it registers the listeners on the current view. Saving is
     * refused until the getDevInfo_2 reply sets devInfo.
     */
    private fun afterCamera() {
        if (isSuccess){
            initClick()
            getPTZPresetList()
            getDevAbility()
            getDevInfo_2()
        }
    }

    private fun getDevInfo_2() {
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(data: DevInfo?) {
                devInfo = data
                logUtils("DevInfo-->",data.toString())

            }

            override fun onError(errcode: Int) {
            }
            override fun onLoginError(errcode: Int) {
            }

        })
    }

    private fun getDevAbility() {
        //判断变焦/聚焦是否支持
        if(MyApplication.getInstance().getCache(camera?.uid.toString()+"devAblity")!=null){
            devAbility = MyApplication.getInstance().getCache(camera?.uid.toString()+"devAblity") as DevAbility?
            initZoomAndFoucsTouch()
        } else {
            showLoading("ControlFragment")
            camera?.getDevAbility(object : ISdkCallback<DevAbility> {
                override fun onSuccess(data: DevAbility?) {
                    hideLoading()
                    devAbility = data
                    // The reply can arrive after the view is gone. initZoomAndFoucsTouch calls
                    // requireView, which throws when there is no view, so this returns first.
                    if (view == null) return
                    initZoomAndFoucsTouch()
                }
                override fun onError(errcode: Int) {
                    hideLoading()
                }
                override fun onLoginError(errcode: Int) {
                    hideLoading()
                }
            })
        }
    }

    private fun initZoomAndFoucsTouch() {
        // With no abilities known, the zoom and focus panels keep whatever visibility the layout
        // gives them.
        if (devAbility!=null){
            // When zoomFlag is set, the zoom panel is shown. Pressing the two icons sends codes 11
            // and 12, and release or cancel sends 0, the same code the direction pad sends on
            // release.
            if (devAbility!!.zoomFlag){
                requireView().findViewById<RelativeLayout>(R.id.zoom_rl).visibility  = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.zoom_ll).visibility  = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.fangda_tv).setOnTouchListener(object  : View.OnTouchListener{
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        when(event.action){
                            MotionEvent.ACTION_DOWN->{
                                camera?.ptzControl(11, null)
                            }
                            MotionEvent.ACTION_UP->{
                                camera?.ptzControl(0, null)
                            }
                            MotionEvent.ACTION_CANCEL->{
                                camera?.ptzControl(0, null)
                            }
                        }
                        // Returning false leaves the touch unconsumed, so the view's own touch
                        // handling still runs after this.
                        return false
                    }

                })
                requireView().findViewById<ImageView>(R.id.suoxiao_tv).setOnTouchListener(object  : View.OnTouchListener{
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        when(event.action){
                            MotionEvent.ACTION_DOWN->{
                                camera?.ptzControl(12, null)
                            }
                            MotionEvent.ACTION_UP->{
                                camera?.ptzControl(0, null)
                            }
                            MotionEvent.ACTION_CANCEL->{
                                camera?.ptzControl(0, null)
                            }
                        }
                        return false
                    }

                })
            }else{
                requireView().findViewById<RelativeLayout>(R.id.zoom_rl).visibility  = View.GONE
                requireView().findViewById<LinearLayout>(R.id.zoom_ll).visibility  = View.GONE
            }
            // When isEnableAutoFocus is set, the focus panel is shown. Its icons send 17 and 16 on
            // press and 18 on release or cancel, rather than 0.
            if (devAbility!!.isEnableAutoFocus ){
                requireView().findViewById<RelativeLayout>(R.id.foucs_rl).visibility  = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.foucs_ll).visibility  = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.amplification_tv).setOnTouchListener(object : OnTouchListener {
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        when(event.action){
                            MotionEvent.ACTION_DOWN->{
                                camera?.ptzControl(17, null)
                            }
                            MotionEvent.ACTION_UP->{
                                camera?.ptzControl(18, null)
                            }
                            MotionEvent.ACTION_CANCEL->{
                                camera?.ptzControl(18, null)
                            }
                        }
                        return false
                    }
                })
                requireView().findViewById<ImageView>(R.id.narrow_tv).setOnTouchListener(object  : OnTouchListener{
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        when(event.action){
                            MotionEvent.ACTION_DOWN->{
                                camera?.ptzControl(16, null)
                            }
                            MotionEvent.ACTION_UP->{
                                camera?.ptzControl(18, null)
                            }
                            MotionEvent.ACTION_CANCEL->{
                                camera?.ptzControl(18, null)
                            }
                        }
                        return false
                    }

                })
            }else{
                requireView().findViewById<RelativeLayout>(R.id.foucs_rl).visibility  = View.GONE
                requireView().findViewById<LinearLayout>(R.id.foucs_ll).visibility  = View.GONE
            }
        }
    }

    private fun initClick() {
        // The lookup is null-checked, so a layout without the pad still gets the preset button
        // listeners below.
        val pieView =requireView().findViewById<PieView>(R.id.pv)
        if (pieView!=null){
            pieView.setOnPieViewTouchListener(object : PieView.OnPieViewTouchListener{
                // The sleep check runs for every event, release included. On ACTION_DOWN each
                // direction sends one code: left 4, up 2, right 5 and down 3. Any other direction
                // sends nothing. Release or cancel sends 0.
                override fun onTouch(view: View?, event: MotionEvent, direction: PieView.ClickedDirection?) {
                    if (MyApplication.getInstance().getCache("sleepStatue"+deviceEntity.uid)!=null && MyApplication.getInstance().getCache("sleepStatue"+deviceEntity.uid)==1){
                        showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                        return
                    }
                    if (event.action==MotionEvent.ACTION_DOWN){
                        when(direction){
                            PieView.ClickedDirection.LEFT-> {
                                camera?.ptzControl(4, null)
                                logUtils("方向------","左")
                            }
                            PieView.ClickedDirection.UP->{
                                camera?.ptzControl(2, null)
                                logUtils("方向------","上")
                            }
                            PieView.ClickedDirection.RIGHT->{
                                camera?.ptzControl(5, null)
                                logUtils("方向------","右")
                            }
                            PieView.ClickedDirection.DOWN->{
                                camera?.ptzControl(3, null)
                                logUtils("方向------","下")
                            }
                            else -> {}
                        }
                    }

                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        camera?.ptzControl(0, null)
                    }
                }

            })
        }
        // Both preset buttons route to onClick, which applies the sleep check before acting.
        requireView().findViewById<RadioButton>(R.id.location_amendment_tv).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.location_collection_tv).setOnClickListener(this)
    }

    private fun up_left() {
        camera?.ptzControl(6,object :ISdkCallback<Int>{
            override fun onSuccess(data: Int?) {}
            override fun onError(error: Int) {}
            override fun onLoginError(error: Int) {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun up_right() {
        camera?.ptzControl(8,object :ISdkCallback<Int>{
            override fun onSuccess(data: Int?) {}
            override fun onError(error: Int) {}
            override fun onLoginError(error: Int) {}
        })
    }

    private fun zooIn(){
    }
    private fun zoomOut(){
    }

}
