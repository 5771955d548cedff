/*
 * Builds the control panel for one camera: a three-column grid of tiles whose set depends on the
 * device's ability flags, and whose checked states come from queries to the camera. The camera and
 * its ability come from the application cache under the device uid. If the ability is not cached,
 * it is fetched and cached first. Then queryAbility adds the tiles and initData reads motion,
 * audio and sleep state into them. Taps are dispatched by tile name. The sleep state is also
 * written to the application cache, where the motion and audio tiles read it before opening their
 * screens.
 */
package com.melrarel.cloudhome.fragment.control

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevAudioDetect
import com.dordato.ipclibrary.model.DevMotionDetect
import com.dordato.ipclibrary.model.DevSDInfo
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.backplay.SdCardBackPlayActivity
import com.melrarel.cloudhome.activity.cloudbackplay.CloudBackPlayActivity
import com.melrarel.cloudhome.activity.sense.MoveSenseBaseActivity
import com.melrarel.cloudhome.activity.sense.VoiceSenseStatueActivity
import com.melrarel.cloudhome.activity.setting.CameraSettingActivity
import com.melrarel.cloudhome.adapter.operator.OperatorItemAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.TaggleEntity
import com.melrarel.cloudhome.entity.cloudbackplay.ActivateCloudEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.AppManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_operator.*
import java.util.ArrayList
import java.util.HashMap

class OperatorFragment : BaseFragment() {

    /**
     * Created in initAdapter, which onActivityCreated calls before anything adds or changes tiles.
     */
    lateinit var mAdapter: OperatorItemAdapter
    var camera: IvyCamera? = null
    /**
     * Last sleep mode returned by the camera; 1 is the value that checks the "休眠" tile and blocks
     * the detection screens.
     */
    private var sleepStatue: Int? = null
    /**
     * Decides which optional tiles exist. It is read from the cache under uid + "devAblity", or
     * fetched from the camera and written back under that key.
     */
    var devAblity: DevAbility? = null
    var isSuccess = false
    /**
     * Set in onActivityCreated from the "ivyDevice" argument; the click handlers read it
     * afterwards.
     */
    private lateinit var deviceEntity: DeviceEntity

    var devMotionDetect: DevMotionDetect? = null
    var devAudioDetect: DevAudioDetect? = null

    companion object {
        /**
         * Stores the device as the serializable "ivyDevice" argument, which every later lookup in
         * this class reads back.
         */
        fun newInstance(entity: DeviceEntity): OperatorFragment {
            val args = Bundle()
            val fragment = OperatorFragment()
            args.putSerializable("ivyDevice", entity)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * If the camera is missing from the cache and the ability is not cached, getDevAbility is
     * never called, so no tiles are added and the grid stays empty.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val deviceEntityPar = arguments?.getSerializable("ivyDevice") as DeviceEntity
        deviceEntity = deviceEntityPar
        camera = MyApplication.getInstance().getCache(deviceEntityPar.uid) as IvyCamera?
        devAblity =
            MyApplication.getInstance().getCache(deviceEntityPar.uid + "devAblity") as DevAbility?
        initAdapter()
        if (devAblity != null) {
            queryAbility()
        } else {
            camera?.getDevAbility(object : ISdkCallback<DevAbility> {
                override fun onSuccess(devAbility: DevAbility?) {
                    // Cached so later openings of this fragment for the same uid skip the ability
                    // query.
                    this@OperatorFragment.devAblity = devAbility!!
                    MyApplication.getInstance()
                        .putCache(deviceEntityPar.uid + "devAblity", this@OperatorFragment.devAblity)
                    queryAbility()
                }

                override fun onError(p0: Int) {
                    showMsg("获取设备能力失败")
                }

                override fun onLoginError(p0: Int) {
                    showMsg("登录失败")
                }

            })
        }
    }

    /**
     * Tile order is fixed: "回看", "移动侦测", then "声音侦测" and "休眠" if their ability flags are set, then
     * "设置". With both flags set that is five tiles, filling three columns on the first row and two
     * on the second.
     */
    private fun queryAbility() {
        mAdapter.addData(
            TaggleEntity(
                "回看",
                false,
                R.drawable.selector_huikan,
                R.drawable.selector_huikan
            )
        )
        mAdapter.addData(
            TaggleEntity(
                "移动侦测",
                false,
                R.drawable.icon_yidongzhence_pre,
                R.drawable.icon_yidongzhence_nor
            )
        )
        // Without a loaded ability neither optional tile is added, but the three fixed tiles still
        // are.
        devAblity?.let {
            if (it.isEnableAudioDetect) {
                mAdapter.addData(
                    TaggleEntity(
                        "声音侦测",
                        false,
                        R.drawable.icon_shengyinzhence_pre,
                        R.drawable.icon_shengyinzhence_nor
                    )
                )
            }
            if (it.isEnableSleepMode) {
                mAdapter.addData(
                    TaggleEntity(
                        "休眠",
                        false,
                        R.drawable.icon_xiumian_pre,
                        R.drawable.icon_xiumian_nor
                    )
                )
            }
        }
        mAdapter.addData(
            TaggleEntity(
                "设置",
                false,
                R.drawable.selector_setting,
                R.drawable.selector_setting
            )
        )
        // State queries run only after the tiles exist, so their callbacks have entries with
        // matching names to update.
        initData()
    }

    private fun initAdapter() {
        mAdapter = OperatorItemAdapter(R.layout.item_operator_ability, ArrayList())
        // Three columns, laid out vertically.
        recycle_View.layoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
        recycle_View.adapter = mAdapter
        mAdapter.addChildClickViewIds()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var operatorEntity = (adapter.data[position] as TaggleEntity)

            // Dispatch is by display text, so these strings must match the names used in
            // queryAbility, getSleepMode, getAudioDetectConfig and getMotionDetectConfig exactly.
            when (operatorEntity.name) {
                "休眠" -> {
                    sleepClick(operatorEntity.isChecked)
                }
                "回看" -> {
                    huikanClick(view)
                }
                "设置" -> {
                    settingClick(view)
                }
                "声音侦测" -> {
                    voiceClick(view)
                }
                "移动侦测" -> {
                    moveClick(view)
                }
                else -> {
                    showMsg("暂不支持")
                }
            }
        }
    }

    /**
     * Returns early when AntiShake.check flags the click for this view id. It refuses to open
     * while the cached sleep state for this uid equals 1; a missing cache entry lets it through.
     * The returning request code makes onActivityResult refresh the tiles.
     */
    private fun moveClick(view: View?) {
        if (AntiShake.check(view?.id)) return
        if (MyApplication.getInstance()
                .getCache("sleepStatue" + deviceEntity.uid) != null
            && MyApplication.getInstance()
                .getCache("sleepStatue" + deviceEntity.uid) == 1
        ) {
            showMsg("设备处于休眠模式，请退出该模式后重新尝试")
            return
        }
        var intent = Intent(mContext, MoveSenseBaseActivity::class.java)
        intent.putExtra("ivyDevice" ,deviceEntity)
        startActivityForResult(intent,Constant.MOVE_SETTING_REQUEST)
    }

    private fun initClick() {
    }

    /**
     * Same click filtering as the other tiles; the choice of playback screen is made in
     * activateCloudService.
     */
    private fun huikanClick(view: View?) {
        if (AntiShake.check(view?.id)) return
        activateCloudService()
    }

    /**
     * The tile's current checked flag decides the direction: a checked tile wakes the device, an
     * unchecked one puts it to sleep.
     */
    private fun sleepClick(isCheck: Boolean) {
        if (isCheck) {
            deviceWakeUp()
        } else
            deviceSleep()
    }

    private fun settingClick(view: View?) {
        if (AntiShake.check(view?.id)) return
        var intent = Intent(mContext, CameraSettingActivity::class.java)
        // Passes the argument entity, not the deviceEntity field; both come from the same
        // "ivyDevice" argument.
        intent.putExtra("ivyDevice", arguments?.get("ivyDevice") as DeviceEntity)
        startActivityForResult(intent, Constant.OPERATOR_SETTING)
    }

    override fun initView(savedInstanceState: Bundle?, root: View) {

    }

    override fun getLayout() = R.layout.fragment_operator

    /**
     * Same sleep-state guard as moveClick, opening the audio-detection screen with its own request
     * code.
     */
    private fun voiceClick(view: View?) {
        if (AntiShake.check(view?.id)) return
        if (MyApplication.getInstance()
                .getCache("sleepStatue" + deviceEntity.uid) != null
            && MyApplication.getInstance()
                .getCache("sleepStatue" + deviceEntity.uid) == 1
        ) {
            showMsg("设备处于休眠模式，请退出该模式后重新尝试")
            return
        }
        var intent = Intent(mContext, VoiceSenseStatueActivity::class.java)
        intent.putExtra("ivyDevice" ,deviceEntity)
        startActivityForResult(intent,Constant.VOICE_SENSE_SETTING_REQUEST)
    }

    /**
     * Sends the cloud activation request with ids from Constant and the device MAC address. The
     * loading indicator is shown in onSubscribe and hidden in onNext or onError.
     */
    private fun activateCloudService() {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        val deviceEntityPar = arguments?.get("ivyDevice") as DeviceEntity
        map["macAddr"] = deviceEntityPar.macAddr
        CloudRepository.getIns().activateCloudService(map)
            .subscribe(object : CloudObserver<ActivateCloudEntity>(baseFragmentDisposable) {
                @SuppressLint("CheckResult")
                override fun onNext(dataEntity: ActivateCloudEntity) {
                    hideLoading()
                    // Any status other than 3 checks the camera's SD card first; status 3 goes
                    // straight to cloud playback.
                    if (dataEntity.status != 3) {
                        val deviceEntity = arguments?.get("ivyDevice") as DeviceEntity
                        showLoading("OperatorFragment")
                        // When camera is null the safe call yields null, and the elvis branch
                        // shows the not-logged-in message instead. A present SD card leads to SD
                        // playback, otherwise cloud playback; errors only hide the loader.
                        camera?.getSDInfo(object : ISdkCallback<DevSDInfo> {
                            override fun onSuccess(p0: DevSDInfo?) {
                                hideLoading()
                                if (p0!!.isExist) {
                                    AppManager.jump(
                                        SdCardBackPlayActivity::class.java,
                                        "ivyDevice",
                                        deviceEntity
                                    )
                                } else {
                                    AppManager.jump(
                                        CloudBackPlayActivity::class.java,
                                        "ivyDevice",
                                        deviceEntity
                                    )
                                }
                            }

                            override fun onError(p0: Int) {
                                hideLoading()
                            }

                            override fun onLoginError(p0: Int) {
                                hideLoading()
                            }

                        }) ?: showMsg("摄像机未登录成功")
                    } else
                        AppManager.jump(
                            CloudBackPlayActivity::class.java,
                            "ivyDevice",
                            deviceEntityPar
                        )
                }

                // Calls super before showing the loader, so the subscription is handed to
                // CloudObserver with baseFragmentDisposable.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("OperatorFragment")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }


    /**
     * On success it posts "唤醒" on the "休眠设置" bus channel for other listeners, then re-reads the
     * sleep mode so the tile and cache follow the device. Failures are ignored.
     */
    private fun deviceWakeUp() {
        camera?.deviceWakeUp(object : ISdkCallback<Any> {
            override fun onSuccess(p0: Any?) {
                LiveEventBus.get<Any>("休眠设置").post("唤醒")
                getSleepMode()
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }
        })
    }

    /**
     * Mirror of deviceWakeUp, posting "休眠" on the same channel.
     */
    private fun deviceSleep() {
        camera?.deviceSleep(object : ISdkCallback<Int> {
            override fun onSuccess(p0: Int?) {
                LiveEventBus.get<Any>("休眠设置").post("休眠")
                getSleepMode()
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes tile states after any of the three child screens returns, regardless of
        // resultCode, and only when a camera is present.
        if ((requestCode == Constant.MOVE_SETTING_REQUEST || requestCode == Constant.OPERATOR_SETTING || requestCode == Constant.VOICE_SENSE_SETTING_REQUEST) && camera != null) {
            initData()
        }
    }

    /**
     * Motion config is always requested. Audio config is requested only when the ability enables
     * it, and the sleep mode whenever an ability is loaded, even if the sleep flag is off.
     */
    private fun initData() {
        logUtils("顺序----》","OperatorFragment")
        getMotionDetectConfig()
        devAblity?.let {
            if (it.isEnableAudioDetect) {
                getAudioDetectConfig()
            }
            getSleepMode()
        }
    }

    /**
     * Writes the result to the cache under "sleepStatue" + uid even when the fragment is hidden.
     * moveClick and voiceClick read that entry.
     */
    private fun getSleepMode() {
        camera?.getSleepMode(object : ISdkCallback<Int> {
            override fun onSuccess(p0: Int?) {
                sleepStatue = p0
                val deviceEntity = arguments?.getSerializable("ivyDevice") as DeviceEntity
                MyApplication.getInstance()
                    .putCache("sleepStatue" + deviceEntity.uid, sleepStatue)
                // The tile is updated only while the fragment is visible; the cache above is
                // updated either way.
                if (isVisible)
                    mAdapter.changeData(
                        TaggleEntity(
                            "休眠",
                            p0 == 1,
                            R.drawable.icon_xiumian_pre,
                            R.drawable.icon_xiumian_nor
                        )
                    )
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }
        })
    }

    /**
     * Gives the adapter a fresh "声音侦测" entity whose checked flag is enable == 1, for example
     * enable 0 gives an unchecked tile.
     */
    private fun getAudioDetectConfig() {
        camera?.getAudioDetectConfig(object : ISdkCallback<DevAudioDetect> {
            override fun onSuccess(p0: DevAudioDetect?) {
                devAudioDetect = p0
                mAdapter.changeData(
                    TaggleEntity(
                        "声音侦测",
                        devAudioDetect!!.enable == 1,
                        R.drawable.icon_shengyinzhence_pre,
                        R.drawable.icon_shengyinzhence_nor
                    )
                )
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
                // A login error with code 2 re-issues the same query; other codes are dropped.
                if (p0 == 2) {
                    getAudioDetectConfig()
                }
            }
        })
    }

    /**
     * Same pattern as getAudioDetectConfig for the "移动侦测" tile, with errors also logged.
     */
    private fun getMotionDetectConfig() {
        camera?.getMotionDetectConfig(object : ISdkCallback<DevMotionDetect> {
            override fun onSuccess(p0: DevMotionDetect?) {
                devMotionDetect = p0
                mAdapter.changeData(
                    TaggleEntity(
                        "移动侦测",
                        devMotionDetect!!.enable == 1,
                        R.drawable.icon_yidongzhence_pre,
                        R.drawable.icon_yidongzhence_nor
                    )
                )
            }

            override fun onError(p0: Int) {
                logUtils("getMotionDetectConfig--onError-----》",p0.toString())
            }

            override fun onLoginError(p0:Int) {
                logUtils("getMotionDetectConfig--onLoginError-----》",p0.toString())
                // Only login error code 2 triggers a new request.
                if (p0 == 2) {
                    getMotionDetectConfig()
                }
            }
        })
    }
}
