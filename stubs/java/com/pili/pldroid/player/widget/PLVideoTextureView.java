// Stand-in for PLDroidPlayer's PLVideoTextureView (com.pili.pldroid.player, a native live-stream
// player served by no registry): a FrameLayout around a TextureView. A motion JPEG stream over http
// (multipart/x-mixed-replace of JPEG frames) it plays itself, drawing each frame on the TextureView;
// anything else it hands on to ExoPlayer (served), which plays what its core plays (progressive
// streams over http/file). Errors reach PLOnErrorListener as -3 (the stream could not be read) or -4
// (any other failure); the first rendered frame reaches PLOnInfoListener as what = 3.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PLVideoTextureView extends FrameLayout {
    /**
     * setDisplayAspectRatio ignores this and every other ratio in this stub, and each frame is
     * stretched over the whole view, unlike PLDroidPlayer, which keeps the picture's proportions
     * when fitting it to the view.
     */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int ERROR_CODE_IO_ERROR = -3;
    public static final int ERROR_CODE_PLAYER_FAILED = -4;

    private final TextureView textureView;
    private AVOptions options = new AVOptions();
    private String path;
    private SimpleExoPlayer player;
    /** The motion JPEG stream being read (or, until it answers, the http source being asked). */
    private MotionJpeg stream;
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
        // Until start() has made a player, the path is only stored, so onPrepared can come only
        // after start(), unlike PLDroidPlayer, which begins preparing as soon as a path is set.
        this.path = path;
        stopStream();
        if (player != null) {
            preparingSince = SystemClock.elapsedRealtime();
            player.setMediaItem(MediaItem.fromUri(Uri.parse(path)));
            player.prepare();
        }
    }

    public void start() {
        if (player == null && stream == null && path != null) {
            if (path.startsWith("http")) {
                // The source's answer tells whether it is motion JPEG.
                stream = new MotionJpeg(path);
                stream.start();
            } else {
                startPlayer();
            }
        } else if (player != null) {
            player.play();
        }
    }

    private void startPlayer() {
        if (player == null) {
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

    /** A live motion JPEG stream stops; start() opens it again. */
    public void pause() {
        if (player != null) {
            player.pause();
        }
        stopStream();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        stopStream();
    }

    private void stopStream() {
        if (stream != null) {
            stream.finish();
            stream = null;
        }
    }

    /** Reads a multipart/x-mixed-replace stream of JPEG frames and draws each on the TextureView. */
    private final class MotionJpeg extends Thread {
        private final String url;
        private volatile boolean finished;
        private volatile HttpURLConnection connection;

        MotionJpeg(String url) {
            super("PLVideoTextureView");
            this.url = url;
        }

        /** Called on the main thread; the reading thread ends soon after. */
        void finish() {
            finished = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            long since = SystemClock.elapsedRealtime();
            int timeout = options.getInteger("timeout", 10_000);
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                String type = connection.getResponseCode() == 200 ? connection.getContentType() : null;
                if (type == null || !type.startsWith("multipart/x-mixed-replace")) {
                    onMain(() -> {
                        stream = null;
                        startPlayer();
                    });
                    return;
                }
                int took = (int) (SystemClock.elapsedRealtime() - since);
                onMain(() -> {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(took);
                    }
                });
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                int width = 0, height = 0;
                boolean first = true;
                while (!finished) {
                    byte[] jpeg = new byte[partLength(in)];
                    in.readFully(jpeg);
                    Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    if (frame == null) {
                        fail(ERROR_CODE_PLAYER_FAILED, "a frame is no JPEG");
                        return;
                    }
                    if (frame.getWidth() != width || frame.getHeight() != height) {
                        int w = width = frame.getWidth(), h = height = frame.getHeight();
                        onMain(() -> {
                            if (onVideoSizeChangedListener != null) {
                                onVideoSizeChangedListener.onVideoSizeChanged(w, h);
                            }
                        });
                    }
                    Canvas canvas = textureView.lockCanvas();
                    if (canvas == null) {
                        continue; // not on screen yet
                    }
                    canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    textureView.unlockCanvasAndPost(canvas);
                    frame.recycle();
                    if (first) {
                        first = false;
                        onMain(() -> {
                            if (onInfoListener != null) {
                                onInfoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0, null);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                fail(ERROR_CODE_IO_ERROR, e.getMessage());
            } catch (RuntimeException e) {
                fail(ERROR_CODE_PLAYER_FAILED, e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /** Skips to the next part's headers and reads them up to the blank line; its Content-Length. */
        private int partLength(InputStream in) throws IOException {
            int length = -1;
            for (String line = line(in); !line.isEmpty() || length < 0; line = line(in)) {
                if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            return length;
        }

        private String line(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new EOFException("the stream ended");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        private void fail(int code, String message) {
            onMain(() -> {
                stream = null;
                if (onErrorListener != null) {
                    onErrorListener.onError(code, message);
                }
            });
        }

        /** Runs [r] on the main thread while this is still the view's stream. */
        private void onMain(Runnable r) {
            post(() -> {
                if (stream == this && !finished) {
                    r.run();
                }
            });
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
