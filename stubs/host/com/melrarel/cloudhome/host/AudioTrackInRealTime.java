// Host part (Robolectric), not the app's: Robolectric's AudioTrack reports every frame written as
// played at once, so a player fed from it runs through a recording in an instant. Here the playback
// head moves as a speaker plays: in real time while playing, never past what was written. Installed
// in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class AudioTrackInRealTime extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /** Frames played before the current run; the run's start (System.nanoTime), -1 when paused. */
    private long before;
    private long since = -1;

    private long played() {
        long frames = before;
        if (since >= 0) {
            frames += (System.nanoTime() - since) * track.getSampleRate() / 1_000_000_000L;
        }
        return Math.min(frames, super.getPlaybackHeadPosition());
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        if (since < 0) {
            since = System.nanoTime();
        }
    }

    @Implementation
    protected void pause() {
        before = played();
        since = -1;
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        before = 0;
        if (since >= 0) {
            since = System.nanoTime();
        }
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) played();
    }
}
