/*
 * Shows the about page: it sets the title, wires the back arrow, fills in the app's version name
 * from the package manager, and opens the privacy or service agreement page through
 * AppManager.jump when either link is tapped. BaseActivity drives the order, with beforeInitView
 * colouring the status bar before initView builds the screen.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.UserAgreementActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil

class AboutUsActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Uses the same white status bar call as the other setting activities here.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "关于我们"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        // The version text is set once, when the screen is built.
        findViewById<TextView>(R.id.version_name_tv).text = getVersionName()
        findViewById<TextView>(R.id.privacy_tv).setOnClickListener {
            // Both links open UserAgreementActivity. The page is chosen only by the URL passed
            // under "urlTag", which travels as a Serializable extra.
            AppManager.jump(UserAgreementActivity::class.java, "urlTag", "https://web.vendor.example/html/protocol/privacy.html")
        }
        // Uses the same route as the privacy link and differs only in the URL string.
        findViewById<TextView>(R.id.service_tv).setOnClickListener {
            AppManager.jump(UserAgreementActivity::class.java, "urlTag", "https://web.vendor.example/html/protocol/sales.html")
        }
    }
    /**
     * Reads versionName from this app's own PackageInfo. If the package lookup throws
     * NameNotFoundException, the screen shows an empty string instead of failing.
     */
    fun getVersionName(): String {
        var versionName = ""
        try {
            val packageManager = packageManager //PackageManager对象
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            versionName = ""
        }
        return versionName
    }
}
