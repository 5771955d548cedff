// Stand-in for PLDroidPlayer's PLVideoTextureView (com.pili.pldroid.player, a native live-stream
// player served by no registry): a FrameLayout around a TextureView that hands the stream on to
// ExoPlayer (served). It plays what ExoPlayer's core plays (progressive streams over http/file).
// Errors reach PLOnErrorListener as -3 (the stream could not be read) or -4 (any other failure);
// the first rendered frame reaches PLOnInfoListener as what = 3.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoTextureView extends FrameLayout {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int ERROR_CODE_IO_ERROR = -3;
    public static final int ERROR_CODE_PLAYER_FAILED = -4;

    private final TextureView textureView;
    private AVOptions options = new AVOptions();
    private String path;
    private SimpleExoPlayer player;
    private long preparingSince;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private PLOnPreparedListener onPreparedListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    /** The picture always fills the view. */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setDisplayOrientation(int degree) {
        textureView.setRotation(degree);
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setVideoPath(String path) {
        this.path = path;
        if (player != null) {
            preparingSince = SystemClock.elapsedRealtime();
            player.setMediaItem(MediaItem.fromUri(Uri.parse(path)));
            player.prepare();
        }
    }

    public void start() {
        if (player == null) {
            if (path == null) {
                return;
            }
            int timeout = options.getInteger("timeout", 10_000);
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setConnectTimeoutMs(timeout).setReadTimeoutMs(timeout);
            player = new SimpleExoPlayer.Builder(getContext())
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(getContext(), http)))
                    .build();
            player.setVideoTextureView(textureView);
            player.addListener(new Events());
            setVideoPath(path);
        }
        player.play();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private final class Events implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && preparingSince != 0) {
                int took = (int) (SystemClock.elapsedRealtime() - preparingSince);
                preparingSince = 0;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(took);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (onInfoListener != null) {
                onInfoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0, null);
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize size) {
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(size.width, size.height);
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            if (onErrorListener != null) {
                onErrorListener.onError(error.type == ExoPlaybackException.TYPE_SOURCE
                        ? ERROR_CODE_IO_ERROR : ERROR_CODE_PLAYER_FAILED, error.getMessage());
            }
        }
    }
}
