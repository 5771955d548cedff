/*
 * Shows a feature-introduction screen with a title and back arrow, makes the status bar white, and
 * sends taps on its two rows to the rich-media and preset-position detail screens through
 * AppManager.jump.
 */
package com.melrarel.cloudhome.activity.setting

import android.graphics.Color
import android.os.Bundle
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_function_introduce.*

class FunctionIntroduceActivity : BaseActivity() {

    override fun getlayoutId(): Int {
        return R.layout.activity_function_introduce
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_tv.text = "功能介绍"
        back_img.setOnClickListener { onBackPressed() }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
        initClick()
    }

    // Each row opens its detail activity. AppManager.jump receives only the class, so no extras
    // are passed.
    private fun initClick() {
        rich_media_lv.setOnClickListener {
            AppManager.jump(RichMediaInfoActivity::class.java)
        }
        position_lv.setOnClickListener {
            AppManager.jump(PresetPositionInfoActivity::class.java)
        }
    }



}
