/*
 * Shows a preparation screen whose go button opens AddGunCameraActivity with the uid and then
 * closes this screen, so back navigation skips it.
 */
package com.melrarel.cloudhome.activity.add_equipment.gun

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_gun_camera_prepare.*

class GunCameraPrepareActivity :BaseActivity(){

    override fun getlayoutId() = R.layout.activity_gun_camera_prepare
    lateinit var uid:String

    override fun initView(savedInstanceState: Bundle?) {
        // With no uid extra the fixed string "886" is used, so uid is always initialised before
        // the click listener reads it.
        uid=intent.getStringExtra("uid")?: 886.toString()
        go_tv.setOnClickListener {
            startActivity(Intent(mContext,AddGunCameraActivity::class.java).apply {
                putExtra("uid",uid)
            })
            finish()
        }
        img_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this,Color.WHITE,0)
    }
}
