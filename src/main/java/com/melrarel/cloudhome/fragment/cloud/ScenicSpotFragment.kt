/*
 * Shows a pull-to-refresh list of camera entries for one fixed catalog id, each row showing the
 * camera name and a picture fetched separately. The first page of ten is requested whenever the
 * fragment resumes, on pull-to-refresh, and from the error-retry hook, and each response replaces
 * the whole adapter list. Binding a row starts its own picture-address request, and a view tag
 * keeps a late reply from painting a recycled row. Tapping a row's child view with id mmp opens
 * the scenic spot screen with that row's item.
 */
package com.melrarel.cloudhome.fragment.cloud

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.scenic.ScenicSpotActivity
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.entity.CatalogMessage
import com.melrarel.cloudhome.entity.ImageUrlRspEntity
import com.melrarel.cloudhome.entity.QuertCatalogDateReq
import com.melrarel.cloudhome.utils.AppManager

import io.reactivex.disposables.Disposable

class ScenicSpotFragment : BaseFragment() {


    override fun initView(bundle: Bundle?, view: View?) {


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener is set here rather than in initView because it calls requireView, which
        // throws before the fragment has a view.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).setOnRefreshListener { it ->
            requireView().findViewById<RelativeLayout>(R.id.footer_rl).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).resetNoMoreData()
            currentStartIndex = 0
            // A refresh always reloads from index 0 with a page size of 10 and never appends
            // pages.
            queryDataBy(true, 0, 10, "20220624")
        }
        initAdapter()
    }


    var currentStartIndex = 0

    /**
     * The request object is built from the start index, page size and catalog id, and the reply is
     * handled by a CloudObserver bound to the fragment's disposable container.
     */
    private fun queryDataBy(isRefresh: Boolean, startIndex: Int, nNum: Int, catalogId: String) {
        val querySearchReq = QuertCatalogDateReq(startIndex, nNum, catalogId)
        VmsRepository.getIns().AppGetCatalogData(querySearchReq).

        subscribe(object : CloudObserver<CatalogMessage>(baseFragmentDisposable) {
            override fun onNext(t: CatalogMessage) {
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout)
                    .finishRefreshWithNoMoreData()
                // A null or empty list leads to the empty state with its message, and the footer
                // is hidden again.
                if (t.ipcList.isNullOrEmpty()) {
                    setEmptyWithContent("暂无景点开放云播功能", true)
                    requireView().findViewById<RelativeLayout>(R.id.footer_rl).visibility =
                        View.GONE


                } else {
                    content()
                    // setList replaces the old rows, so repeated resumes do not duplicate entries.
                    mAdapter.setList(t.ipcList)
                    requireView().findViewById<RelativeLayout>(R.id.footer_rl).visibility =
                        View.VISIBLE
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
                // Finishing the refresh on failure stops the spinner, which would otherwise keep
                // turning.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishRefresh()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
            }
        })
    }

    /**
     * The retry path used after an error reloads the same first page as a normal refresh.
     */
    override fun errorChickData() {
        super.errorChickData()
        currentStartIndex = 0
        queryDataBy(true, 0, 10, "20220624")
    }

    /**
     * This must run before any reply reaches onNext, because mAdapter is lateinit; onResume comes
     * after onActivityCreated, so the first load finds it set.
     */
    private fun initAdapter() {
        mAdapter = object :
            BaseQuickAdapter<CatalogMessage.IpcListDTO, BaseViewHolder>(R.layout.item_jingdian) {
            override fun convert(holder: BaseViewHolder, item: CatalogMessage.IpcListDTO) {
                holder.setText(R.id.text1, item.ipcInfo.ipcName)

                // Each bind, including a rebind after scrolling, sends a new network request for
                // that camera's picture.
                getImagUrl(item.ipcInfo.ipcId, 1, 0, holder)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycle_View).apply {

            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }

        mAdapter.addChildClickViewIds(R.id.mmp)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The row is looked up again by position in the adapter data at the moment of the
                // click.
                when (view.id) {
                    R.id.mmp -> {
                        // The row item is passed as Serializable, so IpcListDTO must implement it.
                        AppManager.jump(
                            ScenicSpotActivity::class.java,
                            "deviceEntity",
                            mAdapter.data[position]
                        )
                    }
                }
            }
        })
    }


    companion object {

        @JvmName("newInstance")
        fun newInstance(param1: String, param2: String) =
            ScenicSpotFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_scenic_spot
    }

    lateinit var mAdapter: BaseQuickAdapter<CatalogMessage.IpcListDTO, BaseViewHolder>


    /**
     * The camera id is stored as a tag on the ImageView before the request, so the reply can check
     * that the holder still shows the same camera.
     */
    private fun getImagUrl(ipcID: String, streamType: Int, mode: Int, holder: BaseViewHolder) {
        val imageView = holder.getView<ImageView>(R.id.current_img)
        imageView.setTag(R.id.current_img, ipcID)

        VmsRepository.getIns().DeviceGetPicAddress(ipcID, streamType, mode).subscribe(object :
            CloudObserver<ImageUrlRspEntity>(baseFragmentDisposable) {

            override fun onNext(t: ImageUrlRspEntity) {
                // If the row was recycled for another camera in the meantime, the reply no longer
                // matches the tag and is dropped.
                if (imageView.getTag(R.id.current_img) != ipcID) return

                // Loading uses the application context and skips both disk and memory caches, so
                // each bind fetches the picture again and shows the placeholder until it arrives.
                Glide.with(MyApplication.getInstance().applicationContext)
                    .load(t.address.picUrl).centerCrop()
                    .error(R.mipmap.pic)
                    .placeholder(R.mipmap.pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView)
            }
        })

    }


    override fun onResume() {
        super.onResume()
        currentStartIndex = 0
        queryDataBy(true, 0, 10, "20220624")
    }

}
