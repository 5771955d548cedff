/*
 * Lists points near the device, sorted by distance, and lets the user open a point or get
 * directions to it in a map app. Pull-to-refresh, onResume, becoming visible and errorChickData
 * all go through requestLocationPermissions, which starts or restarts the AMap location client.
 * The client's listener decides whether a fix is worth a call to queryData. queryData converts the
 * fix with UtilTool.gd2bd, asks VmsRepository for points near it, and fills the adapter through
 * computeDistance; each row then binds a distance text and loads its own picture. The callbacks
 * share currentLocation, the mmp flag and currentMapPosListDTO, and the location client is rebuilt
 * after each onDestroyView.
 */
package com.melrarel.cloudhome.fragment.epidemic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.epidemic.EpidemicActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.dialog.EpidemicTipsDialog
import com.melrarel.cloudhome.entity.AppQueryIPCListByNearPosReq
import com.melrarel.cloudhome.entity.EpidemicPosListEntity
import com.melrarel.cloudhome.net.SimpleSubscriber
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.UtilTool
import com.melrarel.cloudhome.vms.LoginEntity_Vms

import io.reactivex.disposables.Disposable

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EpidemicFragment : BaseFragment() {
    /**
     * The row chosen through its distance text or navigation icon. jumpGaoDe and jumpBaidu read
     * it, so it must be set before showChoicePop opens the chooser.
     */
    var currentMapPosListDTO: EpidemicPosListEntity.MapPosListDTO? = null
    /**
     * The last successful fix as the location SDK reported it. Rows, queryData and computeDistance
     * all convert it with gd2bd before measuring. It stays null until the first successful fix,
     * and while it is null queryData shows the empty state.
     */
    var currentLocation: AMapLocation? = null
    var choicePop: PopupWindow? = null
    var isRemoved = false
    /**
     * onStart resets this and onResume sets it. So the first resume after each start runs the full
     * permission request, while later resumes go straight to querying or relocating.
     */
    var hasShow = false
    lateinit var adapter: BaseQuickAdapter<EpidemicPosListEntity.MapPosListDTO, BaseViewHolder>
    var mLocationClient: AMapLocationClient? = null
    var subscription: Subscription? = null


    /**
     * Handles every fix from mLocationClient. A fix equal to currentLocation re-queries only when
     * the list is empty or mmp is 0; otherwise it just ends the refresh and redraws the rows. A
     * new fix is stored and queried. Example: pull-to-refresh sets mmp to 0 through
     * requestLocationPermissions and the same coordinates come back, so mmp becomes 1 and
     * queryData runs once. A repeat callback with those coordinates then takes the redraw branch.
     */
    val mLocationListener =
        AMapLocationListener { ampLocation ->
            if (ampLocation.errorCode == 0) {
                if (currentLocation != null && currentLocation!!.latitude == ampLocation.latitude && currentLocation!!.longitude == ampLocation.longitude){
                    if (adapter.data.isNullOrEmpty() || mmp == 0){
                        mmp = 1
                        queryData()
                    } else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                        adapter.notifyDataSetChanged()
                        var layout = requireView().findViewById<RelativeLayout>(R.id.footer_rl)
                        layout.visibility = View.VISIBLE
                    }
                }else{
                    currentLocation = ampLocation
                    queryData()
                }
            } else {
                // A failed fix ends the refresh and shows the empty state, but currentLocation
                // keeps its earlier value.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                setEmptyWithContent("附近区域暂未开放云播功能", true)
                // Code 12, for which the message asks the user to turn on location permission, is
                // reported at most once per permission request. mmp is 0 only right after
                // requestLocationPermissions, and it is set back to 1 here.
                if (ampLocation.errorCode == 12 && mmp == 0) {
                    mmp = 1
                    showMsg("请开启定位权限，获取位置信息")
                }
                logUtils(
                    "定位失败---",
                    "errorCode=" + ampLocation.errorCode + "errorInfo=" + ampLocation.errorInfo
                )

            }
        }

    /**
     * A one-shot flag. Each requestLocationPermissions sets it to 0, and the listener sets it back
     * to 1 once it has acted on it, so an unchanged fix re-queries or warns only once per request.
     */
    var mmp = 1

    var handler = Handler()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logUtils("生命----", "onActivityCreated")
        // This must run before any fix arrives, because the listener reads the lateinit adapter.
        initAdapter()
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout)
            .setOnRefreshListener {
                var layout = requireView().findViewById<RelativeLayout>(R.id.footer_rl)
                layout.visibility = View.GONE
                requestLocationPermissions()
            }
        requireView().findViewById<TextView>(R.id.near_location_tv).setOnClickListener(
            NearLocationClickListener(this)
        )
    }

    internal fun requestLocationPermissions() {
        // Arms the mmp flag before asking, so the next fix is acted on even if its coordinates
        // have not changed.
        mmp = 0
        XXPermissions.with(this)
            .permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // Location starts once either location permission is granted, so an
                    // approximate-only grant is enough.
                    if (all || permissions.isNotEmpty()){
                        hideLoading()
                        initLocationListener()
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // Any denial falls back to queryData. It uses the last stored
                    // location, or shows the empty state if there is none.
                    if (never) {
                        if (isResumed){
                            showMsg("请开启定位权限，获取位置信息")
                        }
                    }
                    queryData()
                }
            })
    }

    private fun initLocationListener() {
        // The client is built once per view. Later calls restart it with the same options to get a fresh
        // fix.
        if (mLocationClient == null) {
            // The client is built on the application context, so it does not hold on to the
            // fragment's activity. onDestroyView destroys the client and nulls it, so the next
            // view builds a new one here.
            mLocationClient = AMapLocationClient(MyApplication.getInstance())
            mLocationClient?.setLocationListener(mLocationListener)
            var option = AMapLocationClientOption()
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport)
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
            option.setOnceLocationLatest(true)
            option.setLocationCacheEnable(true)
            option.setMockEnable(true)
            // Both the interval and the HTTP timeout are given in milliseconds, 20 seconds each.
            option.setInterval(20000)

            option.setHttpTimeOut(20000)
            mLocationClient?.setLocationOption(option)
            mLocationClient?.startLocation()
        } else {

            mLocationClient?.stopLocation()
            mLocationClient?.startLocation()
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_epidemic
    }

    override fun initView(bundle: Bundle?, view: View) {

    }

    override fun onPause() {
        super.onPause()
        logUtils("生命----", "onPause")
    }

    /**
     * 根据经纬度，计算两点间的距离（单位为km）
     */
    private fun gps2m(lat_a: Double, lng_a: Double, lat_b: Double, lng_b: Double): Double {
        // The haversine formula on a sphere of radius EARTH_RADIUS, returning kilometres. Latitude
        // comes first in each pair, and callers pass posY as latitude and posX as longitude.
        // Example: two points 0.01° of latitude apart on one meridian give a ≈ 0.0001745 rad, s ≈
        // 0.0001745 and a distance of about 1.113 km.
        var radLat1 = lat_a * Math.PI / 180.0
        var radLat2 = lat_b * Math.PI / 180.0
        var a = radLat1 - radLat2
        var b = lng_a * Math.PI / 180 - lng_b * Math.PI / 180
        var s = 2 * Math.asin(
            Math.sqrt(
                Math.pow(Math.sin(a / 2), 2.0) + (Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2.0))
            )
        )
        return s * EARTH_RADIUS
    }

    /**
     * Equatorial radius in kilometres; gps2m's result scales directly with it.
     */
    private val EARTH_RADIUS = 6378.137

    /**
     * Used only for the distance text in row binding, which always shows two decimals.
     */
    var decimalFormat = DecimalFormat("#.00")

    private fun showTipsDialog() {
        // The dialog appears only outside 8:00–17:59. The row click handler sends clicks here only
        // outside that window too.
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        if(currentHour in 8..17){

        }else{
            val epidemicTipsDialog = EpidemicTipsDialog(mContext)
            epidemicTipsDialog.show()
        }
    }

    private fun periodLive(){
        // Every 10 seconds this re-binds all rows, which refreshes distances and re-fetches images
        // through convert. It does so only while Constant.ISBACKGROUND is false and the fragment
        // is visible to the user. The Subscription is kept so that onDestroy can stop the timer.
        subscription = Observable.interval(10, TimeUnit.SECONDS) //定时发送递增的序列
            .subscribeOn(Schedulers.io())//在io线程执行
            .observeOn(AndroidSchedulers.mainThread())//在主线程观察结果
            .subscribe(object : SimpleSubscriber<Long>(){
                override fun onNext(t: Long){
                    if ( Constant.ISBACKGROUND || !userVisibleHint) {
                        logUtils("我没有消耗事件---", t.toString())
                    } else {
                        adapter.notifyDataSetChanged()
                        logUtils("我有消耗事件---", t.toString() )
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending handler messages and stops the periodic timer, so neither runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        if(subscription != null){
            subscription!!.unsubscribe()
            subscription = null
        }
    }

    private fun initAdapter() {
        adapter = object :
            BaseQuickAdapter<EpidemicPosListEntity.MapPosListDTO, BaseViewHolder>(
                R.layout.item_epidemic1,
                arrayListOf()
            ) {
            override fun convert(holder: BaseViewHolder, item: EpidemicPosListEntity.MapPosListDTO) {
                holder.setText(R.id.name_tv, item.ipcName)
                // Binding assumes that currentLocation and the item's posX and posY are non-null.
                // Rows only exist after queryData has checked that a location is stored.
                val result = UtilTool.gd2bd(currentLocation!!.latitude,currentLocation!!.longitude)

                val distance = gps2m(result[0], result[1], item.posY!!, item.posX!!)

                // Distances above 1 km are shown in km, others in metres. Example: 1.23456 km
                // becomes rint(12345.6)/10000 = 1.2346, printed as 1.23km. 0.5 km becomes
                // rint(5000)/10 = 500.0, printed as 500.00m. Exactly 1 km takes the metre branch
                // and prints 1000.00m.
                if (distance > 1) {
                    holder.setText(
                        R.id.distance_tv,
                        "距离检测点" + decimalFormat.format(Math.rint(distance * 10000) / 10000) + "km"
                    )
                } else {
                    holder.setText(
                        R.id.distance_tv,
                        "距离检测点" + decimalFormat.format(Math.rint(distance * 10000) / 10) + "m"
                    )
                }

                // Each bind asks the repository for the point's picture address, with an observer
                // tied to baseFragmentDisposable.
                getImagUrl(item.ipcId, 1, 0, holder)
            }
        }
        // Only these child views get the click handler below. The distance text and the navigation
        // icon both open the map chooser.
        adapter.addChildClickViewIds(R.id.daohang_img, R.id.mmp, R.id.distance_tv)

        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                madapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
               val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                when (view.id) {
                    R.id.mmp -> {
                        // Opens EpidemicActivity only when the hour is 8 through 17, that is 08:00
                        // to 17:59. At 17:30 it opens; at 18:05 the tips dialog shows instead.
                        if (8 <= hour && 17 >= hour){
                            var deviceEntity: EpidemicPosListEntity.MapPosListDTO = adapter.data[i]
                            AppManager.jump(EpidemicActivity::class.java, "deviceEntity", deviceEntity)
                        }else{
                            showTipsDialog()
                        }

                    }
                    R.id.distance_tv,R.id.daohang_img -> {
                        currentMapPosListDTO = adapter.data[i] as EpidemicPosListEntity.MapPosListDTO
                        showChoicePop()
                    }
                }

            }
        })

        requireView().findViewById<RecyclerView>(R.id.recycle_View).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycle_View).adapter = adapter
    }

    private fun jumpGaoDe(){
        // Item coordinates are in the gd2bd frame, so they are converted back with bd2gd for the
        // AMap route URI; jumpBaidu passes them unchanged. Index 0 is used as latitude and index 1
        // as longitude.
        val currentCoordinate = UtilTool.bd2gd(currentMapPosListDTO!!.posY!!, currentMapPosListDTO!!.posX!!)
        // The name has %, &, # and + percent-encoded, because in the query string they would
        // otherwise start an escape, end a parameter, start a fragment or be read as a space.
        var url = "amapuri://route/plan/?dlat=" +
                "${currentCoordinate[0]}" +
                "&dlon="+
                "${currentCoordinate[1]}" +
                "&dname=" +
                "${currentMapPosListDTO?.ipcName?.replace(Regex("[%&#+]")) { Uri.encode(it.value) }}" +
                "&dev=0&t=0"
        val mapAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        mContext.startActivity(mapAppIntent)
    }

    private fun jumpBaidu(){
        // Escapes the name the same way as jumpGaoDe. In the latlng value, latitude (posY) comes
        // before longitude (posX).
        var url = "baidumap://map/direction?destination=latlng:" +
                "${currentMapPosListDTO?.posY}" +
                "," +
                "${currentMapPosListDTO?.posX}" +
                "|name:" +
                "${currentMapPosListDTO?.ipcName?.replace(Regex("[%&#+]")) { Uri.encode(it.value) }}" +
                "&mode=driving"
        val mapAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        mContext.startActivity(mapAppIntent)
    }



    private fun showChoicePop(){
        val mapData = getMapData()
        // With neither supported map app installed, only a prompt is shown.
        if (mapData.isEmpty()){
            showMsg("请安装百度地图或高德地图")
        }else{
            // The popup and its click handlers are built once and reused. Each later call only
            // refreshes the list of installed apps before showing the popup again.
            if (choicePop == null){
                val view =
                    layoutInflater.inflate(R.layout.daohang_pop, null, false)
                choicePop = PopupWindow(
                    view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A background drawable is set so that touches outside the popup can dismiss it;
                // the popup stays non-focusable.
                choicePop!!.setBackgroundDrawable(BitmapDrawable())
                choicePop!!.setTouchable(true)
                choicePop!!.setOutsideTouchable(true)
                choicePop!!.setFocusable(false)
                val recycleView = view.findViewById<RecyclerView>(R.id.pop_recycleView)
                recycleView.setLayoutManager(LinearLayoutManager(mContext))
                recycleView.setAdapter(popAdapter)
                popAdapter.addChildClickViewIds(R.id.daohang_name_tv)
                popAdapter.setOnItemChildClickListener(object :
                    OnItemChildClickListener {
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        i: Int
                    ) {
                        when (view.id) {
                            R.id.daohang_name_tv -> {
                                choicePop?.dismiss()
                                // The popup is dismissed first, then the map app is opened by its
                                // label.
                                jumpThirdMap(popAdapter.data[i])
                            }
                        }
                    }
                })
                popAdapter.setList(getMapData())
                view.findViewById<TextView>(R.id.cancle_tv)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            choicePop?.dismiss()
                        }
                    })
                choicePop!!.showAtLocation(
                    requireView().findViewById<FrameLayout>(R.id.all_frame),
                    Gravity.BOTTOM,
                    0,
                    0
                )

            }else{
                popAdapter.setList(getMapData())
                choicePop!!.showAtLocation(requireView().findViewById<FrameLayout>(R.id.all_frame), Gravity.BOTTOM, 0, 0)
            }
        }
    }

    var popAdapter = object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_daohang){
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.daohang_name_tv, item)
            holder.setTextColorRes(R.id.daohang_name_tv, if (currentMapPosListDTO == null) R.color.black else R.color.black)
            holder.setBackgroundResource(R.id.daohang_name_tv, R.drawable.corner_btn_background)
        }
    }

    /**
     * Returns the labels of the installed map apps in a fixed order, AMap first. jumpThirdMap
     * matches on these same labels, so a label changed here must also be changed there.
     */
    private fun getMapData():ArrayList<String>{
        val dateList:ArrayList<String> = ArrayList()
        if(isAvilible("com.autonavi.minimap")){
            dateList.add("高德")
        }
        if(isAvilible("com.baidu.BaiduMap")){
            dateList.add("百度")
        }
        return dateList
    }

    private fun jumpThirdMap(name: String){
        when(name){
            "高德" -> {
                jumpGaoDe()
            }
            "百度" -> {
                jumpBaidu()
            }
        }
    }

    /**
     * Reads every installed package and checks for this exact package name, returning false when
     * it is absent.
     */
    private fun isAvilible(packageName: String): Boolean {
        val packageManager: PackageManager = mContext!!.getPackageManager()
        //获取所有已安装程序的包信息
        val packageInfoList: List<PackageInfo> = packageManager.getInstalledPackages(0)
        val packageNameList: MutableList<String> = ArrayList() //用于存储所有已安装程序的包名
        //将包名逐一取出，加入packageNameList中
        if (packageInfoList != null) {
            for (i in packageInfoList.indices) {
                val pName: String = packageInfoList[i].packageName
                packageNameList.add(pName)
            }
        }
        return packageNameList.contains(packageName) //判断packageName中是否有目标程序的包名，有true，没有false

    }

    private fun getImagUrl(ipcID: String, protocol: Int, channel: Int, holder: BaseViewHolder) {
        VmsRepository.getIns().DeviceGetPicAddress(ipcID, protocol, channel)
            .subscribe(ImagUrlObserver(this,holder,baseFragmentDisposable))
    }

    private fun queryData() {
        if (currentLocation == null){
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
            setEmptyWithContent("附近区域暂未开放云播功能", true)
            return
        }
        // The cameras' positions are in the frame gd2bd converts to, as the distances below are.
        val position = UtilTool.gd2bd(currentLocation!!.latitude, currentLocation!!.longitude)
        // The request takes the converted coordinates in reverse order of the gd2bd result, index
        // 1 before index 0.
        var req = AppQueryIPCListByNearPosReq(position[1], position[0])
        VmsRepository.getIns().appQueryIPCListByNearPos(req)
            .subscribe(object : CloudObserver<EpidemicPosListEntity>(baseFragmentDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Loading shows as soon as the request subscribes, and both onError and onNext
                    // hide it.
                    showLoading("EpidemicFragment")
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                    // After a failed query the repository login is run again, and its result is
                    // ignored.
                    logVms()
                }

                override fun onNext(poslistEntity: EpidemicPosListEntity) {
                    hideLoading()
                    // The refresh is ended here only while the fragment is attached.
                    if (!isDetached){
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                    }
                    // A null or empty list shows the empty state, clears any earlier rows and
                    // hides the footer.
                    if (poslistEntity.mapPosList.isNullOrEmpty()) {
                        setEmptyWithContent("附近区域暂未开放云播功能", true)
                        adapter.setList(arrayListOf())
                        var layout = requireView().findViewById<RelativeLayout>(R.id.footer_rl)
                        layout.visibility = View.GONE

                        return
                    }
                    content()
                    // Non-empty results replace the rows with the distance-sorted list, and the
                    // footer is shown.
                    adapter.setList(computeDistance(poslistEntity.mapPosList as List<EpidemicPosListEntity.MapPosListDTO>))
                    var layout = requireView().findViewById<RelativeLayout>(R.id.footer_rl)
                    layout.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Stores each item's distance from the converted current location, changing the items in
     * place. It then returns them in the order given by MapPosListDTO's own comparison. When
     * currentLocation is null it returns an empty list and leaves the items untouched.
     */
    private fun computeDistance(data: List<EpidemicPosListEntity.MapPosListDTO>): List<EpidemicPosListEntity.MapPosListDTO> {
        var sortedList: List<EpidemicPosListEntity.MapPosListDTO> = arrayListOf()
        if(currentLocation != null){
            data.forEach {
                val result = UtilTool.gd2bd(currentLocation!!.latitude,currentLocation!!.longitude)
                it.distance = gps2m(result[0], result[1], it.posY!!, it.posX!!)
            }
            sortedList = data.sorted()
        }
        return sortedList
    }

    override fun errorChickData() {
        super.errorChickData()
        // Starts again from the permission request, which reruns the whole locate-and-query chain.
        requestLocationPermissions()
    }

    private fun logVms() {
        VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<LoginEntity_Vms>(baseFragmentDisposable) {
                override fun onNext(t: LoginEntity_Vms) {
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logUtils("生命----", "onDestroyView")
        // Stops and destroys the location client together with the view, then nulls it so that
        // initLocationListener builds a fresh one for the next view.
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    override fun onDetach() {
        super.onDetach()
        logUtils("生命----", "onDetach")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        logUtils("生命----", "setUserVisibleHint---${isVisibleToUser.toString()}")
        // Becoming visible starts a new permission request, and with it a fresh fix and query.
        if(isVisibleToUser) {
            requestLocationPermissions()
        }

    }

    override fun onStart() {
        super.onStart()
        hasShow = false
        logUtils("生命----", "onStart")
    }

    override fun onStop() {
        super.onStop()
        logUtils("生命----", "onStop")
    }

    override fun onResume() {
        super.onResume()
        logUtils("生命----", "onResume")
        if(!hasShow){
            hasShow = true
            requestLocationPermissions()
        }else{
            // On later resumes without location permission, queryData runs on whatever location is
            // stored. With permission, the location client is restarted instead.
            if (!XXPermissions.isGranted(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                queryData()
            }else{
                initLocationListener()
            }
        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        logUtils("生命----", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logUtils("生命----", "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logUtils("生命----", "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }


}
