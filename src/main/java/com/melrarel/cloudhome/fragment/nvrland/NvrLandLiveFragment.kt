/*
 * Plays live video from one NVR channel chosen by its arguments. newInstance stores a DeviceEntity
 * under "dev" and the channel number under "channelNum"; onActivityCreated reads both back and
 * takes the IvyNVR from the application cache using the device uid. onResume then opens the
 * channel on the video surface view, and onPause closes it again. The listener passed to the view
 * keeps isPlay in step with the stream and hides the progress bar once the stream opens, fails or
 * shows its first frame. The casts in onActivityCreated throw if "dev" is missing or the cached
 * object is not an IvyNVR.
 */
package com.melrarel.cloudhome.fragment.nvrland

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import com.dordato.ipclibrary.model.IvyNVR
import com.dordato.ipclibrary.video.INVRLiveVideoView
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.entity.greendao.DeviceEntity

class NvrLandLiveFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_nvr_land_live
    }

    override fun initView(savedInstanceState: Bundle?, view: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dev = arguments?.getSerializable("dev") as DeviceEntity
        channelNum = arguments?.getInt("channelNum", 0)!!
        val myApplication: MyApplication = MyApplication.getInstance()
        // Looks up the cached camera object by the device uid. play() uses ivyNVR, so this must
        // run before onResume.
        val ipCamera = myApplication.getCache(dev.uid)
        ivyNVR = ipCamera as IvyNVR
        isCreate = true
    }

    companion object {
        fun newInstance(dev: DeviceEntity, channelNum: Int): NvrLandLiveFragment {
            val args = Bundle()
            args.putSerializable("dev", dev)
            args.putInt("channelNum", channelNum)
            val fragment = NvrLandLiveFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var isCreate = false
    lateinit var dev: DeviceEntity
    lateinit var ivyNVR: IvyNVR;
    /**
     * Stays -1 until onActivityCreated, where getInt falls back to 0 if the key is absent.
     */
    var channelNum = -1
    /**
     * Becomes true only in openVideoSuccess and false only in closeVideoSuccess, so play() does
     * not reopen a channel while its stream is open.
     */
    var isPlay = false

    override fun onResume() {
        super.onResume()
        play()
    }

    override fun onPause() {
        super.onPause()
        close()
    }

    private fun play() {
        if (!isPlay) {
            requireView().findViewById<ProgressBar>(R.id.video_progress).visibility = View.VISIBLE

            val videoView: VideoSurfaceViewNVR = requireView().findViewById(R.id.video_view)
            // The open and close results come back only through the callbacks of this listener
            // object.
            videoView.openNVRVideo(ivyNVR, channelNum, 1, object : INVRLiveVideoView {
                override fun openVideoSuccess(viewNo: Int) {
                    isPlay = true
                    // Uses the nullable view so that a callback arriving when the fragment has no
                    // view changes nothing.
                    view?.findViewById<ProgressBar>(R.id.video_progress)?.visibility = View.GONE
                    logUtils("nvr通道--", "播放成功$viewNo")
                    logUtils("nvr通道--", "播放通道号$channelNum")
                }

                override fun onOpenVideoFail(viewNo: Int) {
                    view?.findViewById<ProgressBar>(R.id.video_progress)?.visibility = View.GONE
                    logUtils("nvr通道--", "播放失败通道号$channelNum")
                }

                override fun closeVideoSuccess() {
                    isPlay = false
                    logUtils("nvr通道--", "关闭成功通道号$channelNum")
                    if (view?.findViewById<ProgressBar>(R.id.video_progress) != null) {
                        requireView().findViewById<ProgressBar>(R.id.video_progress).visibility = View.GONE
                    }
                }

                override fun closeVideoFail(viewNo: Int) {
                    logUtils("nvr通道--", "关闭失败通道号$channelNum")
                }

                override fun netFlowSpeedRefresh(netFlowSpeed: String?) {}
                override fun firstFrameDone(bitmap: Bitmap?) {
                    view?.findViewById<ProgressBar>(R.id.video_progress)?.visibility = View.GONE
                }
            })
        }
    }

    private fun close() {
        val videoView: VideoSurfaceViewNVR = requireView().findViewById(R.id.video_view)
        // Does not clear isPlay itself; that happens only when closeVideoSuccess reports back.
        videoView.closeVideo(channelNum)
    }

}
