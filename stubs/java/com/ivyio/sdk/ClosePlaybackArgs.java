// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): close of a playback.
package com.ivyio.sdk;

public class ClosePlaybackArgs {
}
