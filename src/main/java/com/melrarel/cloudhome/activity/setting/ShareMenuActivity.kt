/*
 * Shows the users a camera is shared with and lets the owner withdraw an invitation, using the
 * DeviceEntity passed in the "device" extra. queryShared is the one loader, sending the camera's
 * MAC with the account tokens from Constant. It runs on open, on pull-to-refresh, on load-more,
 * when the invite screen returns with request 118, and after a successful cancel. Each reply
 * replaces the whole adapter list, and the refresh flag only chooses which pull indicator to
 * finish. Deleting a row asks for confirmation first, then calls the cancel-share API.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.setting.SharedListAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.dialog.CameraSupportTipsDialog
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.CamreaShareInfoEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AntiShake

import io.reactivex.disposables.Disposable

/**
 * 分享摄像机introduce
 */
class ShareMenuActivity : BaseActivity() {

    /**
     * Set in initView before initClick, initAdapter and the first query, all of which read its
     * macAddr.
     */
    lateinit var dev: DeviceEntity
    lateinit var adapter: SharedListAdapter
    /**
     * Built once and reused, so the help click can ask whether this same instance is already
     * showing.
     */
    var tipsDialog: CameraSupportTipsDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must put a DeviceEntity under "device"; a missing or other-typed extra makes
        // this cast throw.
        dev = intent.getSerializableExtra("device") as DeviceEntity
        findViewById<TextView>(R.id.title_tv).text = "分享摄像机"
        tipsDialog = CameraSupportTipsDialog(mContext)
        initClick()
        initAdapter()
        queryShared(true)
    }

    private fun initAdapter() {
        adapter = SharedListAdapter(R.layout.item_shared_list_item, mutableListOf())
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycle_View).adapter = adapter
        // Only ids registered here reach the item-child click listener below, so without it the
        // delete icon would not react.
        adapter.addChildClickViewIds(R.id.delete_img)
        adapter.setOnItemChildClickListener { dapter, view, position ->
            if (view.id == R.id.delete_img) {
                val dialog = TipsDialog(mContext)
                dialog.setContent("确定取消邀请?")
                dialog.setNegativeString("暂不取消")
                dialog.setDialogClick(object : TipsDialog.DialogClick {
                    override fun confirmClick() {
                        // The member is read at the clicked position when confirm is pressed,
                        // after the user has answered the dialog.
                        cancleInvitation(adapter.data[position] as CamreaShareInfoEntity.MembersDTO)
                    }

                    override fun cancleClick() {

                    }
                })
                dialog.show()
                dialog.showTitle(true)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableRefresh(true)
        // With the list shorter than the screen, pulling up does not fire onLoadMore.
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableLoadMoreWhenContentNotFull(false);
        findViewById<SmartRefreshLayout>(R.id.smart_layout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The request carries no page or offset, so load-more fetches the same full list
                // and setList replaces rather than appends; false only makes the reply finish the
                // load-more indicator.
                queryShared(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears any no-more-data state so a later pull-up can fire onLoadMore again.
                findViewById<SmartRefreshLayout>(R.id.smart_layout).resetNoMoreData()
                queryShared(true)
            }

        })
    }

    fun cancleInvitation(dto: CamreaShareInfoEntity.MembersDTO) {
        val param = HashMap<String, String>().apply {
            put(
                "clientId",
                "oemkey"
            )
            put(
                "openId",
                Constant.OPENID
            )
            put("accessToken", Constant.ACCESSTOKEN)
            put("oemCode", "9000")
            put(
                "ipcMac",
                dev.macAddr
            )
            put(
                "sharedUserId",
                dto.sharedUserId.toInt().toString()
            )
        }
        CloudRepository.getIns().cancleShareUser(param)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {
                override fun onNext(t: BaseEntity<Any>) {
                    showMsg("取消成功")
                    // Reloading from the server, rather than dropping the row locally, makes the
                    // list show what the server now holds.
                    queryShared(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showMsg("取消失败")
                }
            })
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.invitation_img).setOnClickListener {
            val intent = Intent(mContext, ShareInvitationActivity::class.java);
            intent.putExtra("device", dev)
            // Request code 118 pairs with the check in onActivityResult; since resultCode is
            // ignored there, the list reloads however the invite screen closes.
            startActivityForResult(intent, 118)
        }

        findViewById<ImageView>(R.id.help_img).setOnClickListener {
            // The dialog opens only when AntiShake.check returns false for this view's id.
            if (!AntiShake.check(findViewById<ImageView>(R.id.help_img).id)) {
                // Guards against stacking a second show on the reused dialog.
                if (tipsDialog!!.isShowing) return@setOnClickListener
                tipsDialog?.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 118) {
            queryShared(true)
        }
    }

    private fun queryShared(refresh: Boolean) {
        val param = HashMap<String, String>().apply {
            put(
                "clientId",
                "oemkey"
            )
            put(
                "openId",
                Constant.OPENID
            )
            put("accessToken", Constant.ACCESSTOKEN)
            put(
                "ipcMac",
                dev.macAddr
            )
        }

        CloudRepository.getIns().getSharedCamerInfo(param)
            .subscribe(object : CloudObserver<CamreaShareInfoEntity>(baseDisposable) {
                // Showing the loading view at subscription covers the whole request; onNext and
                // onError each hide it.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading("ShareMenuActivity")
                }

                override fun onNext(t: CamreaShareInfoEntity) {
                    hideLoading()
                    if (refresh) {
                        findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
                    }
                    // The view switches to content before the members are checked; a null or empty
                    // list then switches to empty and returns before setList, so the adapter keeps
                    // its previous rows. For example, three old rows stay in the adapter behind
                    // the empty state.
                    content()
                    val please =
                        t.members
                    if (please == null || please.isEmpty()) {
                        empty()
                        return
                    }
                    adapter.setList(t.members)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    if (refresh) {
                        // Passing false finishes the indicator as failed, so the pull does not
                        // report success.
                        findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore(false)
                    }
                    if (e is DefaultErrorException) {
                        // Only error code "020307" shows the empty state. Other errors leave the
                        // view as it was, with just the loading view and pull indicator hidden.
                        if (e.errorCode == "020307") {
                            empty()
                        }
                    }
                }
            })
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_share_menu
    }
}
