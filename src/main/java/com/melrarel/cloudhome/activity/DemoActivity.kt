/*
 * Shows a vertical RecyclerView of device rows, filled with two placeholder DeviceEntity rows.
 * initView wires the adapter before loading the data. The back image reloads the rows only when
 * the list is empty. Child clicks either clear the list or swap its first row for an online
 * entity.
 */
package com.melrarel.cloudhome.activity

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.home.HomeVideoListAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity

class DemoActivity : BaseActivity() {

    /**
     * The adapter starts with an empty list and is shared by initAdapter, initData and the click
     * handler.
     */
    var adapter: HomeVideoListAdapter = HomeVideoListAdapter(R.layout.item_home_video_list, ArrayList())
    override fun getlayoutId(): Int {
        val glSurfaceView: GLSurfaceView = GLSurfaceView(this@DemoActivity)
        return R.layout.activity_demo
    }

    override fun initView(savedInstanceState: Bundle?) {
        initAdapter()
        initData()
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            // Reloading only on an empty list keeps a tap from resetting rows that are already
            // shown.
            if (adapter.data == null || adapter.data!!.isEmpty()) {
                initData()
            }
        }
    }

    private fun initData() {
        val list: MutableList<DeviceEntity> = ArrayList()
        // The rows get an empty uid: the adapter's status check can't start from a null one.
        list.add(DeviceEntity().apply { uid = "" })
        list.add(DeviceEntity().apply { uid = "" })
        adapter.setList(list)
    }

    private fun initAdapter() {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycle_View).adapter = adapter
        // Child clicks are delivered only for these registered ids, including the raw id
        // 2131296974 handled below.
        adapter.addChildClickViewIds(R.id.current_img, R.id.ring_rl,R.id.switch_rl,R.id.bp_rl, 2131296974)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                cAdapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                when (view.id) {
                    R.id.current_img -> {
                        // Emptying the list here is what lets the back image load the two rows
                        // again.
                        adapter.setNewInstance(ArrayList())
                    }
                    2131296974->{
                        val deviceEntity = DeviceEntity()
                        deviceEntity.isOnLine=true
                        deviceEntity.uid = ""
                        // This replaces index 0 in place, so it needs at least one row in the
                        // list; notifyDataSetChanged then redraws every row.
                        adapter.data[0]=deviceEntity
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }
}
