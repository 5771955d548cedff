/*
 * Plays audio from an SD-card recording through a producer and a consumer thread that share an
 * unbounded LinkedBlockingQueue. init() builds and starts an 8 kHz mono 16-bit streaming
 * AudioTrack and creates the queue. getAudioData() starts GetAudioDataThread, which copies each
 * frame from the IvyIo SDK into its own FrameData and queues it. startAudioPlay() starts
 * AudioPlayThread, which takes frames from the queue and writes them to the track. Each thread has
 * its own run flag, and StopRun() clears both flags, joins both threads and releases the track, so
 * init() must run again before a restart.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// 播放SD卡的音频类
public class SDAudioBufferPlayPresent {
    private int cameraHandlerNo = 0;
    final int sampleRateInHz = 8000;
    final int defalutBufSize = 960;
    private AudioTrack mAudioTrack;
    /**
     * Static, so muting applies to every instance at once and stops both queuing and playback.
     */
    public static boolean isMute = false;
    public volatile boolean isPlayAudio = false;
    private BlockingQueue<FrameData> audioQueue;
    private volatile boolean isGettingData=false;
    private GetAudioDataThread getAudioDataThread;
    private AudioPlayThread audioPlayThread;

    public SDAudioBufferPlayPresent(int cameraHandlerNo) {
        this.cameraHandlerNo = cameraHandlerNo;
    }

    public void init() {
        int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufSize == AudioTrack.ERROR || minBufSize == 0) {
            minBufSize = defalutBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
        } else {
            mAudioTrack.play();
        }
        // The queue is created even when the track failed to initialize.
        audioQueue=new LinkedBlockingQueue<>();
    }

    public void PausePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.pause();
        }
    }

    public void ResumePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    /**
     * Joins both threads, so it must not be called from either of them; an interrupted join stops
     * waiting and moves on.
     */
    public void StopRun() {
        isPlayAudio = false;
        isGettingData = false;
        if (getAudioDataThread != null) {
            try {
                getAudioDataThread.join();
            } catch (InterruptedException e) {
            }
            getAudioDataThread = null;
        }
        if (audioPlayThread != null) {
            try {
                audioPlayThread.join();
            } catch (InterruptedException e) {
            }
            audioPlayThread = null;
        }
        if (mAudioTrack != null) {
            try {
                // stop() is skipped for a track that is already stopped, but release() always
                // runs, and exceptions from either are ignored.
                if (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
            } catch (Exception ignored) {

            }
        }
        mAudioTrack = null;
        audioQueue=null;
    }

    public void getAudioData() {
        isGettingData=true;
        // A second call only sets the flag again; a new thread is made only after StopRun() has
        // cleared the reference.
        if(getAudioDataThread==null) {
            getAudioDataThread = new GetAudioDataThread();
            getAudioDataThread.start();
        }
    }

    /**
     * Drops every frame still waiting in the queue; it does nothing after StopRun() has set the
     * queue to null.
     */
    public void clearAudioData(){
        if(audioQueue!=null)
            audioQueue.clear();
    }

    class GetAudioDataThread extends Thread {
        FrameData audioData = new FrameData();
        /**
         * audioData and i are reused as SDK output holders on every call, which is why each frame
         * is copied before it is queued.
         */
        IvyIoInteger i = new IvyIoInteger(-1);

        @Override
        public void run() {
            while (isGettingData) {
                if (IvyIoSdkJni.getPlaybackRawStreamData(cameraHandlerNo, 1, audioData, i, 0)
                        == 0 && audioData.dataLen > 0) {
                    FrameData data = new FrameData();
                    // The copy is exactly dataLen bytes: a 320-byte frame holds 160 samples, or 20
                    // ms at 8 kHz. If the SDK left data null, the array stays zero-filled.
                    data.data = new byte[audioData.dataLen];
                    if (audioData.data != null) {
                        System.arraycopy(audioData.data, 0, data.data, 0, audioData.dataLen);
                    }
                    data.dataLen = audioData.dataLen;
                    // Nothing would take frames from the queue while muted or without a track.
                    if (!isMute && mAudioTrack != null) {
                        audioQueue.offer(data);
                    }
                }else{
                    // Waits 20 ms when the call fails or returns an empty frame.
                    SystemClock.sleep(20);
                }
            }
        }
    }

    public void startAudioPlay() {
        isPlayAudio=true;
        if(audioPlayThread==null) {
            audioPlayThread = new AudioPlayThread();
            audioPlayThread.start();
        }
    }

    class AudioPlayThread extends Thread {

        @Override
        public void run() {
            FrameData data;

            while (isPlayAudio) {
                // While the track is paused the producer keeps queuing, so those frames play after
                // ResumePlay() unless clearAudioData() drops them first.
                if (mAudioTrack == null || (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
                    continue;
                }
                // While muted, nothing is played and newly fetched frames are not queued.
                if (mAudioTrack != null && !isMute) {
                    long lastTimestamp=System.currentTimeMillis();
                    data = audioQueue.poll();
                    if(data==null){
                        continue;
                    }
                    // poll() does not wait, so this interval is usually 0 ms and the sleep after
                    // the write is normally very short.
                    int sleepTime = (int) (System.currentTimeMillis() - lastTimestamp);
                    // In streaming mode this write blocks until the whole frame is accepted, and
                    // that sets the pace at which frames leave the queue.
                    mAudioTrack.write(data.data, 0, data.data.length);
                    SystemClock.sleep(sleepTime);
                }
            }
        }
    }
}
