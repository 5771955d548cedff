/*
 * Shows one camera's live stream and surrounds it with snapshot, recording, listening, talk-back,
 * pan/tilt, zoom, focus, mirror, definition, night-vision and sleep controls. initView reads the
 * DeviceEntity from the intent; for shareType 1 it fetches share permissions first, and then
 * initVideo reuses or creates a cached IvyCamera, which play logs in. getCameraInfo caches the
 * camera and loads or requests DevAbility, and those abilities decide which controls and ViewPager
 * pages appear. Device callbacks and the camera's Observer updates reach the UI through a Handler
 * keyed by message code, which also runs the recording timer. setFullScreen switches between a
 * portrait layout and a full-screen landscape one, driven by changeScreen, the orientation sensor
 * and the system auto-rotate setting.
 */
package com.melrarel.cloudhome.activity.online

import com.melrarel.cloudhome.activity.cloudbackplay.BitmapSaver
import com.melrarel.cloudhome.activity.nvr.MirrorPopMirrorCallback
import com.melrarel.cloudhome.activity.nvr.SaveImageObserver
import com.melrarel.cloudhome.activity.nvr.SaveImageSubscribe
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dordato.ipclibrary.audio.AudioThread
import com.dordato.ipclibrary.audio.TalkThread
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevSystemTime
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.dordato.ipclibrary.video.VideoSurfaceView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.contentobserver.RotationObserver
import com.melrarel.cloudhome.customs.LiveVideoFrame
import com.melrarel.cloudhome.customs.PieView
import com.melrarel.cloudhome.entity.SharedPermissionEntity
import com.melrarel.cloudhome.entity.StreamModeEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.control.ControlFragment
import com.melrarel.cloudhome.fragment.control.LocationFragment
import com.melrarel.cloudhome.fragment.control.OperatorFragment
import com.melrarel.cloudhome.fragment.control.SafeFragment
import com.melrarel.cloudhome.message.CameraLoginSuccessMsg
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.message.LocationCollectionMsg
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.DensitiyUtil
import com.melrarel.cloudhome.utils.DensitiyUtil.dip2px
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.StatusBarUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_online.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Observable
import java.util.Observer
import java.util.TimeZone

/**
 * Implements java.util.Observer so the camera can push updates through update, and
 * View.OnClickListener so one onClick serves the back, snapshot, speak, talk, voice, overlay,
 * video and rotate views registered in initLandClick and initPortraitClick. Most IvyCamera calls
 * take an ISdkCallback whose onSuccess, onError and onLoginError either confirm or undo the
 * checkbox state that the click already changed.
 */
class OnlineActivity : BaseActivity(), Observer, View.OnClickListener {

    /**
     * Flipped on each speak or talk click before the permission request. onResume reopens talk
     * while it is still true, and onPause leaves it unchanged, so talking resumes after the
     * activity returns. A denial or a failed permission recheck sets it back to false.
     */
    private var isSpeaking: Boolean = false
    var isRecording: Boolean = false

    /**
     * Holds the last array read by getInfraredLed. night_checkBox sends setInfraredLed only once
     * this is non-null, and the box starts checked only when both element 0 and element 1 equal 1.
     */
    private var infraredLedArray: Array<Int>? = null
    var isLogin: Boolean = false
    var recordVfile: File? = null
    /**
     * Seconds elapsed in the current recording. Handler message 16 advances it each second,
     * message 17 resets it to 0, and getTime formats it for record_tv.
     */
    var recordTime: Int = 0
    /**
     * Last value from getSleepMode; closeTalk reopens listening only while it is not 1. The same
     * value is mirrored in the app cache under "sleepStatue" plus the device uid, and the click
     * handlers read that cache entry.
     */
    private var sleepStatue: Int? = null
    /**
     * Set when a snapshot click passes its checks, and cleared when storage permission is denied
     * or the device is asleep. While it is true, further snapshot clicks return at once.
     */
    var isSaveing = false

    var horizontalMirrorCheck: CheckBox? = null
    var verticalMirrorTv: CheckBox? = null

    lateinit var orientationEventListener: OrientationEventListener
    lateinit var mRotationObserver: RotationObserver
    lateinit var dev: DeviceEntity
    lateinit var camera: IvyCamera
    private var audioThread: AudioThread? = null
    private var talkThread: TalkThread? = null
    var isAudioPlay: Boolean = false
    private var devAbility: DevAbility? = null
    /**
     * Filled by getMirrorAndFlip and mirrorPopShow. Index 0 drives horizontalMirrorCheck and the
     * horizontal toggle, and index 1 drives verticalMirrorTv. It stays null until the first
     * successful read, and until then the horizontal click sends nothing.
     */
    var mirrorAndFlip: Array<Int>? = null
    /**
     * Records which layout setFullScreen last applied. changeScreen flips it before asking for the
     * new orientation, and onBackClick uses it to choose between leaving full screen and leaving
     * the activity.
     */
    private var isFullscreen: Boolean = false
    lateinit var mainPagerAdapter: MainPagerAdapter
    lateinit var devicePermission: SharedPermissionEntity
    lateinit var handler: Handler
    /**
     * Set by initPager so that repeated logins, for example from onResume calling play, do not
     * rebuild the pages and the radio group.
     */
    private var hasInitPager: Boolean = false
    /**
     * Posted by postHideHandlerMsg and removed by removeHideHandlerMsg; onDestroy clears it along
     * with the rest of the handler's queue.
     */
    var hideRunnable: Runnable = HideRunnable(this)
    /**
     * onActivityResult checks this again for request code 1025 to decide whether to start talking.
     */
    var permissionList = arrayOf(
        "android.permission.RECORD_AUDIO"
    )
    /**
     * Read from the intent extra of the same name. For owned devices, initPager opens the
     * second-to-last page when it is true and the last page otherwise.
     */
    var needSafe: Boolean = false
    var needDestory: Boolean = true

    /**
     * initView gives both formatters the GMT zone, so Date(recordTime * 1000) formats as elapsed
     * time rather than as a wall-clock time shifted by the local offset.
     */
    var recordSf = SimpleDateFormat("mm:ss")
    var recordSf1 = SimpleDateFormat("hh:mm:ss")
    var mirrorPop: PopupWindow? = null
    var mirrorRootView: View? = null
    var definitionPop: PopupWindow? = null

    /**
     * Uses the short format below one hour and the longer one from 3600 seconds on. Example:
     * recordTime 75 gives "01:15", and recordTime 3725 gives "01:02:05".
     */
    private fun getTime(): String {
        return if (recordTime > 3599) {
            recordSf1.format(Date(recordTime * 1000L))
        } else {
            recordSf.format(Date(recordTime * 1000L))
        }
    }

    /**
     * Reads the device clock, overwrites timeSource and timeZone with the fixed values below, and
     * writes the same object back through SetSystemTimeCallback. Read failures and null results
     * are ignored, so nothing is written in those cases. initVideo calls it once, right after
     * play.
     */
    private fun setSystemTime() {
        camera?.getSystemTime(object : ISdkCallback<DevSystemTime> {
            override fun onSuccess(t: DevSystemTime?) {
                if (t != null) {
                    t.timeSource = 0
                    t.timeZone = -28800
                    camera?.setSystemTime(t, SetSystemTimeCallback())
                }
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {

            }
        })
    }

    /**
     * Removing first keeps at most one hideRunnable pending, so each call restarts the 5000 ms
     * countdown instead of stacking a second one.
     */
    fun postHideHandlerMsg() {
        removeHideHandlerMsg()
        handler.postDelayed(hideRunnable, 5000)
    }

    fun removeHideHandlerMsg() {
        handler.removeCallbacks(hideRunnable)
    }

    /**
     * Identifies the clicked view by comparing it with findViewById for each id in turn, and only
     * the first matching branch runs. Checkboxes have already toggled by the time this runs, so
     * each early return that rejects a click flips the box back to keep it in line with the
     * device.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageView>(R.id.back_img)) {
            onBackClick()
        } else if (v == findViewById<ImageView>(R.id.take_photo_img)
            || v == findViewById<ImageView>(R.id.land_take_photo_img)
        ) {
            // Returns when AntiShake.check(2000L, v.id) returns true, or while an earlier snapshot
            // is still marked as saving.
            if (AntiShake.check(2000L, v.id) || isSaveing) {
                return
            }
            isSaveing = true
            // A cached sleep status of 1 blocks the snapshot, and isSaveing is cleared so a later
            // tap can try again. The same cache check guards the speak, talk, voice and record
            // controls.
            if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                    .getCache("sleepStatue" + dev.getUid()) == 1
            ) {
                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                isSaveing = false
                return
            }
            // camera is lateinit and is assigned only in initVideo, which for shared devices waits
            // on the permission request, so a snapshot before that point only shows a message.
            // savePhoto runs only if every requested storage permission is granted.
            if (this::camera.isInitialized) {
                XXPermissions.with(this)
                    .permission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ).request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            if (all) {
                                savePhoto(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID)
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            isSaveing = false
                            showMsg("请开启储存权限")
                        }
                    })
            } else {
                showMsg("登录失败")
            }
        } else if (v == findViewById<CheckBox>(R.id.speak_img)) {
            // A rejected tap flips the box back. While devAbility is still null the tap only
            // reverts the box, because openTalk needs the ability flags.
            if (AntiShake.check(500, speak_img)) {
                speak_img.isChecked = !speak_img.isChecked
                return
            }
            if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                    .getCache("sleepStatue" + dev.getUid()) == 1 ) {
                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                speak_img.isChecked = !speak_img.isChecked
                return
            }

            if (devAbility != null) {
                // isSpeaking is toggled here, but speakControlProtrait decides between open and
                // close from whether talkThread exists, not from this flag. The speak and talk
                // boxes share one path, so either view controls the same talk session.
                isSpeaking = !this!!.isSpeaking
                audioPermissionReq()
            } else {
                speak_img.isChecked = !speak_img.isChecked
            }
        } else if (v == findViewById<CheckBox>(R.id.talk_checkBox)) {
            if (AntiShake.check(500, talk_checkBox)) {
                talk_checkBox.isChecked = !talk_checkBox.isChecked
                return
            }
            if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                    .getCache("sleepStatue" + dev.getUid()) == 1 ) {
                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                talk_checkBox.isChecked = !talk_checkBox.isChecked
                return
            }
            if (devAbility != null) {
                isSpeaking = !this!!.isSpeaking
                audioPermissionReq()
            } else {
                talk_checkBox.isChecked = !talk_checkBox.isChecked
            }
        } else if (v == findViewById<CheckBox>(R.id.voice_img)) {
            if (AntiShake.check(500, voice_img)) {
                voice_img.isChecked = !voice_img.isChecked
                return
            }
            if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                    .getCache("sleepStatue" + dev.getUid()) == 1 ) {
                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                voice_img.isChecked = !voice_img.isChecked
                return
            }
            // The hide timer is cancelled here but not reposted. voiceControlPortrait toggles
            // listening by whether audioThread exists; isAudioPlay only records the choice for
            // getDevAbility.
            removeHideHandlerMsg()
            if (devAbility != null) {

                isAudioPlay = !this!!.isAudioPlay
                voiceControlPortrait()
            } else {
                voice_img.isChecked = !voice_img.isChecked
            }
        } else if (v == findViewById<CheckBox>(R.id.voice_checkBox)) {
            if (AntiShake.check(500, voice_checkBox)) {
                voice_checkBox.isChecked = !voice_checkBox.isChecked
                return
            }
            if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                    .getCache("sleepStatue" + dev.getUid()) == 1 ) {
                showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                voice_checkBox.isChecked = !voice_checkBox.isChecked
                return
            }
            removeHideHandlerMsg()
            if (devAbility != null) {
                isAudioPlay = !this!!.isAudioPlay
                voiceControlPortrait()
            } else {
                voice_checkBox.isChecked = !voice_checkBox.isChecked
            }
        } else if (v == findViewById<LinearLayout>(R.id.play_control_view)) {
            // Tapping the overlay hides it at once; tapping the video shows it and starts the 5 s
            // hide countdown.
            play_control_view.visibility = View.GONE
            removeHideHandlerMsg()
        } else if (v == findViewById<VideoSurfaceView>(R.id.video_view)) {
            play_control_view.visibility = View.VISIBLE
            postHideHandlerMsg()
        } else if (v == findViewById<ImageView>(R.id.to_land_img)) {
            changeScreen()
        }
    }

    /**
     * Requests RECORD_AUDIO before any talk toggle. A partial grant unchecks both talk boxes. On a
     * permanent denial the system permission screen opens; on any other denial isSpeaking and both
     * boxes are reset.
     */
    private fun audioPermissionReq() {
        XXPermissions.with(this).permission("android.permission.RECORD_AUDIO")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        speakControlProtrait()
                    } else {
                        speak_img.isChecked = false
                        talk_checkBox.isChecked = false
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {

                    if (never) {
                        XXPermissions.startPermissionActivity(this@OnlineActivity, permissions)
                    } else {
                        isSpeaking = false
                        speak_img.isChecked = false
                        talk_checkBox.isChecked = false
                    }

                }
            })
    }

    /**
     * Builds parentPath/<mac>/<millis>.jpg, creates the parent folders if missing, and asks
     * video_view to snap the current frame to that path; SavePhotoCallback receives the outcome.
     * Example: parent "/p", mac "AA" and time 1000 give "/p/AA/1000.jpg".
     */
    fun savePhoto(parentPath: String) {
        val path = "$parentPath/" + dev.getMacAddr() + "/" + System.currentTimeMillis().toString() + ".jpg"
        val tmpFile = File(path)
        if (!tmpFile.exists() && !tmpFile.parentFile.exists()) {
            tmpFile.parentFile.mkdirs()
        }

        video_view.snap(true, path, SavePhotoCallback(this, path))


    }

    /**
     * Only requests the orientation. The layout itself changes when onConfigurationChanged sees
     * the new orientation and calls setFullScreen.
     */
    private fun changeScreen() {
        isFullscreen = !isFullscreen
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) //切换为横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //切换为竖屏
        }
    }

    /**
     * In full screen the portrait layout is applied immediately, before the orientation request
     * takes effect, and the back press is consumed. Only in portrait does it leave the activity.
     */
    private fun onBackClick() {
        if (isFullscreen) {
            setFullScreen(false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            super.onBackPressed()
        }

    }

    /**
     * For request code 1025 the audio permission is checked again. If it is granted, talk is
     * toggled; otherwise the speak state and both talk boxes are reset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, permissionList)) {
                speakControlProtrait()
            } else {
                isSpeaking = false
                speak_img.isChecked = false
                talk_checkBox.isChecked = false
            }
        }
    }

    /**
     * Toggles by whether talkThread exists: an existing thread means a session is running and gets
     * closed, and no thread means one is opened.
     */
    private fun speakControlProtrait() {
        if (talkThread != null) {
            closeTalk()
        } else {
            openTalk()
        }

    }

    /**
     * talkThread is stopped and cleared in onSuccess before the isDestroyed check, so the thread
     * ends even if the activity is gone. Errors re-check both talk boxes because the session is
     * still open.
     */
    private fun closeTalk() {
        camera?.closeTalk(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                if (talkThread != null) {
                    talkThread?.stopTalk()
                    talkThread = null
                }
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = false
                talk_checkBox.isChecked = false
                // When neither bDuplexVoice nor isEnableSMFullDuplex is set, listening and talking
                // are exclusive. Closing talk reopens listening unless the activity is paused or
                // the device is asleep, and openTalk and openAudio each close the other side.
                if (devAbility != null && !devAbility!!.bDuplexVoice
                    && !devAbility!!.isEnableSMFullDuplex && audioThread == null && isLive && sleepStatue != 1
                ) {
                    openAudio()
                }
            }

            override fun onError(p0: Int) {
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = true
                talk_checkBox.isChecked = true

            }

            override fun onLoginError(p0: Int) {
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = true
                talk_checkBox.isChecked = true
            }

        })
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    /**
     * On success, a TalkThread is created only if none exists, and it is started. Then, on devices
     * without either duplex flag, any open listening session is closed. devAbility must be
     * non-null here, because the thread constructor reads isEnableSMFullDuplex through !!.
     * Failures uncheck both talk boxes.
     */
    private fun openTalk() {
        camera?.openTalk(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                showMsg("打开对讲功能")

                if (talkThread == null) {
                    talkThread = TalkThread(camera, devAbility!!.isEnableSMFullDuplex)

                    talkThread?.startTalk()
                    talkThread?.start()
                }
                if (devAbility != null && !devAbility!!.bDuplexVoice
                    && !devAbility!!.isEnableSMFullDuplex && audioThread != null
                ) {
                    closeAudio()
                }
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = true
                talk_checkBox.isChecked = true

            }

            override fun onError(p0: Int) {
                logUtils("mmmmmm----","恢复对讲---onError $p0")
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = false
                talk_checkBox.isChecked = false


            }

            override fun onLoginError(p0: Int) {
                if (isDestroyed) {
                    return
                }
                speak_img.isChecked = false
                talk_checkBox.isChecked = false
                logUtils("mmmmmm----","恢复对讲---onLoginError  $p0")
            }

        })
    }

    /**
     * Uses the same toggle rule as speakControlProtrait, based on whether audioThread exists.
     */
    private fun voiceControlPortrait() {
        if (audioThread != null) {
            closeAudio()
        } else {
            openAudio()
        }
    }

    /**
     * Mirrors openTalk: it creates and starts an AudioThread once, checks both voice boxes, and
     * then closes talk on devices without either duplex flag. devAbility must be non-null for the
     * thread constructor.
     */
    private fun openAudio() {
        camera.openAudio(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                if (audioThread == null) {
                    audioThread = AudioThread(camera!!, devAbility!!.isEnableSMFullDuplex)
                    audioThread!!.startAudio()
                    audioThread!!.start()
                }
                voice_img.isChecked = true
                voice_checkBox.isChecked = true
                logUtils("音量-----》", "打开成功")
                if (devAbility != null && !devAbility!!.bDuplexVoice
                    && !devAbility!!.isEnableSMFullDuplex && talkThread != null
                ) {
                    closeTalk()
                }
            }

            override fun onError(p0: Int) {
                logUtils("音量-----》", "打开失败$p0")
                voice_img.isChecked = false
                voice_checkBox.isChecked = false
            }

            override fun onLoginError(p0: Int) {
                voice_img.isChecked = false
                voice_checkBox.isChecked = false
                logUtils("音量-----》", "打开登录失败$p0")
            }

        })
    }

    /**
     * Stops and clears audioThread even when the activity is destroyed. A failed close re-checks
     * both voice boxes because listening continues. getSleepMode also calls this when the device
     * reports status 1, whether or not a session is open.
     */
    private fun closeAudio() {
        camera.closeAudio(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                if (audioThread != null) {
                    audioThread?.stopAudio()
                    audioThread = null
                }
                if (isDestroyed) {
                    return
                }
                voice_img.isChecked = false
                voice_checkBox.isChecked = false
                logUtils("音量-----》", "关闭成功")
            }

            override fun onError(p0: Int) {
                if (isDestroyed) {
                    return
                }
                voice_img.isChecked = true
                voice_checkBox.isChecked = true
                logUtils("音量-----》", "关闭失败")
            }

            override fun onLoginError(p0: Int) {
                if (isDestroyed) {
                    return
                }
                voice_img.isChecked = true
                voice_checkBox.isChecked = true
                logUtils("音量-----》", "关闭登录失败")
            }

        })
    }

    /**
     * arg must be a Message, or the cast throws ClassCastException. Only what 42046 is used. It is
     * re-posted to handler so the labels change on the looper handler was built on; every other
     * code is ignored.
     */
    override fun update(observable: Observable?, arg: Any?) {
        val message: Message = arg as Message
        if (message.what == 42046) {
            logUtils("分辨率--", message.obj.toString())
            handler.sendMessage(handler.obtainMessage(42046, message.obj))
        }
    }

    /**
     * The observer removal is guarded because camera may never have been assigned if a
     * shared-device permission request did not complete. Clearing every handler callback and
     * message stops the recording tick and the pending hide.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::camera.isInitialized) {
            camera.deleteObserver(this)
        }
        handler.removeCallbacksAndMessages(null)
        video_view.closeVideo()
        mRotationObserver.stopObserver()
        orientationEventListener?.disable()
    }


    override fun beforeSetView() {
        super.beforeSetView()
    }

    /**
     * Portrait applies the windowed layout and landscape applies the full-screen one; any other
     * orientation value changes nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true)
        }
    }


    /**
     * Full screen hides the portrait title, operation row and control panel, sizes the video
     * containers to the display, and shows landscape controls based on devAbility. Windowed mode
     * restores a 220 dp video area and hides every landscape control. isFullscreen is stored at
     * the end for changeScreen and onBackClick.
     */
    fun setFullScreen(isFullscreen: Boolean) {
        var lp: ViewGroup.LayoutParams
        var height: Int
        if (isFullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<ImageView>(R.id.full_screen_back_img).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.portrait_title_rl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.control_ll).visibility = View.GONE
            height = DensitiyUtil.displayHeight(this)
            lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            video_rl.layoutParams = lp
            val displayMetrics = resources.displayMetrics

            // In landscape, both video containers get explicit pixel sizes from displayMetrics
            // rather than MATCH_PARENT.
            live_frame.layoutParams = FrameLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.heightPixels
            )
            live_frame_parent.layoutParams = RelativeLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.heightPixels
            )
            // This block is skipped while devAbility is null, as it is for the call from initView,
            // so the landscape controls keep their layout defaults until the abilities are known.
            devAbility?.let {

                pv.visibility = if (it.isEnablePTZ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // For shareType 1, landscape controls need both controlDev from the share
                // permission and PTZ support; without them every landscape control, including the
                // pie, is hidden. devicePermission is lateinit, but devAbility is set only after
                // initVideo, which for shared devices runs after devicePermission is assigned.
                if (dev.getShareType() == 1) {
                    if (devicePermission.controlDev && devAbility!!.isEnablePTZ) {
                        pv.visibility = View.VISIBLE
                        talk_checkBox.visibility = if (it.talkFlag) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        voice_checkBox.visibility = if (it.audioFlag) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        mirror_checkBox.visibility =
                            if (it.isEnableMirror || it.isEnableFlip) View.VISIBLE else View.GONE
                        land_foucs_ll.visibility = if (it.isEnableAutoFocus) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        land_zoom_ll.visibility = if (it.zoomFlag) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        land_take_photo_img.visibility = View.VISIBLE
                        record_checkBox.visibility = View.VISIBLE
                        land_definition_checkBox.visibility = View.VISIBLE
                    } else {
                        pv.visibility = View.GONE
                        talk_checkBox.visibility = View.GONE
                        voice_checkBox.visibility = View.GONE
                        mirror_checkBox.visibility = View.GONE
                        land_foucs_ll.visibility = View.GONE
                        land_zoom_ll.visibility = View.GONE
                        land_take_photo_img.visibility = View.GONE
                        record_checkBox.visibility = View.GONE
                        land_definition_checkBox.visibility = View.GONE
                    }
                } else {
                    talk_checkBox.visibility = if (it.talkFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    voice_checkBox.visibility = if (it.audioFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    mirror_checkBox.visibility =
                        if (it.isEnableMirror || it.isEnableFlip) View.VISIBLE else View.GONE
                    land_foucs_ll.visibility = if (it.isEnableAutoFocus) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    land_zoom_ll.visibility = if (it.zoomFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    land_take_photo_img.visibility = View.VISIBLE
                    record_checkBox.visibility = View.VISIBLE
                    land_definition_checkBox.visibility = View.VISIBLE
                }
            }
            // The portrait definition box and the rotate button are hidden in both landscape
            // branches.
            definition_checkBox.visibility = View.GONE
            to_land_img.visibility = View.GONE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<ImageView>(R.id.full_screen_back_img).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.portrait_title_rl).visibility = View.VISIBLE
            devAbility?.let {
                if (dev.getShareType() == 1) {
                    if (devicePermission.controlDev && devAbility!!.isEnablePTZ) {
                        findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.VISIBLE
                        findViewById<CheckBox>(R.id.definition_checkBox).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.GONE
                        findViewById<CheckBox>(R.id.definition_checkBox).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.VISIBLE
                    findViewById<CheckBox>(R.id.definition_checkBox).visibility = View.VISIBLE
                }

            }
            findViewById<LinearLayout>(R.id.control_ll).visibility = View.VISIBLE
            // Height of the windowed video area in pixels, converted from 220 dp.
            height = dip2px(mContext, 220f)
            lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            video_rl.layoutParams = lp
            to_land_img.visibility = View.VISIBLE
            lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            live_frame.layoutParams = lp
            live_frame_parent.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            pv.visibility = View.GONE
            land_definition_checkBox.visibility = View.GONE
            talk_checkBox.visibility = View.GONE
            voice_checkBox.visibility = View.GONE
            land_take_photo_img.visibility = View.GONE
            record_checkBox.visibility = View.GONE
            land_foucs_ll.visibility = View.GONE
            land_zoom_ll.visibility = View.GONE
        }
        this.isFullscreen = isFullscreen
        // When control_menu_checkBox is checked, portrait shows top_view and bottom_view with
        // control_ll hidden, the same as initPortraitControl does. In full screen the opposite
        // visibility is applied.
        if (findViewById<CheckBox>(R.id.control_menu_checkBox).isChecked) {
            if (isFullscreen) {
                findViewById<View>(R.id.top_view).visibility = View.GONE
                findViewById<View>(R.id.bottom_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.control_ll).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.top_view).visibility = View.VISIBLE
                findViewById<View>(R.id.bottom_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.control_ll).visibility = View.GONE
            }
        }
    }

    /**
     * Order matters. The GMT zones and the handler are set up before anything can post to them,
     * dev is read from the intent before any device call, and for shareType 1 initVideo waits for
     * the share permission. Click listeners, the hide timer, the orientation listener and the
     * rotation observer are set up afterwards.
     */
    override fun initView(savedInstanceState: Bundle?) {
        recordSf1.timeZone = TimeZone.getTimeZone("GMT")
        recordSf.timeZone = TimeZone.getTimeZone("GMT")
        // Created with the looper of the thread running initView. Codes: 3 writes the speed text,
        // 16 and 17 drive the recording timer, 33 shows the play error, 42046 updates the
        // definition labels, and 32 hides the progress and error views.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    3 -> {
                        findViewById<TextView>(R.id.speed_tv).text = msg.obj.toString()

                    }
                    // One tick per second: the counter advances, any queued duplicate tick is
                    // removed so only one chain runs, the label is updated, and the next tick is
                    // queued 1000 ms later.
                    16 -> {
                        recordTime++
                        removeMessages(16)
                        findViewById<TextView>(R.id.record_tv).text = getTime()
                        val msg2 = obtainMessage(16)
                        sendMessageDelayed(msg2, 1000)
                    }
                    // Stops the tick chain and resets the counter and label. stopRecord sends this
                    // 1000 ms after a stop, and recordVideo runs a pending one at once.
                    17 -> {
                        removeMessages(16)
                        findViewById<TextView>(R.id.record_tv)?.visibility = View.GONE
                        findViewById<TextView>(R.id.record_tv)?.text = "00:00"
                        recordTime = 0

                    }
                    33 -> {
                        showPlayError()
                    }
                    // Accepts either a JSON string containing streamType, parsed as
                    // StreamModeEntity, or a bare value that Gson re-serializes and parses as Int.
                    // Example: the Integer 1 becomes "1" and then 1, which selects the second
                    // label. Codes 0, 1 and 2 set both definition boxes to the same label; any
                    // other code leaves them unchanged.
                    42046 -> {

                        val streamType = if (msg.obj.toString().contains("streamType")) {
                            Gson().fromJson(msg.obj.toString(), StreamModeEntity::class.java).streamType
                        } else {
                            Gson().fromJson(Gson().toJson(msg.obj), Int::class.java)
                        }
                        when (streamType) {
                            0 -> {
                                findViewById<CheckBox>(R.id.definition_checkBox).text = "超清"
                                findViewById<CheckBox>(R.id.land_definition_checkBox).text = "超清"
                            }
                            1 -> {
                                findViewById<CheckBox>(R.id.definition_checkBox).text = "均衡"
                                findViewById<CheckBox>(R.id.land_definition_checkBox).text = "均衡"


                            }
                            2 -> {
                                findViewById<CheckBox>(R.id.definition_checkBox).text = "流畅"
                                findViewById<CheckBox>(R.id.land_definition_checkBox).text = "流畅"
                            }
                        }
                    }
                    32 -> {
                        findViewById<LinearLayout>(R.id.progress_ll).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.video_progress).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.error_play_ll).visibility = View.GONE
                    }
                }
            }
        }
        val tipList = ArrayList<String>()
        tipList.add("设备重连中，请等待")
        tipList.add("正在连接中")
        marqueeView.startWithList(tipList)
        // The intent must carry a DeviceEntity under "ivyDevice"; if the extra is missing, the
        // non-null cast fails.
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        needSafe = intent.getBooleanExtra("needSafe", false)
        findViewById<TextView>(R.id.device_name_tv).text = dev.getDeviceName()

        // Applies the layout for the orientation the activity was created in.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullscreen = false
            setFullScreen(false)
        } else {
            setFullScreen(true)
        }

        // Shared devices (shareType 1) fetch their permissions first and start the video from that
        // response; other devices start at once.
        if (dev.getShareType() == 1) {
            getSharedDevicePermission(dev.getMacAddr())

        } else {
            initVideo()
        }
        initLandClick()

        initPortraitClick()

        postHideHandlerMsg()

        initPortraitControl()

        initTouchVideoView()

        initLocationPhotoBus()

        findViewById<ImageView>(R.id.full_screen_back_img).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                changeScreen()
            }
        })

        initOrientationEventListener()

        initRotationObserver()

        // When system auto-rotate is off (value 0), the sensor listener is disabled, overriding
        // the enable done in initOrientationEventListener.
        if (getRotationStatus() == 0) {
            orientationEventListener?.disable()
        } else {
            orientationEventListener?.enable()
        }

        // A message with reqNum 133 renames the device in dev and in the title; other codes are
        // ignored. A null message throws at the !!.
        LiveEventBus.get("更新", DeviceRefreshMessage::class.java).observe(this, object :
            androidx.lifecycle.Observer<DeviceRefreshMessage> {
            override fun onChanged(t: DeviceRefreshMessage?) {
                when (t!!.reqNum) {

                    133 -> {
                        dev.setDeviceName(t?.message)
                        findViewById<TextView>(R.id.device_name_tv).text = dev.getDeviceName()
                    }

                }
            }
        })
    }

    /**
     * The observer's selfChange re-applies the auto-rotate rule whenever the setting changes;
     * onDestroy stops it.
     */
    private fun initRotationObserver() {



        mRotationObserver = object : RotationObserver(mContext, Handler()) {
            override fun selfChange(selfChange: Boolean) {
                if (getRotationStatus() == 0) {
                    orientationEventListener?.disable()
                } else {
                    orientationEventListener?.enable()
                }
            }


        }
        mRotationObserver.startObserver()
    }

    /**
     * Returns 0 when the setting is absent, which is treated the same as auto-rotate off.
     */
    private fun getRotationStatus(): Int {
        return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
    }

    /**
     * Maps the sensor angle to an orientation: 0–45, 315–360 and 135–225 count as portrait, and
     * every other angle counts as landscape. It switches only when the requested orientation is
     * already exactly PORTRAIT or LANDSCAPE, so it has no effect until something such as
     * changeScreen has requested one. Example: at 90 degrees with PORTRAIT requested, it requests
     * LANDSCAPE, and onConfigurationChanged then applies the full-screen layout.
     */
    private fun initOrientationEventListener() {
        orientationEventListener = object : OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientationAngle: Int) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when no angle can
                // be determined, for example when the device lies flat. It is ignored, so the
                // screen keeps its current orientation.
                if (orientationAngle == -1) return
                if (orientationAngle in 0..45 || orientationAngle in 315..360 || orientationAngle in 135..225) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    }
                } else {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    }
                }
            }

        }
        // On devices where the sensor cannot detect orientation, the listener stays disabled.
        if (orientationEventListener!!.canDetectOrientation()) {
            orientationEventListener?.enable()
        } else {
            orientationEventListener?.disable()
        }
    }


    /**
     * Sends the share lookup with this device's MAC, and the subscription is tied to
     * baseDisposable. The video starts only from onNext, after devicePermission is assigned;
     * setFullScreen, initPager and getCameraInfo all read devicePermission for shared devices.
     */
    private fun getSharedDevicePermission(macAddr: String) {
        val parames = HashMap<String, String>()
        parames.put("clientId", "oemkey")
        parames.put("openId", Constant.OPENID)
        parames.put("accessToken", Constant.ACCESSTOKEN)
        parames.put("ipcMac", macAddr)
        parames.put("sharedUserId", "0")
        CloudRepository.getIns().getSharedDevicePermission(parames)
            .subscribe(object : CloudObserver<SharedPermissionEntity>(baseDisposable) {

                override fun onNext(t: SharedPermissionEntity) {
                    devicePermission = t
                    initVideo()
                }
            })
    }

    /**
     * Skipped when MyApplication.BASE_SERVER is null. The timestamp is the current time plus 6000
     * ms, and the session token is the MD5 of the server subtoken followed by that timestamp in
     * decimal. Example: subtoken "s" and timestamp 7000 give the MD5 of "s7000".
     */
    private fun queryRecord() {
        if (MyApplication.BASE_SERVER != null) {
            val parames = HashMap<String, String>()
            parames.put("devId", dev.getMacAddr())
            val timeStamp = System.currentTimeMillis() + 6000
            parames.put(
                "sessionToken",
                SignUtils.getMD5String(
                    MyApplication.BASE_SERVER.getSubtoken() + timeStamp
                        .toString()
                )
            )
            parames.put("timestamp", timeStamp.toString())
            parames.put("record.date.query", "yes")
            CloudRepository.getIns().queryVideoRecord(parames)
                .subscribe(QueryRecordCallback(baseDisposable, this@OnlineActivity))
        }
    }

    /**
     * The observation is bound to this activity's lifecycle, and LocationPhotoObserver receives
     * each location-collection message.
     */
    private fun initLocationPhotoBus() {
        LiveEventBus.get("位置收藏", LocationCollectionMsg::class.java).observe(
            this,
            LocationPhotoObserver(this)
        )
    }

    /**
     * Checking the box shows top_view and bottom_view and hides control_ll; unchecking does the
     * reverse. While the box is checked, setFullScreen reapplies this rule on each layout change,
     * inverted in full screen.
     */
    private fun initPortraitControl() {

        findViewById<CheckBox>(R.id.control_menu_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<View>(R.id.top_view).visibility = View.VISIBLE
                    findViewById<View>(R.id.bottom_view).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.control_ll).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.top_view).visibility = View.GONE
                    findViewById<View>(R.id.bottom_view).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.control_ll).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Restarts the hide countdown and rebinds the landscape click listeners and the video-touch
     * listener.
     */
    private fun initLandControl() {
        postHideHandlerMsg()
        initLandClick()
        initTouchVideoView()
    }

    /**
     * A touch-cancel event toggles the overlay, and starts the hide countdown only when it shows
     * the overlay. Touch-down and swipe events do nothing.
     */
    private fun initTouchVideoView() {

        findViewById<LiveVideoFrame>(R.id.live_frame).setLiveVideoExtendsListener(object :
            LiveVideoFrame.LiveVideoExtendsListener {
            override fun onTouchCancleEvent() {
                if (findViewById<LinearLayout>(R.id.play_control_view).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.play_control_view).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.play_control_view).visibility = View.VISIBLE
                    postHideHandlerMsg()
                }
            }

            override fun onTouchDownEvent() {

            }

            override fun swipeDirection(swipeDirction: LiveVideoFrame.SWIPE_DIRECTION) {

            }
        })
    }

    /**
     * Sends landscape clicks to onClick. initPortraitClick later sets land_definition_checkBox,
     * sleep_ll and retry_play again with the same behaviour, replacing these listeners.
     */
    private fun initLandClick() {


        findViewById<ImageView>(R.id.back_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.play_control_view).setOnClickListener(this)
        findViewById<CheckBox>(R.id.talk_checkBox).setOnClickListener(this)
        findViewById<CheckBox>(R.id.voice_checkBox).setOnClickListener(this)
        findViewById<ImageView>(R.id.land_take_photo_img).setOnClickListener(this)

        // Drives recording from the landscape box. onPause unchecks this box, which stops any
        // recording through this listener.
        findViewById<CheckBox>(R.id.record_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                        .getCache("sleepStatue" + dev.getUid()) == 1
                ) {
                    showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                    record_checkBox.isChecked = !record_checkBox.isChecked
                    return
                }
                removeHideHandlerMsg()
                if (isDestroyed) {
                    return
                }
                // Starts only when not already recording and stops only when recording. A box
                // change that already matches the state, such as one made by a record callback,
                // therefore does nothing.
                if (isChecked) {//判断是否勾上了
                    if (!isRecording) {//判断是否开启录像
                        recordVideo()
                    }
                } else {
                    if (isRecording) {//判断是否开启录像
                        stopRecord()
                    }
                }
            }
        })
        // Opens the definition popup anchored to the landscape box.
        findViewById<CheckBox>(R.id.land_definition_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                removeHideHandlerMsg()
                if (isChecked) {
                    definitionPopShow(true)

                }
            }
        })
        // On ACTION_DOWN with a direction, the direction is mapped to a pan/tilt code: left 4, up
        // 2, right 5, down 3, center 0. ACTION_UP and ACTION_CANCEL send 0. The hide countdown is
        // restarted after every event, including the press itself, so the overlay still hides 5 s
        // after the last touch.
        findViewById<PieView>(R.id.pv).setOnPieViewTouchListener(object :
            PieView.OnPieViewTouchListener {
            override fun onTouch(
                view: View?,
                event: MotionEvent,
                direction: PieView.ClickedDirection?
            ) {
                if (event.action == MotionEvent.ACTION_DOWN && direction != null) {
                    when (direction) {
                        PieView.ClickedDirection.LEFT -> {
                            camera?.ptzControl(4, null)
                            removeHideHandlerMsg()
                            logUtils("方向------", "左")
                        }
                        PieView.ClickedDirection.UP -> {
                            camera?.ptzControl(2, null)
                            removeHideHandlerMsg()
                            logUtils("方向------", "上")
                        }
                        PieView.ClickedDirection.RIGHT -> {
                            camera?.ptzControl(5, null)
                            removeHideHandlerMsg()
                            logUtils("方向------", "右")
                        }
                        PieView.ClickedDirection.DOWN -> {
                            camera?.ptzControl(3, null)
                            removeHideHandlerMsg()
                            logUtils("方向------", "下")
                        }
                        PieView.ClickedDirection.CENTER -> {
                            camera?.ptzControl(0, null)
                        }
                    }
                }

                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    camera?.ptzControl(0, null)
                }
                postHideHandlerMsg()
            }

        })


        // Consumes taps on the sleep overlay
        findViewById<LinearLayout>(R.id.sleep_ll).setOnClickListener { }
        findViewById<TextView>(R.id.retry_play).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    destroyAndPlay()
                }
            }
        )


    }

    /**
     * Retry path: shows the progress views, unregisters the observer, destroys the camera session,
     * and calls play again on success. A failure posts message 33, so showPlayError runs through
     * the handler.
     */
    private fun destroyAndPlay() {
        findViewById<LinearLayout>(R.id.progress_ll).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.video_progress).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.error_play_ll).visibility = View.GONE
        if (camera != null) {
            camera.deleteObserver(this)
        }
        logUtils("释放---","${camera.uid}直播" )
        camera?.destroy(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                play()
            }

            override fun onError(p0: Int) {
                var msg = Message.obtain()
                msg.what = 33
                handler.sendMessage(msg)
                logUtils("播放失败-----", "我是destroy的onError")
            }

            override fun onLoginError(p0: Int) {
                var msg = Message.obtain()
                msg.what = 33
                handler.sendMessage(msg)
                logUtils("播放失败-----", "我是destroy的onLoginError")
            }

        })
    }

    /**
     * Builds a MediaStore row for an mp4 file. The file name is used as title and display name,
     * the given time as taken, modified and added time, and the row also holds the absolute path
     * and the file's length at the moment of the call.
     */
    fun getVideoContentValues(paramFile: File, paramLong: Long): ContentValues {
        val localContentValues = ContentValues()
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName())
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName())
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong)
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong)
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong)
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath())
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length())
        return localContentValues
    }

    /**
     * Synchronized on the activity together with recordVideo. isRecording is cleared before the
     * camera call, so a second stop returns early; an SDK failure sets it back to true so the next
     * uncheck tries again. The saved-to-album message is shown before the SDK reports the result.
     */
    @Synchronized
    fun stopRecord() {
        if (!isRecording) {
            logUtils("停止录屏---》", "返回")
            return
        }
        logUtils("停止录屏---》", "成功")
        showMsg("视频已保存至“相册”中")
        isRecording = false
        // The timer reset (message 17) is delayed by 1000 ms; if a new recording starts first,
        // recordVideo runs the reset at once.
        val msg = handler.obtainMessage(17)
        handler.sendMessageDelayed(msg, 1000)
        camera.stopRecord(object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                logUtils("----", "停止录像成功")
                isRecording = false
                if (isFinishing) {
                    return
                }
                findViewById<CheckBox>(R.id.record_checkBox).isChecked = false
                findViewById<CheckBox>(R.id.record_img).isChecked = false
            }

            override fun onError(p0: Int) {
                isRecording = true
            }

            override fun onLoginError(p0: Int) {
                isRecording = true
            }

        })
        findViewById<TextView>(R.id.record_tv).visibility = View.GONE
    }

    /**
     * Needs camera to be assigned. isRecording is set before the asynchronous startRecord, so a
     * second call returns early; on failure it is cleared and both record boxes are unchecked. The
     * file path is VIDEO_PARENT_PATH/<openId>/<mac>/<millis>.mp4 and is kept in recordVfile.
     */
    @Synchronized
    fun recordVideo() {
        if (!this::camera.isInitialized) {
            return
        }
        if (isRecording) {
            logUtils("开始录屏---》", "返回")
            return
        }

        var file = File(
            Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" +
                    dev.getMacAddr() + "/" + System.currentTimeMillis() + ".mp4"
        )
        recordVfile = file
        if (file.parentFile.exists()) {
            logUtils("录像地址--->", "文件存在")
        } else {
            file.parentFile.mkdirs()
            logUtils("录像地址--->", "文件不存在")
        }
        logUtils("开始录屏---》", "成功")
        // A reset still queued from a stop less than a second ago would otherwise arrive after
        // this recording's first tick, stop the tick chain and hide record_tv. Running it now
        // resets the counter before recording begins.
        if (handler.hasMessages(17)) {
            handler.removeMessages(17)
            handler.handleMessage(handler.obtainMessage(17))
        }
        isRecording = true
        logUtils("录像地址--->", file.absolutePath.toString())
        camera.startRecord(file.absolutePath, object : ISdkCallback<Any> {
            override fun onSuccess(t: Any?) {
                logUtils("录像成功--->", t.toString())
                isRecording = true
                findViewById<TextView>(R.id.record_tv).visibility = View.VISIBLE
                val msg = handler.obtainMessage(16)
                // The first tick is queued 1000 ms after success. record_tv was last reset to
                // "00:00", so after one second it reads "00:01".
                handler.sendMessageDelayed(msg, 1000)
                findViewById<CheckBox>(R.id.record_checkBox).isChecked = true
                findViewById<CheckBox>(R.id.record_img).isChecked = true
            }

            override fun onError(p0: Int) {
                isRecording = false
                findViewById<CheckBox>(R.id.record_checkBox).isChecked = false
                findViewById<CheckBox>(R.id.record_img).isChecked = false
            }

            override fun onLoginError(p0: Int) {
                isRecording = false
                findViewById<CheckBox>(R.id.record_checkBox).isChecked = false
                findViewById<CheckBox>(R.id.record_img).isChecked = false
            }

        })
    }


    /**
     * The popup and its listeners are built once and reused. Every call re-reads mirror and flip
     * from the device to set both boxes, and dismissing the popup unchecks mirror_checkBox so the
     * next check opens it again.
     */
    private fun mirrorPopShow() {

        if (mirrorPop == null) {
            mirrorRootView = layoutInflater.inflate(R.layout.pop_mirror, null, false)
            mirrorPop = PopupWindow(
                mirrorRootView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mirrorPop!!.isOutsideTouchable = true
            mirrorPop!!.isTouchable = true
            mirrorPop?.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    mirror_checkBox.isChecked = false
                }

            })
            horizontalMirrorCheck = mirrorRootView!!.findViewById<CheckBox>(R.id.horizontal_mirror_tv)
            verticalMirrorTv = mirrorRootView!!.findViewById<CheckBox>(R.id.vertical_mirror_tv)

            horizontalMirrorCheck!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mirrorAndFlip?.let {
                        // Sends the opposite of the current horizontal value: 1 becomes 0, and any
                        // other value becomes 1. Nothing is sent before mirrorAndFlip has been
                        // read, and the popup is dismissed either way.
                        camera?.setMirror(if (it[0] == 1) 0 else 1, MirrorPopMirrorCallback(it))
                    }
                    mirrorPop?.dismiss()
                }
            })
            mirrorRootView!!.findViewById<CheckBox>(R.id.horizontal_mirror_tv)
                .setOnCheckedChangeListener(IgnoredCheckedChangeListener())
            verticalMirrorTv!!.setOnClickListener(FlipClickListener(this))
        }
        mirrorPop!!.showAsDropDown(
            findViewById<CheckBox>(R.id.mirror_checkBox),
            -dip2px(mContext, 120f), -dip2px(mContext, 30f), Gravity.LEFT
        )
        // The callback reads indices 0 and 1 through !!, so it expects a non-null array with at
        // least two elements.
        camera.getMirrorAndFlip(object : ISdkCallback<Array<Int>> {
            override fun onSuccess(t: Array<Int>?) {
                mirrorAndFlip = t
                horizontalMirrorCheck?.isChecked = mirrorAndFlip!![0] == 1
                verticalMirrorTv?.isChecked = mirrorAndFlip!![1] == 1
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    /**
     * The popup is built once. Checking a radio sends its level (0, 1 or 2) and dismisses the
     * popup, and the dismissal unchecks both definition boxes. The radio selected at build time
     * comes from definition_checkBox's label at that moment, so later label changes from message
     * 42046 do not move the selection.
     */
    private fun definitionPopShow(isLand: Boolean) {
        if (definitionPop == null) {
            val definitionRootView = layoutInflater.inflate(R.layout.pop_definition, null, false)
            definitionPop = PopupWindow(
                definitionRootView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            definitionPop!!.isOutsideTouchable = true
            definitionPop!!.isTouchable = true
            val superButton = definitionRootView.findViewById<RadioButton>(R.id.super_definition_tv)
            val highButton = definitionRootView.findViewById<RadioButton>(R.id.high_definition_tv)
            val standardButton =
                definitionRootView.findViewById<RadioButton>(R.id.standard_definition_tv)
            definitionPop?.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    definition_checkBox.isChecked = false
                    land_definition_checkBox.isChecked = false
                }

            })
            superButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        camera.changeDefinition(0, null)
                    }
                    definitionPop?.dismiss()

                }

            })
            highButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        camera.changeDefinition(1, null)
                    }
                    definitionPop?.dismiss()
                }

            })
            standardButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        camera.changeDefinition(2, null)
                    }
                    definitionPop?.dismiss()

                }

            })
            // The preselection runs after the radio listeners are attached, so it also sends
            // changeDefinition for the current level and calls dismiss before the first show.
            val definition = findViewById<CheckBox>(R.id.definition_checkBox).text
            when (definition) {
                "超清" ->
                    superButton.isChecked = true

                "均衡" ->
                    highButton.isChecked = true

                "流畅" ->
                    standardButton.isChecked = true
            }
        }
        // Landscape anchors the popup 20 dp left of land_definition_checkBox, and portrait anchors
        // it directly on definition_checkBox; both shift it 180 dp up.
        if (isLand) {

            definitionPop!!.showAsDropDown(
                findViewById<CheckBox>(R.id.land_definition_checkBox),
                -dip2px(mContext, 20f), -dip2px(mContext, 180f), Gravity.TOP
            )
        } else {
            definitionPop!!.showAsDropDown(
                findViewById<CheckBox>(R.id.definition_checkBox),
                dip2px(mContext, 0f), -dip2px(mContext, 180f), Gravity.TOP
            )
        }
    }

    /**
     * Index 0 selects stream type 0 and any other index selects 1; the video is then closed and
     * play logs in again to restart it.
     */
    private fun changeStream(index: Int) {
        if (index == 0) {
            camera.setStreamType(0)
        } else {
            camera.setStreamType(1)
        }
        video_view.closeVideo()
        play()
    }


    /**
     * Shared devices hide the tabs. For other devices, each radio selects a page counted from the
     * end of the adapter: with four pages, radio0 to radio3 select pages 0 to 3, and with two
     * pages, radio2 selects 0 and radio3 selects 1. Without PTZ, radio1 and radio2 are hidden.
     * mainPagerAdapter and devAbility must already be set.
     */
    private fun initRadio() {
        if (dev.getShareType() == 1) {
            radio_group.visibility = View.INVISIBLE
            group_bottom_line.visibility = View.INVISIBLE
        } else {

            findViewById<RadioGroup>(R.id.radio_group)?.setOnCheckedChangeListener { group, checkedId ->
                when (group?.getCheckedRadioButtonId()) {
                    R.id.radio0 -> {
                        view_pager.setCurrentItem(mainPagerAdapter.count - 4)
                    }
                    R.id.radio1 -> {
                        view_pager.setCurrentItem(mainPagerAdapter.count - 3)
                    }
                    R.id.radio2 -> {
                        view_pager.setCurrentItem(mainPagerAdapter.count - 2)
                    }
                    R.id.radio3 -> {
                        view_pager.setCurrentItem(mainPagerAdapter.count - 1)
                    }
                }
            }
            if (!devAbility!!.isEnablePTZ) {

                findViewById<RadioButton>(R.id.radio1).visibility = View.GONE
                findViewById<RadioButton>(R.id.radio2).visibility = View.GONE
            } else {

                findViewById<RadioButton>(R.id.radio1).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.radio2).visibility = View.VISIBLE
            }
        }

    }

    /**
     * A shared device gets a single ControlFragment, and only with control permission and PTZ. An
     * owned device gets Control, Location, Safe and Operator pages with PTZ, or only Safe and
     * Operator without it. hasInitPager is set first so that a later login does not rebuild the
     * pages.
     */
    private fun initPager() {
        hasInitPager = true
        if (dev.getShareType() == 1) {
            radio_group.visibility = View.INVISIBLE
            group_bottom_line.visibility = View.INVISIBLE
            if (devicePermission.controlDev && devAbility!!.isEnablePTZ) {
                val fragmentList = ArrayList<Fragment>()
                fragmentList.add(ControlFragment.newInstance(dev))
                mainPagerAdapter = MainPagerAdapter(supportFragmentManager, fragmentList)
                view_pager.adapter = mainPagerAdapter
                view_pager.offscreenPageLimit = 3
            } else {
                findViewById<RadioGroup>(R.id.radio_group).visibility = View.INVISIBLE
            }
            contorlOperate()
        } else {
            val fragmentList = ArrayList<Fragment>()
            if (devAbility!!.isEnablePTZ) {
                fragmentList.add(ControlFragment.newInstance(dev))
                fragmentList.add(LocationFragment.newInstance(dev))
                fragmentList.add(SafeFragment.newInstance(dev))
                fragmentList.add(OperatorFragment.newInstance(dev))
            } else {
                fragmentList.add(SafeFragment.newInstance(dev))
                fragmentList.add(OperatorFragment.newInstance(dev))

            }
            mainPagerAdapter = MainPagerAdapter(supportFragmentManager, fragmentList)
            view_pager.adapter = mainPagerAdapter
            view_pager.offscreenPageLimit = 3
            view_pager.addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {

                }
            })
            // initRadio has not yet attached its listener when this runs, so the page is set
            // directly and the check only marks the tab. Child 3 goes with the last page and child
            // 2 with the second-to-last.
            if (!needSafe) {
                view_pager.currentItem = fragmentList.size - 1
                findViewById<RadioGroup>(R.id.radio_group).check(
                    findViewById<RadioGroup>(R.id.radio_group).getChildAt(3).getId()
                )

            } else {
                view_pager.currentItem = fragmentList.size - 2
                findViewById<RadioGroup>(R.id.radio_group).check(
                    findViewById<RadioGroup>(R.id.radio_group).getChildAt(
                        2
                    ).getId()
                )
            }
        }


    }

    /**
     * Sends portrait clicks to onClick. The checkbox listeners here handle recording, both
     * definition popups, the mirror popup and night vision.
     */
    private fun initPortraitClick() {

        findViewById<ImageView>(R.id.back_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.take_photo_img).setOnClickListener(this)
        findViewById<CheckBox>(R.id.speak_img).setOnClickListener(this)
        findViewById<CheckBox>(R.id.voice_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.to_land_img).setOnClickListener(this)
        // Unlike the landscape box, this box runs the sleep check only when it is checked, so
        // unchecking it stops a recording even while the device sleeps.
        findViewById<CheckBox>(R.id.record_img).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {//判断是否勾上了
                    if (MyApplication.getInstance().getCache("sleepStatue" + dev.getUid()) != null && MyApplication.getInstance()
                            .getCache("sleepStatue" + dev.getUid()) == 1
                    ) {
                        showMsg("设备处于休眠模式，请退出该模式后重新尝试")
                        record_img.isChecked = !record_img.isChecked
                        return
                    }
                    if (!isRecording) {//判断是否开启录像
                        recordVideo()
                    }
                } else {
                    if (isRecording) {//判断是否开启录像
                        stopRecord()
                    }
                }
            }
        })
        findViewById<CheckBox>(R.id.definition_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                removeHideHandlerMsg()
                if (isChecked) {
                    definitionPopShow(false)

                }
            }
        })
        findViewById<CheckBox>(R.id.land_definition_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                removeHideHandlerMsg()
                if (isChecked) {
                    definitionPopShow(true)

                }
            }
        })
        findViewById<CheckBox>(R.id.mirror_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                removeHideHandlerMsg()
                if (isChecked) {
                    mirrorPopShow()

                }
            }
        })
        // Has no effect until getInfraredLed has stored an array. The first argument follows the
        // box and the second is always 1. When getInfraredLed changes the box, this listener also
        // fires and sends that state back to the device.
        findViewById<CheckBox>(R.id.night_checkBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                removeHideHandlerMsg()

                infraredLedArray?.let {
                    camera.setInfraredLed(if (isChecked) 1 else 0, 1, null)
                }
            }
        })

        // Consumes taps on the sleep overlay
        findViewById<LinearLayout>(R.id.sleep_ll).setOnClickListener { }
        findViewById<TextView>(R.id.retry_play).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    destroyAndPlay()
                }
            }
        )

    }

    /**
     * On success, re-reads the sleep mode so the overlay and the cached status follow the device.
     */
    private fun deviceWakeUp() {
        camera.deviceWakeUp(object : ISdkCallback<Any?> {
            override fun onSuccess(p0: Any?) {
                getSleepMode()
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    /**
     * Stores the status in sleepStatue and in the app cache that the click handlers check. Status
     * 1 shows the sleep overlay and closes listening and talking; 0, 2 and 3 hide the overlay;
     * other values leave it unchanged. Errors are ignored.
     */
    private fun getSleepMode() {
        camera.getSleepMode(object : ISdkCallback<Int> {
            override fun onSuccess(t: Int?) {
                sleepStatue = t
                MyApplication.getInstance().putCache("sleepStatue" + dev.getUid(), sleepStatue)
                when (sleepStatue) {
                    0 -> {
                        findViewById<LinearLayout>(R.id.sleep_ll).visibility = View.GONE
                    }
                    1 ->{
                        findViewById<LinearLayout>(R.id.sleep_ll).visibility = View.VISIBLE
                        closeAudio()
                        closeTalk()
                    }
                    2 -> findViewById<LinearLayout>(R.id.sleep_ll).visibility = View.GONE
                    3 -> findViewById<LinearLayout>(R.id.sleep_ll).visibility = View.GONE
                }
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })

    }

    /**
     * Registers this activity for camera updates before login, so update can forward stream-type
     * changes. It then shows the progress views and starts login with LivePlayCallback. It returns
     * without doing anything while camera is unassigned.
     */
    private fun play() {
        if (!this::camera.isInitialized) {
            return
        }
        camera.addObserver(this)
        findViewById<LinearLayout>(R.id.progress_ll).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.video_progress).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.error_play_ll).visibility = View.GONE
        if (!this::camera.isInitialized) {
            return
        }
        camera.loginDevice(LivePlayCallback(this))
    }

    /**
     * Marks the login, caches the camera under the device uid for initVideo to reuse, and
     * announces it on the "camera" channel. The abilities come from the cache key uid plus
     * "devAblity" when that entry exists, skipping the device request; both paths apply the same
     * control setup.
     */
    fun getCameraInfo() {
        isLogin = true

        MyApplication.getInstance().putCache(dev.getUid(), camera)
        LiveEventBus.get<Any>("camera")
            .post(CameraLoginSuccessMsg(128, dev.getUid()))

        if (MyApplication.getInstance().getCache("${camera.uid}devAblity") != null) {
            devAbility =
                MyApplication.getInstance().getCache("${camera.uid}devAblity") as DevAbility
            // On the first login only: shows the operation row, shows night vision when IR-cut and
            // the night-vision schedule are both supported, and then builds the pages and tabs.
            if (!hasInitPager) {
                findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.night_checkBox).visibility =
                    if (devAbility!!.isEnableNightIRCut && devAbility!!.bNightVisionSchedule) View.VISIBLE else View.GONE
                initPager()
                initRadio()
            }
            // Shared devices always hide the tabs here, and get zoom and focus listeners only with
            // control permission and PTZ. Infrared state, sleep mode (when supported) and mirror
            // state are then read, and the speak and voice rows follow talkFlag and audioFlag.
            devAbility?.let {
                if (dev.getShareType() == 1) {
                    if (devicePermission.controlDev && devAbility!!.isEnablePTZ) {
                        setZoomAndFousc()
                        findViewById<RadioGroup>(R.id.radio_group).visibility = View.INVISIBLE
                        group_bottom_line.visibility = View.INVISIBLE
                    } else {
                        findViewById<RadioGroup>(R.id.radio_group).visibility = View.INVISIBLE
                        group_bottom_line.visibility = View.INVISIBLE
                    }
                } else {
                    setZoomAndFousc()
                }
                getInfraredLed()
                if(it.isEnableSleepMode){
                    getSleepMode()
                }
                if (it.isEnableMirror || it.isEnableFlip) {
                    getMirrorAndFlip()
                } else {
                    findViewById<CheckBox>(R.id.mirror_checkBox).visibility = View.GONE
                }
                findViewById<RelativeLayout>(R.id.speak_rl).visibility = if (it.talkFlag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findViewById<RelativeLayout>(R.id.voice_rl).visibility = if (it.audioFlag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            getDevAbility()
        }
    }

    /**
     * These touch handlers are registered for owned devices, and for shareType 1 only with
     * control permission and PTZ.
     */
    private fun setZoomAndFousc() {

        devAbility?.let {
            // While zoom_add or zoom_reduce is held, every DOWN and MOVE event sends code 11 or
            // 12. UP or CANCEL sends 0 and restarts the hide countdown. Returning false leaves the
            // event to the view's own handling.
            if (it.zoomFlag) {
                findViewById<ImageView>(R.id.zoom_add).setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                            camera.ptzControl(0, null)
                            postHideHandlerMsg()
                            return false
                        }
                        if (event?.action == MotionEvent.ACTION_DOWN
                            || event?.action == MotionEvent.ACTION_MOVE
                        ) {
                            logUtils("放大----", "${if (event.action == MotionEvent.ACTION_DOWN) "down" else "move"}")
                            camera.ptzControl(11, null)
                            removeHideHandlerMsg()
                        }
                        return false
                    }

                })
                findViewById<ImageView>(R.id.zoom_reduce).setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                            camera.ptzControl(0, null)
                            postHideHandlerMsg()
                            return false
                        }
                        if (event?.action == MotionEvent.ACTION_DOWN
                            || event?.action == MotionEvent.ACTION_MOVE
                        ) {
                            removeHideHandlerMsg()
                            camera.ptzControl(12, null)
                        }
                        return false
                    }

                })
            }
            // The focus buttons send codes 17 and 16 while pressed and 18 on release.
            if (it.isEnableAutoFocus) {
                findViewById<ImageView>(R.id.land_foucs_add).setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                            camera.ptzControl(18, null)
                            postHideHandlerMsg()
                            return false
                        }
                        if (event?.action == MotionEvent.ACTION_DOWN
                            || event?.action == MotionEvent.ACTION_MOVE
                        ) {
                            camera.ptzControl(17, null)
                            removeHideHandlerMsg()
                        }
                        return false
                    }

                })
                findViewById<ImageView>(R.id.land_foucs_reduce).setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                            camera.ptzControl(18, null)
                            postHideHandlerMsg()
                            return false
                        }
                        if (event?.action == MotionEvent.ACTION_DOWN
                            || event?.action == MotionEvent.ACTION_MOVE
                        ) {
                            camera.ptzControl(16, null)
                            removeHideHandlerMsg()
                        }
                        return false
                    }

                })
            }
        }
    }

    /**
     * Hides the progress views and shows the error row with its retry button.
     */
    private fun showPlayError() {
        findViewById<LinearLayout>(R.id.progress_ll).visibility = View.GONE
        findViewById<ProgressBar>(R.id.video_progress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_play_ll).visibility = View.VISIBLE
    }

    /**
     * Only stores the array, and errors leave the previous value in place. The mirror popup
     * re-reads the values each time it is shown.
     */
    private fun getMirrorAndFlip() {
        camera.getMirrorAndFlip(object : ISdkCallback<Array<Int>> {
            override fun onSuccess(t: Array<Int>?) {
                mirrorAndFlip = t
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    /**
     * Stores the array before setting the box, so the night_checkBox listener, which fires on the
     * change, finds it non-null. Expects an array of at least two elements.
     */
    private fun getInfraredLed() {
        camera.getInfraredLed(object : ISdkCallback<Array<Int>> {
            override fun onSuccess(t: Array<Int>?) {
                infraredLedArray = t
                findViewById<CheckBox>(R.id.night_checkBox).isChecked =
                    t!![1] == 1 && t!![0] == 1
            }

            override fun onError(p0: Int) {
            }

            override fun onLoginError(p0: Int) {
            }

        })
    }

    /**
     * Applies the same setup as the cached branch of getCameraInfo, and also caches the abilities
     * so the next login skips this request. When audio is supported and isAudioPlay is true,
     * voiceControlPortrait toggles listening. Errors are only logged.
     */
    private fun getDevAbility() {
        camera?.getDevAbility(object : ISdkCallback<DevAbility> {
            override fun onSuccess(t: DevAbility) {
                Log.e(TAG, "getDevAbility onSuccess.  " + t.toString())
                devAbility = t
                MyApplication.getInstance().putCache("${camera.uid}devAblity", devAbility)
                if (!hasInitPager) {
                    findViewById<CheckBox>(R.id.night_checkBox).visibility =
                        if (devAbility!!.isEnableNightIRCut && devAbility!!.bNightVisionSchedule) View.VISIBLE else View.GONE
                    MyApplication.getInstance().putCache("${camera.uid}devAblity", devAbility)
                    findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.VISIBLE
                    initPager()
                    initRadio()
                }
                devAbility?.let {
                    if (dev.getShareType() == 1) {
                        if (devicePermission.controlDev && devAbility!!.isEnablePTZ) {
                            setZoomAndFousc()
                            findViewById<RadioGroup>(R.id.radio_group).visibility = View.INVISIBLE
                            group_bottom_line.visibility = View.INVISIBLE
                        } else {
                            findViewById<RadioGroup>(R.id.radio_group).visibility = View.INVISIBLE
                            group_bottom_line.visibility = View.INVISIBLE
                        }
                    } else {
                        setZoomAndFousc()
                    }
                    getInfraredLed()
                    if(it.isEnableSleepMode){
                        getSleepMode()
                    }
                    if (it.isEnableMirror || it.isEnableFlip) {
                        getMirrorAndFlip()
                    } else {
                        findViewById<CheckBox>(R.id.mirror_checkBox).visibility = View.GONE
                    }
                    findViewById<RelativeLayout>(R.id.speak_rl).visibility = if (it.talkFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    findViewById<RelativeLayout>(R.id.voice_rl).visibility =
                        if (it.audioFlag ) {
                            View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (it.audioFlag ) {
                        if (isAudioPlay) {
                            voiceControlPortrait()
                        }
                    }
                }
            }

            override fun onError(p0: Int) {
                Log.e(TAG, "getDevAbility onError:" + p0)
            }

            override fun onLoginError(p0: Int) {
                Log.e(TAG, "getDevAbility onLoginError:" + p0)
            }

        })
    }

    /**
     * Cleared in onPause and set in onResume; closeTalk reopens listening only while it is true.
     */
    var isLive = true
    var TAG = "OnlineActivity----->"
    /**
     * Unchecking either record box stops recording through its listener. Talk is closed whenever a
     * talk thread exists, listening is closed only while audio is playing, and then the video is
     * closed. isSpeaking is left unchanged so onResume can reopen talk.
     */
    override fun onPause() {
        super.onPause()
        isLive = false
        if (findViewById<CheckBox>(R.id.record_img).isChecked || findViewById<CheckBox>(R.id.record_checkBox).isChecked) {
            findViewById<CheckBox>(R.id.record_img).isChecked = false
            findViewById<CheckBox>(R.id.record_checkBox).isChecked = false
        }
        if (talkThread != null) {
            closeTalk()
        }
        if (audioThread != null && audioThread!!.isPlayingAudio) {
            closeAudio()
        }
        if (findViewById<VideoSurfaceView>(R.id.video_view) != null) {
            logUtils("我看看关了没", "----onStop()")
            findViewById<VideoSurfaceView>(R.id.video_view)?.closeVideo()
        }
    }

    override fun onStop() {
        super.onStop()

    }

    private fun initVideo() {
        if (dev != null) {
            // A camera cached by an earlier login under this uid is reused and announced at once.
            // Otherwise a new IvyCamera gets the uid, the username and the base64-decoded
            // password, and is cached.
            if (MyApplication.getInstance().getCache(dev.getUid()) != null) {
                camera = MyApplication.getInstance().getCache(dev.getUid()) as IvyCamera
                LiveEventBus.get<Any>("camera")
                    .post(CameraLoginSuccessMsg(128, dev.getUid()))
            } else {
                camera = IvyCamera()
                camera?.let {
                    it.uid = dev.getUid()
                    it.usrName = dev.getUsername()
                    it.password = SignUtils.base64De(dev.getPassword())
                    MyApplication.getInstance().putCache(dev.getUid(), it)
                }
            }
            play()
            setSystemTime()
        }
        // Two specific values on this channel refresh the sleep mode, and any other string is
        // ignored. The observation ends with this activity's lifecycle.
        LiveEventBus.get("休眠设置",String::class.java).observe(this, object : androidx.lifecycle.Observer<String>{
            override fun onChanged(t: String?) {
                if(t=="唤醒" || t == "休眠"){
                    getSleepMode()
                }
            }

        })
    }

    /**
     * For shared devices, controlDev shows or hides the overlay, the operation row, the definition
     * and mirror boxes, and the divider. The speak and voice rows also follow the device's
     * abilities.
     */
    private fun contorlOperate() {
        if (devicePermission.controlDev) {
            findViewById<LinearLayout>(R.id.play_control_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.definition_checkBox).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.mirror_checkBox).visibility = View.VISIBLE
            findViewById<View>(R.id.line2).visibility = View.VISIBLE
            devAbility?.let {
                findViewById<RelativeLayout>(R.id.voice_rl).visibility = if (it.audioFlag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findViewById<RelativeLayout>(R.id.speak_rl).visibility = if (it.talkFlag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.play_control_view).visibility = View.GONE
            findViewById<LinearLayout>(R.id.portrait_operate_ll).visibility = View.GONE
            findViewById<CheckBox>(R.id.definition_checkBox).visibility = View.GONE
            findViewById<CheckBox>(R.id.mirror_checkBox).visibility = View.GONE
            findViewById<View>(R.id.line2).visibility = View.GONE
        }
    }



    /**
     * Restarts playback after a pause, but only if a login has already happened. isAudioPlay is
     * cleared so listening stays off, and the sleep mode and infrared state are read again. Talk
     * reopens if it was on before the pause.
     */
    override fun onResume() {
        super.onResume()
        isLive = true
        logUtils("我要----", "onResume()")
        if (findViewById<VideoSurfaceView>(R.id.video_view) != null && isLogin) {
            logUtils("回来了--", "再播放一下")
            isAudioPlay = false
            play()
            getSleepMode()
            getInfraredLed()
            if (isSpeaking) {
                openTalk()
                logUtils("mmmmmm----","恢复对讲")
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * SaveImageSubscribe emits the bitmap, BitmapSaver writes it inside map on the io scheduler,
     * and SaveImageObserver receives the result on the main thread. The subscription is tied to
     * baseDisposable.
     */
    fun saveImage(bitmap: Bitmap, filePath: String, fileName: String, msg: String?) {
        io.reactivex.Observable.create(SaveImageSubscribe<Bitmap>(bitmap)).map(BitmapSaver(filePath, fileName))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SaveImageObserver(this, msg, filePath, fileName, filePath + fileName, baseDisposable)
            )
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_online
    }
    fun saveBitMapByObservable(path : String) {}


}
