/*
 * Plays recorded NVR video on a SurfaceView. Open, close, pause, resume and seek calls go to the
 * IvyIo SDK on executor threads, and their results reach the listener through handlers. A drawing
 * thread pulls frame pixel data from the SDK, copies it into an ARGB bitmap and paints it over the
 * whole surface. getSleepTime paces frames against an audio clock fed by AudioThreadNVRPB
 * callbacks, and switches to timestamp spacing when audio reports dirty data. The MediaCodec paths
 * render raw stream data straight to the surface and drop back to the drawing thread after
 * repeated errors. isPlaying is the shared stop flag: startDraw sets it before any thread starts,
 * and stopDraw clears it, then joins the threads before releasing what they used.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ivyio.sdk.ClosePlaybackArgsType0;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenPlaybackArgsType0;
import com.ivyio.sdk.PlaybackPauseArgsType0;
import com.ivyio.sdk.PlaybackResumeArgsType0;
import com.ivyio.sdk.PlaybackSeekArgsType0;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyNVR;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Registers itself as the holder's callback, so surface size changes and destruction drive layout
 * and shutdown.
 */
public class PBVideoSurfaceViewNVR extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Holder taken in initVideoSurfaceView; the hardware paths fetch it again while its surface is
     * not valid.
     */
    private SurfaceHolder sfh;
    /**
     * Canvas locked for one frame by DrawThread and unlocked in the same pass; stopDraw sets it to
     * null.
     */
    private Canvas mCanvas;
    /**
     * Upper clamp for the progress passed to onPlaying; a value of 98 or more also stops the
     * repeating progress runnable.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * src holds the frame size and dst the target area on the surface, both filled by calcImgSize.
     */
    private Rect src, dst;

    /**
     * SDK handle taken from IvyNVR.getSDKHandler in openDiskPBVideo; DrawThread skips fetching
     * while it is zero or negative.
     */
    public int nvrHandlerNO = -1;/// nvr录像回放号

    /**
     * Open, close and seek build a one-bit channel mask from this, e.g. channel 3 gives 1 << 3 =
     * 8.
     */
    public int nvrChannel = 0;

    /**
     * Reusable frame holder filled by the SDK calls; startDraw creates it, stopDraw drops it, and
     * DrawThread reads only when it is not null.
     */
    private FrameData videoData = null;

    /**
     * Timestamp of the previously paced frame; getSleepTime subtracts it from the current pts to
     * get the frame spacing.
     */
    private long preVideoPts = 0;

    /**
     * Wraps the current frame's byte array so copyPixelsFromBuffer can read it; it is rewound
     * after each copy.
     */
    private ByteBuffer buffer = null;

    private DrawThread mDrawThread = null;
    private AudioThreadNVRPB mAudioThread = null;

    /**
     * Volatile so the loops on the draw, player and codec threads see stopDraw clear it.
     */
    private volatile boolean isPlaying = false;//是否正在播放视频

    /**
     * Bitmap sized to the current frame; it is recycled and recreated whenever the frame width or
     * height changes.
     */
    private Bitmap mBit = null;
    private Bitmap mDrawBit = null;

    /**
     * Read from the view in surfaceChanged; both stay 0 until the view has been laid out.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    private int imgWidth = 0;
    private int imgHeight = 0;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * view; open, close, pause, resume and seek results are delivered here.
     */
    public Handler mHandler = new Handler();

    private int NoDataCount = 0;


    private Context context = null;

    /**
     * sleepTime is the pause before the current frame; delayTime carries how late the last frame
     * ran into the next pace, capped at one frame interval.
     */
    private long sleepTime = 0;
    private long delayTime = 0;

    /**
     * Joined in stopDraw, after which the codec is released under playObject.
     */
    private PlayerThread mPlayerThread = null;

    /**
     * Set by doHardwareDecode_1 after too many failed outputs, so that once the codec is released
     * it hands over to doSoftwareDecode.
     */
    boolean chgSoftDecode = false;

    boolean isDoDecode_1 = false;// 分辨率变化后需要重建硬解码器

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes, the size of the array allocated in each input callback of
     * doHardwareDecode_2.
     */
    private int iFrameSize = 1024 * 1024 * 2;

    /**
     * Taken from each frame; it is reset to 25 whenever it is 0, because 1000 / frameRate and
     * 1000000 / frameRate would throw an ArithmeticException on zero.
     */
    private int frameRate = 25;

    /**
     * PlayerThread holds this lock for the whole hardware decode; stopDraw takes it only after
     * joining that thread, so the codec is never released mid-setup.
     */
    private Object playObject = new Object();

    /**
     * currAudioTime is the audio position set by the audio callbacks and compared with video pts;
     * preAudioTime is the last audio position already used for pacing; currAudioObject guards both
     * against the audio callbacks.
     */
    private long currAudioTime = 0;
    private long preAudioTime = 0;
    private Object currAudioObject = new Object();
    /**
     * Pts of the last fetched frame; getFramePTS and the progress runnable read it.
     */
    private long videoFramePts = 0;

    /**
     * supportHardDecode returns false when Build.MODEL ends with, or Build.MANUFACTURER equals,
     * any of these entries.
     */
    private String[] supportHardDecodeWeakMobile = {"HUAWEI P6-T00", "samsung", "H60-L01", "Coolpad 8675", "smartisan", "HM 2A"};

    /**
     * Size the hardware decoder is configured with, 1920x1080 until a frame reports another size;
     * surfaceChanged also uses it before any bitmap exists.
     */
    private int decode1PicWidth = 1920;
    private int decode1PicHeight = 1080;
    /**
     * A failure counter above this value (the 41st failure in a row) makes hardware decoding give
     * up and fall back to drawing.
     */
    private static final int INDEX_ILLEGATLITY_TIMES = 40;
    /**
     * 30,000 ms; the progress runnable reports onPlayFail once this long has passed since
     * getData_startTime.
     */
    private static final int TIME_OUT = 30 * 1000;

    /**
     * Byte count queued to the codec for the current input buffer; 0 queues an empty buffer.
     */
    private IvyIoInteger outLen = new IvyIoInteger(0);
    private IvyIoInteger flow_value = new IvyIoInteger(-1);
    /**
     * True until the first frame is handled; it gates starting audio and the progress runnable.
     */
    private boolean isFirstGetData = true;
    /**
     * Counts failed codec setups: retries continue while it is below 5, then it resets and
     * playback switches to the drawing thread.
     */
    private int mInitExceptoinTime = 0;

    /**
     * Used only to probe the stream before a codec is built: fmt 0 selects AVC, fmt 1 selects
     * HEVC.
     */
    FrameData IFrameData = new FrameData();
    /**
     * Static, so every instance of this view shares one failure count; successful outputs reset it
     * to 0.
     */
    private static int outputBufferIndexIllegalityTimes = 0;

    /**
     * Set to true by the audio dirty-data callback; getSleepTime then paces by video timestamps
     * and clears it once audio is within 500 of video.
     */
    private boolean isPauseAudio = false;

    private INVRPBVideoListener videoListener;

    /**
     * Bound to the main looper; it runs the progress runnable and the play-complete callback from
     * the drawing thread.
     */
    private Handler mUIHandler;

    /**
     * The progress runnable reposts itself at this interval, in ms.
     */
    private static final int UI_UPDATE_INTERVAL = 1000;

    /**
     * Record passed to openDiskPBVideo; its sTime and eTime bound the range used by seek and by
     * the progress computation.
     */
    private PlaybackRecordListInfoArgsType0 currPlayBackVideoInfo;

    /////////////////////////////////////hard decode////////////////////////
    private MediaFormat mediaFormat;
    /**
     * Created by the hardware paths; stopAndReleaseCodec releases it and sets it to null.
     */
    private MediaCodec codec;
    /**
     * Wall-clock times around the work between two paces; getSleepTime subtracts that elapsed time
     * from the frame spacing.
     */
    private long startFrameTime;
    private long endFrameTime;
    /**
     * Time of the last drawn frame or resume; the progress runnable measures TIME_OUT from it.
     */
    private long getData_startTime;

    /**
     * Every constructor builds the main-looper handler before initVideoSurfaceView, so stopDraw
     * can always remove progress callbacks.
     */
    public PBVideoSurfaceViewNVR(Context context) {
        super(context);
        mUIHandler = new Handler(Looper.getMainLooper());
        initVideoSurfaceView(context);
    }

    public PBVideoSurfaceViewNVR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUIHandler = new Handler(Looper.getMainLooper());
        initVideoSurfaceView(context);
    }

    public PBVideoSurfaceViewNVR(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUIHandler = new Handler(Looper.getMainLooper());
        initVideoSurfaceView(context);
    }

    // 启动绘图功能
    public void startDraw() {
        // One draw thread draws at a time: the one of an earlier open ends first.
        stopDraw(false);
        // doSoftwareDecode starts no thread unless isPlaying is already true; a new FrameData is
        // needed because stopDraw set the old one to null.
        isPlaying = true;
        videoData = new FrameData();
        doSoftwareDecode();
    }

    /**
     * Nothing to do here: DrawThread polls Surface.isValid and waits until the surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logs.i("  channels===" + nvrChannel + "  surfaceChanged");
        // Reads the new view size, then recomputes dst from the current frame size, or from the
        // decoder's default size when no bitmap exists yet.
        initVideoSurfaceViewWH();
        if (null != mBit) {
            calcImgSize(mBit.getWidth(), mBit.getHeight());
        } else {
            calcImgSize(decode1PicWidth, decode1PicHeight);
        }
    }

    // surface销毁时停止播放
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logs.e("  channels===" + nvrChannel + "  surfaceDestroyed");
        // Stops and joins the threads here because none of them may touch the surface after this
        // callback returns.
        stopDraw(false);
    }

    public long getFramePTS() {
        // Pts 0 means no frame has arrived yet and is reported as -1.
        if (0 != videoFramePts) {
            return videoFramePts;
        } else {
            return -1;
        }
    }

    /**
     * Blocks the caller until the draw and player threads exit. Order matters: clear the flag,
     * join the draw thread, join the player thread, release the codec, stop audio, then drop the
     * frame holder and buffer. With async true the bitmap is kept, otherwise it is recycled.
     * Pending progress updates are removed last.
     */
    public void stopDraw(boolean async) {
        Logs.i("  channels===" + nvrChannel + "  stopDraw begin");
        isPlaying = false;
        if (null != mDrawThread) {
            // The join is retried after InterruptedException; the loop breaks only once join
            // returns normally, so stopDraw does not return while the thread runs.
            while (true) {
                try {
                    Logs.i("mDrawThread.join() before channel==" + nvrChannel);
                    mDrawThread.join();
                    Logs.i("mDrawThread.join() after channel==" + nvrChannel);
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mDrawThread = null;

        if (null != mPlayerThread) {
            while (true) {
                try {
                    Logs.i("mPlayerThread.join() before channel==" + nvrChannel);
                    mPlayerThread.join();
                    Logs.i("mPlayerThread.join() after channel==" + nvrChannel);
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The codec is released only after the player thread has finished and the playObject
            // lock is free.
            synchronized (playObject) {
                stopAndReleaseCodec();
            }
        }
        mPlayerThread = null;

        if (null != mAudioThread) {
            mAudioThread.stopRun();
        }
        mAudioThread = null;
        if (null != videoData) {
            videoData.data = null;
            videoData = null;
        }
        Logs.i("  channels===" + nvrChannel + "  stopDraw end");

        if (null != buffer) {
            ((Buffer) buffer).clear();
        }
        buffer = null;
        // Only a synchronous stop recycles the bitmap; with async true the last frame's bitmap is
        // kept.
        if (!async) {
            if (null != mBit) {
                if (!mBit.isRecycled()) {
                    mBit.recycle();
                    mBit = null;
                    System.gc();
                }
            }
            mBit = null;
        }
        mCanvas = null;
        // Removes queued progress updates so onPlaying is not called after playback stops.
        mUIHandler.removeCallbacks(playingProgressRunnable);
    }

    // 初始化视频显示窗口
    private void initVideoSurfaceView(Context context) {
        sfh = this.getHolder();
        sfh.addCallback(this);
        this.context = context;

        src = new Rect();
        dst = new Rect();
        // Usually reads 0 x 0 here, because getWidth and getHeight return 0 before layout;
        // surfaceChanged refreshes the size.
        initVideoSurfaceViewWH();
    }

    // 视频控件的宽和高
    private void initVideoSurfaceViewWH() {
        surfaceWidth = this.getWidth();
        surfaceHeight = this.getHeight();
    }

    // 将源视频缩放/放大满屏
    private void calcImgSize(int mWidth, int mHeight) {
        // The image size is set to the full surface, so dst always starts at offset 0 and the
        // frame is stretched without keeping its aspect ratio. Example: a 1920x1080 frame on a
        // 1080x608 surface gives src 0,0,1920,1080 and dst 0,0,1080,608.
        imgWidth = surfaceWidth;
        imgHeight = surfaceHeight;
        src.left = 0;
        src.top = 0;
        src.right = mWidth;
        src.bottom = mHeight;
        dst.left = (surfaceWidth - imgWidth) / 2;
        dst.top = (surfaceHeight - imgHeight) / 2;
        dst.right = dst.left + imgWidth;
        dst.bottom = dst.top + imgHeight;
    }

    // 设置通道号
    public void setChannel(int channel) {
        this.nvrChannel = channel;
    }

    // 视频流是否正在播放
    public boolean getPlayingState() {
        return isPlaying;
    }

    // 绘制视频的线程
    class DrawThread extends Thread {
        /**
         * Out parameter for the SDK fetch owned by this thread, separate from the one the hardware
         * paths use.
         */
        private IvyIoInteger flow_value = new IvyIoInteger(-1);

        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            // Each new draw thread handles its first frame as the one that starts audio and
            // progress.
            isFirstGetData = true;
            while (isPlaying) {
                // Waits in 10 ms steps while the surface does not exist.
                if (!sfh.getSurface().isValid()) {
                    Logs.d("  channels===" + nvrChannel + "  surface不可用");
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                try {
                    // No playback handle yet: it loops back without fetching.
                    if (nvrHandlerNO <= 0) {
                        continue;
                    }
                    if (null != videoData) {
                        NoDataCount = 0;

                        // Fills videoData in place; a status of 0 with data present means one
                        // frame was delivered.
                        int getVideoStatus = IvyIoSdkJni.getPlaybackStreamData(nvrHandlerNO, 0, videoData, flow_value,
                                2, nvrChannel);
                        if (null != videoData.data && getVideoStatus == 0) {
                            videoFramePts = videoData.pts;
                            frameRate = videoData.video_frameRate;
                            // A frame carrying this exact frameTag value triggers onPlayComplete,
                            // posted to the main thread.
                            if (videoListener != null && 1178944080 == videoData.frameTag) {
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoListener.onPlayComplete();
                                    }
                                });
                            }

                            // Pacing sleeps before the canvas is locked, so the frame is posted at
                            // its scheduled time.
                            getSleepTime();

                            try {
                                // lockCanvas can return null; the finally block unlocks only a
                                // canvas it actually got.
                                mCanvas = sfh.lockCanvas();
                                // 转化成视频数据
                                buffer = ByteBuffer.wrap(videoData.data);

                                if (null != buffer && buffer.capacity() > 0) {
                                    // The bitmap is rebuilt when the frame size changes;
                                    // createBitmap returns null for a non-positive size or when
                                    // allocation fails, and then the draw below is skipped.
                                    if (null == mBit || mBit.getWidth() != videoData.video_w
                                            || mBit.getHeight() != videoData.video_h) {
                                        if (null != mBit) {
                                            if (!mBit.isRecycled()) {
                                                mBit.recycle();
                                                mBit = null;
                                            }
                                        }
                                        mBit = createBitmap(videoData.video_w, videoData.video_h);
                                    }
                                    // First frame with a listener: start audio, report load
                                    // progress 100 and restart the progress runnable from a clean
                                    // state.
                                    if (videoListener != null && isFirstGetData) {
                                        isFirstGetData = false;
                                        starAudio();
                                        mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                videoListener.onPlayLoadProgress(100);
                                                mUIHandler.removeCallbacks(playingProgressRunnable);
                                                mUIHandler.post(playingProgressRunnable);
                                            }
                                        });
                                    }
                                    if (null != mBit) {
                                        // Resets the TIME_OUT base because a frame is being drawn.
                                        getData_startTime = System.currentTimeMillis();
                                        // With no listener the block above is skipped and
                                        // isFirstGetData stays true, so this call starts audio
                                        // once and reposts the progress runnable on each frame.
                                        sendDrawFirstMsg();
                                        // copyPixelsFromBuffer needs width × height × 4 bytes for
                                        // ARGB_8888, e.g. 1920 × 1080 × 4 = 8,294,400, and throws
                                        // when the buffer is shorter.
                                        mBit.copyPixelsFromBuffer(buffer);
                                        ((Buffer) buffer).rewind();
                                        calcImgSize(mBit.getWidth(), mBit.getHeight());

                                        // Clears to black, then stretches the whole bitmap into
                                        // dst.
                                        mCanvas.drawColor(Color.BLACK);
                                        mCanvas.drawBitmap(mBit, null, dst, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // After a conversion or draw failure the bitmap is discarded, so
                                // the next frame builds a fresh one.
                                if (null != mBit) {
                                    if (!mBit.isRecycled()) {
                                        mBit.recycle();
                                        mBit = null;
                                        System.gc();
                                    }
                                }
                                mBit = null;
                            } finally {
                                if (null != mCanvas) {
                                    // Posting the canvas shows the frame; it runs even after an
                                    // exception so the surface is not left locked.
                                    sfh.unlockCanvasAndPost(mCanvas);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Picks the pause before the current frame. With audio healthy it follows the audio clock;
     * otherwise it uses pts spacing minus processing time minus carried lateness. Example at 25
     * fps: pts 1000 then 1040 with 15 ms of work gives 40 − 15 = 25 ms. With 60 ms of work the
     * result is −20, so delayTime becomes 20 and the next pause is 20 ms shorter. delayTime is
     * capped at 1000 / 25 = 40.
     */
    private void getSleepTime() {

        endFrameTime = System.currentTimeMillis();
        if (frameRate == 0) {
            frameRate = 25;
        }

        try {

            // Once audio is less than 500 ahead of video, the dirty-data state is cleared, and
            // audio is unpaused and given the current video pts.
            if ((currAudioTime - videoFramePts) < 500 || videoFramePts >= currAudioTime) {
                isPauseAudio = false;
                if (null != mAudioThread) {
                    mAudioThread.setPause(false);
                    mAudioThread.setVideoPts(videoFramePts);
                }
            }

            synchronized (currAudioObject) {
                if (isPauseAudio) {// 音频数据异常时按视频时间戳控制节奏
                    sleepTime = videoData.pts - preVideoPts - (endFrameTime - startFrameTime) - delayTime;
                    if (sleepTime < 0) {
                        delayTime = 0 - sleepTime;
                        // 延迟最多补偿一帧的时间
                        if (delayTime > (1000 / frameRate)) {
                            delayTime = (1000 / frameRate);
                        }
                    } else {
                        delayTime = 0;
                    }
                } else {
                    // The audio clock has not gone backwards and is behind video, so it waits for
                    // the gap, e.g. audio 2000 and video 2040 gives 40 ms.
                    if (currAudioTime >= preAudioTime && preAudioTime > 0 && currAudioTime < videoFramePts) {
                        sleepTime = videoFramePts - currAudioTime;
                        preAudioTime = currAudioTime;
                    } else if (currAudioTime > preAudioTime && currAudioTime >= videoFramePts) {
                        sleepTime = 0;
                        preAudioTime = currAudioTime;
                    } else {
                        // No usable audio progress, e.g. before the first marker when preAudioTime
                        // is still 0, so it paces by timestamp spacing.
                        sleepTime = videoData.pts - preVideoPts - (endFrameTime - startFrameTime) - delayTime;
                        if (sleepTime < 0) {
                            delayTime = 0 - sleepTime;
                            // 延迟最多补偿一帧的时间
                            if (delayTime > (1000 / frameRate)) {
                                delayTime = (1000 / frameRate);
                            }
                        } else {
                            delayTime = 0;
                        }
                    }
                }
            }
            // Sleeps only for 1 to 499 ms; larger gaps, such as a jump after a seek, are not
            // waited out.
            if (sleepTime > 0 && sleepTime < 500) {
                SystemClock.sleep(sleepTime);
            }
            // Stores the pts and the time now as the base for the next call.
            preVideoPts = videoData.pts;
            startFrameTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /////////////////////////////////////hard decode////////////////////////

    private void doHardwareDecode_1() {
        // Runs on PlayerThread while it holds playObject; stopAndReleaseCodec takes this same
        // monitor, and the calls made from this thread re-enter it.
        synchronized (this) {
            if (!isPlaying) {
                return;
            }

            // Spins without sleeping, fetching the holder again, until the surface is valid or
            // playback stops.
            while (isPlaying) {
                if (!sfh.getSurface().isValid()) {
                    sfh = this.getHolder();
                    Logs.d("  channels===" + nvrChannel + "  surface不可用");
                    continue;
                }
                break;
            }

            String mimeType = "video/avc";
            // Polls every 50 ms until a frame arrives so the decoder type can be chosen; any fmt
            // other than 0 or 1 keeps AVC. The probe frame in IFrameData is not queued to the
            // codec.
            while (isPlaying) {
                int errorcode = IvyIoSdkJni.getPlaybackRawStreamData(this.nvrHandlerNO, 0, IFrameData, flow_value, nvrChannel);
                if (errorcode == 0 && IFrameData.dataLen > 0) {
                    if (IFrameData.fmt == 0) {
                        mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    } else if (IFrameData.fmt == 1) {
                        mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    }
                    break;
                }

                SystemClock.sleep(50);
            }
            // Clears the flags from any earlier run, since this method calls itself again after a
            // resolution change.
            isDoDecode_1 = false;
            chgSoftDecode = false;
            isFirstGetData = true;
            // The decoder is configured with the last known frame size, 1920x1080 on the first
            // run.
            mediaFormat =
                    MediaFormat.createVideoFormat(mimeType, decode1PicWidth, decode1PicHeight);
            ByteBuffer[] inputBuffers = null;
            try {
                codec = MediaCodec.createDecoderByType(mimeType);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                // Output goes straight to the surface, so this path never touches the bitmap.
                codec.configure(mediaFormat, sfh.getSurface(), null, 0);
                codec.start();
                inputBuffers = codec.getInputBuffers();
                codec.getOutputBuffers();
            } catch (Throwable e) {
                e.printStackTrace();
                Logs.e("doHardwareDecode_1 init Throwable");
                stopAndReleaseCodec();
                mInitExceptoinTime++;
                if (mInitExceptoinTime < 5) {
                    doHardwareDecode_1();
                } else {
                    mInitExceptoinTime = 0;
                    doSoftwareDecode();
                }
                return;
            }
            // Counters reset only after a successful start.
            outputBufferIndexIllegalityTimes = 0;
            mInitExceptoinTime = 0;

            while (isPlaying) {
                try {
                    // A timeout of 0 makes this non-blocking; a negative index means no input
                    // buffer is free on this pass.
                    int inputBufIndex = codec.dequeueInputBuffer(0);
                    if (inputBufIndex >= 0) {
                        int getVideoStatus = IvyIoSdkJni.getPlaybackRawStreamData(this.nvrHandlerNO, 0, videoData, flow_value, nvrChannel);
                        if (0 == getVideoStatus && null != videoData && videoData.data != null
                                && videoData.data.length > 0) {
                            videoFramePts = videoData.pts;
                            if (videoListener != null && 1178944080 == videoData.frameTag) {
                                videoListener.onPlayComplete();
                            }
                            outLen.value = videoData.data.length;
                            frameRate = videoData.video_frameRate;
                            // A frame reporting a new size ends this loop before anything is
                            // queued. That frame is dropped, and the codec is released and rebuilt
                            // below with the new width and height.
                            if (videoData.video_w > 0 && videoData.video_h > 0 && (decode1PicWidth != videoData.video_w || decode1PicHeight != videoData.video_h)) {
                                decode1PicWidth = videoData.video_w;
                                decode1PicHeight = videoData.video_h;
                                mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoData.video_w);
                                mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoData.video_h);
                                isDoDecode_1 = true;

                                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                                ((Buffer) inputBuf).clear();
                                inputBuf.put(videoData.data, 0, 0);
                                break;
                            } else {
                                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                                ((Buffer) inputBuf).clear();
                                inputBuf.put(videoData.data, 0, outLen.intValue());
                                if (0 == getVideoStatus && null != videoData && videoData.data != null
                                        && videoData.data.length > 0) {
                                    getSleepTime();
                                }
                            }
                        } else {
                            // No frame this pass: the buffer is still queued, but empty.
                            outLen.value = 0;
                        }


                        // Queued with presentation time 0 and no flags.
                        codec.queueInputBuffer(inputBufIndex, 0, outLen.intValue(), 0, 0);
                    } else {
                        Logs.d("codec.dequeueInputBuffer==" + inputBufIndex);
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    if (frameRate == 0) {
                        frameRate = 25;
                    }
                    // Waits at most one frame interval in microseconds, e.g. 1000000 / 25 = 40000.
                    int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 1000000 / frameRate);
                    if (outputBufIndex >= 0) {
                        // Passing true renders the buffer to the configured surface.
                        codec.releaseOutputBuffer(outputBufIndex, true);
                        sendDrawFirstMsg();

                        outputBufferIndexIllegalityTimes = 0;
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        codec.getOutputFormat();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codec.getOutputBuffers();
                    } else if (outLen.intValue() > 0) {
                        outputBufferIndexIllegalityTimes++;
                        if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                            chgSoftDecode = true;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logs.e("doHardwareDecode_1 do queueInputBuffer Throwable");
                    // Thrown errors count toward the same limit as missing outputs.
                    outputBufferIndexIllegalityTimes++;
                    if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                        chgSoftDecode = true;
                        break;
                    }
                }
            }
            // The codec is always released first; then the flags decide between falling back to
            // drawing and rebuilding for the new size. When isPlaying was cleared, both stay false
            // and the method just returns.
            stopAndReleaseCodec();
            if (chgSoftDecode) {
                Logs.i("change to doSoftwareDecode");
                doSoftwareDecode();
            } else if (isDoDecode_1) {// 分辨率变化后,按新的宽高重新创建解码器
                Logs.i("contine doHardwareDecode_1");
                doHardwareDecode_1();
            }
        }
    }


    // 异步回调方式的硬解码
    private void doHardwareDecode_2() {
        // Callback-mode decoding: the same surface wait and format probe as doHardwareDecode_1,
        // then the codec's own thread drives input and output through the callbacks.
        synchronized (this) {
            if (!isPlaying) {
                return;
            }
            while (isPlaying) {
                if (!sfh.getSurface().isValid()) {
                    sfh = this.getHolder();
                    Logs.d("  channels===" + nvrChannel + "  surface不可用");
                    continue;
                }
                break;
            }
            String mimeType = "video/avc";
            while (isPlaying) {
                int errorcode = IvyIoSdkJni.getPlaybackRawStreamData(this.nvrHandlerNO, 0, IFrameData, flow_value,
                        nvrChannel);
                if (errorcode == 0 && IFrameData.dataLen > 0) {
                    if (IFrameData.fmt == 0) {
                        mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    } else if (IFrameData.fmt == 1) {
                        mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    }
                    break;
                }

                SystemClock.sleep(50);
            }

            try {
                isFirstGetData = true;
                mediaFormat = MediaFormat.createVideoFormat(mimeType, decode1PicWidth,
                        decode1PicHeight);
                // When the device lists no decoder for this format and size, playback switches to
                // the drawing thread without creating a codec.
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                // 没有支持该格式的解码器时转软解
                String name = mediaCodecList.findDecoderForFormat(mediaFormat);
                if (null == name) {
                    stopAndReleaseCodec();
                    doSoftwareDecode();
                    return;
                }
                codec = MediaCodec.createDecoderByType(mimeType);
            } catch (Throwable e) {
                // Creation failure: release and retry, and after 5 failures in a row fall back to
                // drawing.
                e.printStackTrace();
                stopAndReleaseCodec();

                mInitExceptoinTime++;
                if (mInitExceptoinTime < 5) {
                    doHardwareDecode_2();
                } else {
                    mInitExceptoinTime = 0;
                    doSoftwareDecode();
                }
                return;
            }

            // Installed before configure, which callback mode requires.
            codec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                    Logs.i("onOutputFormatChanged==" + mediaFormat.toString());
                    // Writes the latest frame size into the format object that this callback
                    // receives.
                    if (null != videoData && videoData.video_h > 0 && videoData.video_w > 0) {
                        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoData.video_w);
                        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoData.video_h);
                    }
                }

                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int inputBufferId) {
                    try {

                        if (isPlaying) {

                            byte[] data = new byte[iFrameSize];
                            int errorcode = IvyIoSdkJni.getPlaybackRawStreamData(nvrHandlerNO, 0, videoData, flow_value,
                                    nvrChannel);

                            if (0 == errorcode && null != videoData && videoData.data != null
                                    && videoData.data.length > 0) {
                                sendDrawFirstMsg();
                                videoFramePts = videoData.pts;
                                if (videoListener != null && 1178944080 == videoData.frameTag) {
                                    videoListener.onPlayComplete();
                                }

                                outLen.value = videoData.data.length;
                                frameRate = videoData.video_frameRate;
                                ByteBuffer inputBuf = mediaCodec.getInputBuffer(inputBufferId);
                                ((Buffer) inputBuf).clear();
                                inputBuf.put(videoData.data, 0, outLen.intValue());
                            } else {
                                outLen.value = 0;
                            }

                            mediaCodec.queueInputBuffer(inputBufferId, 0, outLen.intValue(), 5000L, 0);

                            if (outLen.intValue() > 0 && 0 == errorcode && null != videoData
                                    && videoData.data != null && videoData.data.length > 0) {
                                getSleepTime();
                            }

                            if (!isPlaying) {
                                return;
                            }
                        }


                        // A successful pass resets the shared failure count, so only consecutive
                        // failures lead to the fallback.
                        outputBufferIndexIllegalityTimes = 0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logs.i("onInputBufferAvailable==" + e.getMessage());
                        outputBufferIndexIllegalityTimes++;
                        // The 41st failure in a row releases the codec and switches to the drawing
                        // thread.
                        if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                            outputBufferIndexIllegalityTimes = 0;
                            stopAndReleaseCodec();
                            doSoftwareDecode();
                            return;
                        }
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mediaCodec, int outputBufferId,
                                                    MediaCodec.BufferInfo bufferInfo) {
                    try {
                        mediaCodec.getOutputBuffer(outputBufferId);
                        mediaCodec.getOutputFormat(outputBufferId);
                        // Passing true renders the decoded buffer to the surface.
                        mediaCodec.releaseOutputBuffer(outputBufferId, true);

                        if (!isPlaying) {
                            // If playback was stopped, the codec is released from the callback
                            // thread.
                            stopAndReleaseCodec();
                            return;
                        }

                        outputBufferIndexIllegalityTimes = 0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logs.i("onOutputBufferAvailable==" + e.getMessage());
                        outputBufferIndexIllegalityTimes++;
                        if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                            outputBufferIndexIllegalityTimes = 0;
                            stopAndReleaseCodec();
                            doSoftwareDecode();
                            return;
                        }
                    }
                }

                @Override
                public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                    e.printStackTrace();
                    Logs.e("onError " + e.getMessage());
                    stopAndReleaseCodec();
                    outputBufferIndexIllegalityTimes++;
                    SystemClock.sleep(15);
                    if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                        doSoftwareDecode();
                    } else {
                        doHardwareDecode_2();
                    }
                }
            });
            try {
                // Failures while configuring or starting are only logged; no fallback is started
                // from here.
                codec.configure(mediaFormat, sfh.getSurface(), null, 0);
                Logs.i("codec.start() " + codec.getOutputFormat());
                mediaFormat = codec.getOutputFormat();
                codec.start();
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * stop and release have separate try blocks so that release is still attempted when stop
     * throws. codec always ends as null, so a second call does nothing.
     */
    private synchronized void stopAndReleaseCodec() {
        try {
            if (null != codec) {
                codec.stop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (null != codec) {
                codec.release();
            }
            codec = null;
        } catch (Throwable e) {
            e.printStackTrace();
            codec = null;
        }
    }


    /**
     * Chooses the decode path by API level: below 21 the polling loop, otherwise the callback
     * path, whose MediaCodec.Callback and findDecoderForFormat need API 21.
     */
    private class PlayerThread extends Thread {

        public PlayerThread() {

        }

        @Override
        public void run() {
            mInitExceptoinTime = 0;
            // Holding playObject for the whole decode lets stopDraw wait for it before releasing
            // the codec.
            synchronized (playObject) {
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    doHardwareDecode_1();
                } else {
                    doHardwareDecode_2();
                }
            }
        }
    }

    private void doSoftwareDecode() {
        if (!isPlaying) {
            return;
        }
        mDrawThread = new DrawThread();
        // 10 is Thread.MAX_PRIORITY. Every call starts a new DrawThread (startDraw has ended the
        // one before), and isPlaying must already be true.
        mDrawThread.setPriority(10);
        mDrawThread.start();
    }


    private void sendDrawFirstMsg() {
        // Does not clear isFirstGetData; starAudio creates the audio thread only once, while the
        // progress runnable is reposted on every call.
        if (isFirstGetData) {
            starAudio();
            mUIHandler.removeCallbacks(playingProgressRunnable);
            mUIHandler.post(playingProgressRunnable);
        }
    }


    /**
     * Builds one audio thread per playback, starting at the current frame's pts, so videoData must
     * not be null here. Later calls do nothing until stopDraw clears mAudioThread.
     */
    private void starAudio() {
        if (null == mAudioThread) {
            mAudioThread = new AudioThreadNVRPB(videoData.pts, nvrHandlerNO, nvrChannel, null, AudioThreadNVRPB.EAudio.PLAYBACK);
            mAudioThread.isPlayAudio = true;
            mAudioThread.init();
            mAudioThread.setIOnGetDirtyData(new AudioThreadNVRPB.IOnGetDirtyData() {

                @Override
                public void onGetData(long pts) {
                    Logs.i("onGetData pts==" + pts);
                    // Dirty audio switches getSleepTime to timestamp pacing and moves the audio
                    // clock to this pts.
                    isPauseAudio = true;
                    currAudioTime = pts;
                }
            });
            mAudioThread.setPlaybackPositionUpdateListener(new android.media.AudioTrack.OnPlaybackPositionUpdateListener() {

                @Override
                public void onPeriodicNotification(AudioTrack track) {

                }

                @Override
                public void onMarkerReached(AudioTrack track) {
                    try {
                        synchronized (currAudioObject) {
                            if (!isPauseAudio) {
                                // The marker position is scaled by 100. The clock only moves
                                // forward and only while audio is not dirty, e.g. marker 25 gives
                                // 2500, which is kept only if it exceeds the current value.
                                long tempAudioTime = track.getNotificationMarkerPosition() * 100;
                                if (tempAudioTime > currAudioTime && tempAudioTime > 0) {
                                    currAudioTime = tempAudioTime;
                                    Logs.d("currAudioTime==" + currAudioTime);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mAudioThread.start();
            mAudioThread.setAudioPlay(true);
        }
    }


    private Bitmap createBitmap(int w, int h) {
        Bitmap newBmp = null;
        // Returns null for a zero or negative size and after an OutOfMemoryError; callers skip
        // drawing on null. ARGB_8888 uses 4 bytes per pixel.
        if (w > 0 && h > 0) {
            try {
                newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                System.runFinalization();
            }
        }
        return newBmp;
    }


    private boolean supportHardDecode() {
        Logs.d("Android OS Version:" + Build.VERSION.SDK_INT + "\nModel:" + Build.MODEL + "\nManufacturer:"
                + Build.MANUFACTURER);
        // Matching is case-sensitive: a model name must end with an entry, and a manufacturer name
        // must equal one.
        for (String str : supportHardDecodeWeakMobile) {
            if (Build.MODEL.endsWith(str)) {
                return false;
            }
            if (Build.MANUFACTURER.equals(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pauses audio and progress reports only; the drawing thread keeps running and polling.
     */
    public void pauseDraw() {
        if (null != mAudioThread) {
            mAudioThread.pausePlay();
        }
        mUIHandler.removeCallbacks(playingProgressRunnable);
    }

    public void resumeDraw() {
        if (null != mAudioThread) {
            mAudioThread.resumePlay();
        }
        // Restarts the timeout base so a paused interval does not count toward the 30-second
        // limit.
        getData_startTime = System.currentTimeMillis();
        mUIHandler.removeCallbacks(playingProgressRunnable);
        mUIHandler.post(playingProgressRunnable);
    }

    public void openDiskPBVideo(final IvyNVR nvr, final int nvrChannel, final PlaybackRecordInfo playbackRecordInfo, final INVRPBVideoListener videoListener) {
        // The handle and listener are set before startDraw, so the drawing thread fetches with
        // this handle as soon as the SDK has data.
        nvrHandlerNO = nvr.getSDKHandler();
        this.nvrChannel = nvrChannel;
        this.videoListener = videoListener;
        startDraw();
        // Drawing starts before playback opens; the open call runs on the executor with a 30,000
        // ms timeout. playbackRecordInfo must be a PlaybackRecordListInfoArgsType0, or the cast
        // throws on the executor thread.
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("openNVRVideo start.handle=" + nvrHandlerNO);
                int multiChannel = 1 << nvrChannel;
                currPlayBackVideoInfo = (PlaybackRecordListInfoArgsType0) playbackRecordInfo;

                OpenPlaybackArgsType0 openArgs = new OpenPlaybackArgsType0();
                openArgs.argsType = 0;
                openArgs.sTime = ((PlaybackRecordListInfoArgsType0) playbackRecordInfo).sTime;
                openArgs.eTime = ((PlaybackRecordListInfoArgsType0) playbackRecordInfo).eTime;
                openArgs.streamType = 0;
                final int result = IvyIoSdkJni.openPlayback(nvrHandlerNO, openArgs, 30000, multiChannel);
                Logs.d("openNVRVideo end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.openPBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.openPBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void closeDiskPBVideo(final int nvrChannel, final INVRPBVideoListener videoListener) {
        // Blocks until the drawing and decode threads have exited, then asks the SDK to close the
        // channel on the executor. The result goes to the listener passed in.
        stopDraw(false);

        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                final int multiChannel = 1 << nvrChannel;
                ClosePlaybackArgsType0 closeArgs = new ClosePlaybackArgsType0();
                Logs.e("IvyIoSdkJni.closePlayback start multiChannel=" + multiChannel);
                final int result = IvyIoSdkJni.closePlayback(nvrHandlerNO, closeArgs, 30000, multiChannel);
                Logs.d("closeVideo end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.closePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.closePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void closeDiskPBVideo(final int nvrChannel) {
        // Same close sequence, reporting to the listener stored by openDiskPBVideo.
        stopDraw(false);
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                final int multiChannel = 1 << nvrChannel;
                ClosePlaybackArgsType0 closeArgs = new ClosePlaybackArgsType0();
                Logs.e("IvyIoSdkJni.closePlayback start multiChannel=" + multiChannel);
                final int result = IvyIoSdkJni.closePlayback(nvrHandlerNO, closeArgs, 30000, multiChannel);
                Logs.d("closeVideo end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.closePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.closePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void pausePBVideo() {
        // The local pause happens at once; the SDK pause and its result follow on the executor.
        pauseDraw();
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackPause start.handle=" + nvrHandlerNO);
                PlaybackPauseArgsType0 pauseArgs = new PlaybackPauseArgsType0();
                final int result = IvyIoSdkJni.playbackPause(nvrHandlerNO, pauseArgs, 30000);
                Logs.d("playbackPause end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.pausePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.pausePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void resumePBVideo() {
        // Local drawing and audio resume only after the SDK confirms, on the mHandler thread.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackResume start.handle=" + nvrHandlerNO);
                PlaybackResumeArgsType0 resumeArgs = new PlaybackResumeArgsType0();
                final int result = IvyIoSdkJni.playbackResume(nvrHandlerNO, resumeArgs, 30000);
                Logs.d("playbackResume end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (videoListener != null) {
                                videoListener.resumePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.resumePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void seekPBVideo(final int seekTime, final int nvrChannel) {
        // Progress stops while seeking and restarts after either result.
        pauseDraw();
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackSeek start.handle=" + nvrHandlerNO);
                long seekPosition = seekTime;
                // With a known record, seekTime is a percentage of the record span, e.g. sTime
                // 1000, eTime 4600 and seekTime 50 give 1000 + 0.5 × 3600 = 2800. Without one, the
                // raw value is sent.
                if (currPlayBackVideoInfo != null) {
                    long totalTime = currPlayBackVideoInfo.eTime - currPlayBackVideoInfo.sTime;
                    seekPosition = (long) (currPlayBackVideoInfo.sTime + seekTime / 100.0 * totalTime);
                }
                PlaybackSeekArgsType0 seekArgs = new PlaybackSeekArgsType0();
                seekArgs.seekTime = seekPosition;
                final int result = IvyIoSdkJni.playbackSeek(nvrHandlerNO, seekArgs, 30000, nvrChannel);
                Logs.d("playbackSeek end.handle=" + nvrHandlerNO + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (videoListener != null) {
                                videoListener.seekPBVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (videoListener != null) {
                                videoListener.seekPBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void openPBAudio() {
        // isMute is static on AudioThreadNVRPB, so this affects every audio thread.
        AudioThreadNVRPB.isMute = false;
    }

    public void closePBAudio() {
        AudioThreadNVRPB.isMute = true;
    }

    /**
     * Runs on the main looper once a second and turns the last frame pts into a percentage of the
     * record. Example: sTime 5000, eTime 8600 and pts 6,800,000 give offset 6800 − 5000 = 1800,
     * and 1800 / 3600 is 50%.
     */
    private Runnable playingProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currPlayBackVideoInfo != null && getFramePTS() != -1 && 0 != getFramePTS()) {
                int offsetTime = (int) (getFramePTS() / 1000 - currPlayBackVideoInfo.sTime);
                // Nothing is reported or checked until the offset is positive; the runnable just
                // reposts itself.
                if (offsetTime > 0) {
                    long totalTime = currPlayBackVideoInfo.eTime - currPlayBackVideoInfo.sTime;
                    int playingProgress = (int) ((float) offsetTime / totalTime * 100);
                    Log.e(" seek--", "offsetTime: " + offsetTime + " totalTime:" + totalTime + " progress: " + playingProgress);
                    if (videoListener != null && isPlaying) {
                        if (playingProgress >= PROGRESS_MAX) {
                            playingProgress = PROGRESS_MAX;
                        }
                        videoListener.onPlaying(playingProgress);

                        // At 100% the play-complete callback follows one second later.
                        if (PROGRESS_MAX == playingProgress) {
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoListener != null) {
                                        videoListener.onPlayComplete();
                                    }
                                }
                            }, 1000);
                        }
                    }
                    // The timeout is checked only after an offset has been computed; it reports
                    // failure and stops repeating.
                    if (System.currentTimeMillis() - getData_startTime >= TIME_OUT) {
                        if (videoListener != null) {
                            videoListener.onPlayFail();
                        }
                        mUIHandler.removeCallbacks(this);
                        return;
                    } else {
                        // Stops repeating from 98% up, so 98 or 99 is reported and completion is
                        // not scheduled from here.
                        if (PROGRESS_MAX - 2 <= playingProgress) {
                            mUIHandler.removeCallbacks(this);
                            return;
                        }
                    }
                }
            }
            // Reposting keeps the check alive while no frame pts has arrived yet.
            mUIHandler.postDelayed(this, UI_UPDATE_INTERVAL);
        }
    };
}
