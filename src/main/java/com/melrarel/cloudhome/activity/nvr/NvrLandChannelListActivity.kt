/*
 * Full-screen pager of live views, one NvrLandLiveFragment per channel of the cached IvyNVR. The
 * device arrives as the "dev" extra and the starting channel as "currentChannel". initAdapter
 * builds the fragments in getNvripcInfos order and opens the page whose channel matches. On back
 * it returns RESULT_OK with the channel of the page on screen, so the caller learns where the user
 * swiped to.
 */
package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.adapter.nvr.LandNvrAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.nvrland.NvrLandLiveFragment
import kotlinx.android.synthetic.main.activity_nvr_land_channel_list.*

class NvrLandChannelListActivity :BaseActivity(){

    var ivyNVR: IvyNVR? = null
    /**传入的设备 */
    lateinit var dev: DeviceEntity
    var mAdapter: LandNvrAdapter? = null
    // Holds a channel number, not a pager index; defaults to 0 when the extra is absent.
    var currentChannelNum = 0
    var currentLocation = -1
    /**通道列表 */
    lateinit var myList: MutableList<NVRIPCInfo>

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_land_channel_list
    }
    override fun initView(savedInstanceState: Bundle?) {
        dev =  intent.getSerializableExtra("dev") as DeviceEntity
        currentChannelNum = intent.getIntExtra("currentChannel", 0)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        back_img.setOnClickListener{onBackPressed()}
        // When the NVR is not cached no adapter is built and myList stays uninitialised, a case
        // onBackPressed guards against.
        if (MyApplication.getInstance().getCache(dev!!.uid) != null) {
            ivyNVR =MyApplication.getInstance().getCache(dev!!.uid) as IvyNVR
            initAdapter()
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onResume() {
        super.onResume()

    }
    private fun initAdapter() {
        val list: MutableList<Fragment> = ArrayList()
        myList = ivyNVR!!.getNvripcInfos()
        var  currentItem:Int = 0
        // If several entries share the channel the last one wins, and if none match page 0 opens;
        // channels [1, 3, 5] with currentChannelNum 3 give currentItem 1.
        for (i in 0 until myList!!.size) {
            if (myList!!.get(i).channel == currentChannelNum) {
                currentItem = i
            }
            val mFragment = NvrLandLiveFragment.newInstance(dev!!, myList!!.get(i).channel)
            list.add(mFragment)
        }

          val adapter:MainPagerAdapter = MainPagerAdapter(supportFragmentManager, list,1)
          view_pager.setOffscreenPageLimit(0)
          view_pager.setAdapter(adapter)
          // Called after setAdapter so the index refers to an existing page.
          view_pager.setCurrentItem(currentItem)

    }

    override fun onStop() {
        super.onStop()

    }
    override fun onBackPressed() {
        var intent: Intent = Intent()
        // Maps the visible page index back to its channel; an unbuilt list or an index past the
        // end falls back to the channel that was passed in, e.g. page 2 of [1, 3, 5] returns 5.
        val channel = if (::myList.isInitialized) myList.getOrNull(view_pager.getCurrentItem())?.channel else null
        intent.putExtra("currentChannel", channel ?: currentChannelNum)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }
}
