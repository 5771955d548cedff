// Stand-in for IdealRecorder (tech.oom.idealrecorder, served by no registry): records 16-bit PCM
// with the platform's AudioRecord on a thread of its own and hands the samples, the volume of each
// volume interval, start, stop and errors to the StatusListener on the main thread. It saves no
// file, so the file callbacks are never called.
package tech.oom.idealrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class IdealRecorder {
    public static final int ERROR_INIT = 1;
    public static final int ERROR_READ = 2;

    private static final IdealRecorder INSTANCE = new IdealRecorder();

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordConfig config;
    private int maxRecordTime = Integer.MAX_VALUE;
    private int volumeInterval = 200;
    private StatusListener listener;
    private volatile Thread recording;

    private IdealRecorder() {
    }

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    /** Milliseconds after which recording stops by itself. */
    public IdealRecorder setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
        return this;
    }

    /** Milliseconds between two onVoiceVolume calls. */
    public IdealRecorder setVolumeInterval(int volumeInterval) {
        this.volumeInterval = volumeInterval;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts recording; false if it is already recording. */
    public boolean start() {
        if (recording != null) {
            return false;
        }
        RecordConfig config = this.config;
        StatusListener listener = this.listener;
        Thread thread = new Thread(() -> record(config, listener), "IdealRecorder");
        recording = thread;
        thread.start();
        return true;
    }

    public void stop() {
        recording = null;
    }

    private void record(RecordConfig config, StatusListener listener) {
        int bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        AudioRecord record = null;
        try {
            if (bufferSize <= 0) {
                throw new IllegalStateException("unsupported config, buffer size " + bufferSize);
            }
            record = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig, config.audioFormat, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (RuntimeException e) {
            if (record != null) {
                record.release();
            }
            recording = null;
            post(listener, l -> l.onRecordError(ERROR_INIT, e.getMessage()));
            return;
        }
        post(listener, StatusListener::onStartRecording);
        long startedAt = SystemClock.elapsedRealtime();
        long intervalStart = startedAt;
        double sumSquares = 0;
        long samples = 0;
        short[] buffer = new short[bufferSize / 2];
        while (recording == Thread.currentThread() && SystemClock.elapsedRealtime() - startedAt < maxRecordTime) {
            long readAt = System.nanoTime();
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                post(listener, l -> l.onRecordError(ERROR_READ, "AudioRecord.read returned " + read));
                break;
            }
            // A read gives the sound of as long as it lasts: one that returns sooner (no microphone
            // behind it, as on the host) is paced to the sample rate.
            long left = read * 1000L / config.sampleRate - (System.nanoTime() - readAt) / 1000000L;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            short[] data = java.util.Arrays.copyOf(buffer, read);
            post(listener, l -> l.onRecordData(data, read));
            for (int i = 0; i < read; i++) {
                sumSquares += (double) buffer[i] * buffer[i];
            }
            samples += read;
            long now = SystemClock.elapsedRealtime();
            if (now - intervalStart >= volumeInterval) {
                double mean = samples == 0 ? 0 : sumSquares / samples;
                int volume = mean < 1 ? 0 : (int) (10 * Math.log10(mean));
                post(listener, l -> l.onVoiceVolume(volume));
                intervalStart = now;
                sumSquares = 0;
                samples = 0;
            }
        }
        record.stop();
        record.release();
        if (recording == Thread.currentThread()) {
            recording = null;
        }
        post(listener, StatusListener::onStopRecording);
    }

    private interface Call {
        void on(StatusListener listener);
    }

    private void post(StatusListener listener, Call call) {
        if (listener != null) {
            main.post(() -> call.on(listener));
        }
    }

    /** What and how to record: an AudioSource, a sample rate in Hz, an AudioFormat channel mask and encoding. */
    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
