// Host part (Robolectric), not the app's: a VideoView is a SurfaceView, and Robolectric hands the
// SurfaceView methods of every SurfaceView to that class's shadow (SurfaceViewWithSurface), so a
// VideoView's shadow must be one too. The platform's VideoView code runs on it and plays through
// Robolectric's MediaPlayer shadow. Installed next to SurfaceViewWithSurface in robolectric.properties.
package com.melrarel.cloudhome.host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoViewWithSurface extends SurfaceViewWithSurface {
}
