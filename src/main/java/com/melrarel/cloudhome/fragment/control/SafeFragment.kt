/*
 * Shows today's playback records from one camera in a pull-to-refresh list that loads them page by
 * page. onActivityCreated reads the DeviceEntity passed by newInstance, looks up its IvyCamera in
 * the application cache, wires the adapter and refresh layout, and starts a load if the page is
 * already visible; setUserVisibleHint starts one later once setup is done. Each full refresh runs
 * initData twice: a first request only reads the total and the record type, then a second fetches
 * the first page. The offset startN0 and recordInfoEntityList are shared by these requests and by
 * the load-more requests that follow.
 */
package com.melrarel.cloudhome.fragment.control

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.PlaybackRecordList
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1
import com.dordato.ipclibrary.sdk.ISdkCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.safe.PlaybackRecordEntity
import com.melrarel.cloudhome.adapter.safe.SafeItemByPageAdapter
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import java.text.SimpleDateFormat
import java.util.Date

class SafeFragment : BaseFragment() {

    var yushu = 0// 总数与10的余数
    /**
     * Today's bounds in Unix seconds, recomputed on every initData call.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var sf = SimpleDateFormat("yyyy-MM-dd")  //设置时间的显示类型
    private var isVisibleToUser = false// 当前Fragment是否可见
    var isSuccess = false      // 控件是否已初始化
    /**
     * Offset for the next getPBList request; in backward mode it counts down toward 0, otherwise
     * it counts up and is capped at the total.
     */
    var startN0 = 0// 开始位置
    var sfQuery:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var needDownFall = true   // 本次加载是否需要下拉加载
    var adapter: SafeItemByPageAdapter? = null
    var camera: IvyCamera? = null
    /**
     * Set in onDestroyView and cleared in onActivityCreated; callbacks check it before touching
     * the view, since requireView throws once the view is gone.
     */
    var isDestroy = false

    var deviceEntity: DeviceEntity? = null

    /**
     * Holds every page loaded since the last full refresh, which is the only place it is cleared.
     */
    var recordInfoEntityList: ArrayList<PlaybackRecordEntity> =
        arrayListOf<PlaybackRecordEntity>()


    companion object {
        fun newInstance(entity: DeviceEntity): SafeFragment {
            val fragment = SafeFragment()
            val bundle = Bundle()
            // The entity is stored as a Serializable under "ivyDevice", the key onActivityCreated
            // reads back.
            bundle.putSerializable("ivyDevice", entity)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initAdapter() {
        // Starts empty; initData later replaces the contents with setList.
        adapter = SafeItemByPageAdapter(R.layout.item_safe, ArrayList())
        requireView().findViewById<RecyclerView>(R.id.recycle_View).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycle_View).adapter = adapter
    }


    override fun getLayout(): Int {
        return R.layout.fragment_safe
    }


    override fun initView(bundle: Bundle?, view: View) {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Before onActivityCreated has run, isSuccess is false, so only the visibility is stored
        // and onActivityCreated does the first load; after that, becoming visible triggers a full
        // refresh.
        if (isSuccess && isVisibleToUser) {
            content()
            initData(isRefresh = true, isForTotal = true)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * 初始化数据
     * @param isRefresh true是刷新, false是加载更多
     * @param isForTotal true时先查询总数并重置起始位置
     */
    private fun initData(isRefresh: Boolean, isForTotal: Boolean) {
        if (isDestroy) return
        // A full refresh starts over: it clears the no-more-data flag, the list and the offset
        // before the total query.
        if (isRefresh && isForTotal) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).resetNoMoreData()
            recordInfoEntityList.clear()
            startN0 = 0
        }
        if (isRefresh) loading()

        // Today's window is built as text in the device's default time zone, parsed back and
        // converted from milliseconds to seconds, covering 00:00:01 to 23:59:59 of the current
        // day.
        val startT = sfQuery.parse("${sf.format(Date())} 00:00:01")
        startTime = (startT.time / 1000) //Date转换成时间戳
        val endT  = sfQuery.parse("${sf.format(Date())} 23:59:59")
        endTime = (endT.time / 1000) //Date转换成时间戳

        // With camera null, no request is sent and no callback runs.
        camera?.getPBList(
            startTime!!.toInt(), endTime!!.toInt(), 2, startN0,
            object : ISdkCallback<PlaybackRecordList> {
                override fun onSuccess(data: PlaybackRecordList) {
                    if (isDestroy || isDetached) {
                        logUtils("安全销毁", "----")
                        return
                    }
                    // The records returned by the total query are not added to the list; this step
                    // only sets the mode and offset, then asks for the first page with isForTotal
                    // false.
                    if (isRefresh && isForTotal) {         // 首次加载总页数 each page 10 个
                        yushu = data.totalCount % 10
                        if (data.totalCount > 0)
                            // The mode follows the class of the first record; with a total of 0 it
                            // keeps its previous value.
                            needDownFall = data.recordList[0] is PlaybackRecordListInfoArgsType1
                        // For example, a total of 25 with 10 records returned starts backward
                        // paging at offset 15. If the total is not above the returned count, the
                        // offset starts at 0.
                        if (data.totalCount > 0) {
                            // 下拉加载时从末尾往前取, 否则从0开始
                            startN0 =
                                if (needDownFall) if (data.totalCount > data.recordList.size) data.totalCount - data.recordList.size else 0 else 0
                            requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                            // 有数据时加载第一页
                            initData(isRefresh = true, isForTotal = false)
                        } else {// 无数据时
                            empty()
                        }
                        return
                    }
                    content()
                    if (isDestroy || isDetached) {
                        return
                    }
                    // 根据加载策略结束刷新或加载更多
                    if (needDownFall) {
                        // The end check uses the offset of the page just fetched: in backward mode
                        // only the page from offset 0 is the last, and in forward mode only a
                        // request at or past the total is.
                        if (startN0 > 0) {
                            if (isRefresh) { // 刷新
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
                            }
                        } else {
                            if (isRefresh) { // 刷新
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMoreWithNoMoreData()
                            }
                        }
                    } else {
                        if (startN0 < data.totalCount) {
                            if (isRefresh) { // 刷新
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
                            }
                        } else {
                            if (isRefresh) { // 刷新
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefreshWithNoMoreData()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    if (data.recordList != null) {
                        // In backward mode the page from offset 0 can overlap the page before it,
                        // so only the records not yet in the list are kept.
                        val newRecords = if (needDownFall && startN0 == 0) data.recordList.take((data.totalCount - recordInfoEntityList.size).coerceAtLeast(0)) else data.recordList
                        for (recordInfo in newRecords) {
                            recordInfoEntityList.add(PlaybackRecordEntity(recordInfo))
                        }
                        // The list is kept in the order PlaybackRecordEntity defines, so pages
                        // fetched from the end backward still end up in that order.
                        recordInfoEntityList.sort()
                    }
                    adapter?.setList(recordInfoEntityList)
                    if (data.totalCount == 0) {
                        empty()
                    }
                    // Backward with a total of 25 and pages of 10: requests go to 15, 5 and 0, and
                    // the page from 0 keeps only its first 5 records, since 20 are already listed.
                    // Forward: offsets 0, 10, 20, then 25, where the end check reports no more
                    // data.
                    startN0 =
                        if (needDownFall) {
                            if (startN0 > data.recordList.size) startN0 - data.recordList.size else 0
                        } else {
                            if ((startN0 + data.recordList.size) > data.totalCount) data.totalCount else startN0 + data.recordList.size
                        }
                }

                override fun onError(errorCode: Int) {
                    if (isDestroy || isDetached) {
                        logUtils("安全销毁", "----")
                        return
                    }
                    // The pending refresh or load-more is finished in every case; error code 0
                    // shows the empty state, and any other code shows the error state.
                    if (isRefresh) { // 刷新
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
                    }
                    if (0 == errorCode) {
                        empty()
                    } else {
                        error("")
                    }
                }

                override fun onLoginError(errorCode: Int) {
                    if (isDestroy || isDetached) {
                        logUtils("安全销毁", "----")
                        return
                    }
                    // Any login failure ends in the error state, for refresh as well as for
                    // load-more.
                    if (isRefresh) { // 刷新
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
                        error("")
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
                    }
                    error("")
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Marks the view as gone, so callbacks still in flight return before calling requireView.
        isDestroy = true
    }

    // 出错后重新加载数据
    override fun errorChickData() {
        super.errorChickData()

        // Retrying from the error view does a full refresh from offset 0.
        loading()
        initData(true, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logUtils("顺序-----》", "SafeFragment")
        // The arguments must hold a DeviceEntity under "ivyDevice", and the cache must hold an
        // IvyCamera for its uid; otherwise these casts throw.
        deviceEntity = arguments?.get("ivyDevice") as DeviceEntity
        // isSuccess is set here, before the visibility check below, so later setUserVisibleHint
        // calls load on their own.
        isSuccess = true
        isDestroy = false
        camera = MyApplication.getInstance()
            .getCache(deviceEntity!!.uid) as IvyCamera
        initAdapter()
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableRefresh(true)
        // Load-more stays off while the list does not fill the screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableLoadMoreWhenContentNotFull(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more continues from startN0 without clearing the list, while refresh
                    // starts over with a new total query.
                    initData(isRefresh = false, isForTotal = false)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    initData(isRefresh = true, isForTotal = true)
                }
            })

        logUtils("生命周期----", "onActivityCreated")
        if (isVisibleToUser) {
            loading()
            initData(isRefresh = true, isForTotal = true)
        }
    }
}
