/*
 * Callbacks that IvyCloudVideoView raises as its ExoPlayer becomes ready, advances, ends or fails.
 */
package com.dordato.playback;

public interface ICloudVideoPlayListener {
    void onStartPlay();

    void onCompletion();

    void onError();

    /**
     * 播放中约每秒一次，position、duration 为毫秒
     */
    void onPlaying(int position, int duration);
}
