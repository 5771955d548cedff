/*
 * Captures the microphone in 640-byte reads and passes each non-empty read to
 * IvyIoSdkJni.sendTalkData with the camera's handle. The volatile isTalking flag is set by
 * startTalk before start() and cleared by stopTalk from any thread; it decides how long the loop
 * runs. When the recorder cannot be built or initialised, run() logs, returns without sending
 * anything and leaves isTalking as it was.
 */
package com.dordato.ipclibrary.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.ivyio.sdk.IvyIoSdkJni;

/**
 * Sends the microphone (16-bit mono PCM, 8 kHz) to a camera's speaker once openTalk has succeeded:
 * startTalk(), then start(); stopTalk() ends the thread. A full duplex camera records with the voice
 * communication source, which cancels the echo of the camera's sound.
 */
public class TalkThread extends Thread {
    private static final int SAMPLE_RATE = 8000;
    private static final int CHUNK = 640;
    private final IvyCamera camera;
    private final boolean fullDuplex;
    private volatile boolean isTalking;

    public TalkThread(IvyCamera camera, boolean fullDuplex) {
        this.camera = camera;
        this.fullDuplex = fullDuplex;
    }

    public void startTalk() {
        isTalking = true;
    }

    public void stopTalk() {
        isTalking = false;
    }

    @Override
    public void run() {
        // A 640-byte chunk is 320 samples, or 40 ms at 8 kHz. The buffer holds at least four
        // chunks: 2560 bytes, or 160 ms. Math.max also replaces a negative error code from
        // getMinBufferSize.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK * 4);
        AudioRecord record;
        try {
            record = new AudioRecord(fullDuplex ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Logs.e("TalkThread: no microphone, " + e.getMessage());
            return;
        }
        // The constructor can return without throwing yet leave the recorder uninitialised. It is
        // released here because recording cannot start.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Logs.e("TalkThread: microphone not available");
            record.release();
            return;
        }
        record.startRecording();
        byte[] buffer = new byte[CHUNK];
        while (isTalking) {
            int read = record.read(buffer, 0, buffer.length);
            // The read length is passed on, so a short read is sent as it is. Zero or a negative
            // error code only sleeps 20 ms.
            if (read > 0) {
                IvyIoSdkJni.sendTalkData(camera.getHandle(), buffer, read, 0);
            } else {
                SystemClock.sleep(20);
            }
        }
        record.stop();
        record.release();
        Logs.d("TalkThread end.handle=" + camera.getHandle());
    }
}
