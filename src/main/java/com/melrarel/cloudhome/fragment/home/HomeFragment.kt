/*
 * Shows the signed-in user's cameras and NVR recorders on the home screen, and routes each row's
 * buttons to live view, playback, album, settings or share removal. queryDeviceByUser is the hub.
 * It replaces the local device table with the server's list and builds one cached SDK object per
 * uid. It then fills the adapter, sets the tab titles, logs every device in on an IO thread, and
 * activates pending services. The full list is kept in currencyEntityList, and the tabs and album
 * lookups filter or search it. Each cloud call sends the same clientId, openId and accessToken map
 * and hands baseFragmentDisposable to its CloudObserver.
 */
package com.melrarel.cloudhome.fragment.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevSDInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.AddEquipmentWaysActivity
import com.melrarel.cloudhome.activity.add_equipment.zxing.LocalAreaNetworkAddActivity
import com.melrarel.cloudhome.activity.backplay.SdCardBackPlayActivity
import com.melrarel.cloudhome.activity.cloudbackplay.CloudBackPlayActivity
import com.melrarel.cloudhome.activity.nvr.NvrChannelListActivity
import com.melrarel.cloudhome.activity.nvr.NvrPlayBackActivity
import com.melrarel.cloudhome.activity.nvr.PhotoAlbumActivity
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.activity.setting.CameraSettingActivity
import com.melrarel.cloudhome.activity.setting.MyMessageActivity
import com.melrarel.cloudhome.activity.setting.NvrSettingActivity
import com.melrarel.cloudhome.adapter.home.HomeVideoListAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.SharedPermissionEntity
import com.melrarel.cloudhome.entity.SystemMsgEntity
import com.melrarel.cloudhome.entity.UnSubscribeEntity
import com.melrarel.cloudhome.entity.UserInfo
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.cloudbackplay.ActivateCloudEntity
import com.melrarel.cloudhome.entity.cloudbackplay.NoActivateServiceEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SignUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*
import java.io.Serializable

class HomeFragment : BaseFragment() {
    /**
     * Becomes true only once onActivityCreated has wired the views. setUserVisibleHint checks it,
     * so a visibility change before then, or after onDestroy, does not start a query against views
     * that are not ready.
     */
    var isOver = false
    /**
     * Assigned in initPop, which onActivityCreated calls; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var pop: PopupWindow
    /**
     * Created with an empty list. Its data is what the screen shows, so it can be a filtered
     * subset of currencyEntityList when a tab other than radio1 is checked.
     */
    var adapter = HomeVideoListAdapter(R.layout.item_home_video_list, ArrayList())
    /**
     * Holds only the camera permission; the permission requests in this class pass their own
     * permission lists to XXPermissions.
     */
    internal var mPermissionList = arrayOf<String>(Manifest.permission.CAMERA)
    /**
     * The unfiltered device list from the last successful getOemDeviceByUser call. It stays null
     * until then, and the tab listener does nothing while it is null.
     */
    var currencyEntityList: List<DeviceEntity>? = null
    /**
     * Set from queryUserInfo just before it is passed to MyMessageActivity.
     */
    var userInfo: UserInfo? = null

    override fun getLayout(): Int {
        return R.layout.fragment_home

    }


    override fun initView(args: Bundle?, view: View) {

    }

    /**
     * Reloads devices and system messages each time the fragment becomes visible, but only after
     * set-up has finished (isOver). The first load comes from onActivityCreated instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isOver) {
            logUtils("刷新时间----", System.currentTimeMillis().toString())
            queryDeviceByUser()
            querySystemMsg()
        }
    }

    /**
     * Every resume triggers a full device reload, so returning from an add, delete or settings
     * screen shows the current server list.
     */
    override fun onResume() {
        super.onResume()

        queryDeviceByUser()
    }

    /**
     * Clears the set-up flag so a later visibility callback cannot query through destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        isOver = false
    }

    /**
     * Asks the server which granted services are not yet active, passing supportBpi as "0". Each
     * returned entry gets its own permissionActive call; an empty list makes no further calls.
     */
    private fun queryNoActivateService() {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "supportBpi" to 0.toString()
        )
        CloudRepository.getIns().queryNoActivateService(map)
            .subscribe(object : CloudObserver<List<NoActivateServiceEntity>>(baseFragmentDisposable) {
                override fun onNext(t: List<NoActivateServiceEntity>) {
                    // One request per entry; the requests are independent and their results are
                    // not combined.
                    t.forEach {
                        permissionActive(it)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)

                }

            })


    }

    /**
     * Activates one service grant, identified by its grantId and ipcMac. A successful response is
     * ignored, so the screen does not change.
     */
    private fun permissionActive(noActivateServiceEntity: NoActivateServiceEntity) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "grantId" to noActivateServiceEntity.grantId.toString(),
            "ipcMac" to noActivateServiceEntity.ipcMac
        )
        CloudRepository.getIns().permissionActive(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseFragmentDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                }
            })
    }

    /**
     * Set-up order matters: the tabs, adapter and popup are wired before the first
     * queryDeviceByUser, whose result handler calls adapter.setList and reads type_group.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initTab()
        initAdapter()
        initPop()
        add.setOnClickListener {
            requestPermissions()
        }
        new_invitation_tv.setOnClickListener {
            queryUserInfo()
        }
        // Set before the first load so later visibility changes are allowed to refresh.
        isOver = true
        queryDeviceByUser()
        // The observer is bound to this fragment's lifecycle, so other screens can post a
        // DeviceRefreshMessage only while it is active.
        LiveEventBus.get("设备数量刷新", DeviceRefreshMessage::class.java)
            .observe(this, Observer {
                // A reqNum of 112 reloads devices and messages. A reqNum of 113 only redraws the
                // current rows, for example after an item's fields were changed in place. Other
                // values are ignored.
                if (it.reqNum == 112) {
                    queryDeviceByUser()
                    querySystemMsg()

                } else if (it.reqNum == 113) {
                    adapter.notifyDataSetChanged()
                }
            })
        querySystemMsg()
        // Opens the shop deep link when the package checked here is installed; otherwise it sends
        // a plain VIEW intent for the web page, which the system resolves to a browser.
        shop_img.setOnClickListener {
            if (isPkgInstalled("com.taobao.taobao"))
                gotoShop("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000")
            else {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url =
                    "https://shop.example/search.htm?search=y&scene=taobao_shop"
                intent.data = Uri.parse(content_url)
                startActivity(intent)
            }

        }


    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so the catch
     * branch yields false and any found package yields true.
     */
    fun isPkgInstalled(pkgName: String): Boolean {
        var packageInfo: PackageInfo?
        try {
            packageInfo = mContext.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }

        return if (packageInfo == null) {
            false
        } else {
            true
        }
    }

    /**
     * Any exception from startActivity, such as no activity matching the link, is caught and
     * printed, so a failed launch leaves the screen unchanged.
     */
    fun gotoShop(url: String) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val content_url = url
            intent.data = Uri.parse(content_url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Three tabs filter the same source list: radio1 shows every device, radio2 only non-NVR
     * devices, and radio3 only NVR devices. The checked tab gets the bold style at 16sp and the
     * others get the normal style at 14sp.
     */
    private fun initTab() {
        type_group.setOnCheckedChangeListener { group, checkedId ->
            if (currencyEntityList == null) {
                return@setOnCheckedChangeListener
            } else {
                // Reads the group's checked id rather than the lambda's checkedId argument; both
                // name the newly checked button here.
                when (group?.checkedRadioButtonId) {
                    R.id.radio1 -> {
                        radio1.setTextAppearance(R.style.blod_txt)
                        radio1.textSize = 16f
                        radio2.setTextAppearance(R.style.normal_txt)
                        radio2.textSize = 14f
                        radio3.setTextAppearance(R.style.normal_txt)
                        radio3.textSize = 14f
                        adapter.setList(currencyEntityList)
                    }
                    R.id.radio2 -> {
                        radio1.setTextAppearance(R.style.normal_txt)
                        radio1.textSize = 14f
                        radio2.setTextAppearance(R.style.blod_txt)
                        radio2.textSize = 16f
                        radio3.setTextAppearance(R.style.normal_txt)
                        radio3.textSize = 14f
                        val list = ArrayList<DeviceEntity>()

                        // Builds a new list each time, so the adapter never shares the filtered
                        // list with currencyEntityList.
                        for (item in currencyEntityList!!) {
                            if (!item.nvr)
                                list.add(item)
                        }

                        adapter.setList(list)
                    }
                    R.id.radio3 -> {
                        radio1.setTextAppearance(R.style.normal_txt)
                        radio1.textSize = 14f
                        radio2.setTextAppearance(R.style.normal_txt)
                        radio2.textSize = 14f
                        radio3.setTextAppearance(R.style.blod_txt)
                        radio3.textSize = 16f
                        val list = ArrayList<DeviceEntity>()

                        // For example, a source list of 3 cameras and 2 NVRs gives this tab the 2
                        // NVRs, in their original order.
                        for (item in currencyEntityList!!) {
                            if (item.nvr)
                                list.add(item)
                        }

                        adapter.setList(list)
                    }
                }
            }
        }
    }

    /**
     * Fetches the current user's profile and then opens MyMessageActivity with it. A loading
     * indicator shows from subscription until success or failure.
     */
    private fun queryUserInfo() {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN
        )
        CloudRepository.getIns().queryUserMsg(map)
            .subscribe(object : CloudObserver<UserInfo>(baseFragmentDisposable) {
                override fun onNext(info: UserInfo) {
                    hideLoading()
                    userInfo = info
                    // The profile travels to the next screen under the key "userInfo".
                    AppManager.jump(MyMessageActivity::class.java, "userInfo", userInfo)
                }

                override fun onSubscribe(d: Disposable?) {
                    super.onSubscribe(d)
                    showLoading("HomeFragment")
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                    showMsg("查询失败，请重试！")
                }
            })
    }

    /**
     * Shows the new_invitation_tv entry when the server returns at least one system message and
     * hides it when the list is empty or the call fails. Tapping that entry runs queryUserInfo.
     */
    private fun querySystemMsg() {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "language" to "CHS"
        )
        CloudRepository.getIns().querySystemMsg(map)
            .subscribe(object : CloudObserver<List<SystemMsgEntity>>(baseFragmentDisposable) {
                override fun onNext(t: List<SystemMsgEntity>) {
                    // The response can arrive after the fragment is detached, so its view is
                    // touched only while it is still attached.
                    if (!isDetached) {
                        if (t.isNotEmpty()) {
                            new_invitation_tv.visibility = View.VISIBLE
                        } else {
                            new_invitation_tv.visibility = View.GONE
                        }
                    }
                }

                // A failed query hides the entry, so it appears only after a successful, non-empty
                // reply.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    new_invitation_tv.visibility = View.GONE
                }
            })
    }




    /**
     * Wires the vertical list, registers the six child views that report clicks, and sets an empty
     * view that starts the add-device flow.
     */
    private fun initAdapter() {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycle_View.layoutManager = layoutManager
        recycle_View.adapter = adapter
        // Only these ids reach setOnItemChildClickListener; a click on any other child view of a
        // row is not delivered there.
        adapter.addChildClickViewIds(
            R.id.current_img,
            R.id.ring_rl,
            R.id.set_rl,
            R.id.bp_rl,
            R.id.play_rl,
            R.id.delete_share
        )
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (position == -1) {
                // A position of -1 (RecyclerView.NO_POSITION) means the row is no longer bound to
                // data, so the list is reloaded instead of indexing into it.
                queryDeviceByUser()
                return@setOnItemChildClickListener
            }
            // The position indexes the adapter's current data, which may be the filtered tab list
            // and not currencyEntityList.
            val deviceEntity = this@HomeFragment.adapter.data[position]
            when (view.id) {
                // For an NVR, the playback button opens NVR playback directly. For a camera, it
                // first asks the server about cloud service, and activateCloudService picks cloud
                // or SD-card playback.
                R.id.bp_rl -> {
                    if (deviceEntity.nvr) {
                        val intent = Intent(mContext, NvrPlayBackActivity::class.java)
                        intent.putExtra("ivyDevice",deviceEntity)
                        startActivity(intent)
                    } else {
                        activateCloudService(adapter.data[position] as DeviceEntity)
                    }
                }
                R.id.current_img -> {
                    if (deviceEntity.nvr) {
                        AppManager.jump(
                            NvrChannelListActivity::class.java,
                            "ivyDevice",
                            deviceEntity
                        )
                    } else {
                        AppManager.jump(
                            OnlineActivity::class.java,
                            "ivyDevice",
                            deviceEntity
                        )
                    }
                }
                R.id.play_rl -> {
                    if (deviceEntity.nvr) {
                        AppManager.jump(
                            NvrChannelListActivity::class.java,
                            "ivyDevice",
                            deviceEntity
                        )
                    } else {
                        AppManager.jump(
                            OnlineActivity::class.java,
                            "ivyDevice",
                            deviceEntity
                        )
                    }
                }
                // The album screen is opened with the device's position in the full list, not the
                // adapter position, so the index stays the same under any tab filter.
                R.id.ring_rl -> {
                    val albumIndex = queryAlbumIndex(adapter.data[position] as DeviceEntity)
                    requestPhotoPermissions(albumIndex)
                }
                // NVR settings go through AppManager.jump; camera settings are started with an
                // explicit intent carrying the row as a Serializable under the same "ivyDevice"
                // key.
                R.id.set_rl -> {
                    if (deviceEntity.nvr) {
                        AppManager.jump(
                            NvrSettingActivity::class.java,
                            "ivyDevice",
                            deviceEntity
                        )
                    } else {
                        val intent = Intent(mContext, CameraSettingActivity::class.java)
                        intent.putExtra("ivyDevice", adapter.data[position] as Serializable)
                        startActivity(intent)
                    }
                }
                // Removing a shared device always asks for confirmation first.
                R.id.delete_share -> {
                    showDeleteDialog(deviceEntity)
                }
            }
        }

        // Inflated without a parent, so the adapter supplies the layout parameters when it shows
        // this view for an empty list.
        val emptyView = layoutInflater.inflate(R.layout.home_adapter_empty, null, false)
        adapter.setEmptyView(emptyView)
        emptyView.setOnClickListener {
            requestPermissions()
        }
    }

    /**
     * Searches currencyEntityList for the first device with the same macAddr. For example, the
     * third device of the full list returns 2, even when a filtered tab shows it first.
     */
    private fun queryAlbumIndex(deviceEntity: DeviceEntity): Int {
        for (i in 0 until currencyEntityList!!.size) {
            if (currencyEntityList!![i].macAddr == deviceEntity.macAddr) {
                return i
            }
        }
        // A MAC that is not found falls back to 0, the first device.
        return 0
    }

    /**
     * Opens the album only when both storage permissions are granted in this request. A partial
     * grant does nothing, and a denial shows a message.
     */
    private fun requestPhotoPermissions(position: Int) {
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        val intent  = Intent(mContext, PhotoAlbumActivity::class.java)
                        // Shifted up by one, so index 0 is sent as tagPosition 1, index 2 as 3,
                        // and so on.
                        intent.putExtra("tagPosition",position + 1)
                        startActivity(intent)

                    }
                }

                // Unlike requestPermissions, a permanent denial here does not open the settings
                // page; it only shows the message.
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    showMsg("没有读写权限无法使用相册")
                }

            })

    }

    /**
     * The confirm button cancels the share through deleteShareCamera, and the cancel button just
     * closes the dialog. showTitle runs after show().
     */
    private fun showDeleteDialog(deviceEntity: DeviceEntity) {
        val dialog = TipsDialog(mContext)
        dialog.setContent("该摄像机是您家人分享给您的删除将取消分享")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                deleteShareCamera(deviceEntity)
            }

            override fun cancleClick() {
            }
        })
        dialog.show()
        dialog.showTitle(true)
    }

    /**
     * Sends the device MAC as ipcMac. Success reloads the whole list so the removed device
     * disappears, and failure only shows a message.
     */
    private fun deleteShareCamera(deviceEntity: DeviceEntity) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "ipcMac" to deviceEntity.macAddr
        )
        CloudRepository.getIns().cancleShareCamera(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseFragmentDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    queryDeviceByUser()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    showMsg("删除失败")
                }

            })
    }

    /**
     * Deletes a device the user owns, keyed by macAddr, then reports success and reloads. A
     * failure gets only the default CloudObserver handling.
     */
    fun delOemDeviceByMac(mk: DeviceEntity) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "macAddr" to mk.macAddr
        )
        CloudRepository.getIns().delOemDeviceByMac(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseFragmentDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    showMsg("删除成功")
                    queryDeviceByUser()
                }
            })
    }

    /**
     * The data-error hook of BaseFragment is answered with the add-device permission flow.
     */
    override fun errorChickData() {
        super.errorChickData()
        requestPermissions()
    }

    /**
     * Every reload first clears the local device table, so the table holds only the list from the
     * latest successful response, written at the end of onNext.
     */
    private fun queryDeviceByUser() {
        // If the request fails, the table stays empty until a later load succeeds.
        DaoManager.getInstance().daoSession.deviceEntityDao.deleteAll()
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN
        )
        showLoading("HomeFragment")
        CloudRepository.getIns().getOemDeviceByUser(map)
            .subscribe(object : CloudObserver<List<DeviceEntity>>(baseFragmentDisposable) {
                // The order inside this handler matters: newCamerasAndNvr must fill the SDK cache
                // before setJpush reads it back by uid and casts it.
                override fun onNext(t: List<DeviceEntity>) {
                    hideLoading()
                    // Stored before any adapter work so the tab listener and queryAlbumIndex see
                    // the new list.
                    currencyEntityList = t
                    newCamerasAndNvr(t)
                    // An empty result sets an empty list, so the adapter shows the empty view from
                    // initAdapter.
                    if (t.isEmpty()) {
                        adapter.setList(ArrayList<DeviceEntity>())
                    } else {
                        content()
                        adapter.setList(t)
                    }

                    // setTitleByDevice can overwrite the adapter list set above with the checked
                    // tab's filter, so rows match the tab after a reload.
                    setTitleByDevice(t)
                    setJpush(t)
                    queryNoActivateService()
                    // Persists the fresh list in one transaction, replacing rows that share a key.
                    if (t.isEmpty()) {
                        DaoManager.getInstance().daoSession.deviceEntityDao.deleteAll()
                    } else {
                        DaoManager.getInstance().daoSession.deviceEntityDao.insertOrReplaceInTx(t)
                    }
                }

                override fun onSubscribe(d: Disposable?) {
                    super.onSubscribe(d)
                    showLoading("HomeFragment")
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }

            })
    }

    /**
     * Counts non-NVR devices in nvrCount and NVR devices in ejNvrCount. The tabs appear only when
     * both kinds exist; otherwise the app name is shown and the tabs are hidden.
     */
    private fun setTitleByDevice(list: List<DeviceEntity>) {
        var nvrCount = 0
        var ejNvrCount = 0
        for (item in list) {
            if (item.nvr) {
                ejNvrCount++
            } else {
                nvrCount++
            }
        }
        // For example, 3 cameras and 0 NVRs give ejNvrCount 0, so only the app title shows and the
        // full list stays in the adapter.
        if (nvrCount == 0 || ejNvrCount == 0) {
            app_name_tv.visibility = View.VISIBLE
            type_group.visibility = View.GONE
        } else {
            app_name_tv.visibility = View.INVISIBLE
            type_group.visibility = View.VISIBLE
            // The camera count is list size minus NVRs, so 5 devices with 2 NVRs reads 3 for
            // cameras and 2 for NVRs.
            radio2.text = "摄像机（${list.size - ejNvrCount})"
            radio3.text = "NVR录像机(${ejNvrCount})"
            // currencyEntityList is assigned before this method is called from queryDeviceByUser,
            // so the check matters only for other callers.
            if (currencyEntityList == null) {
                return
            }
            // Reapplies the checked tab's filter to the new list, using the same rules as initTab.
            // If no tab is checked, the list set by the caller stays.
            when (type_group.checkedRadioButtonId) {
                R.id.radio1 -> {
                    adapter.setList(currencyEntityList)
                }
                R.id.radio2 -> {
                    val list = ArrayList<DeviceEntity>()
                    for (item in currencyEntityList!!) {
                        if (!item.nvr)
                            list.add(item)
                    }
                    adapter.setList(list)
                }
                R.id.radio3 -> {
                    val list = ArrayList<DeviceEntity>()
                    for (item in currencyEntityList!!) {
                        if (item.nvr)
                            list.add(item)
                    }
                    adapter.setList(list)
                }
            }
        }

    }

    /**
     * Creates one SDK object per device uid and stores it in the application cache: IvyNVR for
     * NVRs and IvyCamera for everything else. The credentials come from the device entity.
     */
    private fun newCamerasAndNvr(deviceList: List<DeviceEntity>) {
        if (deviceList.isNotEmpty()) {
            for (dev in deviceList) {
                if (dev != null) {
                    // Devices already cached are skipped, so a reload keeps the existing object
                    // and its login state instead of replacing it.
                    if (MyApplication.getInstance().getCache(dev.uid) != null) continue
                    if (dev.nvr) {
                        val nvr = IvyNVR()
                        nvr.uid = dev.uid
                        nvr.usrName = dev.username
                        // The stored password is passed through SignUtils.base64De before it is
                        // given to the SDK object.
                        nvr.password = SignUtils.base64De(dev.password)
                        MyApplication.getInstance().putCache(dev.uid, nvr)
                    } else {
                        val cam = IvyCamera()
                        cam.uid = dev.uid
                        cam.usrName = dev.username
                        cam.password = SignUtils.base64De(dev.password)
                        logUtils("相机账号密码----", "账号=${cam.usrName}")
                        MyApplication.getInstance().putCache(dev.uid, cam)
                    }
                }
            }
        }

    }

    /**
     * Fetches share permissions for one device MAC, with sharedUserId "0", and caches the result
     * under the MAC string itself.
     */
    private fun getSharedDevicePermission(macAddr: String) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "ipcMac" to macAddr,
            "sharedUserId" to 0.toString()
        )
        CloudRepository.getIns().getSharedDevicePermission(map)
            .subscribe(object : CloudObserver<SharedPermissionEntity>(baseFragmentDisposable) {
                override fun onNext(t: SharedPermissionEntity) {
                    MyApplication.getInstance().putCache(macAddr, t)
                }
            })
    }

    /**
     * Starts a login for each device, choosing the NVR or camera path by the nvr flag. Each login
     * runs on its own background subscription, so the results can arrive in any order.
     */
    private fun setJpush(deviceList: List<DeviceEntity>) {
        if (deviceList.isNotEmpty()) {
            for (dev in deviceList) {
                if (dev != null) {
                    if (!dev.nvr) {
                        // The cast relies on newCamerasAndNvr having cached an IvyCamera under
                        // this uid earlier in the same onNext.
                        val cam = MyApplication.getInstance().getCache(dev.uid) as IvyCamera
                        loginCamera(cam, dev)
                    } else {
                        val nvr = MyApplication.getInstance().getCache(dev.uid) as IvyNVR
                        loginNvr(nvr, dev)
                    }
                }
            }
        }
    }

    /**
     * Logs in to the NVR off the main thread and handles the integer result on the main thread. A
     * result of 0 marks the matching rows online and sets push; a result of 3 shows a login error.
     */
    private fun loginNvr(ivyNVR: IvyNVR, dev: DeviceEntity) {
        // The blocking SDK login call runs inside create, so subscribeOn(Schedulers.io()) keeps it
        // off the UI thread.
        Observable.create(ObservableOnSubscribe<Int> {
            logUtils(TAG, "-----登录" + dev.uid)
            it.onNext(ivyNVR.login())
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<Int>(baseFragmentDisposable) {
                // Runs on the main thread because of observeOn, so the adapter may be changed here
                // directly.
                override fun onNext(t: Int) {
                    logUtils(TAG, "-----数量" + this@HomeFragment.adapter.data.size)
                    logUtils(TAG, "-----状态" + t)
                    when (t) {
                        // Every row with the same MAC is replaced by the now-online entity, and
                        // push settings are sent once per matching row.
                        0 -> {
                            for (i in this@HomeFragment.adapter.data.indices) {
                                if (this@HomeFragment.adapter.data[i].macAddr == dev.macAddr) {
                                    dev.setOnLine(true)
                                    this@HomeFragment.adapter.data[i] = dev
                                    this@HomeFragment.adapter.notifyDataSetChanged()
                                    setPushConfig(ivyNVR)
                                    logUtils(TAG, "nvr-----在线")
                                }
                            }
                        }
                        // Other result codes are only logged.
                        3 -> {
                            showLoginErrorMsg("3")
                        }
                    }
                }
            })
    }

    private fun setPushConfig(camera: IvyCamera?, devAblity: DevAbility) {
        // The port is the text after the first colon. For example, a stripped value ending in
        // :8443 gives 8443, and a value with no colon gives 443.
        var serial = MyApplication.BASE_SERVER?.sendMsgUrlSecure!!
        serial = serial.replace("https://", "")
        val hasPort = serial.split(":").size > 1
        if (camera != null) {
            // SDK results are ignored; every callback is empty.
            camera!!.setPushConfig(
                MyApplication.BASE_SERVER?.tag,
                MyApplication.BASE_SERVER?.sendMsgUrlSecure,
                if (hasPort) serial.split(":")[1].toInt() else 443, devAblity.enableFoscamRichPush,
                object : ISdkCallback<Any> {
                    override fun onSuccess(result: Any?) {
                    }

                    override fun onError(errorCode: Int) {
                    }

                    override fun onLoginError(errorCode: Int) {
                    }
                })
        }
    }

    /**
     * Same port rule and push server as the camera overload, but with no capability flag, since
     * the NVR call takes no DevAbility.
     */
    private fun setPushConfig(ivyNVR: IvyNVR?) {
        var serial = MyApplication.BASE_SERVER?.sendMsgUrlSecure!!
        serial = serial.replace("https://", "")
        val hasPort = serial.split(":").size > 1
        if (ivyNVR != null) {

            ivyNVR!!.setPushConfig(
                MyApplication.BASE_SERVER?.tag,
                MyApplication.BASE_SERVER?.sendMsgUrlSecure,
                if (hasPort) serial.split(":")[1].toInt() else 443,
                object : ISdkCallback<Any> {
                    override fun onSuccess(result: Any?) {
                    }

                    override fun onError(errorCode: Int) {
                    }

                    override fun onLoginError(errorCode: Int) {
                    }
                })
        }
    }


    /**
     * Logs in to the camera in the background and handles the result on the main thread. A result
     * of 0 marks the matching rows online and checks the camera's services; a result of 11
     * destroys the SDK object.
     */
    private fun loginCamera(camera: IvyCamera, dev: DeviceEntity) {
        Observable.create(ObservableOnSubscribe<Int> {
            logUtils(TAG, "-----登录" + dev.uid)
            // login() blocks, and its integer result becomes the single emitted value.
            it.onNext(camera.login())
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CloudObserver<Int>(baseFragmentDisposable) {
                override fun onNext(t: Int) {
                    logUtils(TAG, "-----数量" + this@HomeFragment.adapter.data.size)
                    logUtils(TAG, "-----状态" + t)
                    when (t) {
                        // Only rows with the same MAC are replaced. checkService runs once for
                        // each such row, so a repeated MAC produces repeated service checks.
                        0 -> {
                            for (i in this@HomeFragment.adapter.data.indices) {
                                if (this@HomeFragment.adapter.data[i].macAddr == dev.macAddr) {
                                    dev.setOnLine(true)
                                    this@HomeFragment.adapter.data[i] = dev
                                    this@HomeFragment.adapter.notifyDataSetChanged()
                                    logUtils(TAG, "-----在线")
                                    // Service setup needs the camera to be logged in, so it starts
                                    // only from this successful branch.
                                    checkService(camera,dev)
                                }
                            }
                        }
                        // The destroyed object stays in the application cache under its uid,
                        // because newCamerasAndNvr skips uids that are already cached.
                        11 -> {
                            if (camera != null) {
                                camera!!.destroy()
                            }
                            logUtils("释放---", "${camera?.uid}首页")
                        }
                    }
                }

            })
    }


    /**
     * Lists the user's services and applies the ones for this device whose start time has passed:
     * codes starting with S configure cloud recording, and codes starting with P configure push.
     */
    private fun checkService(camera: IvyCamera, dev: DeviceEntity) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN
        )
        CloudRepository.getIns().checkService(map)
            .subscribe(object : CloudObserver<ArrayList<UnSubscribeEntity>>(baseFragmentDisposable) {
                override fun onNext(t: ArrayList<UnSubscribeEntity>) {
                    t.forEach {
                        // startTime is compared with System.currentTimeMillis(), so it is read as
                        // epoch milliseconds; entries that have not started yet are skipped.
                        if (it.ipcMac == dev.macAddr && it.startTime < System.currentTimeMillis()) {
                            // A code cannot start with both letters, so each entry triggers at
                            // most one of the two setups.
                            if (it.permissionCode.startsWith("S")) {
                                cloudConfig(it, camera)
                            }
                            if (it.permissionCode.startsWith("P")) {
                                pushConfig(camera)
                            }


                        }
                    }

                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    logUtils("查询服务失败", e.toString())
                }

            })
    }

    /**
     * Points the camera's cloud recording at the push server host, with the port rule described in
     * setPushConfig, and passes the entry's userTag, streamId and ipcMac. The result is only
     * logged.
     */
    private fun cloudConfig(entity: UnSubscribeEntity, camera: IvyCamera) {
        var serial = MyApplication.BASE_SERVER?.sendMsgUrlSecure!!
        serial = serial.replace("https://", "")
        val hasPort = serial.split(":").size > 1
        camera.setCloudRecord(
            entity.userTag, entity.streamId, MyApplication.BASE_SERVER?.sendMsgUrlSecure,
            if (hasPort) serial.split(":")[1].toInt() else 443, entity.ipcMac,
            object : ISdkCallback<Any> {
                override fun onSuccess(result: Any?) {
                    logUtils("配置云存储---成功", camera.uid)
                }

                override fun onError(errorCode: Int) {
                    logUtils("配置云存储---失败", camera.uid)
                    logUtils("云存储失败----", errorCode.toString())
                }

                override fun onLoginError(errorCode: Int) {
                    logUtils("配置云存储---失败", camera.uid)
                    logUtils("云存储登录失败----", errorCode.toString())
                }
            })
    }

    /**
     * Reads the camera's abilities, caches them under the uid plus the suffix "devAblity", and
     * then sends push settings that use the ability's push flag. SDK errors are ignored.
     */
    private fun pushConfig(camera: IvyCamera) {
        camera.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onError(errorCode: Int) {

            }

            override fun onLoginError(errorCode: Int) {
            }

            override fun onSuccess(devAbility: DevAbility?) {
                // The cache key is the uid with "devAblity" appended, so it does not collide with
                // the SDK object cached under the plain uid.
                MyApplication.getInstance().putCache(camera.uid + "devAblity", devAbility)
                setPushConfig(camera, devAbility!!)
            }
        })
    }


    /**
     * The add-device flow needs camera, storage and fine location permissions. Only a full grant
     * opens AddEquipmentWaysActivity.
     */
    private fun requestPermissions() {
        XXPermissions.with(this)
            .permission(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        startActivity(Intent(mContext, AddEquipmentWaysActivity::class.java))
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    showMsg("请授权权限")
                    // When a permission is permanently denied, XXPermissions opens the app's
                    // permission settings page with the denied list. onActivityResult then reopens
                    // the add screen if the camera permission was granted there.
                    if (never) {
                        XXPermissions.startPermissionActivity(this@HomeFragment, permissions)
                    }
                }
            })
    }

    //初始化popupWindow
    private fun initPop() {
        val contentView = layoutInflater.inflate(R.layout.pop_home_farament, null)
        pop = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // A non-null background together with isOutsideTouchable lets a touch outside the popup
        // close it, and isFocusable lets back close it too.
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.isTouchable = true
        pop.isOutsideTouchable = true
        pop.isFocusable = true

        // The first entry closes the popup and runs the same permission-gated add flow as the add
        // button.
        val tvAddWifi = contentView.findViewById<TextView>(R.id.wifi_tv)
        tvAddWifi.setOnClickListener {
            pop.dismiss()
            requestPermissions()
        }

        // The second entry closes the popup and opens the local-network add screen without any
        // permission request.
        val tvAddNet = contentView.findViewById<TextView>(R.id.four_tv)
        tvAddNet.setOnClickListener {
            pop.dismiss()
            startActivity(Intent(mContext, LocalAreaNetworkAddActivity::class.java))
        }
    }


    /**
     * Handles the return from a screen started with request code 223. Only the camera permission
     * is checked here before the add screen opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 223 && XXPermissions.isGranted(mContext, Permission.CAMERA)) {
            startActivity(Intent(mContext, AddEquipmentWaysActivity::class.java))
        }
    }



    /**
     * Decides which playback screen opens for a camera. Status 3 from the server goes to cloud
     * playback. Otherwise a connected camera with an SD card goes to SD playback, a connected
     * camera without one goes to cloud playback, and a camera whose handle check is not 2 gets an
     * offline message.
     */
    private fun activateCloudService(gg: DeviceEntity) {
        val map = hashMapOf(
            "clientId" to "oemkey",
            "openId" to Constant.OPENID,
            "accessToken" to Constant.ACCESSTOKEN,
            "macAddr" to gg.macAddr
        )
        CloudRepository.getIns().activateCloudService(map)
            .subscribe(object :CloudObserver<ActivateCloudEntity>(baseFragmentDisposable){
                override fun onNext(dataEntity: ActivateCloudEntity) {
                    hideLoading()
                    // Other status values fall through to the local SD-card check.
                    if (dataEntity.status == 3) {
                        AppManager.jump(
                            CloudBackPlayActivity::class.java,
                            "ivyDevice",
                            gg
                        )
                    } else {
                        // Uses the SDK object that newCamerasAndNvr cached under the device uid.
                        val camera = MyApplication.getInstance().getCache(gg.getUid()) as IvyCamera
                        // showLoading is called again here because hideLoading ran at the top of
                        // onNext; each SDK callback below hides it.
                        if (camera.checkHandle() == 2) {
                            showLoading("HomeFragment")
                            camera.getSDInfo(object : ISdkCallback<DevSDInfo?> {
                                override fun onSuccess(sdInfo: DevSDInfo?) {
                                    hideLoading()
                                    // SD playback is chosen only when the card exists; an SD query
                                    // error just hides the indicator and stays on this screen.
                                    if (sdInfo!!.isExist) {
                                        AppManager.jump(
                                            SdCardBackPlayActivity::class.java,
                                            "ivyDevice",
                                            gg
                                        )
                                    } else {
                                        AppManager.jump(
                                            CloudBackPlayActivity::class.java,
                                            "ivyDevice",
                                            gg
                                        )
                                    }
                                }

                                override fun onError(errorCode: Int) {
                                    hideLoading()

                                }

                                override fun onLoginError(errorCode: Int) {
                                    hideLoading()

                                }
                            })


                        } else {
                            showMsg("设备离线,请检查后重试！")

                        }
                    }
                }
                override fun onSubscribe(d: Disposable?) {
                    super.onSubscribe(d)
                    showLoading("HomeFragment")
                }
                // A failed activation query only hides the indicator; no screen is opened.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }




}
