/*
 * Shows three Pager2DemoFragment pages, numbered 1 to 3, in a ViewPager2, passes white to
 * StatusBarUtil.setColor, and sends each newly selected page index to showMsg as text. Tapping the
 * back image does not leave the screen; it runs a short fake drag on the pager instead.
 */
package com.melrarel.cloudhome.activity.nvr.pager2demo

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_pager2_demo.*

class Pager2DemoActivity : BaseActivity() {
    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        back_img.setOnClickListener {
            // Negative fakeDragBy offsets drag toward the next page in a left-to-right horizontal
            // pager; after only 5 pixels, endFakeDrag leaves the pager to settle on a page by
            // itself.
            viewPager2.beginFakeDrag()
            viewPager2.fakeDragBy(-5f)
            viewPager2.endFakeDrag()
        }

        title_tv.text = "ViewPager2Demo"
        initAdapter()
    }

    private fun initAdapter() {
        val list = ArrayList<Fragment>()
        list.add(Pager2DemoFragment.newInstance(1))
        list.add(Pager2DemoFragment.newInstance(2))
        list.add(Pager2DemoFragment.newInstance(3))
        val adapter = Pager2FragmentAdapter(this, list)
        // 设置适配器
        viewPager2.adapter = adapter
        viewPager2.isUserInputEnabled = true
        //注册每页变化回调接口
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showMsg(position.toString())
            }

        })
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_pager2_demo
    }


}
