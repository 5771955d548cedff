/*
 * Plays one video chosen from a list of media entries passed in the launching intent, and offers
 * share, save-a-copy and delete actions for it. initView reads the list and index, then
 * initViewByItem fills the date and time labels, wires the clicks, builds the handler, starts the
 * VideoView and schedules the bottom bar to hide. Once the player is prepared, the seek bar range
 * is set to the duration and a one-second Rx interval posts progress messages to the handler,
 * which moves the bar and pauses at the end. The handler must be created before hideBottom or
 * startCurrentTime use it. Deleting reruns initViewByItem on a neighbouring entry and finishes
 * when none are left.
 */
package com.melrarel.cloudhome.activity.nvr

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.core.content.FileProvider

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.PhotoEntity
import com.melrarel.cloudhome.entity.VideoProgressEntity
import com.melrarel.cloudhome.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_video_details.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class VideoDetailsActivity : BaseActivity() {
    /**
     * typeArray, indexPosition and currentItem stay in step: currentItem is always
     * typeArray[indexPosition], and deleteFile updates all three together.
     */
    lateinit var typeArray: ArrayList<PhotoEntity>
    var indexPosition: Int = 0
    lateinit var currentItem: PhotoEntity
    var count = 0
    /**
     * Both formatters are applied to the file's last-modified time, not to any recording time
     * stored in PhotoEntity.
     */
    var dateSf = SimpleDateFormat("yyyy年MM月dd日")
    var timeSf = SimpleDateFormat("HH:mm")
    /**
     * Message code shared by the sender in startCurrentTime and the switch in the handler.
     */
    private val TIME_TAG = 8

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, -1, 0)

    }

    override fun getlayoutId(): Int {
        return R.layout.activity_video_details
    }

    /**
     * Stays -1 until onPrepared stores the duration in milliseconds.
     */
    var myTotalTime: Float = -1f

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must put a serializable list under "typeArray" and a valid index; a missing
        // extra makes this cast throw, and an out-of-range index makes get throw.
        typeArray = intent.getSerializableExtra("typeArray") as ArrayList<PhotoEntity>
        indexPosition = intent.getIntExtra("indexPosition", 0)
        currentItem = typeArray.get(indexPosition)
        back_img.setOnClickListener {
            onBackPressed()
        }
        initViewByItem()
    }

    private fun initViewByItem() {
        // File.lastModified returns 0 for a missing file, so the labels would then show the epoch
        // date.
        val lastModified = File(currentItem.path).lastModified()
        date_tv.text = dateSf.format(Date(lastModified))
        time_tv.text = timeSf.format(Date(lastModified))
        // initHandler must come before hideBottom and initVideoView, because both reach the
        // lateinit handler.
        initClick()
        initHandler()
        initVideoView()
        hideBottom()
    }

    lateinit var handler: Handler
    private fun hideBottom() {
        // Clearing every callback and message restarts the 3-second timer on each call. It also
        // drops any progress message still queued.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                bottom_ll.visibility = View.GONE
            }
        }, 3000)
    }

    private fun initHandler() {
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    TIME_TAG -> {
                        // current and total are the player position and duration in milliseconds,
                        // matching the seek bar range set in onPrepared.
                        val entity = msg.obj as VideoProgressEntity

                        logUtils("进度---", "" + entity.current)
                        video_seekBar.progress = (entity.current.toFloat())
                        // When the reported position equals the duration, the bar is pinned to the
                        // end and playback is paused.
                        if (entity.total == entity.current) {
                            video_seekBar.progress = (entity.total.toFloat())
                            play_sate_img.setImageResource(R.mipmap.icon_zanting)
                            videoView.pause()

                        }

                    }
                }
            }
        }
    }

    var subscription: Subscription? = null

    private fun initVideoView() {


        // getUriForFile throws if the file lies outside the paths configured for the packageName +
        // ".fileprovider" authority.
        videoView.setVideoURI(FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(currentItem.path)))
        // The duration is only reliable after preparation, which is why the seek range is set in
        // onPrepared instead.
        logUtils("总时长----", "" + (videoView.duration / 1000))
        videoView.start()
        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
                myTotalTime = (videoView.duration).toFloat()
                // Seek bar values are in milliseconds, so a thumb position can be passed straight
                // to seekTo.
                video_seekBar.setRange(0.toFloat(), myTotalTime, 0f)
                startCurrentTime()


            }
        })
        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                if (what == 100) {
                    videoView.suspend()
                    showMsg("播放失败，请检查视频文件")
                    // Returning true marks the error as handled, so VideoView does not show its
                    // own error dialog.
                    return true
                }
                // Other errors are only logged by their extra code and are still reported as
                // handled.
                when (extra) {
                    MediaPlayer.MEDIA_ERROR_IO ->
                        //输入输出异常
                        logUtils("播放错误信息----", "流异常")
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT ->
                        logUtils("播放错误信息----", "MEDIA_ERROR_TIMED_OUT")
                    MediaPlayer.MEDIA_ERROR_MALFORMED -> logUtils("播放错误信息----", "MEDIA_ERROR_MALFORMED")
                }
                return true
            }

        })
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer?) {
                logUtils("播放错误信息----", "完成")
                play_sate_img.setImageResource(R.mipmap.icon_zanting)
                videoView.pause()
                // Rewinds to 1 ms and moves the bar to match, so the next tap on play starts from
                // the beginning.
                videoView.seekTo(1)
                video_seekBar.progress = (1.toFloat())
            }
        })






        video_seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                // Only the left thumb drives seeking; its millisecond value is truncated to Int
                // for seekTo.
                if (isLeft) {
                    val currentProgress = view.leftSeekBar.progress
                    logUtils("拖动的进度--", "" + currentProgress)
                    videoView.seekTo(currentProgress.toInt())
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        play_sate_img.setImageResource(R.mipmap.icon_zanting)
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        //返回时恢复播放进度
        logUtils("设置进度--", "" + video_seekBar.leftSeekBar.progress.toInt())
        // On return, playback is re-positioned to the seek bar's last value but not restarted; the
        // icon set in onPause still shows the paused state.
        if (video_seekBar.leftSeekBar.progress >= 0)
            videoView.seekTo(video_seekBar.leftSeekBar.progress.toInt())
    }

    private fun startCurrentTime() {
        // The null check keeps a single interval subscription even when onPrepared fires again
        // after deleteFile reloads a video. Each tick reads the handler field afresh, so it
        // reaches the newest handler.
        if (subscription == null) {
            subscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Long>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                }

                override fun onNext(t: Long?) {
                    // Ticks are sent only while playing, so a paused video leaves the bar where it
                    // is.
                    if (videoView != null && videoView.isPlaying) {
                        val message = Message.obtain()
                        message.what = TIME_TAG
                        message.obj = VideoProgressEntity(videoView.duration.toFloat(), videoView.currentPosition.toFloat())
                        handler.sendMessage(message)
                    }
                }

            })
        }

    }


    private fun initClick() {
        share_tv.setOnClickListener {
            shareVideo()

        }
        download_tv.setOnClickListener {
            copyToDcim()

        }
        delete_tv.setOnClickListener {
            deleteFileDialog()
        }
        video_rl.setOnClickListener {
            // Tapping the video area shows the bar again and restarts its hide timer.
            bottom_ll.visibility = View.VISIBLE
            hideBottom()
        }
        play_sate_img.setOnClickListener {
            // The icon swaps between icon_zanting and icon_bofang to mirror the new play state.
            if (videoView.isPlaying) {
                play_sate_img.setImageResource(R.mipmap.icon_zanting)
                videoView.pause()
                return@setOnClickListener
            } else {
                play_sate_img.setImageResource(R.mipmap.icon_bofang)
                videoView.start()
                return@setOnClickListener
            }
        }

    }

    private fun deleteFileDialog() {
        val dialog = TipsDialog(mContext);
        dialog.setContent("是否删除此视频");
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            // Only confirming deletes anything; cancel just closes the dialog.
            override fun confirmClick() {
                deleteFile();
            }

            override fun cancleClick() {

            }


        });
        dialog.show();
        dialog.showTitle(true);
    }

    private fun deleteFile() {
        File(currentItem.path).delete()
        showMsg("删除成功")
        showMsg("删除成功")
        // The following entries shift down one place. Example: with 3 entries, deleting index 0
        // leaves size 2 > 0, so the former index 1 is shown. Deleting index 2 leaves size 2, not >
        // 2, so the index steps back to 1, the new last entry.
        typeArray.removeAt(indexPosition)
        if (typeArray.size == 0) {
            finish()
            return
        } else if (typeArray.size > indexPosition) {
            currentItem = typeArray.get(indexPosition)
        } else {
            indexPosition--
            currentItem = typeArray.get(indexPosition)
        }
        // Reloading rebuilds the handler and listeners for the new file and keeps the existing
        // interval subscription.
        initViewByItem()

    }

    private fun copyToDcim() {
        val currentTimeMillis = System.currentTimeMillis()

        val sourceFile = File(currentItem.path)
        // Naming the copy after the current millisecond keeps copies of the same video apart.
        // copyTo with overwrite false throws if the target exists or the source is missing.
        val targetFile = File(Constant.VIDEO_PARENT_DOWN_PATH + currentTimeMillis + ".mp4")
        sourceFile.copyTo(targetFile, false)
        showMsg("已保存至相册")
        // Asks the media scanner to index the new file so gallery apps list it.
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(targetFile)
        sendBroadcast(scanIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending messages are cleared and the interval stopped before the player is suspended, so
        // no tick reaches a released view.
        handler.removeCallbacksAndMessages(null)
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
        if (videoView != null) {
            videoView.suspend()

        }
    }

    fun shareVideo() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("video/mp4")
        logUtils("路径-----", currentItem.path)
        // The stream is offered as a content URI from the same FileProvider authority used for
        // playback.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(currentItem.path)));
        startActivity(Intent.createChooser(shareIntent, "分享"))
    }


}
