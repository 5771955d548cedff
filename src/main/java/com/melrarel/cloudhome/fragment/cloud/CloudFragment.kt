/*
 * Shows alarm records kept in a local greenDAO table and lets the user filter them by device,
 * alarm type and day. On start, queryData fetches alarms from the server and passes only those
 * with a msgId above the one stored in SPUtils to saveData. saveData upserts them, trims the
 * table, marks calendar days that have alarms, and then runs queryDataByCondition for today.
 * queryDeviceByUser fills deviceArray with an all-devices entry first, builds the device pop-up,
 * and starts the token and rich-media chain that gives alarmItemAdapter its URL. The filter state
 * is held in currentDevice, videType and startSelectorTime/endSelectorTime; each pop-up or
 * calendar tap changes one of them and queries again.
 */
package com.melrarel.cloudhome.fragment.cloud

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.AlarmItemAdapter
import com.melrarel.cloudhome.adapter.cloudbackplay.AlarmDevicePopAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.AnimationControl
import com.melrarel.cloudhome.db.AlarmBeanDao
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.AlaramResultEntity
import com.melrarel.cloudhome.entity.AlarmBean
import com.melrarel.cloudhome.entity.CloudPlayTokenBaseEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.SignUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.alarm_equipment_pop.view.*
import kotlinx.android.synthetic.main.alarm_type_pop.view.*
import kotlinx.android.synthetic.main.fragment_cloud.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 云端
 */
class CloudFragment() : BaseFragment() {
    /**
     * Set to true in onActivityCreated. setUserVisibleHint and emitVisibleItems check it, so they
     * only touch views and adapters after setup has run.
     */
    private var isOver = false
    /**
     * endTime and startTime hold the chosen day's bounds in epoch seconds. They are always copied
     * into endSelectorTime/startSelectorTime right after they are set.
     */
    private var endTime: Long? = null
    private var startTime: Long? = null
    private var currentDevice: DeviceEntity = DeviceEntity()
    /**
     * A value of -1 means no alarm-type filter. Any other value is compared as a string against
     * AlarmBean.MsgType.
     */
    private var videType=-1
    /**
     * A value of -1 means no time filter. saveData's callback, a calendar tap and go_to_current_tv
     * set it to a day start. Nothing in this class sets it back to -1.
     */
    private var startSelectorTime=-1L
    private var endSelectorTime=-1L
    /**
     * Assigned in initAdapter. queryDataByCondition, emitVisibleItems, initClick and the
     * rich-media callback all need it, so initAdapter must run before any of them.
     */
    lateinit var alarmItemAdapter:AlarmItemAdapter
    /**
     * Stays null until the first device list arrives and initAlterEquipmentPop builds the pop-up.
     */
    var alarmDeviceAdapter:AlarmDevicePopAdapter?=null
    /**
     * Created lazily once devices have loaded. The equipment_tv listener checks isInitialized
     * before using it.
     */
    lateinit var devicePop:PopupWindow
    lateinit var alertPop:PopupWindow
    /**
     * The same list object is handed to AlarmDevicePopAdapter. Index 0 is always currentDevice
     * with macAddr "-1", followed by the server's devices.
     */
    var deviceArray=ArrayList<DeviceEntity>()
    /**
     * A reused buffer for the tapped day as year-month-day without zero padding, for example
     * 2023-5-7.
     */
    var sb:StringBuilder=StringBuilder()
    /**
     * Tracks the year the calendar shows. Month changes and clicks update it, and the year buttons
     * step it by one.
     */
    var currentYear=2021
    private var sf=SimpleDateFormat("yyyy-MM-dd")
    private var sf1=SimpleDateFormat("MM-dd")
    /**
     * sf formats the date only, sf1 makes the short label for date_tv, and sfQuery parses a date
     * plus time to get day bounds.
     */
    var sfQuery=SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Keyed by Calendar.toString(), with one entry per day that has at least one alarm. saveData
     * rebuilds it on an io thread and passes it to custom_month_view on the main thread.
     */
    var schemMap=HashMap<String,Calendar>()

    override fun getLayout(): Int {
        return R.layout.fragment_cloud
    }
    override fun initView(savedInstanceState: Bundle?, view: View) {

    }


    /** 获取云平台token
     * */
    private fun queryCloudToken(deviceEntity: DeviceEntity) {
        // This is the first of two chained requests. On success, the token response and this
        // device go on to getRichMediaServerDomain.
        val params = HashMap<String, String>()
        params["clientId"] = "oemkey"
        params["openId"] = Constant.OPENID
        params["accessToken"] = Constant.ACCESSTOKEN
        params["oemCode"] = 9000.toString()
        CloudRepository.getIns().queryCloudToken(params)
            .subscribe(object :
                CloudObserver<CloudPlayTokenBaseEntity>(
                    baseFragmentDisposable
                ) {
                override fun onNext(baseToken: CloudPlayTokenBaseEntity) {
                    getRichMediaServerDomain(baseToken,deviceEntity)
                }
            })
    }

    /** 获取富媒体服务器
     * */
    private fun getRichMediaServerDomain(tokenEntity: CloudPlayTokenBaseEntity,deviceEntity: DeviceEntity) {
        // The sign is the MD5 of BASE_SERVER.tag, then the MAC, then the token expiry. With tag
        // "T", MAC "AA" and expiry 100, it hashes "TAA100". The expiry also goes in as timestamp,
        // so the two values match.
        val params = HashMap<String, String>()
        params["senderTag"] = deviceEntity.macAddr
        params["timestamp"] = tokenEntity.data.expire.toString()
        val sign=MyApplication.BASE_SERVER.tag+deviceEntity.macAddr+tokenEntity.data.expire.toString()
        params["sign"] = SignUtils.getMD5String(sign)
        params["oemCode"] = "9000"
        CloudRepository.getIns().getRichMediaServerDomain(params)
            .subscribe(object :
                CloudObserver<BaseEntity<Any>>(
                    baseFragmentDisposable
                ) {
                override fun onNext(t: BaseEntity<Any>) {
                    // The returned URL is logged whatever the outcome, but it reaches the adapter
                    // only if every requested storage permission is granted.
                    XXPermissions.with(mContext)
                        .permission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE

                        )
                        .request(object : OnPermissionCallback {
                            override fun onGranted(
                                permissions: MutableList<String>,
                                allGranted: Boolean
                            ) {
                                if(allGranted){
                                    alarmItemAdapter.setRichUrl(t.url)
                                }
                            }
                        })
                    logUtils("富媒体url=-----",t.url )
                }
            })
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isOver=true
        // Order matters here. initAdapter must come before queryData, because saveData's callback
        // calls queryDataByCondition, which fills alarmItemAdapter. initAlterTypePop creates
        // alertPop, which the type_tv listener from initClick uses.
        initTitleHight()
        // This entry stands for all devices. queryDataByCondition treats macAddr "-1" as no device
        // filter.
        currentDevice.deviceName="所有设备"
        currentDevice.macAddr="-1"
        initAdapter()
        queryData()
        initClick()
        queryDeviceByUser()
        initAlterTypePop()
        initCalendar()
        // Pull-to-refresh and auto load-more are off. queryData still calls finishLoadMore on
        // smart_layout to set its footer state.
        smart_layout.setEnableRefresh(false)
        smart_layout.setEnableAutoLoadMore(false)
        // The calendar stays hidden until date_tv is checked.
        calendar_ll.visibility=GONE
        // Observing with this fragment as the lifecycle owner ties the subscription to the
        // fragment. Only messages whose reqNum is 112 reload the device list.
        LiveEventBus.get("设备数量刷新", DeviceRefreshMessage::class.java)
                .observe(this,
                        androidx.lifecycle.Observer<DeviceRefreshMessage> { message ->
                            if (message.reqNum == 112) {
                                queryDeviceByUser()
                            }
                        })
    }
    private fun initTitleHight(){
        // Sizes the title spacer to the status bar height.
        val layoutParams = alarm_title_View.layoutParams
        layoutParams.height = statusBarHeight
        alarm_title_View.layoutParams=layoutParams
    }

    private fun initAlterTypePop(){
        // Each option sets videType, updates the type_tv label, closes the pop-up and queries
        // again with the other filters unchanged.
        val alterTypePopView = layoutInflater.inflate(R.layout.alarm_type_pop, null)
        alertPop = PopupWindow(alterTypePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertPop.setBackgroundDrawable(BitmapDrawable())
        alertPop.isTouchable = true
        alertPop.isOutsideTouchable = true
        alertPop.isFocusable = true

        alterTypePopView.all_type_tv.setOnClickListener {
            videType=-1
            type_tv.text="所有报警"
            alertPop.dismiss()
            queryDataByCondition()
        }
        alterTypePopView.move_alert_tv.setOnClickListener {
            videType=1
            type_tv.text="移动侦测报警"
            alertPop.dismiss()
            queryDataByCondition()
        }
        // A touch on dd closes the pop-up. Returning true consumes the event.
        alterTypePopView.dd.setOnTouchListener { _, event ->
            alertPop.dismiss()
            true
        }
        alterTypePopView.voice_alert_tv.setOnClickListener {
            videType=2
            type_tv.text="声音侦测报警"
            alertPop.dismiss()
            queryDataByCondition()
        }
        alterTypePopView.temperature_alert_tv.setOnClickListener {
            videType=7
            type_tv.text="人体侦测报警"
            alertPop.dismiss()
            queryDataByCondition()
        }
        // Unchecking type_tv fires its listener, which only dismisses when the pop-up is still
        // showing, so this does not loop.
        alertPop.setOnDismissListener {
            type_tv.isChecked=false
        }

    }

    /**
     * Called after every device fetch. The first call builds the pop-up; later calls only push the
     * refreshed deviceArray into the existing adapter.
     */
    private fun initAlterEquipmentPop(){
        if(this::devicePop.isInitialized){
            alarmDeviceAdapter?.setList(deviceArray)
        }else{
            val alarmEquipmentPopView = layoutInflater.inflate(R.layout.alarm_equipment_pop, null)

            devicePop = PopupWindow(alarmEquipmentPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            devicePop.setBackgroundDrawable(BitmapDrawable())
            devicePop.isTouchable = true
            devicePop.isOutsideTouchable = true
            devicePop.isFocusable = true
            val device_recycle_View=alarmEquipmentPopView.device_recycle_View
            alarmEquipmentPopView.cc.setOnTouchListener { _, event ->
                devicePop.dismiss()
                true
            }
            device_recycle_View.layoutManager=LinearLayoutManager(mContext)
            alarmDeviceAdapter=AlarmDevicePopAdapter(R.layout.item_device_pop,deviceArray)
            alarmDeviceAdapter!!.addChildClickViewIds(R.id.device_tv)
            // isOnLine serves as the selection flag here. The tapped entry is set to true, every
            // other entry is cleared, the list is redrawn, and currentDevice is taken from the
            // adapter's choicedDev before the query runs.
            alarmDeviceAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                if(view.id==R.id.device_tv){
                    var deviceEntity= adapter.data[position] as DeviceEntity
                    if(!deviceEntity.isOnLine){
                        deviceEntity.isOnLine=true
                    }
                    equipment_tv.text=deviceEntity.deviceName

                    if(deviceEntity.isOnLine){
                        for(i in 0 until adapter.data.size){
                            if(i!=position){
                                val entity=adapter.data[i] as DeviceEntity
                                entity.isOnLine=false
                            }
                        }
                    }
                    adapter.notifyDataSetChanged()
                    currentDevice=alarmDeviceAdapter!!.choicedDev
                    queryDataByCondition()
                    devicePop.dismiss()
                }
            }
            device_recycle_View.adapter=alarmDeviceAdapter
            devicePop.setOnDismissListener {
                equipment_tv.isChecked=false
            }
        }
    }
    /**
     * The eight branches cover each combination of the three filters: device (macAddr not "-1"),
     * type (videType not -1) and time (startSelectorTime not -1). Each branch sorts by MsgTime2,
     * newest first. For example, macAddr "-1", videType 2 and startSelectorTime -1 filter only on
     * MsgType "2". The query runs on an io thread and the result is delivered on the main thread.
     */
    private fun queryDataByCondition(){
        Observable.create(ObservableOnSubscribe<List<AlarmBean>> {
            if(currentDevice.macAddr=="-1"){
                if(videType!=-1){
                    if(startSelectorTime!=-1L){
                        it.onNext(DaoManager.getInstance().daoSession.alarmBeanDao.queryBuilder().where(AlarmBeanDao.Properties.MsgType.eq(videType.toString()),AlarmBeanDao.Properties.MsgTime2.between(startSelectorTime,endSelectorTime)).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }else{
                        it.onNext(DaoManager.getInstance().daoSession.alarmBeanDao.queryBuilder().where(AlarmBeanDao.Properties.MsgType.eq(videType.toString())).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }
                }else{
                    if(startSelectorTime!=-1L){
                        it.onNext(DaoManager.getInstance().daoSession.alarmBeanDao.queryBuilder().where(AlarmBeanDao.Properties.MsgTime2.between(startSelectorTime,endSelectorTime)).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }else{
                        it.onNext(DaoManager.getInstance().daoSession.alarmBeanDao.queryBuilder().orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }
                }
            }else{
                if(videType!=-1){
                    if(startSelectorTime!=-1L){
                        it.onNext( DaoManager.getInstance().daoSession.alarmBeanDao!!.queryBuilder().where(AlarmBeanDao.Properties.IpcMac.eq(currentDevice.macAddr),AlarmBeanDao.Properties.MsgType.eq(videType.toString()),AlarmBeanDao.Properties.MsgTime2.between(startSelectorTime,endSelectorTime)).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }else{
                        it.onNext( DaoManager.getInstance().daoSession.alarmBeanDao!!.queryBuilder().where(AlarmBeanDao.Properties.IpcMac.eq(currentDevice.macAddr),AlarmBeanDao.Properties.MsgType.eq(videType.toString())).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }
                }else{
                    if(startSelectorTime!=-1L){
                        it.onNext( DaoManager.getInstance().daoSession.alarmBeanDao!!.queryBuilder().where(AlarmBeanDao.Properties.IpcMac.eq(currentDevice.macAddr),AlarmBeanDao.Properties.MsgTime2.between(startSelectorTime,endSelectorTime)).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }else{
                        it.onNext( DaoManager.getInstance().daoSession.alarmBeanDao!!.queryBuilder().where(AlarmBeanDao.Properties.IpcMac.eq(currentDevice.macAddr)).orderDesc(AlarmBeanDao.Properties.MsgTime2).list())
                        it.onComplete()
                    }
                }

            }

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<List<AlarmBean>>(baseFragmentDisposable) {
                // If edit mode is on (operate_tv shows the cancel label), clicking it turns edit
                // mode off and clears the choices. Checked rows from the old list therefore do not
                // carry over.
                override fun onNext(t: List<AlarmBean>) {
                    hideLoading()
                    if(t.isEmpty()){
                        empty()
                    }else{
                        content()
                    }
                    alarmItemAdapter?.setList(t)
                    if( operate_tv.text=="取消"){
                        operate_tv. callOnClick()
                    }
                }
                // Loading shows as soon as the subscription starts, before the database query
                // runs.
                override fun onSubscribe(d: Disposable) {

                    super.onSubscribe(d)
                    showLoading("CloudFragment")
                }
            })

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Loading is shown here and again in onSubscribe. Both onNext and onError hide it.
     */
    private fun queryDeviceByUser() {
        val params = HashMap<String, String>()
        params["clientId"] = "oemkey"
        params["openId"] = Constant.OPENID
        params["accessToken"] = Constant.ACCESSTOKEN
        showLoading("CloudFragment")
        CloudRepository.getIns().getOemDeviceByUser(params)
            .subscribe(object :
                CloudObserver<List<DeviceEntity>>(
                    baseFragmentDisposable
                ) {
                override fun onNext(t: List<DeviceEntity>) {
                    hideLoading()
                    // Only the first device starts the token and rich-media chain. An empty list
                    // skips that chain but still rebuilds the pop-up with just the all-devices
                    // entry.
                    if (t.isNotEmpty()) {
                        queryCloudToken(t[0])
                    }
                    // Resets whatever object currentDevice refers to back to the all-devices
                    // values and puts it at index 0.
                    deviceArray.clear()
                    currentDevice.deviceName="所有设备"
                    currentDevice.macAddr="-1"
                    deviceArray.add(currentDevice)
                    deviceArray.addAll(t)
                    initAlterEquipmentPop()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("CloudFragment")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    /**
     * Runs only once setup is done. It resets the date label, the calendar position and the type
     * filter to today and all types, then reloads devices (which resets currentDevice) and alarms.
     * saveData's callback later sets the time filter to today.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser && isOver){
            date_tv.text= sf1.format(Date())
            custom_month_view.updateCurrentDate()
            custom_month_view.scrollToCurrent()
            logUtils("查询时间-----",date_tv.text.toString())
            type_tv.text="所有报警"
            videType=-1
            equipment_tv.text="所有设备"
            queryDeviceByUser()
            queryData()
        }
    }
    /**
     * Sends the last stored msgId, so the server can return alarms relative to it. Nothing happens
     * if BASE_SERVER is null.
     */
    private fun queryData() {
        if (MyApplication.BASE_SERVER != null) {
            val params = HashMap<String, String>()
            params["tag"] = MyApplication.BASE_SERVER!!.tag
            params["msgId"] = SPUtils.get("msgId", "") as String
            CloudRepository.getIns().queryAlarm(params)
                .subscribe(object :
                    CloudObserver<AlaramResultEntity>(
                        baseFragmentDisposable
                    ) {
                    override fun onNext(alarmResult: AlaramResultEntity) {
                        // Ignores a reply that arrives after the fragment has been detached.
                        if(isDetached){
                            return
                        }
                        // An empty reply only shows the empty state and never calls saveData, so
                        // the calendar marks and the list are not refreshed. A reply with fewer
                        // than 100 entries marks load-more as finished.
                        smart_layout?.finishLoadMore()
                        if (alarmResult.msgList.isEmpty()) {
                            empty()
                            smart_layout.finishLoadMoreWithNoMoreData()
                        } else {
                            content()
                            if(alarmResult.msgList.size<100){
                                smart_layout.finishLoadMoreWithNoMoreData()
                            }
                            // Three cases follow. With no stored msgId, everything is saved and
                            // the first entry's msgId is stored. If the first entry's msgId is
                            // above the stored one, only newer entries are saved. Otherwise an
                            // empty result is saved, which still trims the table, rebuilds the
                            // marks and runs today's query.
                            val getMsgId = SPUtils.get("msgId", "")
                            if (getMsgId == null || getMsgId.length == 0) {
                                SPUtils.put(
                                    "msgId",
                                    alarmResult.msgList.get(0).msgId
                                )
                                saveData(alarmResult)
                            } else if (alarmResult.msgList.get(0).msgId.toInt()
                                > (SPUtils.get("msgId", "") as String).toInt()
                            ) {
                                val newResult: AlaramResultEntity = getNewResult(alarmResult)
                                SPUtils.put("msgId", alarmResult.msgList.get(0).msgId)
                                saveData(newResult)
                            } else {
                                saveData(AlaramResultEntity())
                            }
                        }
                    }
                })
        }
    }

    /**
     * Keeps the entries whose msgId is above the stored one. This must run before the caller
     * stores the new msgId. Example: with stored "120" and entries 125, 123 and 119, it keeps 125
     * and 123, and the caller then stores "125".
     */
    private fun getNewResult(alarmResult: AlaramResultEntity): AlaramResultEntity {
        val list: ArrayList<AlarmBean> = ArrayList()
        for (alarmBean in alarmResult.msgList) {
            if (alarmBean.msgId.toInt() > (SPUtils.get("msgId", "") as String).toInt()) {
                list.add(alarmBean)
            }
        }
        val result = AlaramResultEntity()
        result.msgList = list
        result.minMsgNum = list.size
        return result
    }
    /**
     * insertOrReplaceInTx upserts in one transaction, replacing any row that has the same key. All
     * rows are then read back in descending MsgId order for trimming.
     */
    private fun saveData(alarmResult: AlaramResultEntity) {
        Observable.create(ObservableOnSubscribe<List<AlarmBean>> {
            if (alarmResult.msgList != null && !alarmResult.msgList.isEmpty()) {
                DaoManager.getInstance().daoSession.alarmBeanDao.insertOrReplaceInTx(alarmResult.msgList)
            }
            var data = DaoManager.getInstance().daoSession.alarmBeanDao!!.queryBuilder()
                .orderDesc(AlarmBeanDao.Properties.MsgId).list()
            // keep only the newest 1000 alarms
            if (data.size > 1000) {
                // With 1003 rows, indices 1000 to 1002 go into newList and are deleted, and the
                // first 1000 are kept as data.
                val newList: ArrayList<AlarmBean> = ArrayList()
                val realList= ArrayList<AlarmBean>()
                for ( i in 0 until  data.size){
                    if(i>999){
                        newList.add(data[i])
                    }else{
                        realList.add(data[i])
                    }

                }
                if (newList.size > 0) {
                    DaoManager.getInstance().daoSession.alarmBeanDao.deleteInTx(newList)
                }
                data = realList
            }
            // Turns msgTime2 from seconds into milliseconds. Date.year is an offset from 1900 and
            // Date.month is zero-based, so both are adjusted to the calendar's values. Alarms on
            // the same day share one key.
            schemMap.clear()
            for (alarmCloudAllResult in data) {
               val date= Date(alarmCloudAllResult.msgTime2*1000.toLong())
                val calendar=Calendar()
                calendar.year=date.year+1900
                calendar.month=date.month+1
                calendar.day=date.date
                schemMap.put(calendar.toString(),calendar)
            }
            it.onNext(data)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<List<AlarmBean>>(baseFragmentDisposable) {
                // After each sync the calendar marks are applied, the time filter is set to today
                // from 00:00:01 to 23:59:59 in epoch seconds, and the list is queried again with
                // the current device and type filters.
                override fun onNext(t: List<AlarmBean>) {
                    hideLoading()
                    custom_month_view.setSchemeDate(schemMap)
                    if(t.isEmpty()){
                        empty()
                    }else{
                        content()
                    }
                    endTime= sfQuery.parse(sf.format(Date()) +" 23:59:59").time/1000
                    startTime= sfQuery.parse(sf.format(Date()) +" 00:00:01").time/1000
                    startSelectorTime=startTime!!
                    endSelectorTime=endTime!!
                    queryDataByCondition()
                }

                override fun onSubscribe(d: Disposable) {

                    super.onSubscribe(d)

                }

                // Loading is also hidden on completion, covering the path where onNext returns
                // early.
                override fun onComplete() {
                    super.onComplete()
                    hideLoading()
                }

            })
    }

    private fun initAdapter(){
        // showPicture posts to the UI thread before touching the row. If any bitmap is null, only
        // the progress view is hidden. Otherwise the bitmaps go to AnimationControl.
        alarmItemAdapter= object:AlarmItemAdapter(R.layout.item_alarm){
            override fun showPicture(helper: BaseViewHolder?,mapList:ArrayList<Bitmap?>?) {
                activity?.runOnUiThread {
                    if(mapList!=null && mapList.contains(null)){
                        helper?.getView<ImageView>(R.id.picture_progress)?.visibility=GONE
                    }else{
                        helper?.getView<ImageView>(R.id.picture_progress)?.visibility=GONE
                        helper?.getView<AnimationControl>(R.id.animate_view)?.initAnimation(mapList)
                    }
                }
            }
        }
        // Registers item_ll for child clicks on the adapter.
        alarmItemAdapter.addChildClickViewIds(R.id.item_ll)

        recycle_View.layoutManager=LinearLayoutManager(mContext)
        recycle_View.adapter=alarmItemAdapter
        recycle_View.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A state of 0 is RecyclerView.SCROLL_STATE_IDLE, so the adapter is told about the
                // visible rows only once scrolling stops.
                if (newState == 0) {
                    emitVisibleItems()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView reports a (0, 0) scroll after layout changes. This also refreshes
                // the visible rows when the list is first shown or replaced.
                if (dx == 0 && dy == 0) {
                    emitVisibleItems()
                }
            }
        })

    }

    /**
     * Collects every position from the first to the last visible row, inclusive. For example, rows
     * 3 to 6 give [3, 4, 5, 6]. The adapter gets this set, and rows are redrawn only while the
     * fragment is set up and visible to the user.
     */
    private fun emitVisibleItems() {
        val layoutManager: LinearLayoutManager = recycle_View.getLayoutManager() as LinearLayoutManager
        val first: Int = layoutManager.findFirstVisibleItemPosition()
        val end: Int = layoutManager.findLastVisibleItemPosition()
        val visibleItems: ArrayList<Int> = ArrayList()
        var i = first
        while (i <= end) {
            visibleItems.add(Integer.valueOf(i))
            i++
        }
        alarmItemAdapter.resetVisibleArray(visibleItems)
        if (visibleItems.isEmpty()) {
            //do nothing
        } else {
            if (isOver && userVisibleHint) {
                alarmItemAdapter.notifyDataSetChanged()
            }
        }
    }
    private fun initClick(){
        // Edit-mode toggle. The label is chosen from isEdit before it flips. Starting from isEdit
        // false, the panel shows, the label becomes the cancel text and isEdit becomes true. Both
        // directions reset the select-all label, clear the choices and close the calendar.
        operate_tv.setOnClickListener {
            if(alarmItemAdapter.isEdit){
                operate_rl.visibility= GONE
            }else{
                operate_rl.visibility= VISIBLE
            }
            operate_tv.text= if(alarmItemAdapter.isEdit) "选择" else "取消"
            alarmItemAdapter.isEdit=!alarmItemAdapter.isEdit
            choice_tv.text="全选"
            alarmItemAdapter.setCancleChoice()
            if(date_tv.isChecked){
                date_tv.isChecked=false
            }
        }

        // date_tv's checked state decides whether the calendar shows. The other controls uncheck
        // it to close the calendar.
        date_tv.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                showDalendar()
            }else{
                hideDalendar()
            }
        }
        bottom_calendar_view.setOnClickListener {
            date_tv.isChecked=false
        }
        // Opening the type pop-up also closes the calendar, so only one panel is open at a time.
        type_tv.setOnCheckedChangeListener { buttonView, isChecked ->
            date_tv.isChecked=false
            if(isChecked){
                calendar_ll.visibility= GONE
                smart_layout.visibility=VISIBLE
                if(!alertPop.isShowing){
                    alertPop.showAsDropDown(type_tv)
                }
            }else{
                if(alertPop.isShowing){
                    alertPop.dismiss()
                }
            }
        }
        // Checking equipment_tv does nothing until the first device fetch has created devicePop.
        equipment_tv.setOnCheckedChangeListener { buttonView, isChecked ->
            date_tv.isChecked=false
            if(isChecked){
                if(this::devicePop.isInitialized && !devicePop.isShowing){
                    devicePop.showAsDropDown(equipment_tv)
                }
            }else{
                if(this::devicePop.isInitialized && devicePop.isShowing){
                    devicePop.dismiss()
                }
            }
        }
        // Toggles based on the label's current text rather than a separate flag.
        choice_tv.setOnClickListener {
            if(choice_tv.text.toString()=="全选"){
                alarmItemAdapter.setAllChoice()
                choice_tv.text="全部取消"
            }else{
                alarmItemAdapter.setCancleChoice()
                choice_tv.text="全选"
            }
        }
        // Deletion asks for confirmation only when at least one row is checked. Otherwise it shows
        // a message.
        delete_img.setOnClickListener {
            var array= alarmItemAdapter.checkedArray
            if(array==null||array.isEmpty()){
                showMsg("请选择要删除的数据")
            }else{
                confirmDelete()
            }
        }
    }
    /**
     * The calendar is shown above the list. The list stays visible in both states.
     */
    private fun hideDalendar(){
        calendar_ll.visibility= GONE
        smart_layout.visibility=VISIBLE

    }

    private fun showDalendar(){
        calendar_ll.visibility= VISIBLE
        smart_layout.visibility=VISIBLE
    }

    /**
     * The selectable range runs from 2022-01-01 to today. The current month gets +1 because
     * java.util.Calendar months are zero-based and the calendar view's are not.
     */
    private fun initCalendar(){
        var calendar= java.util.Calendar.getInstance()

        custom_month_view.setRange(2022,1 ,1 ,
            calendar.get(java.util.Calendar.YEAR),
            calendar.get(java.util.Calendar.MONTH)+1, calendar.get(java.util.Calendar.DAY_OF_MONTH))
        last_month_img.setOnClickListener {
            custom_month_view.scrollToPre(true)
        }
        next_month_img.setOnClickListener {
            custom_month_view?.scrollToNext(true)
        }
        // The year buttons move by one year and always land on 1 January of that year.
        last_year_img.setOnClickListener {
            currentYear--
            custom_month_view?.scrollToCalendar(currentYear,1  ,1,true)
        }
        next_year_img.setOnClickListener {
            currentYear++
            custom_month_view?.scrollToCalendar(currentYear,1  ,1,true)
        }
        custom_month_view.setOnCalendarSelectListener(object: CalendarView.OnCalendarSelectListener {
                override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

                }

                // A click builds an unpadded date such as 2023-5-7. sf parses it, so date_tv shows
                // 05-07. The day's bounds in epoch seconds become the time filter. Selections that
                // are not clicks only update the month header.
                override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                    if(isClick){
                        sb.clear()
                        sb.append("${calendar?.year.toString()}-")
                        sb.append("${calendar?.month.toString()}-")
                        sb.append("${calendar?.day.toString()}")
                        date_tv.text= sf1.format(sf.parse(sb.toString()))
                        endTime= sfQuery.parse("${sb} 23:59:59").time/1000
                        startTime= sfQuery.parse("${sb} 00:00:01").time/1000
                        startSelectorTime=startTime!!
                        endSelectorTime=endTime!!
                        currentYear=calendar!!.year
                        date_tv.isChecked=false
                        queryDataByCondition()
                    }else{
                        current_calender_date_tv.text ="${calendar?.year.toString()}年"+"${calendar?.month.toString()}月"
                    }

                }


            })
        // 监听滚动月份 调用此方法
        custom_month_view.setOnMonthChangeListener(object:CalendarView.OnMonthChangeListener{
            // Keeps currentYear in step with the shown month, so the year buttons step from the
            // page the user is on.
            override fun onMonthChange(year: Int, month: Int) {
                current_calender_date_tv.text ="${year}年"+"${month}月"
                currentYear=year
            }
        })
        custom_month_view.scrollToCurrent()
        // Jumps back to today and resets the time filter to today's bounds before querying.
        go_to_current_tv.setOnClickListener {
            custom_month_view.scrollToCurrent()
            date_tv.text= sf1.format(Date())
            date_tv.isChecked=false
            endTime= sfQuery.parse(sf.format(Date()) +" 23:59:59").time/1000
            startTime= sfQuery.parse(sf.format(Date()) +" 00:00:01").time/1000
            startSelectorTime=startTime!!
            endSelectorTime=endTime!!
            queryDataByCondition()
        }
        date_tv.text= sf1.format(Date())
    }
    /**
     * On confirm, the checked rows are deleted first. operate_tv is then clicked to leave edit
     * mode, and that clears the choices. If this order were reversed, checkedArray would already
     * be cleared when the delete runs. The list is queried again afterwards. Cancel does nothing.
     */
    private fun confirmDelete(){
        var tipsDialog=TipsDialog(mContext)
        tipsDialog.setContent("确定删除?")
        tipsDialog.setDialogClick(object:TipsDialog.DialogClick{
            override fun confirmClick() {
                DaoManager.getInstance().daoSession.alarmBeanDao.deleteInTx(alarmItemAdapter.checkedArray)
                operate_tv.callOnClick()
                queryDataByCondition()
            }

            override fun cancleClick() {
            }

        })
        tipsDialog.show()
        tipsDialog.showTitle(true)

    }
}
