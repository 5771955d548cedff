/*
 * Plays camera sound by polling IvyIoSdkJni.getRawStreamData with the camera's handle and writing
 * each non-empty frame into a streaming AudioTrack. Other threads share only the volatile
 * isPlayingAudio flag with run(). startAudio must set it before start(); otherwise the loop is
 * skipped and the track is released at once. A Thread starts only once, so each session needs a
 * new AudioThread.
 */
package com.dordato.ipclibrary.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

/**
 * Plays a camera's live sound (16-bit mono PCM, 8 kHz) once openAudio has succeeded: startAudio(),
 * then start(); stopAudio() ends the thread. A full duplex camera plays on the voice call stream,
 * where the phone cancels the echo of the talk.
 */
public class AudioThread extends Thread {
    private static final int SAMPLE_RATE = 8000;
    private final IvyCamera camera;
    private final boolean fullDuplex;
    private volatile boolean isPlayingAudio;

    public AudioThread(IvyCamera camera, boolean fullDuplex) {
        this.camera = camera;
        this.fullDuplex = fullDuplex;
    }

    public void startAudio() {
        isPlayingAudio = true;
    }

    public void stopAudio() {
        isPlayingAudio = false;
    }

    public boolean isPlayingAudio() {
        return isPlayingAudio;
    }

    @Override
    public void run() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least 3200 bytes doubled. 3200 bytes is 200 ms of 8000 two-byte samples
        // a second, so the track holds at least 400 ms. Math.max also replaces a negative error
        // code from getMinBufferSize.
        AudioTrack track = new AudioTrack(fullDuplex ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 3200) * 2, AudioTrack.MODE_STREAM);
        track.play();
        FrameData frame = new FrameData();
        IvyIoInteger flow = new IvyIoInteger(0);
        while (isPlayingAudio) {
            int result = IvyIoSdkJni.getRawStreamData(camera.getHandle(), 1, frame, flow, 0);
            // A frame is written only when the call succeeded and carried data. Otherwise the 20
            // ms sleep keeps the loop from spinning while no sound arrives.
            if (result == 0 && frame.dataLen > 0) {
                track.write(frame.data, 0, frame.dataLen);
            } else {
                SystemClock.sleep(20);
            }
        }
        // Stop and release run on this thread only after stopAudio clears the flag.
        track.stop();
        track.release();
        Logs.d("AudioThread end.handle=" + camera.getHandle());
    }
}
