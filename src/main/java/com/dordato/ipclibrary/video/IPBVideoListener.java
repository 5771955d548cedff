/*
 * Each control call (open, close, pause, resume, seek) reports through a Succ and Fail pair, and
 * the Fail method carries an error code. The last five methods report loading and play state while
 * a record plays.
 */
package com.dordato.ipclibrary.video;

/**
 * Playback of an SD card record (PBVideoSurfaceView). progress is in percent.
 */
public interface IPBVideoListener {
    void openPBVideoSucc();

    void openPBVideoFail(int errorCode);

    void closePBVideoSucc();

    void closePBVideoFail(int errorCode);

    void pausePBVideoSucc();

    void pausePBVideoFail(int errorCode);

    void resumePBVideoSucc();

    void resumePBVideoFail(int errorCode);

    void seekPBVideoSucc();

    void seekPBVideoFail(int errorCode);

    void onPlayLoadProgress(int progress);

    void onPlayStart();

    void onPlaying(int progress);

    void onPlayComplete();

    void onPlayFail();
}
