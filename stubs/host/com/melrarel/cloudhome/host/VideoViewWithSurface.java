// Host part (Robolectric), not the app's: a VideoView is a SurfaceView, and Robolectric hands the
// SurfaceView methods of every SurfaceView to that class's shadow (SurfaceViewWithSurface), so a
// VideoView's shadow must be one too. The platform's VideoView code runs on it and plays through
// Robolectric's MediaPlayer shadow (MediaPlayerReadingLength). As on a phone, its surface is created
// once the view is in a window, and the VideoView opens its video then. Installed next to
// SurfaceViewWithSurface in robolectric.properties.
package com.melrarel.cloudhome.host;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(VideoView.class)
public class VideoViewWithSurface extends SurfaceViewWithSurface {
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SurfaceHolder holder = getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(((FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
