package com.dordato.ipclibrary.video;

import android.graphics.Bitmap;

/**
 * Live video of a camera (VideoSurfaceView), on the main thread.
 */
public interface IVideoListener {
    void openVideoSucc();

    void openVideoFail(int errorCode);

    void closeVideoSucc();

    void closeVideoFail(int errorCode);

    void firstFrameDone(Bitmap bitmap);

    void netFlowSpeedRefresh(String speed);
}
