// Stand-in for IdealRecorder's StatusListener (tech.oom.idealrecorder, served by no registry).
// Every callback comes on the main thread.
package tech.oom.idealrecorder;

public interface StatusListener {
    void onStartRecording();

    /** length samples of PCM data. */
    void onRecordData(short[] data, int length);

    /** The level of the last volume interval in decibels. */
    void onVoiceVolume(int volume);

    void onRecordError(int code, String errorMsg);

    void onFileSaveFailed(String error);

    void onFileSaveSuccess(String fileUri);

    void onStopRecording();
}
