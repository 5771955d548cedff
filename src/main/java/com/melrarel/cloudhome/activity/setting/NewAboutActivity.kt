/*
 * Shows the About screen with a white status bar and two tappable rows. One row opens
 * AboutUsActivity; the other opens UserAgreementActivity and passes it the help page address to
 * display.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.ImageView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil
import com.melrarel.cloudhome.activity.login.UserAgreementActivity


class NewAboutActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "关于"
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }

        findViewById<LinearArrowView>(R.id.about_lw).setOnClickListener {
            // This row passes no extras, unlike the help row below.
            AppManager.jump(AboutUsActivity::class.java)
        }

        findViewById<LinearArrowView>(R.id.help_lw).setOnClickListener {
            // The page address goes under the "urlTag" key, as a Serializable extra.
            AppManager.jump(UserAgreementActivity::class.java, "urlTag", "https://web.vendor.example/html/mobile/help/")
        }

    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Runs in beforeInitView, so the status bar colour is applied ahead of the view setup in
        // initView.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_new_about
    }
}
