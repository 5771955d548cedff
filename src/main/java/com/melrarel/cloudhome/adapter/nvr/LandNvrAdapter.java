/*
 * Holds one video view per NVR channel and opens live video only in the row at playIndex, using
 * the shared IvyNVR and that row's channel. setIvyNVR must be called before setPlayIndex points at
 * a row, because convert passes the field as it is. The callbacks turn on scale gestures on the
 * frame once the video opens and turn them off once it closes. The other events are only logged
 * with the channel number.
 */
package com.melrarel.cloudhome.adapter.nvr;

import android.graphics.Bitmap;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.IvyNVR;
import com.dordato.ipclibrary.model.NVRIPCInfo;
import com.dordato.ipclibrary.video.INVRLiveVideoView;
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.customs.LiveVideoFrame;

public class LandNvrAdapter extends BaseQuickAdapter<NVRIPCInfo, BaseViewHolder> {

    private IvyNVR ivyNVR;
    /**
     * An adapter position, where -1 means no row plays.
     */
    private int playIndex = -1;

    public LandNvrAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, NVRIPCInfo item) {
        // Rows are non-recyclable, so the callbacks that capture this row's frame act on the right
        // view.
        helper.setIsRecyclable(false);
        VideoSurfaceViewNVR videoSurfaceViewNVR = helper.getView(R.id.play_view);
        int index = helper.getAdapterPosition();
        LiveVideoFrame videoFrame = helper.getView(R.id.video_frame);
        // Rows other than playIndex leave their video view untouched during binding.
        if (playIndex == index)
            videoSurfaceViewNVR.openNVRVideo(ivyNVR, item.channel, 0, new INVRLiveVideoView() {
                @Override
                public void firstFrameDone(Bitmap bitmap) {
                }

                @Override
                public void openVideoSuccess(int netInfo) {
                    // Scaling is allowed only while a stream is open, and closeVideoSuccess turns
                    // it off again.
                    videoFrame.setAllowScaleOperate(true);
                    Log.e("播放成功---通道号", "" + item.channel);
                }

                @Override
                public void onOpenVideoFail(int i) {
                    Log.e("播放失败---通道号", "" + item.channel);
                }

                @Override
                public void closeVideoSuccess() {
                    Log.e("关闭成功---通道号", "" + item.channel);
                    videoFrame.setAllowScaleOperate(false);
                }

                @Override
                public void closeVideoFail(int i) {
                    Log.e("关闭失败---通道号", "" + item.channel);
                }

                @Override
                public void netFlowSpeedRefresh(String s) {
                }

            });
    }

    public IvyNVR getIvyNVR() {
        return ivyNVR;
    }

    public void setIvyNVR(IvyNVR ivyNVR) {
        this.ivyNVR = ivyNVR;
    }

    /**
     * notifyItemChanged rebinds the new row, and that rebind is what makes convert open its video.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        notifyItemChanged(playIndex);

    }
}
