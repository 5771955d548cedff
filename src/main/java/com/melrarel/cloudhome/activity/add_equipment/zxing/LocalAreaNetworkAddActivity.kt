package com.melrarel.cloudhome.activity.add_equipment.zxing

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordato.ipclibrary.model.DiscoveryDev
import com.dordato.ipclibrary.sdk.SDKManager
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.online.OnlineActivity
import com.melrarel.cloudhome.adapter.home.LANEquipmentListAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.DaoManager
import kotlinx.android.synthetic.main.activity_local_area_network_add.*

class LocalAreaNetworkAddActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        val adapter = LANEquipmentListAdapter(R.layout.item_local_equipment, mutableListOf())
        recycle_View.layoutManager = LinearLayoutManager(mContext)
        recycle_View.adapter=adapter
        adapter.setOnItemClickListener {
                madapter, view, i ->
            val dev=adapter.data[i] as DiscoveryDev
            // OnlineActivity reads a DeviceEntity: the account's one for this uid, else the found device.
            val entity = DaoManager.getInstance().daoSession.deviceEntityDao.loadAll().firstOrNull { it.uid == dev.uid }
                ?: DeviceEntity().apply { uid = dev.uid; macAddr = dev.mac; deviceName = dev.name; username = "admin"; password = "" }
            var intent = Intent(mContext, OnlineActivity::class.java)
            intent.putExtra("ivyDevice", entity)
            startActivity(intent)


        }
        search_tv.setOnClickListener {
            // Each tap replaces what the list shows with the current discovery results.
            // The list is cleared first, so a device found on two searches is listed once.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            for (discoveryDevice in SDKManager.getInstance().discoveryDeviceInWLAN()){

                adapter.addData(discoveryDevice)

            }
        }

    }

    override fun getlayoutId(): Int {
      return R.layout.activity_local_area_network_add
    }

}
