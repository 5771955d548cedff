// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): resume of a record file playback.
package com.ivyio.sdk;

public class PlaybackResumeArgsType1 {
}
