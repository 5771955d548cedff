/*
 * Offers three ways to add equipment, each bound to one row handled in this activity's onClick.
 * Rows r1 and r3 both start ScanZxingActivity and differ only in the global MyApplication.ADD_TAG
 * they write first, so that shared field is what tells the scan screen which mode was chosen; r2
 * opens LocalAreaSearchActivity instead. Unlike the prepare screen, this activity stays open
 * beneath the screens it starts.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.zxing.ScanZxingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.AntiShake
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_equipment_ways.*

class AddEquipmentWaysActivity : BaseActivity(),View.OnClickListener{
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this,Color.WHITE,0);
    }
    override fun getlayoutId(): Int {
        return R.layout.activity_add_equipment_ways;
    }
    override fun initView(savedInstanceState: Bundle?) {
        initClick()
    }

    private fun initClick(){
        r1.setOnClickListener(this)
        r2.setOnClickListener(this)
        r3.setOnClickListener(this)
        img_back.setOnClickListener(this)
    }
    override fun onClick(v: View) {
        when(v){
            r1->{
                if (AntiShake.check(r1.id)){
                    return
                }
                // ADD_TAG has to be written before startActivity so the scan screen reads this
                // value rather than one left by an earlier choice.
                MyApplication.ADD_TAG = "qr_code";
                startActivity(Intent(mContext,ScanZxingActivity:: class.java))
            }
            r2->{
                if (AntiShake.check(r2.id)){
                    return
                }
                startActivity(Intent(mContext, LocalAreaSearchActivity::class.java))
            }
            r3->{
                if (AntiShake.check(r3.id)){
                    return
                }
                MyApplication.ADD_TAG = "sound_wave";
                startActivity(Intent(mContext,ScanZxingActivity:: class.java))
            }
            // The back arrow finishes at once, without an AntiShake check.
            img_back->finish()
        }
    }
}
