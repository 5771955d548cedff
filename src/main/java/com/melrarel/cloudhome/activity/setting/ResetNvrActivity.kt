/*
 * Shows a static reset-NVR page with a white status bar. The confirm text and the back icon both
 * just close the page through onBackPressed, so nothing is sent or reset here.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil

class ResetNvrActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_reset_nvr
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "重置NVR"
        findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
    }

    override fun beforeInitView() {
        // The base setup runs first, then the status bar is painted white.
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

}
