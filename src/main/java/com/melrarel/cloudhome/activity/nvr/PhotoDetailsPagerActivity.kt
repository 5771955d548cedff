/*
 * Shows a swipeable full-screen gallery of local photos passed in by intent, starting at a chosen
 * index, with share, save and delete actions. The photo's file date and time are shown at the top.
 * initView reads the list and index, and initViewByItem then fills the date labels, wires the
 * buttons, builds one zoomable page per entity and starts the timer that hides the bottom bar.
 * indexPosition and currentItem act as a shared cursor that swipes and deletion move, and share,
 * save and delete all act on currentItem's path.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.PhotoPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class PhotoDetailsPagerActivity :BaseActivity(){
    /**
     * This same list instance is handed to PhotoPagerAdapter, so pager positions and list indices
     * line up.
     */
    lateinit var typeArray:ArrayList<PhotoEntity>
    lateinit var currentItem: PhotoEntity
    var indexPosition:Int=0
    var adapter: PhotoPagerAdapter?=null
   /**
    * Both formatters take the file's lastModified millis; timeSf uses 24-hour time, so 9:05 pm
    * renders as 21:05.
    */
   var dateSf =SimpleDateFormat("yyyy年MM月dd日")
    var timeSf =SimpleDateFormat("HH:mm")
    /**
     * Created while the activity is constructed on the main thread, so the delayed hide runs on
     * the UI thread.
     */
    var handler=Handler()
    override fun initView(savedInstanceState: Bundle?) {
        typeArray=intent.getSerializableExtra("typeArray") as ArrayList<PhotoEntity>
        indexPosition=intent.getIntExtra("indexPosition",0)
        currentItem= typeArray[indexPosition]
        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            onBackPressed()
        }
        initViewByItem()
    }
    private fun initViewByItem() {
        // The date and time come from the file system's last-modified time, not from any field of
        // the entity.
        val time=File(currentItem.path).lastModified()
        findViewById<TextView>(R.id.date_tv).text=dateSf.format(java.util.Date(time))
        findViewById<TextView>(R.id.time_tv).text=timeSf.format(java.util.Date(time))
        initClick()
        initPagerAdapter()
        // Starts the first 3-second countdown, so the bottom bar disappears soon after opening
        // unless a photo is tapped.
        hideBottom()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.share_tv).setOnClickListener {
            shareImage()
        }
        findViewById<TextView>(R.id.download_tv).setOnClickListener {
            copyToDcim()
        }
        findViewById<TextView>(R.id.delete_tv).setOnClickListener {
            deleteFileDialog()
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }


    /**
     * Runs on every photo tap. A hidden bar is shown again, and in both branches the countdown
     * restarts, so each tap keeps the bar up for another 3 seconds.
     */
    private fun dealBottom() {
        if(findViewById<LinearLayout>(R.id.bottom_ll).visibility==View.GONE){
            findViewById<LinearLayout>(R.id.bottom_ll).visibility=View.VISIBLE
            hideBottom()
        }else {
            hideBottom()
        }
    }

    private fun hideBottom() {
        // Clearing pending posts first means only the newest timer survives; an older one could
        // otherwise hide the bar just after a tap.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            findViewById<LinearLayout>(R.id.bottom_ll).visibility=View.GONE
        },3000)
    }

    private fun initPagerAdapter() {
        val viewList= arrayListOf<View>()
        typeArray.forEach {
            val itemView=layoutInflater.inflate(R.layout.photo_details_item,null)
            val photoView=itemView.findViewById<PhotoView>(R.id.photoView)
            // The memory cache is skipped, so pages reload from Glide's disk cache or the file,
            // and the pic mipmap covers both loading and failure.
            Glide.with(MyApplication.getInstance())
                .load(File(it.path))
                .error(R.mipmap.pic)
                .placeholder(R.mipmap.pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
               .into(photoView)
            viewList.add(itemView)
            itemView.findViewById<PhotoView>(R.id.photoView).setOnClickListener {
                   dealBottom()
            }
        }
        // Guarded so the adapter and page listener are attached only once.
        if(adapter==null){
            adapter= PhotoPagerAdapter(viewList,typeArray)
            findViewById<ViewPager>(R.id.viewPager).adapter=adapter
            findViewById<ViewPager>(R.id.viewPager).currentItem=indexPosition
            findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    indexPosition=position
                    // Resets zoom on the newly selected page, so a photo left zoomed shows at
                    // normal scale when swiped back to.
                    adapter!!.getPositionView(position).findViewById<PhotoView>(R.id.photoView).setScale(1f, true)
                    currentItem= typeArray[position]
                    val time=File(currentItem.path).lastModified()
                    findViewById<TextView>(R.id.date_tv).text=dateSf.format(java.util.Date(time))
                    findViewById<TextView>(R.id.time_tv).text=timeSf.format(java.util.Date(time))
                }

            })
        }


    }




    private fun copyToDcim() {
        val srcFile=File(currentItem.path)
        // The name is the current millisecond timestamp plus .jpg. Kotlin's copyTo throws if the
        // target exists, and the toast is then skipped.
        val dcimFile=File(Constant.VIDEO_PARENT_DOWN_PATH+System.currentTimeMillis()+".jpg")
        srcFile.copyTo(dcimFile)
        showMsg("已保存至相册")
        //通知相册更新
        val intent = Intent(Intent. ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data= Uri.fromFile(dcimFile)
        sendBroadcast(intent)
    }

    /**
     * 分享保存的图片
     */
    fun shareImage() {
        val intent= Intent(Intent.ACTION_SEND)
        intent.type="image/jpeg"
        logUtils("路径-----",currentItem.path)
        val uri: Uri
        // getUriForFile needs a FileProvider declared with this authority whose paths cover the
        // photo's directory; otherwise it throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(currentItem.path))
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, "分享"))
    }

    private fun deleteFileDialog() {
        var dialog=TipsDialog(mContext)
        dialog.setContent("是否删除此图片")
        dialog. setDialogClick(object :TipsDialog.DialogClick {
            override fun confirmClick() {
                deleteFile()
            }

            override fun cancleClick() {

            }
        })
        dialog.show()
        dialog.showTitle(true)
    }

    private fun deleteFile() {
        File(currentItem.path).delete()
        showMsg("删除成功")
        // typeArray is the list given to the adapter, so the checks below see what removeIndex did
        // to it. An empty list closes the screen.
        adapter?.removeIndex(indexPosition)
        if(typeArray.size==0){
            finish()
            return
        }
        // The same index now points at the following photo. If the last one was deleted, the
        // cursor steps back: with size 5 and index 4 deleted, size 4 fails the check and index
        // becomes 3.
        if(typeArray.size>indexPosition) {
            currentItem= typeArray[indexPosition]
        }else{
            currentItem= typeArray[--indexPosition]
        }
        val time=File(currentItem.path).lastModified()
        findViewById<TextView>(R.id.date_tv).text=dateSf.format(java.util.Date(time))
        findViewById<TextView>(R.id.time_tv).text=timeSf.format(java.util.Date(time))
    }
    override fun getlayoutId(): Int {
        return R.layout.activity_photo_details_pager
    }
}
