/*
 * Lists a user's saved images and videos in a four-column grid with drag selection. initView
 * builds the adapter and its tap, long-press and drag-select handlers, then calls querySource
 * last, since that method uses both the adapter and the listener. A long press starts drag
 * selection at that cell; a tap does the same in edit mode, or opens a detail screen for an image.
 */
package com.melrarel.cloudhome.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.afollestad.dragselectrecyclerview.Mode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.nvr.PhotoDetailsActivity
import com.melrarel.cloudhome.adapter.PhotoMultiAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DensitiyUtil
import java.io.File
import java.io.Serializable

class PhotoMulitActivity : BaseActivity(){
    override fun getlayoutId()= R.layout.activity_photo_mulit
    lateinit var multiAdapter: PhotoMultiAdapter
    lateinit var dragSelectTouchListener: DragSelectTouchListener
    /**
     * When true, taps start drag selection instead of opening details, and each rescan restarts
     * selection at the first cell.
     */
    var isAdapterEdit = false
    var sourceList=ArrayList<PhotoEntity>()
    override fun initView(savedInstanceState: Bundle?) {
        multiAdapter= PhotoMultiAdapter(R.layout.item_photo_album)

        multiAdapter.addChildClickViewIds(R.id.img)
        multiAdapter.setOnItemChildClickListener { cadapter, view, position ->
            if (view.id == R.id.img) {
                if (isAdapterEdit){
                    dragSelectTouchListener.setIsActive(true, position)
                }else{
                    val photoEntity = multiAdapter.data[position] as PhotoEntity
                    // Only images (type 1) open the detail screen, and tapping a video does
                    // nothing here. For data [image A, video B, image C], tapping C at position 2
                    // sends the list [A, C] with indexPosition 1.
                    if (photoEntity.type==1){
                        // The detail screen pages through the images, opening at the tapped one.
                        val images = ArrayList(multiAdapter.data.filter { it.type == 1 })
                        startActivity(Intent(mContext, PhotoDetailsActivity::class.java)
                            .putExtra("typeArray", images).putExtra("indexPosition", images.indexOf(photoEntity)))
                    }
                }
            }
        }
        // The tap handler above uses this listener, which works only because taps arrive after
        // initView has created it. The 50 dp hotspot is converted to pixels, and PATH mode selects
        // the cells the finger passes over.
        dragSelectTouchListener = DragSelectTouchListener.create(mContext, multiAdapter) {
            hotspotHeight = DensitiyUtil.dip2px(mContext, 50f)
            mode = Mode.PATH
        }
        multiAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ): Boolean {
                dragSelectTouchListener.setIsActive(true, position)
                return true
            }
        })
        findViewById<RecyclerView>(R.id.recycle_View).layoutManager= GridLayoutManager(mContext,4)
        findViewById<RecyclerView>(R.id.recycle_View).adapter=multiAdapter
        findViewById<RecyclerView>(R.id.recycle_View).addOnItemTouchListener(dragSelectTouchListener)
        querySource()
    }

    // Collects saved images (type 1) and videos (type 2) from the per-user subfolders
    private fun querySource() {
        // Cleared first so that a repeated scan does not append duplicates.
        sourceList.clear()
        val imagePath = Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID
        val imageDir = File(imagePath)
        if (imageDir.exists()) {
            // Files are expected two levels down, inside subfolders of the user folder. For a
            // plain file at the first level, listFiles() returns null, so it is skipped, and so is
            // an unreadable folder.
            imageDir.listFiles()?.forEach {
                it.listFiles()?.forEach {
                    sourceList.add(PhotoEntity(it.absolutePath,1,false))
                }
            }
        }
        val videoPath = Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID
        val videoDir = File(videoPath)
        if (videoDir.exists()) {
            videoDir.listFiles()?.forEach {
                it.listFiles()?.forEach {
                    sourceList.add(PhotoEntity(it.absolutePath,2,false))
                }
            }
        }
        // An empty scan leaves the adapter showing whatever it held before. Images come before
        // videos in the list.
        if (sourceList.isNotEmpty()) multiAdapter.setList(sourceList)
        if (isAdapterEdit && sourceList.isNotEmpty()) dragSelectTouchListener.setIsActive(true, 0)
    }
}
