package com.dordato.ipclibrary.video;

import android.graphics.Bitmap;

/**
 * Live video of an NVR channel (VideoSurfaceViewNVR), on the main thread.
 */
public interface INVRLiveVideoView {
    void openVideoSuccess(int handle);

    void onOpenVideoFail(int errorCode);

    void closeVideoSuccess();

    void closeVideoFail(int errorCode);

    void netFlowSpeedRefresh(String speed);

    void firstFrameDone(Bitmap bitmap);
}
