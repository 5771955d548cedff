/*
 * Shows one photo from a list passed in the launching intent, with its file's modification date
 * and time, a zoomable image and a bottom bar for sharing, saving to the gallery and deleting.
 * initView reads the list and start index, then initViewByItem renders currentItem. deleteFile
 * shrinks the list, moves the index and renders again. A single shared handler hides the bottom
 * bar three seconds after the latest show or tap.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_photo_details.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class PhotoDetailsActivity : BaseActivity() {
    var dateSf = SimpleDateFormat("yyyy年MM月dd日")
    var timeSf = SimpleDateFormat("HH:mm")
    /**
     * Always equals typeArray[indexPosition]; deleteFile reassigns it whenever the list changes.
     */
    lateinit var currentItem: PhotoEntity
    lateinit var typeArray: ArrayList<PhotoEntity>
    /**
     * Position of currentItem in typeArray; deleteFile keeps it inside the list's bounds.
     */
    var indexPosition: Int = 0
    /**
     * Only used by hideBottom, so clearing its queue cancels nothing else.
     */
    var handler = Handler()
    override fun initView(savedInstanceState: Bundle?) {
        typeArray = intent.getSerializableExtra("typeArray") as ArrayList<PhotoEntity>

        indexPosition = intent.getIntExtra("indexPosition", 0)
        // The intent's indexPosition must be a valid index into the passed list.
        currentItem = typeArray.get(indexPosition)
        back_img.setOnClickListener {
            onBackPressed()
        }
        initViewByItem()
    }

    private fun initViewByItem() {
        // The date and time shown come from the file on disk, not from any PhotoEntity field.
        var timeMillis = File(currentItem.path).lastModified()
        date_tv.text = dateSf.format(Date(timeMillis))
        time_tv.text = timeSf.format(Date(timeMillis))

        // Runs on every re-render after a delete; setOnClickListener replaces the old listeners,
        // so they do not pile up.
        initClick()

        val applicationContext = MyApplication.getInstance().applicationContext
        Glide.with(applicationContext).load(File(currentItem.path))
            .error(R.mipmap.pic)
            .placeholder(R.mipmap.pic)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true).into(scale_img)
        scale_img.setZoomable(true)
        scale_img.setMaximumScale(4f);
        // Each newly shown photo restarts the three-second auto-hide of the bottom bar.
        hideBottom()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_photo_details
    }


    private fun initphotoView() {
        val dm = DisplayMetrics()
        val wm = mContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        logUtils("高度---", "${dm.heightPixels}")
        
        var options: BitmapFactory.Options = BitmapFactory.Options()
        // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap's
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(currentItem.path, options)
        var imgWidth = options.outWidth
        var imgHeight = options.outHeight
        if (dm.widthPixels/imgWidth < dm.heightPixels/imgHeight) {
            scale_img.layoutParams.height = dm.widthPixels*imgHeight/imgWidth
        } else {
            scale_img.layoutParams.width = dm.heightPixels*imgWidth/imgHeight
        }
    }

    private fun deleteFileDialog() {
        val tipsDialog = TipsDialog(mContext)
        tipsDialog.setContent("是否删除此图片")
        // Only the confirm button leads to deletion; cancel just closes the dialog.
        tipsDialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                deleteFile()
            }

            override fun cancleClick() {
            }
        })
        tipsDialog.show()
        tipsDialog.showTitle(true)
    }

    private fun deleteFile() {
        File(currentItem.path).delete()
        showMsg("删除成功")
        // Removing at indexPosition shifts later items down. With three items, deleting index 0
        // leaves index 0 on the former second item, while deleting index 2 takes the last branch
        // and steps back to index 1.
        typeArray.removeAt(indexPosition)
        if (typeArray.size == 0) {
            finish()
        } else if (typeArray.size > indexPosition) {
            currentItem = typeArray.get(indexPosition)
            //刷新uI
            initViewByItem()
        } else {
            indexPosition = indexPosition - 1
            currentItem = typeArray.get(indexPosition)
            //刷新uI
            initViewByItem()
        }

    }

    private fun initClick() {
        share_tv.setOnClickListener {
            shareImage()
        }
        download_tv.setOnClickListener {
            copyToDcim()
        }
        delete_tv.setOnClickListener {
            deleteFileDialog()
        }
        // A tap on a hidden bar shows it and starts the timer. A tap on a visible bar only
        // restarts the three-second timer and does not hide it at once.
        scale_img.setOnClickListener {
            if (bottom_ll.visibility == View.GONE) {
                bottom_ll.visibility = View.VISIBLE
                hideBottom()
            } else {
                hideBottom()
            }
        }
    }

    private fun hideBottom() {
        // Cancels any pending hide so that only the latest three-second countdown runs.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            bottom_ll.visibility = View.GONE
        }, 3000)
    }

    private fun copyToDcim() {
        var videoFile = File(currentItem.path)
        // A millisecond timestamp makes the name unique in practice. Kotlin's copyTo throws if the
        // target already exists, because overwrite defaults to false.
        var destPath = Constant.VIDEO_PARENT_DOWN_PATH + System.currentTimeMillis() + ".jpg"
        var destFile = File(destPath)
        videoFile.copyTo(destFile)
        showMsg("已保存至相册")
        // Asks the media scanner to index the copy so gallery apps list it.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(destFile)
        sendBroadcast(intent)
    }

    fun shareImage() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        logUtils("路径-----", currentItem.path)
        // FileProvider gives the receiving app a content URI it can read. The authority must match
        // the provider declared for this package.
        val uriForFile: Uri? = FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(currentItem.path))
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
        startActivity(Intent.createChooser(intent, "分享"))
    }
}
