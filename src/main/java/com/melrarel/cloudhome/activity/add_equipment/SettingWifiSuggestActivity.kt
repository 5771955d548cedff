/*
 * Shows a Wi-Fi setup suggestion for a discovered device and lets the user go on to Wi-Fi setup or
 * go back. initView reads the DiscoverStatueDev passed under deviceData and wires both buttons to
 * the single onClick. That handler forwards the same device to WifiSettingActivity and closes this
 * screen.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.DiscoverStatueDev
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil

class SettingWifiSuggestActivity : BaseActivity(), View.OnClickListener {

    private lateinit var dev: DiscoverStatueDev

    override fun onClick(v: View?) {
        if (v!! == findViewById<View>(R.id.setting_tv)) {
            AppManager.jumpAndFinish(WifiSettingActivity::class.java, "deviceData", dev)
        } else if (v == findViewById<View>(R.id.back_img)) {
            onBackPressed()
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_setting_wifi_suggest
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must pass a DiscoverStatueDev under deviceData; if the extra is missing, the
        // cast fails.
        dev = intent.getSerializableExtra("deviceData") as DiscoverStatueDev
        findViewById<View>(R.id.setting_tv).setOnClickListener(this)
        findViewById<View>(R.id.back_img).setOnClickListener(this)
    }
}
