/*
 * Hosts two tabs, EpidemicFragment then ScenicSpotFragment, in a ViewPager tied to a
 * SlidingTabLayout. Both are built in onActivityCreated. Selecting the first tab asks for fine and
 * coarse location permission through XXPermissions, and the callbacks leave the result unused.
 * newInstance stores two optional strings that onCreate reads back into param1 and param2.
 */
package com.melrarel.cloudhome.fragment.cloud

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aries.ui.view.tab.SlidingTabLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.fragment.epidemic.EpidemicFragment

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
/**
 * Both keys must match between newInstance, which writes them, and onCreate, which reads them.
 */
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CloudPlayFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CloudPlayFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built with its plain constructor, and then both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * This is assigned in initPager, so reading it before onActivityCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: MainPagerAdapter
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view already exists by this callback, so the requireView() calls in initPager do not
        // throw.
        initPager()
    }

    private fun initPager() {
        val fragments = arrayListOf<Fragment>()
        fragments.add(EpidemicFragment())
        fragments.add(ScenicSpotFragment())
        // List order fixes page positions: index 0 is EpidemicFragment and index 1 is
        // ScenicSpotFragment. childFragmentManager ties the pages to this fragment.
        pagerAdapter = MainPagerAdapter(childFragmentManager, fragments, 1)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        // The title array must line up with the fragments list, one title per page in the same
        // order.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
            requireView().findViewById(R.id.view_pager),
            arrayOf("防疫", "景区")
        )
        requireView().findViewById<ViewPager>(R.id.view_pager)
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // onPageSelected fires only on page changes, so the request runs when the user
                    // moves back to the first tab, not when it first appears.
                    if (position == 0) {
                        requestLocationPermissions()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
    }

    //申请定位权限
    private fun requestLocationPermissions() {
        XXPermissions.with(this).permission(
            Permission.ACCESS_FINE_LOCATION,
            Permission.ACCESS_COARSE_LOCATION
        ).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {

            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CloudPlayFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CloudPlayFragment().apply {
                // These puts use the same keys that onCreate reads.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * The layout must contain view_pager and tab_layout, because initPager looks both up by id.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_cloud_play
    }

    override fun initView(bundle: Bundle?, view: View?) {

    }

}
