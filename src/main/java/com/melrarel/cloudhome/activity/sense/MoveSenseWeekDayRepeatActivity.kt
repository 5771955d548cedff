/*
 * Lets the user choose repeat days from seven rows, indices 0 to 6, and returns the adapter's
 * repeatArray under the "repeatArray" extra with RESULT_OK, which MoveSensePlanAddActivity reads
 * in onActivityResult. With nothing selected, confirm shows a message and the screen stays open.
 */
package com.melrarel.cloudhome.activity.sense

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.operator.MovePlanRepeatAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.setting.PlanTimeRepeatEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

/**
 * 移动侦测设置 重复
 */
class MoveSenseWeekDayRepeatActivity : BaseActivity() {

    override fun getlayoutId(): Int {
        return R.layout.activity_move_sense_week_day_repeat
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "重复"
        // Leaving by back sets no result, so the caller keeps its earlier days.
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
        initAdapter()
        findViewById<Button>(R.id.confirm_bt).setOnClickListener {
            // Covers both a null and an empty selection.
            if (mAdapter.repeatArray.isNullOrEmpty()) {
                showMsg("请添加计划")
            } else {
                val intent = Intent()
                intent.putExtra("repeatArray", mAdapter.repeatArray)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private lateinit var mAdapter: MovePlanRepeatAdapter
    private fun initAdapter() {
        val list: MutableList<PlanTimeRepeatEntity> = ArrayList()
        // All seven rows start unselected on every visit, whatever was chosen before.
        for (i in 0..6) {
            list.add(PlanTimeRepeatEntity(false, i))
        }
        mAdapter = MovePlanRepeatAdapter(R.layout.item_plant_time_repeat, list)
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = mAdapter
    }
}
