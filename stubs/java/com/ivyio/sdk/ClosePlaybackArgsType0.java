// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): close of a time-range playback.
package com.ivyio.sdk;

public class ClosePlaybackArgsType0 extends ClosePlaybackArgs {
}
