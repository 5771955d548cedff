/*
 * Shows a preparation step in adding equipment: it reads the uid passed in the intent, forwards it
 * to SetWifiMessageActivity when go_tv is tapped, and then finishes so the next screen replaces
 * this one in the back stack.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.AntiShake
import kotlinx.android.synthetic.main.activity_add_equipment_prepare.*

class AddEquipmentPrepareActivity:BaseActivity(){
    lateinit var uid: String

    override fun getlayoutId(): Int {
        return R.layout.activity_add_equipment_prepare
    }
    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to a fixed default when the caller passed no uid extra, so the lateinit field
        // is set before any click handler can read it.
        uid = intent.getStringExtra("uid")?: "886"
        go_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The tap is ignored whenever AntiShake.check returns true for go_tv's id.
                if (AntiShake.check(go_tv.id)){
                    return
                }
                val intent = Intent(mContext,SetWifiMessageActivity::class.java)
                intent.putExtra("uid",uid)
                startActivity(intent)
                finish()
            }
        })
        rl_back.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })



    }
}
