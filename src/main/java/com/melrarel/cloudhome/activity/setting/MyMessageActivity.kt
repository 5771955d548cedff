/*
 * Shows the signed-in user's system messages in a list, and opens a detail web page for whichever
 * message is tapped. queryData fetches the whole list through CloudRepository, using the stored
 * open id and access token, and replaces the adapter's contents. It runs again on pull-to-refresh,
 * on load-more, on the base class's retry hook, and on coming back from the detail screen started
 * with request code 181. Each response closes the SmartRefreshLayout's refresh and load-more
 * indicators and switches the page between loading, content and empty states.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.SystemMsgDetailsActivity
import com.melrarel.cloudhome.adapter.MesssageAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.SystemMsgEntity

import io.reactivex.disposables.Disposable

import java.util.HashMap

class MyMessageActivity : BaseActivity() {

    /**
     * Both the item click handler and queryData use this adapter, so a tapped position always
     * indexes whatever list the last successful fetch stored.
     */
    var messageAdapter = MesssageAdapter(R.layout.item_message)
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "我的消息"
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.all_read_tv).visibility = View.GONE
        initAdapter()
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    queryData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more sends the same request as refresh, with no page or offset, so it
                    // reloads the full list rather than appending to it.
                    queryData()
                }
            })
        findViewById<TextView>(R.id.all_read_tv).setOnClickListener {
            if (!messageAdapter.data?.isNullOrEmpty()!!) {


            }
        }
        queryData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = messageAdapter
        // The child click listener below only fires for view ids registered here, so tapping
        // item_ll does nothing without this line.
        messageAdapter.addChildClickViewIds(R.id.item_ll)
        messageAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.item_ll -> {
                    val intent = Intent(mContext, SystemMsgDetailsActivity::class.java)
                    val url = StringBuilder()
                    // The entry is read at tap time, so it matches the row as currently shown even
                    // after a refresh has replaced the list.
                    var obj = messageAdapter.data[i]
                    url.append("https://web.vendor.example/mobile/free_purchase?")
                    url.append("clientId=YOUR_CLIENT_ID&")
                    url.append("accessToken=${Constant.ACCESSTOKEN}&")
                    url.append("openId=${Constant.OPENID}&")
                    url.append("operationCode=${Uri.encode(obj.code)}&")
                    // Unlike the code above, ':' is kept unescaped here while every other reserved
                    // character in dataParam is percent-encoded.
                    url.append("data=${Uri.encode(obj.dataParam, ":")}&")
                    url.append("hideTit=1")
                    intent.putExtra("url", url.toString())
                    // On return, onActivityResult reloads the list for this request code whatever
                    // the result code is.
                    startActivityForResult(intent, 181)
                }

            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 181) queryData()
    }

    override fun onResume() {
        super.onResume()
    }


    private fun queryData() {
        val ma = HashMap<String, String>()
        ma["clientId"] = "YOUR_CLIENT_ID"
        ma["openId"] = Constant.OPENID
        ma["accessToken"] = Constant.ACCESSTOKEN
        ma["language"] = "CHS"

        CloudRepository.getIns().querySystemMsg(ma).subscribe(object : CloudObserver<MutableList<SystemMsgEntity>>(baseDisposable){
            override fun onNext(t: MutableList<SystemMsgEntity>) {
                hideLoading()
                content()

                // setList replaces the rows instead of adding to them, so an empty response clears
                // the list before the size check below shows the empty state.
                messageAdapter.setList(t)
                findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                // Load-more is marked as having no more data after every success, since each fetch
                // already returns everything.
                findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMoreWithNoMoreData()
                if (messageAdapter.data.size == 0) {
                    empty()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure the empty state is shown and load-more is finished normally, so it
                // stays usable for another attempt.
                empty()
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // The loading indicator appears as soon as the request is subscribed, and is
                // hidden in both onNext and onError.
                showLoading("MyMessageActivity")
            }
        })

    }

    override fun errorChickData() {
        super.errorChickData()
        // The base class's retry hook simply runs the same query again.
        queryData()
    }



    override fun getlayoutId(): Int {
        return R.layout.activity_my_message
    }
}
