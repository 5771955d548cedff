/*
 * Plays one URL at a time through an ExoPlayer bound to this view's texture and reports its
 * lifecycle to a single listener. startCloudVideo releases any previous player, builds a new one
 * and starts it. playerListener turns the first READY state into onStartPlay and starts
 * progressTask, which reposts itself on the main looper every second until ENDED, an error or
 * stopPlayback removes it. stopPlayback is the one place a player is released and leaves player
 * null, so pause, resume and isVideoPlaying do nothing or return false when nothing is loaded.
 */
package com.dordato.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * 云录像播放：用 ExoPlayer 播放 record.play 返回的地址，画面输出到本 TextureView。
 * 回调顺序：onStartPlay，播放中约每秒一次 onPlaying(position, duration)（毫秒），最后 onCompletion 或 onError。
 */
public class IvyCloudVideoView extends TextureView {

    /**
     * Null before the first startCloudVideo and after stopPlayback.
     */
    private SimpleExoPlayer player;
    private ICloudVideoPlayListener cloudVideoPlayListener;
    /**
     * Set on the first READY of the current player, so later READY states after buffering or a
     * seek do not raise onStartPlay again; startCloudVideo resets it.
     */
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // With the player gone the task returns without reposting, which ends the loop.
            if (player == null) return;
            if (player.isPlaying() && cloudVideoPlayListener != null) {
                // While paused the loop keeps running but reports nothing; getDuration is negative
                // while the length is unknown, so it is clamped to 0.
                cloudVideoPlayListener.onPlaying((int) player.getCurrentPosition(), (int) Math.max(0, player.getDuration()));
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !started) {
                started = true;
                if (cloudVideoPlayListener != null) cloudVideoPlayListener.onStartPlay();
                // Removing before posting keeps a single pending task, so ticks never double.
                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 1000);
            } else if (state == Player.STATE_ENDED) {
                // ENDED stops the ticks, so no onPlaying follows onCompletion.
                handler.removeCallbacks(progressTask);
                if (cloudVideoPlayListener != null) cloudVideoPlayListener.onCompletion();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            handler.removeCallbacks(progressTask);
            if (cloudVideoPlayListener != null) cloudVideoPlayListener.onError();
        }
    };

    public IvyCloudVideoView(Context context) {
        this(context, null);
    }

    public IvyCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCloudVideoPlayListener(ICloudVideoPlayListener listener) {
        this.cloudVideoPlayListener = listener;
    }

    public void startCloudVideo(String url) {
        // Releasing the old player first means at most one exists and its callbacks can no longer
        // reach the listener.
        stopPlayback();
        started = false;
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setVideoTextureView(this);
        player.addListener(playerListener);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void pauseCloudVideo() {
        if (player != null) player.pause();
    }

    public void resumeCloudVideo() {
        if (player != null) player.play();
    }

    public void stopPlayback() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    public boolean isVideoPlaying() {
        // ExoPlayer's isPlaying is false while paused or buffering.
        return player != null && player.isPlaying();
    }

    /**
     * 当前画面，未出画面时为 null
     */
    public Bitmap snapVideoBitmap() {
        return isAvailable() ? getBitmap() : null;
    }
}
