// Host part (Robolectric), not the app's: Robolectric gives a SurfaceView no Surface, so the app's
// video threads would stop at getSurface(). This shadow hands every SurfaceView a real Surface
// (on a SurfaceTexture) and draws lockCanvas/unlockCanvasAndPost through it. Installed for the start
// and the tests in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SurfaceViewWithSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static class Holder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public synchronized Surface getSurface() {
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(0));
            }
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return getSurface().lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return getSurface().lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            getSurface().unlockCanvasAndPost(canvas);
        }

        /** The surface's frame (players read its size); empty until something sizes it. */
        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }
    }
}
