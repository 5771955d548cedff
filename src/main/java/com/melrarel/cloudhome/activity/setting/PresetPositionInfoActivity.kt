/*
 * Shows the static detail screen for preset positions and cruise mode: a white status bar, a back
 * button and a fixed title. No data is loaded and no device is read.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil

/**
 *@Description 预置位和巡航模式详情
 *
 */
class PresetPositionInfoActivity : BaseActivity() {
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }
    /**
     * Only the back button and the title are set up here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.title_tv).text="预置位和巡航模式"


    }

    override fun getlayoutId(): Int {
        return R.layout.activity_preset_position_info
    }
}
