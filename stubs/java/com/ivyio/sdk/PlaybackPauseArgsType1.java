// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): pause of a record file playback.
package com.ivyio.sdk;

public class PlaybackPauseArgsType1 {
}
