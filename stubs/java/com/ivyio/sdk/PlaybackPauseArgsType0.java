// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): pause of a time-range playback.
package com.ivyio.sdk;

public class PlaybackPauseArgsType0 {
}
