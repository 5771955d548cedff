/*
 * FragmentStateAdapter over the list passed in: the page count is the list's size and each page is
 * the instance already stored there.
 */
package com.melrarel.cloudhome.activity.nvr.pager2demo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 pages over a fixed list of fragments.
 */
class Pager2FragmentAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    /**
     * Positions map straight to list indexes, so an index past the list throws.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
