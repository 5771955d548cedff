/*
 * Shows a photo album screen with one tab per device returned by the cloud user-device query,
 * preceded by a tab for all devices. initView reads the starting tab from the intent, starts the
 * query and wires the clicks; only when the query succeeds does initAapter build the fragments and
 * bind the pager and tab strip. Selection mode is toggled either by the choice label or by a
 * Boolean arriving on the "反控制" channel, and while it is on, paging is locked and tab taps do
 * nothing. Only local toggles are broadcast on the "编辑" channel, together with the current page
 * index.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.fragment.photo.PhotoAlbumFragment
import com.melrarel.cloudhome.message.PagerIndexMessage
import com.melrarel.cloudhome.utils.StatusBarUtil

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_photo_album.*

class PhotoAlbumActivity : BaseActivity() {
    // Tab to open first; the default 0 is the all-devices tab. It is applied only after the
    // adapter exists (see initAapter).
    private var tagPosition=0
    lateinit var pagerAdapter: MainPagerAdapter
    // Stays null until the device query succeeds; initAapter dereferences it with !!, so it must
    // only be called from onNext.
    var currencyEntityList: List<DeviceEntity>? = null

    override fun initView(savedInstanceState:Bundle?) {
        tagPosition= this.intent.getIntExtra("tagPosition", 0)
        findViewById<TextView>(R.id.device_name_tv).text = "相册"
        queryDeviceByUser()
        initClick()
        // The remote toggle mirrors the local one below but does not post on the "编辑" channel
        // itself.
        var observerNvrOperater= LiveEventBus.get("反控制", Boolean::class.java)
        observerNvrOperater.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if(t!!){
                    findViewById<TextView>(R.id.choice_tv).text = "取消"
                    viewPager.setCanScroll(false)
                    tableCanClick(false)
                }else{
                    findViewById<TextView>(R.id.choice_tv).text = "选择"
                    viewPager.setCanScroll(true)
                    tableCanClick(true)
                }
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_photo_album

    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    private fun initClick(){
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.choice_tv).setOnClickListener {
            // Index is read before paging is locked, and paging stays locked for the whole
            // selection, so it names the page being edited.
            val mposition = viewPager.currentItem
            // The label text is the only record of the mode, so these literals must match the ones
            // set here and in the event observer.
            if(findViewById<TextView>(R.id.choice_tv).text == "选择"){
                findViewById<TextView>(R.id.choice_tv).text = "取消"
                viewPager.setCanScroll(false)
                //tab不可点击
                tableCanClick(false)
            }else{
                findViewById<TextView>(R.id.choice_tv).text = "选择"
                viewPager.setCanScroll(true)
                //tab可点击
                tableCanClick(true)
            }
            // The flag is true when entering selection mode, because the label already reads 取消
            // after the toggle above.
            LiveEventBus.get<Any>("编辑").post(PagerIndexMessage(mposition, findViewById<TextView>(R.id.choice_tv).text == "取消"))

        }
    }

    private fun queryDeviceByUser() {
        var params = HashMap<String, String>()
        params.put("clientId", "oemkey")
        params.put("openId", Constant.OPENID)
        params.put("accessToken", Constant.ACCESSTOKEN)
        showLoading("PhotoAlbumActivity")
        CloudRepository.getIns().getOemDeviceByUser(params)
            .subscribe(object : CloudObserver<List<DeviceEntity>>(baseDisposable) {
                override fun onNext(data: List<DeviceEntity>) {
                    hideLoading()
                    currencyEntityList = data
                    initAapter()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("PhotoAlbumActivity")
                }

                override fun onError(ex: Throwable) {
                    super.onError(ex)
                    hideLoading()
                }
            })
    }

    private fun initAapter(){
        // Slot 0 belongs to the all-devices tab, so titles and fragments line up at i+1. For
        // example, 3 devices give 4 titles and fragment indices 0 through 3.
        var titleList= arrayOfNulls<String>(currencyEntityList!!.size+1)
        var fragments= ArrayList<Fragment>()
        titleList[0]="全部"
        var allDevice = DeviceEntity()
        // macAddr "-1" is the value this pseudo-device carries into its fragment in place of a
        // real device address.
        allDevice.macAddr = "-1"
        allDevice.deviceName = "全部"
        fragments.add( PhotoAlbumFragment.newInstance(allDevice, 0))

        var i = 0
        while (i < currencyEntityList!!.size) {
            titleList[i+1] = currencyEntityList!![i].deviceName
            fragments.add( PhotoAlbumFragment.newInstance(currencyEntityList!![i], i+1))
            i++
        }

        pagerAdapter= MainPagerAdapter(supportFragmentManager,fragments,1)
        viewPager.adapter=pagerAdapter
        viewPager.setCanScroll(true)
        tab_layout.setViewPager(viewPager,titleList)
        // Set after the adapter and tab strip are bound, so the requested tab is selected on the
        // populated pager.
        viewPager.currentItem = tagPosition
    }

    private fun tableCanClick(isClickable: Boolean){
        // Assumes the tab strip's first child is a LinearLayout holding the tab views in tab
        // order.
        val containView = tab_layout.getChildAt(0) as LinearLayout
        if(isClickable){
            for (i in 0 until tab_layout.tabCount) {
                containView.getChildAt(i).setOnClickListener {
                    // Position is looked up from the clicked view rather than captured from i, and
                    // the click is ignored if the view is no longer in the container.
                    val index = containView.indexOfChild(it)
                    if (index != -1) { //能搜到
                        tab_layout.setCurrentTab(index)
                    }
                }
            }
        }else{
            for (i in 0 until tab_layout.tabCount) {
                // An empty listener replaces the selecting one, so taps are consumed without
                // switching tabs.
                containView.getChildAt(i).setOnClickListener {  }
            }
        }

    }
}
