/*
 * Only sets the layout for the weekday repeat screen; initView is empty, so nothing on that layout
 * is wired to code.
 */
package com.melrarel.cloudhome.activity.backplay

import android.os.Bundle
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity

class SdCardPlanWeekDayRepeatActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_sd_card_plan_week_day_repeat
    }

    override fun initView(savedInstanceState: Bundle?) {

    }
}
