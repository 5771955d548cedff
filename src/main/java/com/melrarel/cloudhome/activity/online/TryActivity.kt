/*
 * Hosts three TryFragmen pages in a ViewPager through MainPagerAdapter and the support fragment
 * manager, starting in full screen. After that, the window's fullscreen flag follows orientation:
 * it is cleared in portrait and set in landscape.
 */
package com.melrarel.cloudhome.activity.online

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.fragment.home.TryFragmen
import kotlinx.android.synthetic.main.activity_try.*

class TryActivity : BaseActivity() {
    override fun getlayoutId(): Int {
        return R.layout.activity_try
    }

    override fun initView(savedInstanceState: Bundle?) {
        initAdapter()
        setFullScreen(true)
    }

    private fun initAdapter() {
        val list = ArrayList<Fragment>()
        // Three separate instances are needed because one fragment instance can be added to a
        // fragment manager only once.
        list.add(TryFragmen())
        list.add(TryFragmen())
        list.add(TryFragmen())
        val adapter = MainPagerAdapter(supportFragmentManager, list)
        viewPager.adapter = adapter
    }

    fun setFullScreen(isFullscreen: Boolean) {
        if (isFullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Runs only for changes the activity handles itself; orientations other than portrait or
        // landscape leave the flag as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setFullScreen(false)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setFullScreen(true)
        }
        super.onConfigurationChanged(newConfig)
    }
}
