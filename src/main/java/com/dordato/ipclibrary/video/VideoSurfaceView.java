/*
 * Plays a camera's live stream on a SurfaceView. A background thread reads frames from the native
 * SDK and does one of two things: it feeds them to a hardware MediaCodec decoder that renders
 * straight to the surface, or it draws SDK-decoded pixels onto the canvas through a bitmap.
 * openVideo starts the draw thread and then opens the stream on an executor; stopDraw clears the
 * volatile isDraw flag and joins whichever thread runs, and closeVideo does that before closing
 * the stream. The hardware thread switches to the software thread when its decoder cannot start or
 * stalls. Listener callbacks, the first-frame timeout, the flow-speed ticker and the stall
 * watchdog all run as runnables on mHandler, sharing currentTime, curr_flow_value, mBit and
 * snapFrameData with the decode threads.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenVideoArgsType0;
import com.dordato.ipclibrary.R;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.util.CommonUtil;
import com.dordato.ipclibrary.util.StringUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "VideoSurfaceView";
    private static final boolean LOG = false;
    private static final int INDEX_ILLEGATLITY_TIMES = 1000;//max illegal buffer index count before soft decode
    /**
     * Per instance; the decode loops poll it and exit when it turns false.
     */
    private volatile boolean isDraw = false;
    /**
     * Period in milliseconds of the stall watchdog, and the age of the last frame after which the
     * flow samples are zeroed.
     */
    private static final int TIME_POLLING = 3000;
    /**
     * Milliseconds used both as the SDK timeout for opening and closing the stream and as the
     * delay before stopVideoRunnable gives up waiting for a first frame.
     */
    private static final int GET_PLAYDATA_TIMEOUT = 30000;
    private SoftDecodeThread softDecodeThread;
    private MediaCodecThread mediaCodecThread;
    private SurfaceHolder sfh;
    private Canvas mCanvas;

    private Rect src;
    private Rect dst;
    private SoundPool soundPool;
    private FrameData snapFrameData;
    private IVideoListener videoListener;

    private int cameraHandle = 0;

    public boolean isFirstGetData = true;

    private Bitmap mBit = null;
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * Ring of the last ten flow samples taken by getCurrFlowValue; lastFlowValueIndex is the next
     * slot to overwrite.
     */
    private int[] lastFlowValue = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int lastFlowValueIndex = 0;
    private int curr_flow_value = 0;
    public long currentTime = 0;
    /**
     * Created with no looper argument, so it posts to the thread that constructed the view; every
     * listener callback goes through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Entries matched against the device model suffix or the exact manufacturer in
     * enableMediaCodec; a match selects software decoding.
     */
    private String[] supportHardDecodeWeakMobile = new String[]{"HUAWEI P6-T00", "H60-L01", "Coolpad 8675", "smartisan", "Redmi 6 Pro"};
    /**
     * Set by the constructor of whichever decode thread was last created, so it tracks the current
     * mode even after a fallback to software.
     */
    private boolean isHardDecode = true;


    /**
     * Armed by startDraw for GET_PLAYDATA_TIMEOUT and cancelled by firstFrameNotify; if it fires,
     * no frame arrived in time, so drawing is torn down.
     */
    Runnable stopVideoRunnable = new Runnable() {
        @Override
        public void run() {
            Logs.e("trigger the stop video runnable " + isFirstGetData);
            clearVideoView();
            stopDraw();
            IVideoListener v = videoListener;
        }
    };

    /**
     * Retries turning the saved key frame into a bitmap every 100 ms until one decodes, then hands
     * it to the listener once; stopHardDecodeFrameListener cancels the retries.
     */
    private Runnable getHardDecodeFirstFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = null;
            if (snapFrameData != null){
                byte[] picture = raw2rgb(cameraHandle,snapFrameData.data);
                if(picture != null){
                    bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
                if(bitmap == null){
                    mHandler.postDelayed(getHardDecodeFirstFrame,100);
                }else if (VideoSurfaceView.this.videoListener != null) {
                    VideoSurfaceView.this.videoListener.firstFrameDone(bitmap);
                }
            }
        }
    };

    /**
     * Stall watchdog that reposts itself every TIME_POLLING ms. When the last frame is at least
     * that old, it zeroes the current sample and the ring so the speed shown falls to 0.
     * currentTime 0 means no frame yet and is skipped.
     */
    Runnable mStreamConnect = new Runnable() {
        @Override
        public void run() {
            if (currentTime != 0) {
                if ((new Date().getTime() - currentTime) >= TIME_POLLING) {
                    curr_flow_value = 0;
                    for (int i = 0; i < lastFlowValue.length; i++) {
                        lastFlowValue[i] = 0;
                    }
                }
            }
            mHandler.postDelayed(mStreamConnect, TIME_POLLING);
        }
    };

    public VideoSurfaceView(Context context) {
        super(context);
        initVideoSurfaceView(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoSurfaceView(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoSurfaceView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (sfh != null) {
            sfh.setFixedSize(surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is going away, so the decode threads must stop before they lock or render
        // into it.
        stopDraw();
    }

    /**
     * 异步调用打开视频接口,回调监听
     *
     * @param camera
     * @param videoListener
     */
    public void openVideo(final IvyCamera camera, final IVideoListener videoListener) {
        cameraHandle = camera.getHandle();
        this.videoListener = videoListener;
        startDraw();
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("openVideo start.handle=" + cameraHandle);
                OpenVideoArgsType0 arg = new OpenVideoArgsType0();
                arg.streamType = camera.getStreamType();
                final int result = IvyIoSdkJni.openVideo(cameraHandle, arg, GET_PLAYDATA_TIMEOUT, 1);
                Logs.d("openVideo end.handle=" + cameraHandle + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.openVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.openVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the stream without starting a draw thread or registering a listener; a handle of 0 or
     * less is ignored and the result is only logged.
     */
    public void openVideo(final IvyCamera camera) {
        cameraHandle = camera.getHandle();
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                if (cameraHandle > 0) {
                    Logs.d("openVideo start.handle=" + cameraHandle);
                    OpenVideoArgsType0 arg = new OpenVideoArgsType0();
                    arg.streamType = camera.getStreamType();
                    int result = IvyIoSdkJni.openVideo(cameraHandle, arg, GET_PLAYDATA_TIMEOUT, 1);
                    Logs.d("openVideo end.handle=" + cameraHandle + ",result=" + result);
                }
            }
        });
    }

    /**
     * Drawing stops first and joins the decode threads, so no thread is still reading the stream
     * when it is closed on the executor.
     */
    public void closeVideo() {
        stopDraw();
        stopHardDecodeFrameListener();
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("closeVideo start.handle=" + cameraHandle);
                final int result = IvyIoSdkJni.closeVideo(cameraHandle, GET_PLAYDATA_TIMEOUT, 1);
                Logs.d("closeVideo end.handle=" + cameraHandle + ",result=" + result);
                if (result == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListener != null) {
                                videoListener.closeVideoSucc();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first-frame timeout is dropped so it cannot fire after a failed
                            // close.
                            mHandler.removeCallbacks(stopVideoRunnable);
                            if (videoListener != null) {
                                videoListener.closeVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets state so the next frame counts as the first again, and stops the stall watchdog.
     */
    public void clearVideoView() {
        mBit = null;
        isFirstGetData = true;
        mHandler.removeCallbacks(mStreamConnect);
    }

    /**
     * Stores the current sample in the ring, then returns the integer mean of the nonzero slots.
     * For example, if the ring holds 100 and 300 and the rest are zero, the result is (100 + 300)
     * / 2 = 200. If all slots are zero the result is 0. The index wraps before use, so it stays
     * within 0 to 9.
     */
    public int getCurrFlowValue() {
        if (lastFlowValueIndex >= 10) {
            lastFlowValueIndex = 0;
        }

        if (curr_flow_value < 0) {
            curr_flow_value = 0;
        }
        lastFlowValue[lastFlowValueIndex] = curr_flow_value;
        int totalRate = 0;
        int num = 0;
        for (int rate : lastFlowValue) {
            if (rate > 0) {
                totalRate += rate;
                num++;
            }
        }
        lastFlowValueIndex++;

        if (num == 0) {
            return 0;
        }
        return totalRate / num;
    }

    /**
     * 截图 异步返回
     *
     * @param hasSound
     * @param imgPath
     * @param callback
     */
    public void snap(final boolean hasSound, final String imgPath, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // Hardware mode has no drawn bitmap, so the picture comes from the saved key frame
                // or from the device itself.
                if (VideoSurfaceView.this.isHardDecode) {
                    Logs.i("netSnapPicture start");
                    // When devSdkVer returns 0, the last saved key frame is converted locally;
                    // otherwise the device is asked to write the snapshot to imgPath.
                    if (IvyIoSdkJni.devSdkVer(cameraHandle) == 0) {
                        FrameData frameData = captureFrameData();
                        if (frameData != null && frameData.data != null) {
                            // Fixed 1 MiB output buffer for the converted picture.
                            byte[] picture = new byte[1024 * 1024];
                            IvyIoInteger picLen = new IvyIoInteger(-1);
                            int result = IvyIoSdkJni.keyFrame2Picture(cameraHandle, frameData.data, picture, picLen, 0);
                            if (result == 0) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                                CommonUtil.saveBmp2file(bitmap, imgPath);
                            }
                            Logs.i("netSnapPicture end. result=" + result);
                            if (callback != null) {
                                if (result == 0) {
                                    postSuccess(callback, null);
                                } else {
                                    postError(callback, result);
                                }
                            }
                        } else {
                            postError(callback, -1);
                        }
                    } else {
                        int result = IvyIoSdkJni.netSnapPicture(cameraHandle, imgPath, GET_PLAYDATA_TIMEOUT);
                        Logs.i("netSnapPicture end. result=" + result);
                        if (callback != null) {
                            if (result == 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hasSound) {
                                            // Plays the sound loaded at construction, sound id 1,
                                            // on the main thread.
                                            soundPool.play(1, 1, 1, 0, 0, 1);
                                        }
                                    }
                                });
                                postSuccess(callback, null);
                            } else {
                                postError(callback, result);
                            }
                        }
                    }
                } else {
                    // Soft decode saves the last drawn bitmap, which the decode thread leaves alone
                    // meanwhile; with no bitmap yet, or one that could not be saved, it reports
                    // error -1.
                    Bitmap frame = mBit;
                    boolean saved = false;
                    if (frame != null) {
                        synchronized (frame) {
                            saved = !frame.isRecycled() && CommonUtil.saveBmp2file(frame, imgPath);
                        }
                    }
                    if (saved) {
                        postSuccess(callback, null);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (hasSound) {
                                    soundPool.play(1, 1, 1, 0, 0, 1);
                                }
                            }
                        });
                    } else {
                        postError(callback, -1);
                    }
                }
            }
        });
    }

    /**
     * Delivers a result on mHandler's thread; a null callback is skipped.
     */
    private <T> void postSuccess(final ISdkCallback<T> callback, final T object) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(object);
                }
            });
        }
    }

    private void postError(final ISdkCallback callback, final int error) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Returns the last key frame kept by a decode thread, or null.
     */
    private FrameData captureFrameData() {
        if (snapFrameData != null) {
            return snapFrameData;
        }
        return null;
    }

    /**
     * Removes any pending retry before posting, so only one retry chain runs at a time.
     */
    private void startHardDecodeFrameListener() {
        mHandler.removeCallbacks(getHardDecodeFirstFrame);
        mHandler.post(getHardDecodeFirstFrame);
    }

    private void stopHardDecodeFrameListener() {
        mHandler.removeCallbacks(getHardDecodeFirstFrame);
    }


    /**
     * Asks the SDK to turn an encoded key frame into picture bytes that BitmapFactory can decode,
     * then trims them to the length the SDK reports. It returns null on any nonzero result.
     */
    private byte[] raw2rgb(int cameraHandle, byte[] buf) {
        byte[] picture = new byte[1024 * 1024];
        IvyIoInteger picLen = new IvyIoInteger(0);
        int result = IvyIoSdkJni.keyFrame2Picture(cameraHandle, buf, picture, picLen, 0);
        Logs.i("keyFrame2Picture end. result=" + result);
        if (result == 0) {
            return Arrays.copyOfRange(picture, 0, picLen.intValue());
        } else {
            return null;
        }
    }

    /**
     * Repeated calls do not start a second thread while one exists. The mode is chosen from the
     * device model, and starting also arms the first-frame timeout and the one-second flow ticker.
     */
    public void startDraw() {
        isDraw = true;
        if (enableMediaCodec()) {
            if (mediaCodecThread == null) {
                // The hardware decoder renders directly into this holder's surface.
                mediaCodecThread = new MediaCodecThread(sfh.getSurface());
                mediaCodecThread.start();
            }
        } else {
            if (softDecodeThread == null) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }

        mHandler.removeCallbacks(stopVideoRunnable);
        mHandler.postDelayed(stopVideoRunnable, GET_PLAYDATA_TIMEOUT);
        startNetFlowListener();
    }

    /**
     * isDraw must be cleared before the joins, because both decode loops exit only when it turns
     * false. The caller blocks until the running thread returns.
     */
    private void stopDraw() {
        mHandler.removeCallbacks(stopVideoRunnable);
        stopNetFlowListener();
        isDraw = false;
        if (softDecodeThread != null) {
            try {
                softDecodeThread.join();
            } catch (InterruptedException e) {
            }
        }
        softDecodeThread = null;
        mCanvas = null;
        if (mBit != null) {
            // Recycling under the bitmap's lock waits out a snap or a first-frame copy that holds
            // it.
            synchronized (mBit) { // not while snap saves it
                if (!mBit.isRecycled()) {
                    mBit.recycle();
                }
            }
        }
        mBit = null;

        if (mediaCodecThread != null) {
            try {
                mediaCodecThread.join();
            } catch (InterruptedException e) {
            }
        }
        mediaCodecThread = null;
        clearVideoView();
        Logs.e("关闭解码器+++++++++++++++++++++++");
    }

    /**
     * Shared setup for every constructor: it registers for surface callbacks, loads the snapshot
     * sound, and creates the empty FrameData that key frames are later copied into.
     */
    private void initVideoSurfaceView(Context context) {
        sfh = this.getHolder();
        sfh.addCallback(this);
        mCanvas = new Canvas();
        src = new Rect();
        dst = new Rect();
        surfaceWidth = getWidth();
        surfaceHeight = getHeight();
        soundPool = new SoundPool(5, AudioManager.STREAM_RING, 5);
        soundPool.load(context, R.raw.paizhao, 1);
        snapFrameData = new FrameData();
    }

    /**
     * The source rectangle covers the whole frame and the destination covers the whole surface, so
     * drawBitmap scales the frame to fill the view. For example, a 1280x720 frame on a 1080x608
     * surface gives src (0,0,1280,720) and dst (0,0,1080,608).
     */
    private void calcImgSize(int w, int h) {
        src.left = 0;
        src.top = 0;
        src.right = w;
        src.bottom = h;

        dst.left = 0;
        dst.top = 0;
        dst.right = surfaceWidth;
        dst.bottom = surfaceHeight;
    }

    /**
     * Returns null when the allocation runs out of memory; callers skip the frame and try again on
     * the next one.
     */
    private Bitmap createBitmap(int width, int height) {
        Bitmap bm = null;
        try {
            Logs.d("createBitmap start. width=" + width + ",height=" + height);
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Logs.d("createBitmap end.");
        } catch (OutOfMemoryError e) {
            Logs.e("createBitmap OutOfMemoryError, run System.gc()");
        }
        return bm;
    }

    /**
     * Returns false as soon as an entry is a suffix of Build.MODEL or equals Build.MANUFACTURER,
     * and true when none match.
     */
    private boolean enableMediaCodec() {
        Logs.d("Android OS Version:" + Build.VERSION.SDK_INT + "\nModel:" + Build.MODEL + "\nManufacturer:" + Build.MANUFACTURER);

        for (String model : supportHardDecodeWeakMobile) {
            if (Build.MODEL.endsWith(model)) {
                return false;
            } else if (Build.MANUFACTURER.equals(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by the decode threads after each frame but acts only while isFirstGetData is true. It
     * cancels the timeout and, if a listener is set, clears the flag, starts the stall watchdog
     * and builds the preview bitmap on the main thread.
     */
    private void firstFrameNotify() {
        if (isFirstGetData) {
            mHandler.removeCallbacks(stopVideoRunnable);
            if (videoListener != null) {
                isFirstGetData = false;
                mHandler.post(mStreamConnect);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        if (VideoSurfaceView.this.isHardDecode) {
                            if (snapFrameData != null && snapFrameData.data != null) {
                                byte[] picture = raw2rgb(cameraHandle, snapFrameData.data);
                                if (picture != null) {
                                    bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                                }

                                if (bitmap == null) {
                                    // The key frame could not be converted yet, so conversion is
                                    // retried every 100 ms.
                                    startHardDecodeFrameListener();
                                }
                            }
                        } else {
                            Bitmap frame = mBit;
                            if (frame != null) {
                                synchronized (frame) { // not while the decode thread writes it
                                    if (!frame.isRecycled()) {
                                        // The preview is a copy, so the listener keeps a valid
                                        // bitmap after mBit is recycled or overwritten.
                                        bitmap = frame.copy(Bitmap.Config.ARGB_8888, false);
                                    }
                                }
                            }
                        }

                        if (bitmap != null) {
                            videoListener.firstFrameDone(bitmap);
                        }
                    }
                });

            }
        }
    }

    /**
     * Reposts itself before reporting, so it keeps ticking every second until stopNetFlowListener
     * removes it.
     */
    private Runnable getCurrFlowThread = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(getCurrFlowThread, 1000);
            //返回类似 1K /s 格式
            if (videoListener != null) {
                String result = StringUtils.convert2FlowUnit(getCurrFlowValue());
                videoListener.netFlowSpeedRefresh(result);
            }
        }
    };


    private void startNetFlowListener() {
        mHandler.removeCallbacks(getCurrFlowThread);
        mHandler.post(getCurrFlowThread);
    }

    private void stopNetFlowListener() {
        mHandler.removeCallbacks(getCurrFlowThread);
    }

    /**
     * Draws frames the SDK has already decoded to pixels, one frame per locked canvas.
     */
    private class SoftDecodeThread extends Thread {
        private FrameData videoData;

        SoftDecodeThread() {
            // Marks software mode as soon as the thread is created, including when the hardware
            // thread falls back to it.
            VideoSurfaceView.this.isHardDecode = false;
        }


        @Override
        public void run() {
            Logs.d("SoftDecodeThread start.");
            while (isDraw) {
                if (!sfh.getSurface().isValid()) {
                    Logs.e("surface is invalid.");
                    SystemClock.sleep(50);
                    continue;
                }
                if (cameraHandle <= 0) {
                    Logs.e("cameraHandle is invalid. cameraHandle=" + cameraHandle);
                    SystemClock.sleep(15);
                    continue;
                }
                if (videoData == null) {
                    videoData = new FrameData();
                }
                // Cleared so that a call that fills nothing leaves dataLen at 0 and the frame is
                // skipped.
                videoData.dataLen = 0;
                IvyIoInteger flowValue = new IvyIoInteger(0);
                int result = IvyIoSdkJni.getStreamData(cameraHandle, 0, videoData, flowValue, 2, 0);
                if (videoData.dataLen > 0 && result == 0) {
                    if (videoData.key == 1) {
                        snapFrameData = videoData;
                    }
                    try {
                        mCanvas = sfh.lockCanvas();
                        VideoSurfaceView.this.currentTime = System.currentTimeMillis();
                        VideoSurfaceView.this.curr_flow_value = flowValue.intValue();
                        // The frame data is used as raw pixels for the ARGB_8888 bitmap, so its
                        // size must match video_w by video_h.
                        ByteBuffer by = ByteBuffer.wrap(videoData.data);//rgb2bitmap buffer
                        int remaining = by.capacity();
                        if (remaining > 0) {
                            if (mBit == null) {
                                mBit = createBitmap(videoData.video_w, videoData.video_h);
                                if (mBit == null) {
                                    Logs.e("bitmap init,bitmap is null.");
                                    // continue still runs the finally block, which unlocks the
                                    // canvas locked above.
                                    continue;
                                }
                                calcImgSize(mBit.getWidth(), mBit.getHeight());
                            }
                            // When the stream resolution changes, the bitmap is rebuilt and the
                            // rectangles recomputed.
                            if (mBit.getWidth() != videoData.video_w
                                    || mBit.getHeight() != videoData.video_h) {
                                synchronized (mBit) { // not while snap saves it
                                    if (!mBit.isRecycled()) {
                                        mBit.recycle();
                                        mBit = null;
                                    }
                                }
                                mBit = createBitmap(videoData.video_w, videoData.video_h);
                                if (mBit == null) {
                                    Logs.e("resolution change,bitmap is null.");
                                    continue;
                                }
                                calcImgSize(mBit.getWidth(), mBit.getHeight());
                            }
                            firstFrameNotify();
                            if (mBit != null) {
                                synchronized (mBit) { // not while snap saves it
                                    mBit.copyPixelsFromBuffer(by);
                                }
                                if (mCanvas != null) {
                                    mCanvas.drawBitmap(mBit, src, dst, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.e("soft decode thread exception.msg=" + e.getMessage());
                        // Dropped so the next iteration starts from a fresh FrameData.
                        videoData = null;
                    } finally {
                        try {
                            if (mCanvas != null) {
                                sfh.unlockCanvasAndPost(mCanvas);
                            } else {
                                Logs.e("canvas is null.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logs.e("unlockCanvasAndPost exception.msg=" + e.getMessage());
                        }
                    }
                } else {
                    SystemClock.sleep(15);
                }
            }
        }
    }

    /**
     * Feeds raw encoded frames from the SDK to a MediaCodec decoder that renders onto the surface.
     * Any failure or stall hands over to a new SoftDecodeThread.
     */
    private class MediaCodecThread extends Thread {
        private MediaCodec decoder;
        private Surface surface;
        MediaFormat mediaFormat;
        ByteBuffer[] inputBuffers;
        private int mFormat = 0;
        /**
         * The first frame read holds the data used to choose the codec type; it is queued as the
         * decoder's first input.
         */
        FrameData IFrameData = new FrameData();
        boolean FistFrameData = false;
        int outputBufferIndexIllegalityTimes;
        boolean chgSoftDecode;

        MediaCodecThread(Surface surface) {
            this.surface = surface;
            VideoSurfaceView.this.isHardDecode = true;
        }

        /**
         * Configures and starts the decoder with a fixed nominal size of 1920x1080 and a frame
         * rate of 15, not with the frame's video_w and video_h. It also resets the fallback flag
         * and counters.
         */
        private void init(String mime) throws IOException {
            mediaFormat = MediaFormat.createVideoFormat(mime, 1920, 1080);
            FistFrameData = false;
            decoder = MediaCodec.createDecoderByType(mime);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();
            Logs.d("decoder start.");
            chgSoftDecode = false;
            inputBuffers = decoder.getInputBuffers();
            outputBufferIndexIllegalityTimes = 0;
        }

        @Override
        public void run() {
            Logs.d("MediaCodecLowThread thread start.");

            // Waits for a valid surface before the decoder is configured on it.
            while (isDraw && !sfh.getSurface().isValid()) {
                Logs.e("surface is invalid.");
                SystemClock.sleep(50);
            }
            // H.264 unless the first frame reports H.265
            String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
            while (isDraw) {
                IvyIoInteger flowValue = new IvyIoInteger(0);
                int result = IvyIoSdkJni.getRawStreamData(cameraHandle, 0, IFrameData, flowValue, 0);
                if (result == 0 && IFrameData.dataLen > 0) {
                    // fmt 1 selects H.265; fmt 0 or any other value keeps H.264.
                    if (IFrameData.fmt == 0) {
                        mFormat = 0;
                    } else if (IFrameData.fmt == 1) {
                        mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
                        mFormat = 1;
                    }
                    break;
                } else {
                    SystemClock.sleep(50);
                }
            }
            // Stopped while waiting: no decoder is configured on a surface that may be gone.
            if (!isDraw) {
                return;
            }
            try {
                init(mime);
            } catch (Exception e) {
                Logs.e("硬解码初始化或配置时异常，改为软解码，Exception=" + e.getMessage());
                e.printStackTrace();
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                }
                // The configuration failed, so playback continues on a software thread; its
                // constructor marks software mode.
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
                return;
            }
            // counts illegal input indexes and undecoded frames; reset after each rendered frame
            int indexIllegalityTimes = 0;
            while (isDraw) {
                if (cameraHandle <= 0) {
                    Logs.d("cameraHandle is invalid. cameraHandle=" + cameraHandle);
                    SystemClock.sleep(15);
                    continue;
                }
                try {
                    // A timeout of 0 means this loop never blocks in the codec; it polls input and
                    // output once per pass.
                    int inputBufferIndex = decoder.dequeueInputBuffer(0);
                    int dataLen;
                    if (inputBufferIndex >= 0) {
                        IvyIoInteger flowValue = new IvyIoInteger(0);
                        FrameData VideoData = new FrameData();
                        if (IFrameData != null && !FistFrameData) {
                            FistFrameData = true;
                            VideoData = IFrameData;
                        } else
                            IvyIoSdkJni.getRawStreamData(cameraHandle, 0, VideoData, flowValue, 0);

                        dataLen = VideoData.dataLen;
                        if (dataLen > 0) {
                            if (VideoData.key == 1) {
                                // A key frame's data is copied into snapFrameData, so snapshots
                                // and the preview keep it while later reads fill other FrameData
                                // objects.
                                snapFrameData.dataLen = VideoData.dataLen;
                                snapFrameData.video_w = VideoData.video_w;
                                snapFrameData.video_h = VideoData.video_h;
                                snapFrameData.frameTag = VideoData.frameTag;
                                snapFrameData.pts = VideoData.pts;
                                snapFrameData.fmt = VideoData.fmt;
                                byte[] keyData = new byte[VideoData.data.length];
                                System.arraycopy(VideoData.data, 0, keyData, 0, VideoData.data.length);
                                snapFrameData.data = keyData;
                            }
                            currentTime = System.currentTimeMillis();
                            curr_flow_value = flowValue.intValue();
                            inputBuffers[inputBufferIndex].clear();
                            inputBuffers[inputBufferIndex].put(VideoData.data, 0, VideoData.dataLen);
                        } else {
                            SystemClock.sleep(15);
                        }
                        // Queued even when dataLen is 0, so the dequeued input buffer goes back to
                        // the codec rather than being held.
                        decoder.queueInputBuffer(inputBufferIndex, 0, dataLen,
                                0, 0);
                    } else {
                        // More than INDEX_ILLEGATLITY_TIMES passes without a free input buffer,
                        // with no frame rendered between them, triggers the fallback.
                        if (++indexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                            Logs.d("dequeueInputBuffer<0 " + indexIllegalityTimes + " times,change to soft decode.");
                            chgSoftDecode = true;
                            break;
                        }
                        dataLen = 0;
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);
                    if (outputBufferIndex >= 0) {
                        // Passing true renders the decoded buffer to the surface before releasing
                        // it.
                        decoder.releaseOutputBuffer(outputBufferIndex, true);
                        firstFrameNotify();
                        indexIllegalityTimes = 0;
                    } else if (dataLen > 0 && ++indexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
                        Logs.d("dequeueOutputBuffer<0 " + indexIllegalityTimes + " times,change to soft decode.");
                        chgSoftDecode = true;
                        break;
                    }
                } catch (Throwable t) {
                    Logs.e("硬解码数据播放异常，改为软解码，Throwable=" + t.getMessage());
                    chgSoftDecode = true;
                    break;
                }
            }
            // The decoder is released on every exit from the loop, whether stopped or falling
            // back, before any software thread starts.
            try {
                decoder.stop();
                decoder.release();
                decoder = null;
            } catch (Throwable t) {
                Logs.e("解码器释放时异常，Throwable=" + t.getMessage());
            }
            // The new software thread is assigned to softDecodeThread, so a later stopDraw joins
            // it.
            if (chgSoftDecode) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }
    }

}
