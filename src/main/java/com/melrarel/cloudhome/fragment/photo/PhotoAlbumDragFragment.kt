/*
 * Shows the photos and videos stored on the device for one device, or for every device when the
 * device's macAddr is "-1", in a four-column grid with drag-to-select. The factory puts the device
 * and the page index into the arguments. onActivityCreated reads them back, builds the adapter and
 * the drag listener, and subscribes to the shared edit event. onResume rebuilds the file list each
 * time the page comes back. Edit mode is held in isAdapterEdit: while it is on, taps start a range
 * selection; while it is off, a tap opens the photo or video details screen.
 */
package com.melrarel.cloudhome.fragment.photo

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.afollestad.dragselectrecyclerview.Mode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.nvr.PhotoDetailsActivity
import com.melrarel.cloudhome.activity.nvr.VideoDetailsActivity
import com.melrarel.cloudhome.adapter.PhotoMultiAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.PagerIndexMessage
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DensitiyUtil
import java.io.File

class PhotoAlbumDragFragment:BaseFragment() {
    /**
     * Created in onActivityCreated. querySource also uses it, so it depends on the lifecycle
     * running onActivityCreated before onResume.
     */
    lateinit var multiAdapter: PhotoMultiAdapter
    /**
     * Position of this page among its siblings. It is compared with the index carried by each edit
     * event.
     */
    private var pagerIndex: Int = 0
    lateinit var dragSelectTouchListener: DragSelectTouchListener
    lateinit var deviceEntity: DeviceEntity
    /**
     * Set only by the edit event. The tap handler reads it to choose between starting a selection
     * and opening the item.
     */
    var isAdapterEdit = false
    /**
     * Refilled from disk on every querySource call and handed to the adapter. It is cleared again
     * when the view is destroyed.
     */
    var sourceList = ArrayList<PhotoEntity>()

    override fun getLayout(): Int {
        return R.layout.fragment_photo_album_drag
    }

    companion object {
        /**
         * The device and the page index go into the argument bundle so they survive fragment
         * recreation. onActivityCreated reads them back from there.
         */
        fun newInstance(deviceEntity: DeviceEntity, pagerIndex:Int): PhotoAlbumDragFragment {
            val args = Bundle()
            args.putSerializable("deviceEntity", deviceEntity)
            args.putInt("pagerIndex", pagerIndex)
            val fragment = PhotoAlbumDragFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?, rootView: View?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        deviceEntity = requireArguments().getSerializable("deviceEntity") as DeviceEntity
        pagerIndex = requireArguments().getInt("pagerIndex")
        multiAdapter = PhotoMultiAdapter(R.layout.item_photo_album)
        multiAdapter.addChildClickViewIds(R.id.img)
        multiAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.img ->{
                    // In edit mode a tap starts a drag selection anchored at the tapped position
                    // instead of opening the item.
                    if(isAdapterEdit) {
                        dragSelectTouchListener.setIsActive(true,position)
                    } else{
                        val bean = adapter.data[position] as PhotoEntity
                        // querySource sets type 1 for files from the image folder and 2 for files
                        // from the video folder. Any type other than 1 therefore opens the video
                        // screen.
                        if (bean.type == 1) {
                            AppManager.jump(PhotoDetailsActivity::class.java,"currentEntity",bean)
                        } else {
                            AppManager.jump(VideoDetailsActivity::class.java,"currentEntity",bean)
                        }

                    }
                }
            }
        }

        // Mode.RANGE selects every item between the anchor and the current finger position.
        // hotspotHeight is 50 dp converted to pixels and sizes the edge zones at the top and
        // bottom where dragging scrolls the list.
        dragSelectTouchListener = DragSelectTouchListener.create(mContext, multiAdapter) {
            hotspotHeight = DensitiyUtil.dip2px(mContext,50f)
            mode = Mode.RANGE
        }
        // A long press starts a selection even when edit mode is off. Returning true consumes the
        // press.
        multiAdapter.setOnItemLongClickListener { adapter, view, position ->
            dragSelectTouchListener.setIsActive(true,position)
            true
        }
        requireView().findViewById<RecyclerView>(R.id.recycle_View).layoutManager = GridLayoutManager(mContext,4)
        requireView().findViewById<RecyclerView>(R.id.recycle_View).adapter = multiAdapter
        requireView().findViewById<RecyclerView>(R.id.recycle_View).addOnItemTouchListener(dragSelectTouchListener)
        // The event is shared by every page, so only the page whose pagerIndex matches reacts. The
        // observer is bound to this fragment's view lifecycle.
        LiveEventBus.get("编辑",PagerIndexMessage::class.java).observe(viewLifecycleOwner, Observer {
            if (it.index == pagerIndex) {
                isAdapterEdit = it.isEdit
                multiAdapter.setActive(isAdapterEdit)
                if (isAdapterEdit) {
                    // Anchors the selection at the first fully visible cell, so entering edit mode
                    // starts from where the user has scrolled.
                    val scroll = (requireView().findViewById<RecyclerView>(R.id.recycle_View).layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
                    dragSelectTouchListener.setIsActive(true,scroll)
                } else{
                    multiAdapter.removeAllChoice()
                }
                requireView().findViewById<LinearLayout>(R.id.bottom_ll).visibility = if (isAdapterEdit) View.VISIBLE else View.GONE
                // With no items every action is disabled. Otherwise only all_tv is enabled,
                // because a mode change leaves nothing selected yet.
                if (multiAdapter.data.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.share_tv).isEnabled = false
                    requireView().findViewById<TextView>(R.id.all_tv).isEnabled = false
                    requireView().findViewById<TextView>(R.id.download_tv).isEnabled = false
                    requireView().findViewById<TextView>(R.id.delete_tv).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.share_tv).isEnabled = false
                    requireView().findViewById<TextView>(R.id.all_tv).isEnabled = true
                    requireView().findViewById<TextView>(R.id.download_tv).isEnabled = false
                    requireView().findViewById<TextView>(R.id.delete_tv).isEnabled = false
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        querySource()
    }

    private fun querySource() {
        // Cleared first so that each resume rebuilds the list instead of appending duplicates of
        // the same files.
        sourceList.clear()
        // "-1" collects the files of every device folder
        if (deviceEntity.macAddr == "-1") {
            val imgPath = Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID
            val file = File(imgPath)
            if (file.exists()) {
                val device = file.listFiles()
                for (i in device.indices) {
                    val image = device[i].listFiles() ?: continue
                    for (m in image.indices) {
                        sourceList.add(PhotoEntity(image[m].absolutePath,1,false))
                    }
                }
            }
            // The same two-level walk for videos, producing type 2 entries. Images are added
            // before videos, so the grid lists all photos first.
            val videoPath = Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID
            val file2 = File(videoPath)
            if (file2.exists()) {
                val device = file2.listFiles()
                for (i in device.indices) {
                    val video = device[i].listFiles() ?: continue
                    for (m in video.indices) {
                        sourceList.add(PhotoEntity(video[m].absolutePath,2,false))
                    }
                }
            }

        } else{
            // For a single device only files directly inside IMAGE_PARENT_PATH/OPENID/<macAddr>
            // are listed. For example, macAddr "A1" reads .../OPENID/A1 and no deeper.
            val imgPath =  Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + deviceEntity.macAddr
            val imgFile = File(imgPath)
            if (imgFile.exists()) {
                val image = imgFile.listFiles()
                for (m in image.indices) {
                    sourceList.add(PhotoEntity(image[m].absolutePath,1,false))
                }
            }
            // Videos for the same device come from the parallel folder under VIDEO_PARENT_PATH and
            // are appended after that device's images.
            val videoPath = Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + deviceEntity.macAddr
            val videoFile = File(videoPath)
            if (videoFile.exists()) {
                val video = videoFile.listFiles()
                for (m in video.indices) {
                    sourceList.add(PhotoEntity(video[m].absolutePath,2,false))
                }
            }

        }
        // Hands the rebuilt list to the adapter, replacing what the grid showed before.
        multiAdapter.setList(sourceList)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cached list when the view goes away. The next onResume refills it from disk.
        sourceList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onDetach() {
        super.onDetach()

    }


}
