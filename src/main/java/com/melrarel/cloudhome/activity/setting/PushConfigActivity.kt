/*
 * Lists the user's devices, each with a push switch, and keeps every switch in line with the
 * server's subscription state. initView builds the adapter first, then queryData loads the device
 * list. When the list arrives, queryPushByMac fetches the push tags and copies each tag's
 * subscription flag onto the device with the same MAC. Toggling a switch calls openPush or
 * closePush for that device, and each success re-runs queryPushByMac so the rows show the server's
 * state again. Every request is tied to baseDisposable.
 */
package com.melrarel.cloudhome.activity.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.suke.widget.SwitchButton
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.LinearSwitchView
import com.melrarel.cloudhome.entity.PushTagEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity

import io.reactivex.disposables.Disposable

class PushConfigActivity : BaseActivity() {

    /**
     * Nullable only until initAdapter runs in initView. Every response handler later reads or
     * writes its data list, so it must exist before any request is sent.
     */
    var configAdapter: BaseQuickAdapter<DeviceEntity, BaseViewHolder>? = null

    override fun getlayoutId(): Int {
        return R.layout.activity_push_config
    }


    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "消息推送"
        // The adapter is built before queryData because the response handlers write straight into
        // it.
        initAdapter()
        queryData()
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
    }

    private fun queryData() {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        showLoading("PushConfigActivity")
        CloudRepository.getIns().getOemDeviceByUser(map)
            .subscribe(object : CloudObserver<List<DeviceEntity>>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("PushConfigActivity")
                }

                override fun onNext(t: List<DeviceEntity>) {
                    hideLoading()
                    // An empty result switches the page to its empty state and clears any earlier
                    // rows. In both branches the subscription lookup still follows.
                    if (t.isEmpty()) {
                        empty()
                        configAdapter?.setList(ArrayList())
                    } else {
                        content()
                        configAdapter?.setList(t)
                    }
                    // The lookup runs only after the rows are set, since it matches tags against
                    // the devices now held by the adapter.
                    queryDevicePush()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    /**
     * 根据表获取当前通道订阅的推送信息
     */
    private fun queryDevicePush() {
        queryPushByMac()
    }

    /**
     *  根据表获取用户订阅状态
     */
    fun queryPushByMac() {
        val map = HashMap<String, String>()
        map["tag"] = MyApplication.BASE_SERVER.tag
        // "ALL" asks for the tags of every device rather than one MAC, so a single call refreshes
        // the whole list.
        map["ipcMac"] = "ALL"
        CloudRepository.getIns().queryDevicePushTag(map)
            .subscribe(object : CloudObserver<List<PushTagEntity>>(baseDisposable) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onNext(pushArray: List<PushTagEntity>) {
                    // An empty answer leaves every row as it was, with no redraw. Otherwise each
                    // row's macAddr is compared with every tag's ipcMac, so 5 rows and 3 tags give
                    // 15 comparisons, and only rows with a match change.
                    if (pushArray.isNotEmpty()) {
                        for (deviceObj in configAdapter!!.data) {
                            for (obj in pushArray) {
                                if (obj.ipcMac == deviceObj.macAddr) {
                                    // The subscription flag is stored in isOnLine, which is the
                                    // value convert reads to set the switch.
                                    deviceObj.isOnLine = obj.isSubscribed
                                }
                            }
                        }
                        configAdapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun initAdapter() {
        configAdapter = object : BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_push_config) {
            override fun convert(holder: BaseViewHolder, item: DeviceEntity) {
                // Each bind attaches a new listener that captures this row's item, so a toggle
                // acts on the device the row currently shows.
                holder.setIsRecyclable(false)
                val customsView: LinearSwitchView = holder.getView(R.id.config_sw)
                customsView.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                        if (isChecked) {
                            openPush(item)
                        } else {
                            closePush(item)
                        }
                    }

                })
                // The stored flag sets the switch position, and the device name becomes the row's
                // label.
                customsView.isChecked = item.isOnLine
                customsView.setLeftContent(item.deviceName)
            }

        }
        val rv = findViewById<RecyclerView>(R.id.recycle_View)
        rv.layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = configAdapter
        val footer = layoutInflater.inflate(R.layout.push_config_footer, null, false)
        // The footer is added once, after the adapter is attached, and stays below every device
        // row.
        configAdapter?.addFooterView(footer)


    }

    /**
     * 开始消息推送
     */
    fun openPush(item: DeviceEntity) {
        // Subscribes one device to push by its MAC under the current server tag. On success it
        // logs the change and reloads all tags, so every switch reflects the server. On error only
        // the loading view is closed, and the switch keeps the position the user gave it.
        val map = HashMap<String, String>()
        map["tag"] = MyApplication.BASE_SERVER.tag
        map["ipcMac"] = item.macAddr
        map["oemCode"] = "9000"

        CloudRepository.getIns().openDevicePush(map)
            .subscribe(object : CloudObserver<BaseEntity<Any?>>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("PushConfigActivity")
                }

                override fun onNext(t: BaseEntity<Any?>) {
                    hideLoading()
                    logUtils("推送----" + item.deviceName, "开启")
                    queryPushByMac()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }


    /**
     *  停止消息推送
     */
    fun closePush(item: DeviceEntity) {
        // Mirrors openPush with the same tag, MAC and code fields, but sends the close request.
        // Success again reloads every tag, so the list shows the server's state rather than the
        // local toggle.
        val map = HashMap<String, String>()
        map["tag"] = MyApplication.BASE_SERVER.tag
        map["ipcMac"] = item.macAddr
        map["oemCode"] = "9000"

        CloudRepository.getIns().closeDevicePush(map)
            .subscribe(object : CloudObserver<BaseEntity<Any?>>(baseDisposable) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("PushConfigActivity")
                }

                override fun onNext(t: BaseEntity<Any?>) {
                    hideLoading()
                    logUtils("推送----" + item.deviceName, "关闭")
                    queryPushByMac()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }


}
