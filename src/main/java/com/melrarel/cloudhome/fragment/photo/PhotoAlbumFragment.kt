/*
 * Lists the image and video files saved in local capture folders in a four-column grid, opens one
 * in a detail screen on tap, and runs a multi-select edit mode for sharing, copying to a download
 * folder and deleting. onActivityCreated reads the arguments set by newInstance, builds the
 * adapter and wires the listeners. onResume then rescans the disk through querySource, so the grid
 * is rebuilt every time the fragment resumes. Edit mode lives in isAdapterEdit and is mirrored to
 * the adapter by changeEdit, to the bottom bar by toggleEdit and to the buttons by
 * dealBottomViewEnable; the state changes are posted on, and received from, LiveEventBus channels.
 */
package com.melrarel.cloudhome.fragment.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.nvr.PhotoDetailsPagerActivity
import com.melrarel.cloudhome.activity.nvr.VideoDetailsActivity
import com.melrarel.cloudhome.adapter.PhotoMultiWithOutDragAdapter
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.message.PagerIndexMessage
import java.io.File

/**
 * 相册
 *
 */
class PhotoAlbumFragment : BaseFragment() {
    /**
     * True while multi-select is active, so a tap toggles selection instead of opening a detail
     * screen. Each place that changes it also calls multiAdapter.changeEdit and toggleEdit,
     * keeping the adapter and the bottom bar in step.
     */
    var isAdapterEdit: Boolean = false
    /**
     * The index passed to newInstance; edit messages from the bus are applied only when their
     * index equals this value.
     */
    private var pagerIndex: Int = 0

    /**
     * Assigned in onActivityCreated; any earlier access throws
     * UninitializedPropertyAccessException. The result callbacks registered in onCreate touch it
     * only when they fire, which is later.
     */
    lateinit var multiAdapter: PhotoMultiWithOutDragAdapter

    /**
     * Every file found by querySource, sorted. It is handed to the adapter through setList, and
     * queryDataByType filters it to build the lists sent to detail screens.
     */
    var sourceList: ArrayList<PhotoEntity> = ArrayList()

    lateinit var deviceEntity: DeviceEntity

    /**
     * Assigned in onCreate because registerForActivityResult must run before the fragment is
     * started. Their callbacks leave edit mode once the share chooser returns.
     */
    var photoForResult: ActivityResultLauncher<Intent>? = null
    var videoForResult: ActivityResultLauncher<Intent>? = null


    companion object {
        /**
         * The bundle keys must match the ones read in onActivityCreated; the device is stored as a
         * Serializable.
         */
        fun newInstance(deviceEntity: DeviceEntity, pagerIndex: Int): PhotoAlbumFragment {
            val bundle = Bundle()
            bundle.putSerializable("deviceEntity", deviceEntity)
            bundle.putInt("pagerIndex", pagerIndex)
            val fragment = PhotoAlbumFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(bundle: Bundle?, view: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment was not created through
        // newInstance and has no arguments.
        deviceEntity = requireArguments().getSerializable("deviceEntity") as DeviceEntity
        pagerIndex = requireArguments().getInt("pagerIndex")
        multiAdapter = PhotoMultiWithOutDragAdapter(R.layout.item_photo_album)
        // Clicks and long clicks are reported only for the R.id.img child of each cell.
        multiAdapter.addChildClickViewIds(R.id.img)
        multiAdapter.addChildLongClickViewIds(R.id.img)

        multiAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (isAdapterEdit) {
                multiAdapter.toggleItem(position)
                dealBottomViewEnable()
            } else {
                // For example, if sourceList holds images A and B and video C, tapping B gives
                // typeArray [A, B] and index 1, so the detail screen pages only through files of
                // the same type.
                val detailsEntity = multiAdapter.data[position]
                val typeArray = queryDataByType(detailsEntity.type)
                val index = queryIndex(typeArray, detailsEntity)
                // Type 1 opens the image pager; every other type opens the video screen.
                if (detailsEntity.type == 1) {
                    val it = Intent(mContext, PhotoDetailsPagerActivity::class.java)
                    it.putExtra("typeArray", typeArray)
                    it.putExtra("indexPosition", index)
                    startActivity(it)
                } else {
                    val it = Intent(mContext, VideoDetailsActivity::class.java)
                    it.putExtra("typeArray", typeArray)
                    it.putExtra("indexPosition", index)
                    startActivity(it)
                }
            }

        }
        // Enters edit mode with the pressed item already selected. The listener returns true even
        // when edit mode is already on, so the long press is always consumed and does nothing
        // else.
        multiAdapter.setOnItemChildLongClickListener { adapter, view, position ->

            if (!isAdapterEdit) {
                isAdapterEdit = true
                multiAdapter.changeEdit(isAdapterEdit)
                multiAdapter.toggleItem(position)
                toggleEdit()
                dealBottomViewEnable()
                // Tells other observers on this channel that edit mode is now on.
                LiveEventBus.get<Any>("反控制").post(isAdapterEdit)
            }
            true
        }
        requireView().findViewById<RecyclerView>(R.id.recycle_View).layoutManager = GridLayoutManager(mContext, 4)
        requireView().findViewById<RecyclerView>(R.id.recycle_View).adapter = multiAdapter

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // Messages that carry a different pagerIndex are ignored.
        LiveEventBus.get("编辑", PagerIndexMessage::class.java)
                .observe(viewLifecycleOwner, Observer {
                    if (it.index == pagerIndex) {
                        isAdapterEdit = it.isEdit
                        multiAdapter.changeEdit(isAdapterEdit)
                        toggleEdit()
                        dealBottomViewEnable()
                    }
                })
        initClick()
    }

    /**
     * Matches entries by path, not by object identity. If several entries share a path, the last
     * one wins; if none matches, 0 is returned.
     */
    private fun queryIndex(typeArray: ArrayList<PhotoEntity>, detailsEntity: PhotoEntity): Int {
        var p = 0
        typeArray.forEachIndexed { index, any ->
            if (any.path == detailsEntity.path) {
                p = index
            }
        }
        return p
    }

    /**
     * Keeps the sorted order of sourceList and returns an empty list when no file has the given
     * type.
     */
    private fun queryDataByType(type: Int): ArrayList<PhotoEntity> {
        val typeArray = ArrayList<PhotoEntity>()
        sourceList.forEach {
            if (it.type == type) {
                typeArray.add(it)
            }
        }
        return typeArray
    }

    /**
     * Share is enabled only for exactly one checked item, download and delete for at least one,
     * and select-all whenever the grid has data. Example: with 5 items and 2 checked, share is
     * off, download and delete are on, and the label offers select-all because 2 ≠ 5.
     */
    private fun dealBottomViewEnable() {
        val shareTv = requireView().findViewById<TextView>(R.id.share_tv)
        shareTv.isEnabled = multiAdapter.checkedArray.size == 1
        requireView().findViewById<TextView>(R.id.all_tv).isEnabled = multiAdapter.data.isNotEmpty()
        if (multiAdapter.data.isNotEmpty()) {
            val size = multiAdapter.data.size
            if (size != multiAdapter.checkedArray.size) {
                requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
            } else {
                requireView().findViewById<TextView>(R.id.all_tv).text = "取消全选"

            }
        } else {
            requireView().findViewById<TextView>(R.id.all_tv).text = "全选"

        }
        if (multiAdapter.checkedArray.size != 0) {
            requireView().findViewById<TextView>(R.id.download_tv).isEnabled = true
            requireView().findViewById<TextView>(R.id.delete_tv).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.download_tv).isEnabled = false
            requireView().findViewById<TextView>(R.id.delete_tv).isEnabled = false
        }
    }

    /**
     * getUriForFile needs a FileProvider declared under the authority packageName +
     * ".fileprovider" whose paths cover the file, and throws IllegalArgumentException otherwise.
     * The chooser runs through photoForResult so that returning from it leaves edit mode; if the
     * launcher is null, nothing is launched.
     */
    fun shareImage(currentItem: PhotoEntity) {
        val share_intent = Intent()
        share_intent.action = Intent.ACTION_SEND
        share_intent.type = "image/jpeg"
        logUtils("路径-----", currentItem.path)
        share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                mContext.packageName + ".fileprovider",
                File(currentItem.path)))
        photoForResult?.launch(Intent.createChooser(share_intent, "分享"))

    }

    /**
     * Same flow as shareImage, but with the video MIME type and videoForResult.
     */
    fun shareVideo(currentItem: PhotoEntity) {
        val share_intent = Intent()
        share_intent.action = Intent.ACTION_SEND
        share_intent.type = "video/mp4"
        logUtils("路径-----", currentItem.path)
        share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                mContext.packageName + ".fileprovider",
                File(currentItem.path)))
        videoForResult?.launch(Intent.createChooser(share_intent, "分享"))
    }

    private fun initClick() {

        // Reads checkedArray[0] and relies on this button being enabled only when exactly one item
        // is checked; with an empty selection that index would throw.
        requireView().findViewById<TextView>(R.id.share_tv).setOnClickListener {
            val detailsEntity = multiAdapter.checkedArray[0]
            if (detailsEntity.type == 1) {
                shareImage(detailsEntity)
            } else {
                shareVideo(detailsEntity)
            }
        }
        // If every item is checked the selection is cleared, otherwise all items are selected; the
        // label is then set to the opposite action.
        requireView().findViewById<TextView>(R.id.all_tv).setOnClickListener {
            if (multiAdapter.data.size == multiAdapter.checkedArray.size) {
                multiAdapter.removeAllChoice()
                requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
            } else {
                multiAdapter.choiceAll()
                requireView().findViewById<TextView>(R.id.all_tv).text = "取消全选"
            }
            dealBottomViewEnable()
        }
        requireView().findViewById<TextView>(R.id.download_tv).setOnClickListener {
            downloadFiles()
        }
        requireView().findViewById<TextView>(R.id.delete_tv).setOnClickListener {
            deleteFileDialog()
        }

    }

    /**
     * Each checked file is copied to a new timestamped file and announced with a media-scan
     * broadcast so the system gallery picks it up. copyTo throws if the target already exists, and
     * uniqueDesFile prevents that; other I/O errors propagate out of the click. The toast appears
     * only when exactly one item was saved, and edit mode is then left.
     */
    private fun downloadFiles() {

        multiAdapter.checkedArray.forEach {
            val sourceFile = File(it.path)
            if (it.type == 1) {
                val desFile = uniqueDesFile(".jpg")
                sourceFile.copyTo(desFile)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(desFile)
                intent.setData(uri)
                mContext.sendBroadcast(intent)
            } else {
                val desFile = uniqueDesFile(".mp4")
                sourceFile.copyTo(desFile)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(desFile)
                intent.setData(uri)
                mContext.sendBroadcast(intent)
            }
        }
        if (multiAdapter.checkedArray.size == 1) {
            showMsg("已保存至相册")
        }
        multiAdapter.changeEdit(false)
        toggleEdit()
        isAdapterEdit = false
        LiveEventBus.get<Any>("反控制").post(isAdapterEdit)
        requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
    }

    /**
     * Starts from the current time in milliseconds and counts upward until the name is unused; for
     * example, if 1000.jpg exists, 1001.jpg is tried next. The directory constant is concatenated
     * directly, so it must end with a path separator. Images are written to this folder too.
     */
    private fun uniqueDesFile(suffix: String): File {
        var time = System.currentTimeMillis()
        var desFile = File(Constant.VIDEO_PARENT_DOWN_PATH + time + suffix)
        while (desFile.exists()) {
            time++
            desFile = File(Constant.VIDEO_PARENT_DOWN_PATH + time + suffix)
        }
        return desFile
    }

    /**
     * Shows the bottom bar only while isAdapterEdit is true. It resets share, download and delete
     * to disabled and enables select-all only when there is data; callers that keep a selection
     * run dealBottomViewEnable afterwards to enable the right buttons again.
     */
    private fun toggleEdit() {

        requireView().findViewById<LinearLayout>(R.id.bottom_ll).visibility = if (isAdapterEdit) View.VISIBLE else View.GONE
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

    /**
     * Does nothing on an empty selection. The prompt depends on whether all checked items share
     * one type: two images give the image prompt, while an image plus a video gives the generic
     * file prompt.
     */
    private fun deleteFileDialog() {

        if (multiAdapter.checkedArray.isEmpty()) {
            return
        }
        val dialog = TipsDialog(mContext)
        if (multiAdapter.checkedArray.size > 1) {
            val detailsEntity = multiAdapter.checkedArray[0]
            val type = detailsEntity.type
            var isAll = true
            multiAdapter.checkedArray.forEach {
                if (it.type != type) {
                    isAll = false
                }
            }
            if (isAll) {
                dialog.setContent("${if (type == 1) "是否删除图片" else "是否删除视频"}")
            } else {
                dialog.setContent("是否删除文件")
            }
        } else {
            dialog.setContent("${if (multiAdapter.checkedArray[0].type == 1) "是否删除图片" else "是否删除视频"}")
        }
        // Only confirm acts; cancel leaves both the selection and edit mode untouched.
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                deleteFile()
                multiAdapter.changeEdit(false)
                toggleEdit()
                isAdapterEdit = false
                LiveEventBus.get<Any>("反控制").post(isAdapterEdit)
            }

            override fun cancleClick() {

            }

        })
        dialog.show()
        dialog.showTitle(true)

    }

    /**
     * The boolean result of delete() is ignored, so a file that could not be removed still leaves
     * the list. With one item, sourceList and the adapter are updated in place and the empty state
     * is shown once nothing remains. With several items, the adapter drops them and querySource
     * rebuilds everything from disk.
     */
    private fun deleteFile() {
        multiAdapter.checkedArray.forEach {
            File(it.path).delete()
        }
        if (multiAdapter.checkedArray.size == 1) {
            showMsg("删除成功")
            // Filters by path so that queryDataByType no longer passes the deleted file to a
            // detail screen.
            sourceList.removeAll { s -> multiAdapter.checkedArray.any { it.path == s.path } }
            multiAdapter.deleteFile()
            if (multiAdapter.data.isEmpty()) {
                setEmptyWithContent("没有图片和视频", true)
            }
        } else {
            multiAdapter.deleteFile()
            requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
            querySource()
        }
        dealBottomViewEnable()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_photo_album
    }


    /**
     * Only request code 1132 combined with RESULT_OK leaves edit mode; any other result changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1132) {
            multiAdapter.changeEdit(false)
            toggleEdit()
            isAdapterEdit = false
            LiveEventBus.get<Any>("反控制").post(isAdapterEdit)
        }
    }

    /**
     * Rescans on every resume, so files added or removed while the fragment was in the background
     * show up.
     */
    override fun onResume() {
        super.onResume()
        querySource()
    }

    /**
     * When macAddr is "-1", the files inside each subfolder one level under the image and video
     * folders are collected; otherwise only the files directly in this device's folders are
     * collected. Image-folder files get type 1 and video-folder files get type 2. The !! on
     * listFiles throws a NullPointerException if a path exists but cannot be listed, for example
     * when it is a plain file.
     */
    private fun querySource() {
        sourceList.clear()
        if (deviceEntity.macAddr == "-1") {
            val file = File(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID)
            if (file.exists()) {
                file.listFiles()!!.forEach {
                    it.listFiles()?.forEach { it1 ->
                        sourceList.add(PhotoEntity(it1.absolutePath, 1, false))
                    }
                }
            }
            val file2 = File(Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID)
            if (file2.exists()) {
                file2.listFiles()!!.forEach {
                    it.listFiles()?.forEach { it1 ->
                        sourceList.add(PhotoEntity(it1.absolutePath, 2, false))
                    }
                }
            }

        } else {

            val file = File(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID + "/" + deviceEntity.macAddr)
            if (file.exists()) {
                file.listFiles()!!.forEach {
                    sourceList.add(PhotoEntity(it.absolutePath, 1, false))
                }
            }
            val file2 = File(Constant.VIDEO_PARENT_PATH + "/" + Constant.OPENID + "/" + deviceEntity.macAddr)
            if (file2.exists()) {
                file2.listFiles()!!.forEach {
                    sourceList.add(PhotoEntity(it.absolutePath, 2, false))
                }
            }
        }

        if (sourceList.isEmpty()) {
            setEmptyWithContent("没有图片和视频", true)
            requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
        } else {
            // sort() requires PhotoEntity to be Comparable and fixes the order that the grid and
            // the detail screens share.
            sourceList.sort()
            content()
            multiAdapter.setList(sourceList)
            // The label offers deselect only when every item is checked; otherwise it offers
            // select-all.
            if (multiAdapter.checkedArray.size == multiAdapter.data.size) {
                requireView().findViewById<TextView>(R.id.all_tv).text = "取消全选"
            } else {
                requireView().findViewById<TextView>(R.id.all_tv).text = "全选"
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both callbacks reset edit mode the same way, whatever result the chooser returns.
        photoForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                object : ActivityResultCallback<ActivityResult> {
                    override fun onActivityResult(result: ActivityResult?) {
                        multiAdapter.changeEdit(false)
                        isAdapterEdit = false
                        toggleEdit()
                        LiveEventBus.get<Any>("反控制").post(isAdapterEdit);
                    }
                })
        videoForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                object : ActivityResultCallback<ActivityResult> {
                    override fun onActivityResult(result: ActivityResult?) {
                        multiAdapter.changeEdit(false)
                        isAdapterEdit = false
                        toggleEdit()
                        LiveEventBus.get<Any>("反控制").post(isAdapterEdit);
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list is refilled by querySource on the next onResume.
        sourceList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

}
