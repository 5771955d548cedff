/*
 * Shows the equipment initialisation screen, where ticking the checkbox changes the look of the
 * next button.
 */
package com.melrarel.cloudhome.activity.add_equipment

import android.os.Bundle
import android.widget.CheckBox
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_init_equipment.*

class InitEquipmentActivity :BaseActivity(){
    override fun getlayoutId(): Int {
        return R.layout.activity_init_equipment
    }
    // The next button's background follows the checkbox, bg_round_blue while checked and
    // round_gray_blue while unchecked; until the first toggle it keeps whatever the layout gives
    // it.
    override fun initView(savedInstanceState: Bundle?) {
        (checkbox as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            next_tv.background = resources.getDrawable(if(isChecked) R.drawable.bg_round_blue else R.drawable.round_gray_blue )
        }
        next_tv.setOnClickListener {

        }
    }
}
