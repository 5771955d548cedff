/*
 * Builds one page for the ViewPager2 demo: newInstance stores a page number under the "clo"
 * argument key, and once the view exists the fragment labels color_tv with that number and paints
 * it yellow, green or blue for 1, 2 or 3.
 */
package com.melrarel.cloudhome.activity.nvr.pager2demo

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.fragment.BaseFragment

class Pager2DemoFragment : BaseFragment() {


    companion object {
        fun newInstance(param1: Int) =
            Pager2DemoFragment().apply {
                arguments = Bundle().apply {
                    putInt("clo", param1)
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null only when no arguments bundle exists, and the label then ends in null; any value
        // other than 1, 2 or 3 matches no branch and keeps the layout's own background.
        val integer = arguments?.getInt("clo")
        requireView().findViewById<TextView>(R.id.color_tv).text = "我是Fragment$integer"
        when (integer) {
            1 -> {
                requireView().findViewById<TextView>(R.id.color_tv).setBackgroundColor(Color.YELLOW)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.color_tv).setBackgroundColor(Color.GREEN)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.color_tv).setBackgroundColor(Color.BLUE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_pager2_demo
    }

    override fun initView(savedInstanceState: Bundle?, view: View) {
    }

}
