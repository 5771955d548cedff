/*
 * A screen titled "SD卡回放" whose back icon calls onBackPressed and whose layout is
 * activity_back_play. It sets the status bar colour to white in the beforeInitView hook. The
 * pagerAdapter field starts as null and is never assigned in this file.
 */
package com.melrarel.cloudhome.activity.backplay

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.backplay.BackPlayPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil

class BackPlayActivity : BaseActivity() {
    var pagerAdapter: BackPlayPagerAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        val titleTv: TextView = findViewById(R.id.title_tv)
        titleTv.text = "SD卡回放"
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_back_play
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // The base hook runs first, then the status bar colour is applied on top of whatever it
        // set.
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
}
