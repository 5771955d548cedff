// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): resume of a time-range playback.
package com.ivyio.sdk;

public class PlaybackResumeArgsType0 {
}
