/*
 * Lets the user pick one channel of a network video recorder and returns it to the calling screen.
 * The device and the preselected channel arrive as intent extras, and the recorder object is read
 * from the application cache by the device uid. Its channel entries fill a ChannelAdapter list.
 * Tapping a channel name sends that channel back with RESULT_OK under the same "currentChannel"
 * key and closes the screen.
 */
package com.melrarel.cloudhome.activity.nvr

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.ChannelAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

class NvrBusChoiceActivity : BaseActivity() {
    /**
     * Channel the caller had selected; it is highlighted in the list and replaced when a row is
     * tapped.
     */
    var currentChannel = 0
    lateinit var dev: DeviceEntity
    var ivyNVR: IvyNVR? = null
    private var mNvripcInfos: List<NVRIPCInfo>? = null
    var adapter: ChannelAdapter? = null

    override fun getlayoutId(): Int {
        return R.layout.activity_nvr_bus_choice
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to channel 0 when the caller sends no extra.
        currentChannel = intent.getIntExtra("currentChannel", 0)
        dev = intent.getSerializableExtra("ivyDevice") as DeviceEntity
        val nameTv = findViewById<TextView>(R.id.title_tv)
        nameTv.text = "通道"
        // With no cached entry for this uid the adapter is never built, so the screen shows an
        // empty list.
        if (dev != null && MyApplication.getInstance().getCache(dev.uid) != null) {
            ivyNVR = MyApplication.getInstance().getCache(dev.uid) as IvyNVR
            mNvripcInfos = ivyNVR!!.nvripcInfos
            initAdapter()
        }
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
    }

    private fun initAdapter() {
        adapter = ChannelAdapter(R.layout.item_channel)
        val recyclerView = findViewById<RecyclerView>(R.id.recycle_View)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).setAdapter(adapter)
        // Sets the preselected channel before the rows are loaded so it is marked on the first
        // draw.
        adapter!!.setCurrentChannel(currentChannel)
        adapter!!.addChildClickViewIds(R.id.channel_name)
        adapter!!.setOnItemChildClickListener { cdapter, view, position ->
            if (view.id == R.id.channel_name) {
                // Returns the entry's channel field, not the row position: tapping row 0 whose
                // entry has channel 3 returns 3.
                adapter!!.setCurrentChannel((adapter!!.data[position] as NVRIPCInfo).channel)
                val intent = Intent()
                intent.putExtra("currentChannel", adapter!!.currentChannel)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        }
        // Loads one row per IPC entry of the cached recorder.
        adapter!!.setList(ivyNVR!!.nvripcInfos)
    }
}
