package com.dordato.ipclibrary.video;

/**
 * Playback of an NVR disk record (PBVideoSurfaceViewNVR); the same events as IPBVideoListener.
 */
public interface INVRPBVideoListener extends IPBVideoListener {
}
