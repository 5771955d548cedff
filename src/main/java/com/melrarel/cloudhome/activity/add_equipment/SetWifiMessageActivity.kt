/*
 * Collects the Wi-Fi name and password that a device should join, then passes them to the next
 * add-device screen. On start it asks for both location permissions. Once they are granted, it
 * fills the name field from the current connection. receiverWifi is registered in initView and
 * refreshes that field on every connectivity or Wi-Fi state broadcast until onDestroy unregisters
 * it. Tapping next with a name and a non-empty password plays a prompt sound. Four seconds later
 * it opens either the QR code screen or the sound-based screen, passing wifi_name, wifi_password
 * and uid. The delayed launch shares handler and promptSoundPool with onDestroy, which cancels the
 * launch and releases the pool.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.media.SoundPool
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.sound.SoundSaveAddEntryActivity
import com.melrarel.cloudhome.activity.add_equipment.zxing.QRcodePictureActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_set_wifi_message.*

class SetWifiMessageActivity : BaseActivity() {

    // Used only to post the delayed launch after the prompt sound; onDestroy clears its queue so
    // that a pending launch is dropped once the screen is destroyed.
    lateinit var handler: Handler

    lateinit var uid: String

    // Kept so that onDestroy can release a pool that is still loading or waiting on its delay;
    // every path that releases the pool also sets this back to null, so onDestroy does not release
    // it a second time.
    private var promptSoundPool: SoundPool? = null

    override fun getlayoutId(): Int = R.layout.activity_set_wifi_message

    // Runs on every return to the screen, so the password field gets focus and the keyboard each
    // time, not only on first start.
    override fun onResume() {
        super.onResume()
        wifi_password_tv.requestFocus()
        showSoftInput()
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Falls back to the string "886" when the caller passes no uid extra; the value is
        // forwarded unchanged to the next screen.
        uid = (intent.getStringExtra("uid") ?: 886.toString())

        initHandler()
        registerWifiBroadCast()
        requestP()

        scan_password_img.setOnClickListener {
            // Switches between input types 129 and 128, showing the closed-eye icon for 129 and
            // the open-eye icon for 128.
            if (wifi_password_tv.inputType == 128) {
                wifi_password_tv.inputType = 129
                scan_password_img.setImageResource(R.mipmap.icon_eye_close)
            } else {
                wifi_password_tv.inputType = 128
                scan_password_img.setImageResource(R.mipmap.icon_eye_open)
            }
            // Puts the caret back at the end of the current text after the input type changes.
            wifi_password_tv.setSelection(wifi_password_tv.text.toString().length)
        }

        wifi_password_tv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val tmp = s?.toString()!!
                // The eye icon is visible only while the field has text: typing one character
                // shows it, and clearing the field hides it again.
                if (tmp.isNotEmpty()) {
                    scan_password_img.setVisibility(View.VISIBLE)
                } else {
                    scan_password_img.setVisibility(View.GONE)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        next_tv.setOnClickListener(View.OnClickListener {

            // An empty name means no SSID has been read, so the tap ends here with a prompt.
            if (wifi_name_tv.text.toString().isEmpty()) {
                showMsg("请使用WiFi")
                return@OnClickListener
            }

            if (wifi_name_tv.text.toString().isNotEmpty()) {
                // With an empty password nothing happens: no message, no sound and no navigation.
                if (wifi_password_tv.text.toString().isNotEmpty()) {

                    hideSoftInput()
                    // Hidden so the button can't be tapped again while the prompt plays; it is
                    // shown again on the delayed path or if the prompt fails to load.
                    next_tv.visibility = View.GONE

                    //播放提示声音
                    val soundPool: SoundPool = SoundPool.Builder().apply {
                        setMaxStreams(2)
                    }.build()
                    promptSoundPool = soundPool
                    soundPool.load(mContext, R.raw.face_to_phone1, 1)
                    // Playback can start only after loading finishes, so all further work happens
                    // in this listener; status 0 means the sample loaded.
                    soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
                        if (status == 0) {
                            // Plays the sample once (loop 0) at full volume on both channels and
                            // at normal rate.
                            soundPool.play(sampleId, 1F, 1F, 1, 0, 1F)
                            // The 4000 ms delay gives the prompt time to play before leaving the
                            // screen; the pool is released only then, and the button is restored
                            // for when the user comes back.
                            handler.postDelayed({
                                runOnUiThread {
                                    soundPool.release()
                                    promptSoundPool = null
                                    next_tv.visibility = View.VISIBLE
                                    val intent: Intent =
                                        if (MyApplication.ADD_TAG == "qr_code") {
                                            Intent(
                                                mContext,
                                                QRcodePictureActivity::class.java
                                            )
                                        } else {
                                            Intent(
                                                mContext,
                                                SoundSaveAddEntryActivity::class.java
                                            )
                                        }
                                    intent.putExtra("wifi_name", wifi_name_tv.text.toString())
                                    if (wifi_password_tv.text.toString().isNotEmpty()) {
                                        intent.putExtra("wifi_password", wifi_password_tv.text.toString())
                                    } else {
                                        intent.putExtra("wifi_password", "")
                                    }
                                    intent.putExtra("uid", uid)
                                    startActivity(intent)
                                }

                            }, 4000)
                        } else {
                            // A failed load releases the pool and shows the button again so the
                            // user can retry.
                            soundPool.release()
                            promptSoundPool = null
                            next_tv.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        back_img.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initHandler() {
        // The no-argument constructor binds to the looper of the creating thread; handleMessage
        // adds nothing, because only postDelayed is used.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
            }
        }
    }

    //获取当前连接的wifi信息
    private fun getWifiInfo() {
        // Called by receiverWifi on each broadcast. A null BSSID counts as not connected and
        // clears the name field, so the next button rejects the tap.
        var wifiManager: WifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiInfo: WifiInfo = wifiManager.connectionInfo
        if (wifiInfo.bssid != null) {
            val ssid = wifiInfo.ssid
            // check signal strength
            val level: Int = WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
            val sb: String = ("ssid="
                    + ssid
                    + ",signalLevel="
                    + level
                    + ",speed="
                    + wifiInfo.linkSpeed
                    + ",units=" + WifiInfo.LINK_SPEED_UNITS)
            println(sb)
            if (ssid != null) {
                // Strips the double quotes that the platform puts around the SSID, e.g. "\"Home\""
                // becomes Home.
                wifi_name_tv.text = wifiInfo.ssid.replace("\"", "").replace("\"", "")
            }
        } else {
            wifi_name_tv.text = ""
            showMsg("请使用wifi")
        }
    }

    private fun registerWifiBroadCast() {
        val filter: IntentFilter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // Registered once from initView and paired with unregisterReceiver in onDestroy.
        registerReceiver(receiverWifi, filter)
    }

    var receiverWifi: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            getWifiInfo()
        }
    }

    /**
     * 请求权限
     */
    private fun requestP() {
        // Both location permissions are required. A partial grant finishes the screen just as a
        // plain denial does, while a permanent denial opens the app's permission settings instead.
        XXPermissions.with(this)
            .permission(
                Permission.ACCESS_COARSE_LOCATION,
                Permission.ACCESS_FINE_LOCATION
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        // The SSID is read only once location access is granted.
                        wifi_name_tv.text = getConnectWifiSsid()
                        getList()
                    } else {
                        showMsg("请授权位置权限")
                        finish()
                        return
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    if (never) {
                        showMsg("请授权位置权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(
                            this@SetWifiMessageActivity,
                            permissions
                        )
                    } else {
                        showMsg("请授权位置权限")
                        finish()
                        return
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver, drops any pending delayed launch and releases a pool that is
        // still loading or waiting.
        unregisterReceiver(receiverWifi)
        handler.removeCallbacksAndMessages(null)
        promptSoundPool?.release()
        promptSoundPool = null
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1025 re-runs requestP only when both location permissions are now
            // granted, which then fills the SSID.
            1025 -> {
                if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION)
                    && XXPermissions.isGranted(
                        this,
                        Permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    requestP()
                }
            }
        }
    }

    // Reads the latest scan results and keeps one entry per SSID and capabilities pair, skipping
    // empty SSIDs. For example, two access points both named Home with the same capabilities give
    // one entry, while a Home with different security gives two. A null or empty scan list returns
    // an empty list.
    private fun getList(): ArrayList<ScanResult> {
        var wifiList: ArrayList<ScanResult> = arrayListOf()
        var wifiManager: WifiManager =
            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanWifiList = wifiManager.scanResults

        if (scanWifiList != null && scanWifiList.isNotEmpty()) {
            val wifiSsidList: HashMap<String, Int> = HashMap()
            val size = scanWifiList.size
            for (i in 0 until size) {
                val scanResult = scanWifiList[i]
                Log.e("wifi----", "搜索的wifi-ssid:" + scanResult.SSID)
                if (scanResult.SSID.length == 0) {
                    continue
                }
                // 获得网络名称
                val wifiName = scanResult.SSID
                // build the Key
                val key = wifiName + " " + scanResult.capabilities
                if (!wifiSsidList.containsKey(key)) {
                    // The first index seen for a key is stored and later duplicates are dropped,
                    // so the list keeps scan order.
                    wifiSsidList[key] = i
                    wifiList.add(scanResult)
                }
            }
        } else {
            Log.e("wifi----", "没有搜索到wifi")
        }

        return wifiList
    }

    /**
     * Get the wifi current connected
     */
    private fun getConnectWifiSsid(): String {
        val wifiManager =
            MyApplication.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @SuppressLint("MissingPermission") val wifiInfo = wifiManager.connectionInfo
        Log.d("wifiInfo------", wifiInfo.toString())
        Log.d("SSID------", wifiInfo.ssid)

        val wifiName = wifiInfo.ssid.replace("\"", "").replace("\"", "")
        // An empty name shows a prompt but is still returned, so the caller's name field ends up
        // blank.
        if (wifiName.isEmpty()) {
            showMsg("请链接WIFI后再试！")
        }
        return wifiName
    }


}
