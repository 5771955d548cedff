/*
 * Shows the rich media message page with its title, a back icon that closes it, and a white status
 * bar set in beforeInitView.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil

class RichMediaInfoActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_rich_media_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "富媒体消息"
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
    }

    override fun beforeInitView() {
        // The base setup runs before the status bar colour is changed.
        super.beforeInitView()
        StatusBarUtil.setColor(this,Color.WHITE,0)
    }
}
