/*
 * Shows a camera's saved pan-tilt preset positions as a two-column grid of image paths, letting
 * the user turn the camera to a preset or delete one. After the host activity is created, the
 * fragment reads the DeviceEntity from its arguments, takes the camera from the application cache
 * and registers event-bus observers. From there, initData fetches the preset list and refreshData
 * turns it into image paths for the adapter. Loading runs when the page becomes visible, when a
 * "camera" message with code 128 arrives, when a saved-position event arrives, or on retry after
 * an error.
 */
package com.melrarel.cloudhome.fragment.control

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.ResetPointList
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.location.LocationAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import java.io.File

/**
 * 位置信息
 */
class LocationFragment : BaseFragment() {
    /**
     * Set once onActivityCreated has run. setUserVisibleHint only loads data after that, because
     * deviceEntity and the adapter are not set up before it.
     */
    private var isSuccess: Boolean = false

    /**
     * Comes from the application cache keyed by the device uid, or later from a code 128 message.
     * It stays null until then, and every camera call uses ?. so it simply does nothing.
     */
    var camera: IvyCamera? = null

    lateinit var deviceEntity: DeviceEntity
    var isVisibleToUser = false

    /**
     * Becoming visible after onActivityCreated switches to the content layout and reloads presets.
     * If visibility comes first, onActivityCreated reads isVisibleToUser and loads then instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isSuccess && isVisibleToUser) {
            content()
            initData()
        }
        logUtils("生命周期----", "setUserVisibleHint$isVisibleToUser")
    }

    var adapter: LocationAdapter? = null

    override fun onDestroy() {
        super.onDestroy()
        logUtils("位置模块----", "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logUtils("位置模块----", "onDestroyView")
    }

    /**
     * 初始化adapter
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun initAdapter() {
        // Uses view!!, so this must run after the view exists; onActivityCreated is where it is
        // called.
        val view1 = view!!.findViewById<RecyclerView>(R.id.location_recycle_view)
        if (view1 != null) {
            adapter = LocationAdapter(R.layout.item_location_fragment, ArrayList<String>())
            view!!.findViewById<RecyclerView>(R.id.location_recycle_view).layoutManager =
                GridLayoutManager(mContext, 2)
            view!!.findViewById<RecyclerView>(R.id.location_recycle_view).adapter =
                adapter
            adapter!!.addChildClickViewIds(
                R.id.location_img,
                R.id.location_delete_icon
            )
            // Both child clicks first read the cached value under "sleepStatue" plus the device
            // uid. A value of 1 shows the sleep-mode message and sends nothing to the camera.
            adapter!!.setOnItemChildClickListener { cadapter, view, i ->
                run {
                    //判断是否处于睡眠模式，如果是则放弃
                    val path: String = cadapter.data[i] as String
                    when (view.id) {
                        R.id.location_delete_icon
                        -> {
                            val showM =
                                MyApplication.getInstance().getCache("sleepStatue" + deviceEntity.uid)
                            if (showM != null && MyApplication.getInstance()
                                    .getCache("sleepStatue" + deviceEntity.uid) == 1
                            ) {
                                    showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                            } else {
                                deleteLocation(path)
                            }

                        }

                        R.id.location_img
                        -> {
                            val showM =
                                MyApplication.getInstance().getCache("sleepStatue" + deviceEntity.uid)
                            if (showM != null && MyApplication.getInstance()
                                    .getCache("sleepStatue" + deviceEntity.uid) == 1
                            ) {
                                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                            } else {
                                // The name is the last path segment containing ".jpg", and
                                // stripping that suffix gives the preset name; for example,
                                // ".../5.jpg" sends the camera to preset "5".
                                val sp = path.split("/")
                                var name = ""
                                for (s0 in sp) {
                                    if (s0.contains(".jpg")) {
                                        name = s0
                                    }
                                }
                                //请求控制云台转到预设位置>>去掉.jpg后缀
                                camera?.goToPTZPresetPoint(name.replace(".jpg", ""), null
                                )


                            }
                        }
                    }
                }
            }

            // A plain item tap only shows the item index as a message.
            adapter!!.setOnItemClickListener { _, _, i ->
                run {
                    showMsg(i.toString())
                }
            }
        }
    }

    companion object {
        /**
         * Stores the entity under "ivyDevice", the same key onActivityCreated reads it back from.
         */
        fun newInstance(entity: DeviceEntity): LocationFragment {
            val args = Bundle()
            val fragment = LocationFragment()
            args.putSerializable("ivyDevice", entity)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_location
    }

    override fun initView(savedInstanceState: Bundle?, v: View) {
    }

    var mResetPointList: ResetPointList? = null

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set before any loading, so that later visibility changes are allowed to refresh.
        isSuccess = true

        logUtils("顺序-----》", "LocationFragment")

        //获取传入的entity
        deviceEntity = arguments?.get("ivyDevice") as DeviceEntity
        //获取这里的camera
        if (MyApplication.getInstance().getCache(deviceEntity.uid) != null) {
            camera = MyApplication.getInstance().getCache(deviceEntity.uid) as IvyCamera
            // When a cached camera exists, a successful getDevInfo posts a code 128 message with
            // the uid on the "camera" channel, the same channel observed below. Errors from this
            // call are ignored.
            camera!!.getDevInfo(object : ISdkCallback<DevInfo> {
                override fun onSuccess(p0: DevInfo?) {
                    LiveEventBus.get<Any>("camera")
                        .post(CameraLoginSuccessMsg(128, deviceEntity.uid))
                }

                override fun onError(p0: Int) {

                }

                override fun onLoginError(p0: Int) {

                }
            })
        } else {
            showMsg("这里没有camera")
        }

        // Shows the empty layout until presets arrive.
        empty()
        initAdapter()



        LiveEventBus
            .get("camera", CameraLoginSuccessMsg::class.java)
            .observe(viewLifecycleOwner, object : Observer<CameraLoginSuccessMsg> {
                override fun onChanged(p0: CameraLoginSuccessMsg?) {
                    // Only code 128 counts. With no camera yet, the camera is read from the cache
                    // by the message's uid and device info is fetched, which then loads presets.
                    // With a camera already set, presets load directly if devInfo is known,
                    // otherwise device info is fetched first.
                    if (p0!!.req == 128) {
                        //得到cmera
                        if (camera == null) {
                            camera =
                                MyApplication.getInstance().getCache(p0.msg) as IvyCamera

                            getDevInfo_2()

                        } else {
                            if (devInfo != null) {

                                initData()
                            } else {
                                getDevInfo_2()
                            }
                        }
                    }
                }
            })

        // A saved-position event reloads presets, but only once both camera and adapter exist.
        LiveEventBus
            .get("位置收藏成功", String::class.java)
            .observe(viewLifecycleOwner, object : Observer<String> {
                override fun onChanged(p0: String?) {
                    if (p0 == "位置收藏成功") {
                        if (camera != null && adapter != null) {
                            initData()
                        }
                    }
                }
            })

        // Covers the case where the page was already visible before this method ran.
        if (isVisibleToUser) {
            initData()
        }

    }

    /**
     * A retry from the error state shows loading and fetches the presets again.
     */
    override fun errorChickData() {
        super.errorChickData()
        loading()
        initData()
    }

    /**
     * 刷新
     */
    private fun initData() {
        loading()
        logUtils("getPTZPresetList-----", "Lo()")
        // A successful callback with a null list leaves the current layout unchanged. Either
        // failure callback passes to error with an empty string.
        camera?.getPTZPresetList(object : ISdkCallback<ResetPointList> {
            override fun onSuccess(p0: ResetPointList?) {
                if (p0 != null) {
                    refreshData(p0)
                }
            }

            override fun onError(p0: Int) {
                error("")
            }

            override fun onLoginError(p0: Int) {
                error("")
            }

        })
    }

    /**
     * 更新数据
     */
    private fun refreshData(resetPointList: ResetPointList) {
        // 赋值给mResetPointList，点击删除预设点的时候使用
        mResetPointList = resetPointList
        // The list is kept in mResetPointList so that deleteLocation works only after a load.
        // Paths are built from pointName starting at index 4, and only when pointCnt exceeds 4.
        // For example, names 0..5 with pointCnt 6 give paths for 4 and 5 under
        // COLLECTION_IMAGE_PARENT_PATH. An empty result still replaces the adapter data, so
        // deleted items disappear from the grid.
        if (adapter != null) {
            val locationImage: MutableList<String> =
                ArrayList()
            //前四个不能删，所以将不能删除的过滤掉
            if (resetPointList.pointCnt > 4) {
                for (i in 4 until resetPointList.pointName.size) {
                    //恰恰相反，只显示后面的，因为前面四个是不能删除的
                    val MAIN_PATH: String = Constant.COLLECTION_IMAGE_PARENT_PATH + '/'
                    val filename = MAIN_PATH + resetPointList.pointName[i] + ".jpg"

                    locationImage.add(filename)

                }
            }



            //判断是否有位置信息，以此判断显示什么
            if (locationImage.isEmpty()) {
                //加载失败布局
                empty()
                adapter!!.setNewInstance(locationImage)
            } else {
                //加载成功布局
                content()
                adapter!!.setNewInstance(locationImage)
            }
        }
    }

    /**
     * 删除指定位置
     */
    private fun deleteLocation(path: String) {
        // Deletion needs at least one successful preset load first.
        if (mResetPointList == null) {
            return
        }
        val sp = path.split("/")
        var name = ""
        for (s0 in sp) {
            if (s0.contains(".jpg")) {
                name = s0
            }
        }

        //请求删除这个预设的位置,这里格式是存在0.jpg这样的,但是删除需要传入去掉.jpg的参数
        camera?.deletePTZPreset(
            name.replace(".jpg", ""),
            object : ISdkCallback<ResetPointList?> {
                // On success, a delete event goes on the bus, the returned list redraws the grid,
                // and the image file at the clicked path is removed. If the camera returns no
                // list, both the grid and the file stay as they were.
                override fun onSuccess(p0: ResetPointList?) {
                    LiveEventBus.get<Any>("删除预设位置").post("删除预设位置")
                    if (p0 != null) {
                        refreshData(p0)
                        //删除完之后还要删除它的图片文件
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }

                override fun onError(p0: Int) {
                    showMsg("删除失败，请重试")
                }

                override fun onLoginError(p0: Int) {
                    showMsg("删除失败，请重试")
                }

            })
    }

    /**
     * Set by getDevInfo_2. A non-null value lets later code 128 messages skip straight to loading
     * presets.
     */
    var devInfo: DevInfo? = null

    /**
     * 获取获取设备信息
     */
    private fun getDevInfo_2() {
        // Shows a loading indicator tagged with this class name and hides it on every callback
        // outcome. Only success stores devInfo and loads the presets.
        showLoading("LocationFragment")
        camera?.getDevInfo(object : ISdkCallback<DevInfo> {
            override fun onSuccess(p0: DevInfo?) {
                devInfo = p0
                initData()
                hideLoading()
            }

            override fun onError(p0: Int) {
                hideLoading()
            }

            override fun onLoginError(p0: Int) {
                hideLoading()
            }

        })
    }


}
