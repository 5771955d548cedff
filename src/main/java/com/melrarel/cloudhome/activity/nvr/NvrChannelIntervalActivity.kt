/*
 * Shows the channel interval screen from its layout, and its only wired behaviour is the back
 * button, which goes through the standard back handling.
 */
package com.melrarel.cloudhome.activity.nvr

import android.os.Bundle
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_nvr_channel_interval.*

class NvrChannelIntervalActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_channel_interval
    }

    override fun initView(savedInstanceState: Bundle?) {
        back_img.setOnClickListener { onBackPressed() }
    }
}
