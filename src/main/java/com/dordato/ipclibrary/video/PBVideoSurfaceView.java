/*
 * Plays back recorded camera video onto this surface through the IvyIoSdkJni native SDK. Two
 * device paths are chosen by isIvySmartDevice: time-range playback addressed by pts, or file
 * playback addressed by frame counts. openPBVideo opens playback on an executor and, on success,
 * posts startDraw to the main thread. startDraw starts a fetch thread that copies SDK frames into
 * the bounded frameQueue, one decode thread (MediaCodec rendering to the surface, or drawing pixel
 * frames into a bitmap) and audio. The threads share flags: isLoadProgress holds decoding back
 * until enough is buffered, isDraw and startingGetData end the loops, and isPause idles the
 * decoders. playingProgressRunnable reports progress each second, and closePBVideo joins every
 * thread before closing the SDK session.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ivyio.sdk.ClosePlaybackArgs;
import com.ivyio.sdk.ClosePlaybackArgsType0;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenPlaybackArgsType0;
import com.ivyio.sdk.OpenPlaybackArgsType3;
import com.ivyio.sdk.PlaybackPauseArgsType0;
import com.ivyio.sdk.PlaybackPauseArgsType1;
import com.ivyio.sdk.PlaybackResumeArgsType0;
import com.ivyio.sdk.PlaybackResumeArgsType1;
import com.ivyio.sdk.PlaybackSeekArgsType0;
import com.ivyio.sdk.PlaybackSeekArgsType3;
import com.ivyio.sdk.PlaybackVideoInfo;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fields are written from three places at once: the main thread (open, pause, seek, surface
 * callbacks), the fetch thread and the active decode thread. The view registers itself as its own
 * holder callback, so surface creation and destruction restart or stop only the decode thread
 * while a playback session is active.
 */
public class PBVideoSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private static final int INDEX_ILLEGATLITY_TIMES = 1000;
    /**
     * Period in milliseconds of playingProgressRunnable, and also the delay before onPlayComplete
     * is posted once progress reaches the maximum.
     */
    private static final int UI_UPDATE_INTERVAL = 1000;
    /**
     * Progress is reported on a 0..100 scale; reaching this value ends the progress loop.
     */
    private static final int PROGRESS_MAX = 100;
    private static final String TAG = "SDVideoSurfaceView";
    private static final boolean LOG = false;
    /**
     * frameTag that marks the final frame; when a decoder takes it, currFrameCount jumps to
     * totalFrameCount so frame-based progress reads 100.
     */
    private static final int PLAYBACK_END_FLAG = 1178944080;

    /**
     * Build.MODEL is matched by suffix and Build.MANUFACTURER by equality against these entries;
     * any match makes supportHardDecode return false, forcing the software path.
     */
    private String[] supportHardDecodeWeakMobile = {"HUAWEI P6-T00",
            "H60-L01", "Coolpad 8675", "smartisan","HM 2A" };

    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; a successful open starts drawing and reports success only
     * while this is false.
     */
    private boolean is_surface_destroy;
    /**
     * Loop condition of both decode threads; cleared before every join so the join can return.
     */
    private volatile boolean isDraw = false;
    // 视频帧暂停
    private boolean isPause = false;
    private Canvas canvas;
    /**
     * Native playback handle from the camera; the fetch thread only calls the SDK while it is
     * positive.
     */
    private int cameraHandlerNO = 0;
    /**
     * Target bitmap for the software path, recreated whenever the frame size changes and recycled
     * when drawing stops.
     */
    private Bitmap mBit;
    /**
     * src always spans the whole bitmap and dst the whole surface, so frames are stretched to fill
     * the view with no aspect correction.
     */
    private Rect src, dst;// 通过这个来适应屏幕大小哟
    /**
     * Format of the most recently fetched frame; the hardware decoder reads it once when it
     * starts, and 1 selects video/hevc, anything else video/avc.
     */
    public int fmt;
    /**
     * Frame last taken by a decoder; getPTS reads its pts for the time-based progress bar.
     */
    private FrameData frameData = new FrameData();
    public int surfaceWidth = 0, surfaceHeight = 0;
    /**
     * sleepTime is the per-frame pacing delay in ms for non-smart devices, 30 until open sets
     * totalTime / totalFrame (60000 / 1500 gives 40). noDataTimes counts empty software frames.
     */
    private int sleepTime = 30, noDataTimes = 0;
    /**
     * For non-smart devices both are frame counts; for smart devices totalFrameCount holds the
     * record's eTime, which the fetch thread compares with pts / 1000.
     */
    private long currFrameCount = 0, totalFrameCount = 0;
    /**
     * Created lazily by the fetch thread on the first frame carrying data and set to null by
     * startDraw, stopDraw, clearing on decoder fallback, so every reader null-checks it each time.
     */
    private BlockingQueue<FrameData> frameQueue;
    /** 缓存区最大容量 */
    private int MAX_CACHE_SIZE = 0;
    /**
     * Byte budget for buffered frames: two thirds of the heap limit, computed once in
     * initSurfaceView.
     */
    private int maxMemory;
    /**
     * False while the fetch thread is still buffering; decode threads take no frames until it
     * becomes true, and clearing it after a seek or fallback forces re-buffering.
     */
    private volatile boolean isLoadProgress = false;
    /**
     * Loop condition of the fetch thread; set by startDraw before the thread starts, cleared by
     * stopDraw before it is joined.
     */
    private volatile boolean startingGetData = false;
    /**
     * Frame most recently handed to the decoder or drawn; stopDraw sets it to null.
     */
    private FrameData currFrameData = new FrameData();
    /**
     * Chosen in startDraw from the device list and set to false when the hardware decoder fails;
     * it also picks which SDK call the fetch thread uses, raw stream or pixel stream.
     */
    private boolean isSupportHardDecode = true;
    private HardDecodeThread hardDecodeThread;
    private SoftDecodeThread softDecodeThread;
    private HardGetVideoData getVideoDataThread;
    /**
     * Handler on the main looper; every listener callback and the progress runnable run on the
     * main thread through it.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private SDAudioBufferPlayPresent mAudioPresent;
    /**
     * The first frame a decoder shows posts onPlayStart, restarts the progress loop and starts
     * audio; startDraw sets it and stopDraw clears it.
     */
    public boolean isFirstGetData = true;
    /**
     * Wrap-around limit for noDataTimes in the software decoder.
     */
    private int MAX_TIMES_NO_GET_VIDEO_DATA = 4 * 1000;
    /**
     * Time of the last frame taken from the queue; the progress runnable treats 30 seconds without
     * a new frame as failure, and resumeDraw resets it so paused time is not counted.
     */
    private long getData_startTime;
    private IPBVideoListener videoListener;
    /**
     * True when devSdkVer returns 0; selects the args types for open, close, pause, resume and
     * seek, the millisecond seek units and the pts-based pacing.
     */
    private boolean isIvySmartDevice = false;

    /**
     * Set before a seek on smart devices; the fetch thread then discards frames until one carries
     * a specific frameTag, and stopDraw clears it.
     */
    private boolean isIvySeekSend = false;
    /**
     * True between startDraw and stopDraw; the surface callbacks start or stop decoding only while
     * it is set.
     */
    private boolean isStartDraw = false;

    public PBVideoSurfaceView(Context context) {
        super(context);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
    }

    /**
     * 初始化ui
     */
    private void initSurfaceView() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        canvas = new Canvas();
        src = new Rect();
        dst = new Rect();
        // The view has no layout yet while it is being constructed, so these are normally 0;
        // surfaceChanged supplies the real size.
        surfaceWidth = getWidth();
        surfaceHeight = getHeight();
        // Computed in long arithmetic before the cast, so doubling the heap limit happens before
        // dividing by three.
        maxMemory = (int) ((Runtime.getRuntime().maxMemory() * 2 / 3));
        Logs.d("cacheSize------------->>>" + maxMemory);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clearing this first lets a pending open success start drawing again.
        is_surface_destroy = false;
        if(isStartDraw){
            // Only the decode thread is restarted; the fetch thread and audio kept running while
            // the surface was gone, so decoding resumes from frames already queued.
            startDecodeThread();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (null != mBit) {
            // Recomputes dst so the stretched draw matches the new surface size; before the first
            // software frame mBit is null and dst is set when the bitmap is created.
            calcImgSize(mBit.getWidth(), mBit.getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        is_surface_destroy = true;
        Logs.e("我已销毁+++++++++++++++++++++++");

        if(isStartDraw){
            // Only the decode thread is stopped because it renders into this surface; the fetch
            // thread keeps filling frameQueue, and offer discards frames once the queue is full.
            stopDecodeThread();
        }
    }

    /**
     * 停止DECODE线程
     */
    public void stopDecodeThread() {
        // Clearing isDraw first makes each decode loop exit, which is what lets the joins below
        // return.
        isDraw = false;
        // 界面销毁时释放bitmap
        if (null != mBit && !mBit.isRecycled()) {
            mBit.recycle();
        }
        mBit = null;
        if (null != softDecodeThread) {
            // Each join is retried after an interruption, so this method returns only once the
            // thread has ended.
            while (true) {
                try {
                    softDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        softDecodeThread = null;
        canvas = null;

        if (null != hardDecodeThread) {
            while (true) {
                try {
                    hardDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        hardDecodeThread = null;
        // Stops the progress loop; startDecodeThread does not post it again, so it resumes when
        // the next first frame is shown.
        mUIHandler.removeCallbacks(playingProgressRunnable);
    }

    /**
     * 当界面从新得到焦点时重新启动DECODE
     */
    private void startDecodeThread() {
        // Stopping first guarantees a single decode thread; a new hardware thread also creates a
        // new MediaCodec bound to the current surface.
        stopDecodeThread();
        isDraw = true;
        // frameQueue and isLoadProgress are left as they were, so playback continues from the
        // buffered frames.
        noDataTimes = 0;

        // 是否支持硬解
        if (isSupportHardDecode) {
            if (null == hardDecodeThread) {
                hardDecodeThread = new HardDecodeThread();
                hardDecodeThread.start();
            }
        } else {
            if (null == softDecodeThread) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }
    }

    /**
     * 打开视频
     */
    public void openPBVideo(IvyCamera camera, PlaybackRecordInfo recordInfo,
                            IPBVideoListener videoListener) {
        this.cameraHandlerNO = camera.getHandle();
        this.videoListener = videoListener;
        // A devSdkVer of 0 selects the smart-device path, which the other methods follow for the
        // rest of the session.
        this.isIvySmartDevice = IvyIoSdkJni.devSdkVer(cameraHandlerNO) == 0;
        // The SDK open blocks up to its 30-second timeout, so it runs on Global.single_es, the
        // executor also used by close, and reports back through mUIHandler.
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                if (isIvySmartDevice) {
                    // For smart devices recordInfo must be a PlaybackRecordListInfoArgsType0, and
                    // for others a PlaybackRecordListInfoArgsType1, or the cast throws on the
                    // executor thread.
                    PlaybackRecordListInfoArgsType0 recordInfo0 = (PlaybackRecordListInfoArgsType0) recordInfo;
                    Logs.d("openPlayback start.handle=" + cameraHandlerNO);
                    final int timeout = 30 * 1000;
                    // Stored before the open call so that seeking and progress can convert between
                    // percentages and record times.
                    currPlaybackRecordInfo = recordInfo0;
                    OpenPlaybackArgsType0 args = new OpenPlaybackArgsType0();
                    args.argsType = 0;
                    args.sTime = recordInfo0.sTime;
                    args.eTime = recordInfo0.eTime;
                    args.streamType = recordInfo0.recordType;

                    final int result = IvyIoSdkJni.openPlayback(cameraHandlerNO,
                            args, timeout, 1);
                    Logs.d("openPlayback end.handle=" + cameraHandlerNO
                            + ",result=" + result);
                    if (result == 0) {
                        // For this path the total holds eTime rather than a frame count; the fetch
                        // thread compares it with pts / 1000 near the end of playback.
                        setTotalFrameCount(args.eTime);
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the surface was destroyed meanwhile, neither drawing nor the
                                // success callback happens.
                                if (null != videoListener && !is_surface_destroy) {
                                    startDraw();
                                    videoListener.openPBVideoSucc();
                                }

                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != videoListener) {
                                    videoListener.openPBVideoFail(result);
                                }
                            }
                        });
                    }
                } else {
                    PlaybackRecordListInfoArgsType1 recordInfo1 = (PlaybackRecordListInfoArgsType1) recordInfo;
                    Logs.d("openPlayback start.handle=" + cameraHandlerNO);
                    final int timeout = 30 * 1000;
                    OpenPlaybackArgsType3 args = new OpenPlaybackArgsType3();
                    args.filePath = recordInfo1.recordPath;
                    PlaybackVideoInfo videoInfo = new PlaybackVideoInfo();
                    final int result = IvyIoSdkJni.openPlaybackEx(cameraHandlerNO,
                            args, videoInfo, timeout, 1);
                    Logs.d("openPlayback end.handle=" + cameraHandlerNO
                            + ",result=" + result);
                    if (result == 0) {
                        currPlayBackVideoInfo = videoInfo;
                        // A zero frame count is reported through openPBVideoFail with the result
                        // 0; checking it first also keeps the division below from dividing by
                        // zero.
                        if (videoInfo.totalFrame > 0) {
                            setTotalFrameCount(videoInfo.totalFrame);
                            // Integer division gives the per-frame pacing delay, for example 60000
                            // over 1500 frames gives 40.
                            sleepTime = videoInfo.totalTime / videoInfo.totalFrame;
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != videoListener && !is_surface_destroy) {
                                        startDraw();
                                        Logs.e("我能正常执行+++++++++++++++++++++++"+videoListener);
                                        videoListener.openPBVideoSucc();
                                    }
                                }
                            });
                        } else {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != videoListener) {
                                        videoListener.openPBVideoFail(result);
                                    }
                                }
                            });
                        }
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != videoListener) {
                                    videoListener.openPBVideoFail(result);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 关闭视频
     */
    public void closePBVideo(final IPBVideoListener listener) {
        // stopDraw joins all playback threads on the calling thread first, so the fetch thread
        // stops calling the SDK before the session is closed.
        stopDraw();
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("closePlayback start.handle=" + cameraHandlerNO);
                final int timeout = 30 * 1000;
                ClosePlaybackArgs args = new ClosePlaybackArgs();
                // Smart devices need ClosePlaybackArgsType0; the base args type is used otherwise.
                if (isIvySmartDevice) {
                    args = new ClosePlaybackArgsType0();
                }
                final int result = IvyIoSdkJni.closePlayback(cameraHandlerNO, args,
                        timeout , 1);
                Logs.d("closePlayback end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This overload reports to the listener passed in; the one without
                            // arguments reports to the listener given at open.
                            if (null != listener) {
                                listener.closePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.closePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    public void closePBVideo() {
        stopDraw();
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("closePlayback start.handle=" + cameraHandlerNO);
                final int timeout = 30*1000;
                ClosePlaybackArgs args = new ClosePlaybackArgs();
                if (isIvySmartDevice) {
                    args = new ClosePlaybackArgsType0();
                }
                final int result = IvyIoSdkJni.closePlayback(cameraHandlerNO, args,
                        timeout, 1);
                Logs.d("closePlayback end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != videoListener) {
                                videoListener.closePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != videoListener) {
                                videoListener.closePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 暂停播放
     */
    public void pausePBVideo(final IPBVideoListener listener) {
        // Drawing, audio and the progress loop stop at once, before the SDK answers; if the SDK
        // call fails, drawing stays paused.
        pauseDraw();
        // Runs on Global.es, not the single_es executor used by open and close.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackPause start.handle=" + cameraHandlerNO);
                final int result = pausePBVideo(cameraHandlerNO);
                Logs.d("playbackPause end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.pausePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.pausePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 暂停播放
     */
    public void pausePBVideo() {
        pauseDraw();
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackPause start.handle=" + cameraHandlerNO);
                final int result = pausePBVideo(cameraHandlerNO);
                Logs.d("playbackPause end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != videoListener) {
                                videoListener.pausePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != videoListener) {
                                videoListener.pausePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Also called by the fetch thread when the buffer fills; blocks up to 30 seconds.
     */
    private int pausePBVideo(int handle) {
        return IvyIoSdkJni
                .playbackPause(handle,
                        isIvySmartDevice ? new PlaybackPauseArgsType0() : new PlaybackPauseArgsType1(),
                        30 * 1000);
    }

    /**
     * 继续播放
     */
    public void resumePBVideo(final IPBVideoListener listener) {
        // resumeDraw runs only after the SDK accepts the resume, and on the main thread.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackResume start.handle=" + cameraHandlerNO);
                final int result = resumePBVideo(cameraHandlerNO);
                Logs.d("playbackResume end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (null != listener) {
                                listener.resumePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.resumePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 继续播放
     */
    public void resumePBVideo() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("playbackResume start.handle=" + cameraHandlerNO);
                final int result = resumePBVideo(cameraHandlerNO);
                Logs.d("playbackResume end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (null != videoListener) {
                                videoListener.resumePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != videoListener) {
                                videoListener.resumePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Also called by the fetch thread once the buffer has drained; blocks up to 30 seconds.
     */
    private int resumePBVideo(int handle) {
        return IvyIoSdkJni.playbackResume(handle,
                isIvySmartDevice ? new PlaybackResumeArgsType0() : new PlaybackResumeArgsType1(),
                30 * 1000);
    }

    /**
     * 拖动进度条
     */
    public void seekPBVideo(final int seekTime) { // 传递百分比
        // Pausing first stops the decoders from taking pre-seek frames while the seek is in
        // flight.
        pauseDraw();
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                long seekPosition = 0; // 这里传进来的是百分比
                // Smart devices seek to an absolute time: with sTime 1000, eTime 1600 and seekTime
                // 50, 1000 + 0.5 * 600 gives 1300, multiplied by 1000 to 1300000. Setting
                // isIvySeekSend first makes the fetch thread drop frames until the marker frame
                // arrives.
                if (isIvySmartDevice) {
                    isIvySeekSend = true;
                    if (null != currPlaybackRecordInfo) {
                        long time = currPlaybackRecordInfo.eTime - currPlaybackRecordInfo.sTime;
                        seekPosition = (long) (currPlaybackRecordInfo.sTime + (seekTime / 100.0)
                                * time);
                        seekPosition *= 1000;
                    }
                } else {
                    // Other devices seek within totalTime, for example 25 percent of 120000 gives
                    // 30000; without stored info the position stays 0 and the helper returns 1,
                    // taking the failure branch.
                    if (null != currPlayBackVideoInfo) {
                        seekPosition = (int) ((seekTime / 100.0) * currPlayBackVideoInfo.totalTime);
                    }
                }

                Logs.d("playbackSeek start.handle=" + cameraHandlerNO);
                final int result = seekPBVideo(cameraHandlerNO, seekPosition);
                Logs.d("playbackSeek end.handle=" + cameraHandlerNO + ",result="
                        + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drawing resumes on success and failure alike.
                            resumeDraw();
                            if (null != videoListener) {
                                if (!isIvySmartDevice) {
                                    // Frame-based progress restarts at the seek point, for example
                                    // 25 percent of 1500 frames gives 375; this and the buffer
                                    // clearing happen only when a listener is set.
                                    setCurrFrameCount((int) ((seekTime / 100.0) * currPlayBackVideoInfo.totalFrame));
                                }
                                // Drops frames and audio buffered before the seek and clears
                                // isLoadProgress, so the decoders wait for a fresh buffer.
                                clearAVFrameData();
                                videoListener.seekPBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (null != videoListener) {
                                videoListener.seekPBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns 1 without calling the SDK when the info for the current path was never stored; the
     * smart path passes the long time, the other path an int.
     */
    private int seekPBVideo(int handle, long seekPosition) {
        if (isIvySmartDevice) {
            if (null != currPlaybackRecordInfo) {
                PlaybackSeekArgsType0 args0 = new PlaybackSeekArgsType0();
                args0.seekTime = seekPosition;
                return IvyIoSdkJni.playbackSeek(handle, args0, 30 * 1000,0);
            } else {
                return 1;
            }
        } else {
            if (null != currPlayBackVideoInfo) {
                PlaybackSeekArgsType3 args3 = new PlaybackSeekArgsType3();
                args3.seekTime = (int) seekPosition;
                return IvyIoSdkJni.playbackSeek(handle, args3, 30 * 1000,0);
            } else {
                return 1;
            }
        }
    }

    /**
     * Returns the pts of the last frame the decoder polled: the hardware one gives -1 if that poll
     * found nothing, the software one keeps its last frame.
     */
    private long getPTS() {
        // frameData starts non-null, so -1 appears only after a hardware poll of an empty queue.
        if (null != frameData) {
            return frameData.pts;
        } else {
            return -1;
        }
    }

    public void setCurrFrameCount(long currFrameCount) {
        this.currFrameCount = currFrameCount;
    }

    public void setTotalFrameCount(long totalFrameCount) {
        this.totalFrameCount = totalFrameCount;
    }

    private void startDraw() {
        isDraw = true;
        isPause = false;
        isStartDraw = true;
        noDataTimes = 0;
        // Must be true before the fetch thread starts, or its loop exits at once.
        startingGetData = true;
        isLoadProgress = false;
        isFirstGetData = true;
        // Re-evaluated on every start, so a fallback to software in an earlier session does not
        // carry over.
        isSupportHardDecode = supportHardDecode();
        currFrameCount = 0;
        // With capacity 0 and no queue, the fetch thread sizes a new queue from the first frame of
        // this session.
        MAX_CACHE_SIZE = 0;
        if (null != frameQueue) {
            frameQueue.clear();
            frameQueue = null;
        }
        if (isSupportHardDecode) {
            // Threads are created only when no reference is held; stopDraw and stopDecodeThread
            // null the references after joining.
            if (null == hardDecodeThread) {
                hardDecodeThread = new HardDecodeThread();
                hardDecodeThread.start();
            }
        } else {
            if (null == softDecodeThread) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }
        if (null == getVideoDataThread) {
            getVideoDataThread = new HardGetVideoData();
            getVideoDataThread.start();
        }
        startAudio();
    }

    private void startAudio() {
        // The presenter is kept between sessions once created, and init and getAudioData are
        // called on it at every start.
        if (null == mAudioPresent) {
            mAudioPresent = new SDAudioBufferPlayPresent(cameraHandlerNO);
        }
        mAudioPresent.init();
        mAudioPresent.getAudioData();
    }

    public void openPBAudio() {
        // isMute is static, so muting applies to every instance that uses
        // SDAudioBufferPlayPresent.
        SDAudioBufferPlayPresent.isMute = false;
    }

    public void closePBAudio() {
        SDAudioBufferPlayPresent.isMute = true;
    }

    private void stopDraw() {
        // Clearing isStartDraw keeps later surface callbacks from restarting decoding, and
        // clearing the loop flags before the joins lets all three threads end.
        isStartDraw = false;
        isDraw = false;
        isPause = false;
        startingGetData = false;
        currFrameData = null;
        isFirstGetData = false;
        isLoadProgress = false;
        isIvySeekSend = false;
        // 界面销毁时释放bitmap
        if (null != mBit && !mBit.isRecycled()) {
            mBit.recycle();
        }
        mBit = null;

        if (null != softDecodeThread) {
            while (true) {
                try {
                    softDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        softDecodeThread = null;
        canvas = null;

        if (null != hardDecodeThread) {
            while (true) {
                try {
                    hardDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        hardDecodeThread = null;
        if (null != getVideoDataThread) {
            while (true) {
                try {
                    getVideoDataThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        getVideoDataThread = null;
        stopAudio();
        // Dropped only after the fetch thread has been joined, so no fetch thread can create a new
        // queue for the closed session.
        frameQueue = null;
        currFrameCount = 0;
        totalFrameCount = 0;
        // Also clears the frame totals so getters read 0 after close.
        mUIHandler.removeCallbacks(playingProgressRunnable);
        Logs.e("关闭解码器+++++++++++++++++++++++");
    }

    private void stopAudio() {
        if (null != mAudioPresent) {
            mAudioPresent.StopRun();
            mAudioPresent = null;
        }
    }

    /**
     * Only local playback stops here; the fetch thread keeps reading until the SDK pause takes
     * effect.
     */
    private void pauseDraw() {
        isPause = true;
        if (null != mAudioPresent) {
            mAudioPresent.PausePlay();
        }
        Logs.e("pauseDraw FosSdkJNI.PausePBVideo 暂停播放: ");
        mUIHandler.removeCallbacks(playingProgressRunnable);
    }

    public boolean isPlayingAudio() {
        if (null != mAudioPresent) {
            return mAudioPresent.isPlayAudio;
        }
        return false;
    }

    private void resumeDraw() {
        isPause = false;
        if (null != mAudioPresent) {
            mAudioPresent.ResumePlay();
        }
        // Restarting the no-data timer keeps time spent paused from counting toward the 30-second
        // failure check.
        getData_startTime = System.currentTimeMillis();
        // Removing before posting keeps a single progress loop running.
        mUIHandler.removeCallbacks(playingProgressRunnable);
        mUIHandler.post(playingProgressRunnable);
        Logs.e("resumeDraw FosSdkJNI.ResumePBVideo 继续播放: ");
    }

    /**
     * Clearing isLoadProgress makes the fetch thread report buffering progress again and the
     * decoders wait for it.
     */
    private void clearAVFrameData() {
        isLoadProgress = false;
        if (null != frameQueue) {
            frameQueue.clear();
        }
        if (null != mAudioPresent) {
            mAudioPresent.clearAudioData();
        }
    }

    /**
     * dst ignores the frame's aspect ratio: a 640x360 frame on a 1080x1920 surface is drawn over
     * all 1080x1920 pixels.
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
     * Returns null when allocation throws OutOfMemoryError, after asking for collection and
     * finalization.
     */
    private Bitmap createBitmap(int w, int h) {
        Bitmap b = null;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so copyPixelsFromBuffer needs w * h * 4 bytes of
            // frame data, for example 3,686,400 for 1280x720.
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();// 强制垃圾回收
            System.runFinalization();// 建议JVM运行相关对象的finalization
            // 操作
        }
        return b;
    }

    private boolean supportHardDecode() {
        boolean support = true;
        Logs.d("Android OS Version:" + Build.VERSION.SDK_INT + "\n"
                + "Model:" + Build.MODEL + "\n" + "Manufacturer:"
                + Build.MANUFACTURER);

        // The first match ends the loop; for example a model string ending in "H60-L01" disables
        // hardware decoding.
        for (String str : supportHardDecodeWeakMobile) {
            if (Build.MODEL.endsWith(str)) {
                support = false;
                break;
            }
            if (Build.MANUFACTURER.equals(str)) {
                support = false;
                break;
            }
        }
        return support;
    }

    class HardGetVideoData extends Thread {

        FrameData getFrameData;
        private boolean execute_first = false;
        IvyIoInteger flow_value = new IvyIoInteger(0);
        int totalFrame = 0;

        /**
         * Each pass fetches one frame, copies it into the queue, and drives the SDK flow control:
         * pause when the queue is nearly full, resume when it has nearly drained.
         */
        public void run() {
            while (startingGetData) {

                // A new object per pass, so the SDK never writes into a frame already handed to
                // the queue.
                getFrameData = new FrameData();

                if (cameraHandlerNO > 0) {
                    int ret = -1;
                    getFrameData.dataLen = 0;
                    // The hardware path reads the raw stream for MediaCodec; the software path
                    // reads the stream the SDK delivers as pixels and sleeps sleepTime to pace
                    // fetching.
                    if (isSupportHardDecode) {
                        ret = IvyIoSdkJni.getPlaybackRawStreamData(
                                cameraHandlerNO, 0, getFrameData, flow_value,
                                0);
                    } else {
                        ret = IvyIoSdkJni.getPlaybackStreamData(
                                cameraHandlerNO, 0, getFrameData, flow_value,
                                2, 0);
                        SystemClock.sleep(sleepTime);
                    }

                    if (ret == 0) {
                        totalFrame++;
                        // The SDK fields are copied into a new frame; the data array is copied
                        // whole, not just dataLen bytes.
                        FrameData frameData = new FrameData();
                        frameData.dataLen = getFrameData.dataLen;
                        frameData.video_w = getFrameData.video_w;
                        frameData.video_h = getFrameData.video_h;
                        frameData.frameTag = getFrameData.frameTag;
                        frameData.pts = getFrameData.pts;
                        frameData.video_frameRate = getFrameData.video_frameRate;
                        // Updated on every frame, but the hardware decoder reads it once before it
                        // creates the codec.
                        fmt = getFrameData.fmt;
                        if (getFrameData.data != null) {
                            if (frameQueue == null) {
                                // The first frame with data sizes the queue; later frames do not
                                // resize it.
                                MAX_CACHE_SIZE = maxMemory / getFrameData.data.length;
                                if (MAX_CACHE_SIZE > 4000) {
                                    MAX_CACHE_SIZE = 4000;
                                }
                                frameQueue = new LinkedBlockingQueue<FrameData>(
                                        MAX_CACHE_SIZE);
                            }
                            Logs.e(" 缓冲区数据大小：" + getFrameData.data.length + " 数据长度："
                                    + getFrameData.dataLen + " frameQueue："
                                    + frameQueue.size());
                            frameData.data = new byte[getFrameData.data.length];
                            System.arraycopy(getFrameData.data, 0,
                                    frameData.data, 0, getFrameData.data.length);
                        }

                        // Frames without a data array are queued too.
                        if (null != frameQueue) {
                            // seek后丢弃数据，直到收到该标记的帧
                            if (isIvySmartDevice && isIvySeekSend) {
                                // Every other frame is discarded after a smart-device seek;
                                // continue also skips the resume check at the end of the pass.
                                if (frameData.frameTag == 1179861584) {
                                    isIvySeekSend = false;
                                } else {
                                    continue;
                                }
                            }
                            frameQueue.offer(frameData);
                            final int queue_size = null != frameQueue ? frameQueue.size() : 0;

                            // 缓存过多时暂停设备发送数据
                            int pauseSize = MAX_CACHE_SIZE * 3 / 4;
                            if (100 > pauseSize) {
                                pauseSize = MAX_CACHE_SIZE;
                            }
                            if (queue_size >= pauseSize
                                    && execute_first == false) {
                                execute_first = true;
                                pausePBVideo(cameraHandlerNO);
                                Logs.e("HardGetVideoData FosSdkJNI.PausePBVideo 暂停播放: "
                                        + ret);
                            }

                            // While buffering, each queued frame posts a percentage toward the
                            // target and skips the rest of the pass; reaching the target posts 100
                            // and sets isLoadProgress, which releases the decoders.
                            if (isLoadProgress == false) {
                                if (isIvySmartDevice) {
                                    // The smart target is the capacity capped at 60; 30 queued of
                                    // 60 reports 50.
                                    int  MAX_IVY_CASE = MAX_CACHE_SIZE < 60 ? MAX_CACHE_SIZE : 60 ;
                                    if (queue_size < MAX_IVY_CASE ) {
                                        if (queue_size == 1) {// 这是只剩余最后一帧数据
                                            // With only one frame queued and under 9 seconds of
                                            // the record left by pts, buffering ends at once
                                            // because no more frames will arrive.
                                            if (totalFrameCount - (getFrameData.pts / 1000) < 9) {
                                                // 约接近播放结束了，不浪费时间，马上需要播放
                                                isLoadProgress = true;
                                                continue;
                                            }
                                        }
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != videoListener) {
                                                    videoListener.onPlayLoadProgress((queue_size) * 100
                                                            / (MAX_IVY_CASE));
                                                }
                                            }
                                        });
                                        continue;
                                    }
                                } else {
                                    // The target is a twentieth of capacity: 4000 gives 200, and
                                    // 50 queued reports 25; below 20 the target is 0, so buffering
                                    // ends on the first frame.
                                    if (queue_size < MAX_CACHE_SIZE / 20) {
                                        if (queue_size == 1) {// 这是只剩余最后一帧数据
                                            // With one frame queued and fewer than 200 frames
                                            // left, buffering ends at once.
                                            if (totalFrameCount - currFrameCount < 200) {
                                                // 约接近播放结束了，不浪费时间，马上需要播放
                                                isLoadProgress = true;
                                                continue;
                                            }
                                        }
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != videoListener && 0 != MAX_CACHE_SIZE) {
                                                    videoListener.onPlayLoadProgress((queue_size) * 100
                                                            / (MAX_CACHE_SIZE / 20));
                                                }
                                            }
                                        });
                                        continue;
                                    }
                                }

                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != videoListener) {
                                            videoListener.onPlayLoadProgress(100);
                                        }
                                    }
                                });
                                isLoadProgress = true;
                            }
                        }
                    } else {
                        SystemClock.sleep(10);
                    }

                    // 缓存消耗得差不多时恢复设备发送数据
                    if (execute_first) {
                        int size = MAX_CACHE_SIZE / 40;
                        if (null != frameQueue) {
                            if (frameQueue.size() < (size != 0 ? size : 1)) {
                                execute_first = false;
                                resumePBVideo(cameraHandlerNO);
                                Logs.e("HardGetVideoData FosSdkJNI.ResumePBVideo 继续播放: "
                                        + ret);
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * 从缓冲队列里获取数据进行播放
     */
    private class HardDecodeThread extends Thread {
        private MediaCodec decoder;
        private long lastTime = 0;
        long last_pts = 0;
        private int offset = 0;

        public HardDecodeThread() {

        }

        @Override
        public void run() {
            Logs.d("MediaCodecLowThread thread start.");
            String mime = "video/avc";
            MediaFormat mediaFormat = null;
            // Fixed size hint for creating the format; the actual frame size is not read from the
            // queue.
            int picWidth = 1920, picHeight = 1080;

            // Waits in 50 ms steps for a valid surface, since the codec is configured to render
            // into it.
            while (isDraw) {
                if (surfaceHolder.getSurface().isValid()) {
                    break;
                }
                Logs.e("surface is invalid.");
                SystemClock.sleep(50);
            }

            // Waits until at least one frame is queued so that fmt is known before the codec type
            // is chosen.
            while (isDraw
                    && (frameQueue == null || frameQueue.size() <= 0)) { // 边缓存边播放，避免卡顿
                SystemClock.sleep(50);
            }

            if (!isDraw) {
                return;
            }

            if (isDraw && fmt == 1) {
                mime = "video/hevc";
            }

            mediaFormat = MediaFormat.createVideoFormat(mime, picWidth,
                    picHeight);

            try {
                decoder = MediaCodec.createDecoderByType(mime);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
                // Reset before configure returns a codec to its uninitialized state.
                decoder.reset();
                decoder.configure(mediaFormat, surfaceHolder.getSurface(),
                        null, 0);
                decoder.start();
                Logs.d("decoder start.");
            } catch (Exception e) {
                Logs.e("硬解码初始化或配置时异常，改为软解码，Exception=" + e.getMessage());
                e.printStackTrace();
                // Initialization failed, so playback switches to software: the queue is dropped
                // and rebuilt by the fetch thread, which changes SDK call once isSupportHardDecode
                // is false. isLoadProgress is left true, so software drawing starts without a
                // buffering phase.
                if (null != decoder) {
                    decoder.stop();
                    decoder.release();
                }
                decoder = null;
                frameData = new FrameData();
                isLoadProgress = true;
                if (null != frameQueue) {
                    frameQueue.clear();
                    frameQueue = null;
                }
                softDecodeThread = new SoftDecodeThread();
                isSupportHardDecode = false;
                softDecodeThread.start();
                currFrameCount = 0;
                return;
            }

            long t1 = 0, t2 = 0;
            // 解码出现异常时改为软解码
            boolean decodeFailed = false;

            // The buffer array is fetched once and indexed by the values dequeueInputBuffer
            // returns.
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            try {
                while (isDraw) {
                    // 获取到暂停标志时，进行暂停操作
                    if (isPause) {
                        SystemClock.sleep(300);
                        continue;
                    }

                    // 确保读到第一帧的时候
                    if (isLoadProgress == false || null == frameQueue) {
                        continue;
                    }
                    t1 = System.currentTimeMillis();
                    // Assigns the shared frameData, so an empty poll leaves null there and getPTS
                    // returns -1.
                    if ((frameData = frameQueue.poll()) != null) {
                        currFrameCount++;
                        getData_startTime = System.currentTimeMillis();
                        if (null != frameData.data) {
                            if (PLAYBACK_END_FLAG == frameData.frameTag) {
                                Logs.e("接收到结束帧：" + currFrameCount);
                                currFrameCount = totalFrameCount;
                            }
                            // A timeout of -1 blocks until an input buffer is free.
                            int inIndex = decoder.dequeueInputBuffer(-1);
                            if (inIndex >= 0) {
                                noDataTimes = 0;
                                ByteBuffer buffer = inputBuffers[inIndex];
                                buffer.clear();
                                // The whole array goes into the buffer, but queueInputBuffer
                                // submits only dataLen bytes with a presentation time of 0.
                                buffer.put(frameData.data, 0,
                                        frameData.data.length);
                                currFrameData = frameData;
                                decoder.queueInputBuffer(inIndex, 0,
                                        frameData.dataLen, 0, 0);
                            }

                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            // A timeout of 0 polls without waiting, so at most one output is taken
                            // per input; releasing with true renders it to the surface.
                            int outIndex = decoder.dequeueOutputBuffer(
                                    bufferInfo, 0);
                            if (outIndex >= 0) {
                                Logs.e("音视频同步 硬解视频数据播放: "+ frameData.pts);
                                decoder.releaseOutputBuffer(outIndex, true);

                                // The first rendered frame reports full loading and playback
                                // start, restarts the progress loop on the main thread and starts
                                // audio from this thread.
                                if (isFirstGetData) {
                                    isFirstGetData = false;
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != videoListener) {
                                                videoListener.onPlayLoadProgress(100);
                                            }
                                            if (null != videoListener) {
                                                videoListener.onPlayStart();
                                            }
                                            mUIHandler
                                                    .removeCallbacks(playingProgressRunnable);
                                            mUIHandler
                                                    .post(playingProgressRunnable);
                                        }
                                    });
                                    if (null != mAudioPresent) {
                                        mAudioPresent.startAudioPlay();
                                    }
                                }

                            } else {
                                int dataLen = frameData.dataLen;
                            }
                        }
                        t2 = System.currentTimeMillis();
                        long dx = t2 - t1;
                        // Smart devices pace by the pts gap between frames: pts 1000 then 1066
                        // gives offset 66, and with dx 10 the thread sleeps 56. Gaps of 100 or
                        // more, such as jumps after a seek, get no sleep.
                        if (isIvySmartDevice) {
                            if (last_pts > 0) {
                                offset = (int) (frameData.pts - last_pts);
                            }
                            last_pts = frameData.pts;
                            Logs.d("ivy offset："+offset+"dx "+dx);
                            if (dx < offset && offset < 100) {
                                SystemClock.sleep(offset - dx);
                            }
                        } else {
                            // Other devices pace to sleepTime minus the time this frame took.
                            if (dx < sleepTime) {
                                SystemClock.sleep(sleepTime - dx);
                            }
                        }
                    }

                }
            } catch (Throwable ex) {
                Logs.e("硬解码数据播放异常，Throwable = "+ex.getMessage());
                // Any failure while decoding, including an unchecked exception from the codec,
                // ends the loop and triggers the software fallback below.
                decodeFailed = true;
            }

            // The codec is released whether the loop ended normally or failed; a release error is
            // only logged.
            try {
                decoder.stop();
                decoder.reset();
                decoder.release();
            } catch (Throwable ex) {
                Logs.e("解码器释放时异常，Throwable = " + ex.getMessage());
            }

            // Unlike the initialization failure, this fallback clears isLoadProgress, so the
            // software thread waits for the fetch thread to buffer again.
            if (decodeFailed) {
                // 软解码
                if (null != frameQueue) {
                    frameQueue.clear();
                    frameQueue = null;
                }
                currFrameCount = 0;
                isLoadProgress = false;
                frameData = new FrameData();
                softDecodeThread = new SoftDecodeThread();
                isSupportHardDecode = false;
                softDecodeThread.start();
            }
        }
    }

    /**
     * 软解码
     */
    private class SoftDecodeThread extends Thread {
        /**
         * Shadows the outer frameData; each frame taken is copied to the outer field so getPTS
         * sees it.
         */
        private FrameData frameData = new FrameData();
        private long lastTime = 0;
        long last_pts = 0;
        private int offset = 0;

        @Override
        public void run() {
            Logs.d("SoftDecodeThread start.");

            while (isDraw) {
                // Waits in 5 ms steps for a valid surface, leaving the thread when drawing stops.
                while (!surfaceHolder.getSurface().isValid()) {
                    Logs.e("surface不可用");
                    SystemClock.sleep(5);
                    if (!isDraw) {
                        return;
                    }
                }

                // 获取到暂停标志时，进行暂停操作
                if (isPause) {
                    SystemClock.sleep(300);
                    continue;
                }
                // 确保读到第一帧的时候
                if (isLoadProgress == false || null == frameQueue) {
                    // During buffering the loop repeats at once without sleeping until
                    // isLoadProgress is set.
                    continue;
                }
                lastTime = System.currentTimeMillis();
                if ((frameData = frameQueue.poll()) != null) {
                    currFrameCount++;
                    PBVideoSurfaceView.this.frameData = frameData; // the pts getPTS reads
                    getData_startTime = System.currentTimeMillis();
                    if (PLAYBACK_END_FLAG == frameData.frameTag) {
                        Logs.e("接收到结束帧：" + currFrameCount);
                        currFrameCount = totalFrameCount;
                    }
                    if (null != frameData.data && frameData.data.length > 0) {
                        currFrameData = frameData;
                        Canvas c = null;
                        try {
                            c = surfaceHolder.lockCanvas();
                            // 软解码时用这个
                            ByteBuffer buffer = ByteBuffer.wrap(frameData.data);
                            if (null != buffer && buffer.capacity() > 0) {
                                // The bitmap is rebuilt when missing or when the frame size
                                // differs from it, and calcImgSize then resets src to the new
                                // size.
                                boolean isReCreateBit = false;
                                if (null == mBit) {
                                    isReCreateBit = true;
                                } else if (mBit.getWidth() != frameData.video_w
                                        || mBit.getHeight() != frameData.video_h) {
                                    // 分辨率改变
                                    isReCreateBit = true;
                                }

                                if (isReCreateBit) {
                                    // 回收内存
                                    if (null != mBit && !mBit.isRecycled()) {
                                        mBit.recycle();
                                    }
                                    mBit = null;
                                    // 创建新的回顾
                                    mBit = createBitmap(frameData.video_w,
                                            frameData.video_h);

                                    calcImgSize(mBit.getWidth(),
                                            mBit.getHeight());
                                }
                            }

                            // The first drawn frame reports full loading and playback start,
                            // restarts the progress loop and starts audio.
                            if (isFirstGetData) {
                                isFirstGetData = false;
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != videoListener) {
                                            videoListener.onPlayLoadProgress(100);
                                        }
                                        if (null != videoListener) {
                                            videoListener.onPlayStart();
                                        }
                                        mUIHandler.removeCallbacks(playingProgressRunnable);
                                        mUIHandler.post(playingProgressRunnable);
                                    }
                                });
                                if (null != mAudioPresent) {
                                    mAudioPresent.startAudioPlay();
                                }
                            }

                            if (null != mBit) {
                                // The pixels are copied into the bitmap and stretched from src to
                                // dst on the locked canvas.
                                mBit.copyPixelsFromBuffer(buffer);
                                c.drawBitmap(mBit, src, dst, null);
                                long t2 = System.currentTimeMillis();

                                long dx = t2 - lastTime;
                                // Smart devices sleep by the pts gap to the previous frame with no
                                // upper cap, other devices to sleepTime; the sleep happens before
                                // finally, so the frame is posted only after the wait.
                                if (isIvySmartDevice) {
                                    if (last_pts > 0) {
                                        offset = (int) (frameData.pts - last_pts);
                                        Logs.d("FosSdkJNI.frameData.pts  - last_pts ,播放等待时间="+offset);
                                    }
                                    last_pts = frameData.pts;
                                    if (dx < offset) {
                                        SystemClock.sleep(offset - dx);
                                    }
                                } else {
                                    if (dx < sleepTime) {
                                        SystemClock.sleep(sleepTime - dx);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A frame that fails to draw is dropped and playback continues with
                            // the next one.
                            if (null != frameData) {
                                if (null != frameData.data) {
                                    frameData.data = null;
                                }
                                frameData = null;
                            }
                            e.printStackTrace();
                        } finally {
                            if (null != c) {
                                // The canvas is unlocked and posted only if lockCanvas returned
                                // one.
                                surfaceHolder.unlockCanvasAndPost(c);
                            }
                        }
                        frameData = null;
                    } else {
                        // Frames without pixel data are skipped after a 5 ms pause; the counter
                        // wraps to 0 at MAX_TIMES_NO_GET_VIDEO_DATA.
                        SystemClock.sleep(5);
                        noDataTimes++;
                        if (noDataTimes >= MAX_TIMES_NO_GET_VIDEO_DATA) {
                            noDataTimes = 0;
                        }
                    }
                }
            }
        }
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public long getCurrentFrame() {
        return currFrameCount;
    }

    /**
     * For smart devices this holds the record's eTime, not a frame count.
     */
    public long getLonTotalFrameCount() {
        return totalFrameCount;
    }

    /**
     * Runs on the main thread and reschedules itself every UI_UPDATE_INTERVAL until it reports
     * completion or failure; every start removes a pending copy before posting.
     */
    private Runnable playingProgressRunnable = new Runnable() {
        public void run() {
            if (isIvySmartDevice) {
                // A pts of -1 or 0 means no frame position yet; the runnable then only
                // reschedules.
                if (null != currPlaybackRecordInfo
                        && getPTS() != -1 && 0 != getPTS()) {
                    // Progress is the pts in seconds relative to the record span: pts 1300000 with
                    // sTime 1000 and eTime 1600 gives 300 / 600 * 100 = 50.
                    int progress = (int) ((float) (int) (getPTS() / 1000
                            - currPlaybackRecordInfo.sTime)
                            / (currPlaybackRecordInfo.eTime - currPlaybackRecordInfo.sTime)
                            * PROGRESS_MAX);
                    Log.e("ivy seek--", String.valueOf(progress));
                    // Progress is reported only after buffering finished.
                    if (null != videoListener && isLoadProgress) {
                        videoListener.onPlaying(progress);

                        if (PROGRESS_MAX == progress) {
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != videoListener) {
                                        videoListener.onPlayComplete();
                                    }
                                }
                            }, UI_UPDATE_INTERVAL);

                        }
                    }
                    // If no frame has been taken from the queue for 30 seconds, playback is
                    // reported failed and the loop stops. At 98 or more, once the queue is empty
                    // (or at 100), 100 and completion are reported and the loop stops, because the
                    // last frames may never arrive and the last frame's pts lies below eTime.
                    if (System.currentTimeMillis() - getData_startTime >= 30 * 1000) {
                        if (null != videoListener) {
                            videoListener.onPlayFail();
                        }
                        mUIHandler.removeCallbacks(playingProgressRunnable);
                        return;
                    } else if (98 <= progress && (PROGRESS_MAX <= progress
                            || null == frameQueue || frameQueue.size() <= 0)) {// 达到最后一帧接收不到数据了
                        // A progress of exactly 100 was already reported above, so this branch
                        // adds the 100 and completion only for 98 or 99.
                        if (PROGRESS_MAX != progress && null != videoListener && isLoadProgress) {
                            videoListener.onPlaying(PROGRESS_MAX);
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != videoListener) {
                                        videoListener.onPlayComplete();
                                    }
                                }
                            }, UI_UPDATE_INTERVAL);
                        }
                        mUIHandler.removeCallbacks(playingProgressRunnable);
                        return;
                    }
                }

            } else {
                if (null != currPlayBackVideoInfo) {
                    // Frame-based progress: 750 of 1500 frames gives 50, and a total of 0 gives 0.
                    int progress = (int) (((totalFrameCount != 0 ? currFrameCount
                            / (float) totalFrameCount : 0) * PROGRESS_MAX));
                    // With the queue empty at 90 or more, progress is snapped to 100 and the frame
                    // count to the total.
                    if (null != frameQueue && frameQueue.size() <= 0) {// 缓存里面都播放完了，纠正一下
                        // 进度，视频数据中的帧信息有部分帧计算出错
                        if (90 <= progress) {
                            currFrameCount = totalFrameCount;
                            progress = 100;
                        }
                    }
                    if (null != videoListener && isLoadProgress) {
                        Log.e("fos seek--", String.valueOf(progress));
                        videoListener.onPlaying(progress);
                        if (PROGRESS_MAX == progress) {
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != videoListener) {
                                        videoListener.onPlayComplete();
                                    }
                                }
                            }, UI_UPDATE_INTERVAL);
                        }
                    }

                    // On this path the 30-second timeout fails playback only when the queue is
                    // also empty.
                    if (System.currentTimeMillis() - getData_startTime >= 30 * 1000) {
                        if (null != frameQueue && frameQueue.size() <= 0) {
                            if (null != videoListener) {
                                videoListener.onPlayFail();
                            }
                            mUIHandler.removeCallbacks(playingProgressRunnable);
                            return;
                        }
                    }
                    // Completion was posted above when a listener was set; the loop ends either
                    // way.
                    if (PROGRESS_MAX <= progress) {// 达到最后一帧接收不到数据了
                        mUIHandler.removeCallbacks(playingProgressRunnable);
                        return;
                    }
                }
            }
            // Reschedules itself; the loop ends only through the returns above or removeCallbacks
            // elsewhere.
            mUIHandler.postDelayed(this, UI_UPDATE_INTERVAL);
        }
    };
    /**
     * Set only by a successful non-smart open; seek and progress on that path need it and skip
     * their work while it is null.
     */
    private PlaybackVideoInfo currPlayBackVideoInfo;
    /**
     * Set by the smart-device open before the SDK call; seek converts percentages with its sTime
     * and eTime and progress divides by the span between them.
     */
    private PlaybackRecordListInfoArgsType0 currPlaybackRecordInfo;
}
