/*
 * Pulls raw playback audio frames from the IvyIo SDK for one NVR handle and channel and writes
 * them into a streaming AudioTrack as 8 kHz mono 16-bit PCM. init() creates and starts the track,
 * and until the track exists run() writes nothing. run() loops while isGetAudio holds, fetching
 * one frame per pass and setting a notification marker from that frame's pts. setAudioPlay,
 * pausePlay and resumePlay pause or restart the track itself, while setPause only makes the loop
 * sleep instead of fetching. stopRun() clears the flags, waits for the thread to end, then stops
 * and releases the track.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Logs;

public class AudioThreadNVRPB extends Thread {
    private static final String TAG = "AudioThread";

    public interface IOnGetDirtyData {
        void onGetData(long dirtyData);
    }

    private AudioTrack mAudioTrack;
    public static boolean isMute = false;
    /**
     * Cleared by stopRun() on another thread; volatile so the running loop sees the change and
     * exits.
     */
    public volatile boolean isGetAudio = true;
    public boolean isPlayAudio = false;
    final int sampleRateInHz = 8000;
    /**
     * Fallback size in bytes: at 8000 samples per second, 2 bytes per mono sample, 960 bytes is
     * 480 samples, or 60 ms of audio.
     */
    final int defalutBufSize = 960;
    private int nvrSDKHandler = 0;
    private FrameData audioData = new FrameData();
    private int nvrChannel = 0;
    private EAudio mEAudio = EAudio.PREVIEW;
    private boolean isGetFirstAudio = false;
    private Handler currHandler;
    private boolean isPause = false;
    private long video_pts = -1;
    private IOnGetDirtyData mIOnGetDirtyData;

    public enum EAudio {
        PREVIEW,
        PLAYBACK,
    }

    public AudioThreadNVRPB(int nvrSDKHandler, int nvrChannel, Handler handler) {
        super();
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = handler;
        mEAudio = EAudio.PREVIEW;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public AudioThreadNVRPB(int nvrSDKHandler, int nvrChannel, Handler handler, EAudio eAudio) {
        super();
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = handler;
        mEAudio = eAudio;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public AudioThreadNVRPB(long videoPts, int nvrSDKHandler, int nvrChannel, Handler handler, EAudio eAudio) {
        super();
        video_pts = videoPts;
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = handler;
        mEAudio = eAudio;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public void init() {
        int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufSize == AudioTrack.ERROR || minBufSize == 0) {
            minBufSize = defalutBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        // A track that fails to initialize is released and left null, so nothing is played.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
        } else {
            mAudioTrack.play();
        }
    }

    /**
     * Pausing the track also halts fetching, because run() skips every pass while the track's play
     * state is PAUSED.
     */
    public void setAudioPlay(boolean isAudioPlay) {
        isPlayAudio = isAudioPlay;
        if(isPlayAudio){
            resumePlay();
        }else{
            pausePlay();
        }
    }

    /**
     * init() must have run first, because the listener is set on mAudioTrack. A null listener, or
     * a track that failed to initialize, is ignored.
     */
    public void setPlaybackPositionUpdateListener(AudioTrack.OnPlaybackPositionUpdateListener playbackPositionUpdateListener) {
        if (playbackPositionUpdateListener != null && mAudioTrack != null)
            mAudioTrack.setPlaybackPositionUpdateListener(playbackPositionUpdateListener);
    }

    public void setIOnGetDirtyData(IOnGetDirtyData iOnGetDirtyData) {
        mIOnGetDirtyData = iOnGetDirtyData;
    }

    public void setVideoPts(long videoPts) {
        this.video_pts = videoPts;
    }

    @Override
    public void run() {
        super.run();
        try {
            while (isGetAudio) {
                // With no track, or with the track paused, a pass takes no frame from the SDK and
                // the loop checks again at once.
                if (mAudioTrack == null || (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
                    continue;
                }
                // isPause is set by setPause() and by stopRun(); each such pass waits 15 ms and
                // fetches nothing.
                if (isPause) {
                    sleep(15);
                } else {
                    int nRet = -1;
                    synchronized (audioData) {
                        // A new FrameData is handed to the SDK on every call, so a frame already
                        // written is never overwritten in place.
                        audioData = new FrameData();
                        nRet = IvyIoSdkJni.getPlaybackRawStreamData(nvrSDKHandler, 1, audioData, new IvyIoInteger(-1), nvrChannel);
                    }
                    // Any nonzero status means no frame was delivered, and the loop backs off 15
                    // ms before trying again.
                    if (nRet != 0 || audioData == null) {
                        sleep(15);
                    } else {
                        Logs.i("mAudioTrack.write");
                        if (mAudioTrack != null) {
                            if (audioData.data != null) {
                                mAudioTrack.write(audioData.data, 0, audioData.dataLen);
                                // The marker is a frame count taken from pts by integer division:
                                // a pts of 123456 sets the marker at frame 1234, and the track
                                // calls onMarkerReached on the listener from
                                // setPlaybackPositionUpdateListener when its head reaches it.
                                mAudioTrack.setNotificationMarkerPosition((int) (audioData.pts / 100));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void pausePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            mAudioTrack.pause();
    }

    public void resumePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            mAudioTrack.play();
    }

    /**
     * Must be called from a thread other than this one, because it waits on this thread with
     * join().
     */
    public void stopRun() {
        try {
            isPlayAudio = false;
            isGetAudio = false;
            isGetFirstAudio = false;
            // isPause is also set, so a pass that is already past the loop test sleeps instead of
            // fetching.
            isPause = true;
            // If the wait is interrupted, the join is retried until run() has really returned.
            while (true) {
                try {
                    Logs.i("AudioThread.join() before channel==" + nvrChannel + ",instance==" + currentThread().getName());
                    join();
                    Logs.i("AudioThread.join() after channel==" + nvrChannel + ",instance==" + currentThread().getName());
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The track is stopped only after run() has returned, so no write can overlap stop().
            // It is then released.
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
                mAudioTrack.release();
                if (audioData != null) {
                    audioData.data = null;
                    audioData = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
