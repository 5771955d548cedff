// Host part (Robolectric), not the app's: GLSurfaceViews get the SurfaceView shadow's Surface
// (Robolectric's own GLSurfaceView shadow is no subclass of it, so a GLSurfaceView could not be
// inflated), and a render thread as the platform's: the renderer is told of the surface, then draws
// a frame on each requestRender. There is no GL here: Robolectric's GLES calls draw nothing and read
// back black pixels. Installed with SurfaceViewWithSurface in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(GLSurfaceView.class)
public class GLSurfaceViewWithSurface extends SurfaceViewWithSurface {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private ExecutorService glThread;
    private final AtomicBoolean dirty = new AtomicBoolean();
    private int width = -1;
    private int height = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        });
        glThread.execute(() -> renderer.onSurfaceCreated(null, null));
    }

    @Implementation
    protected void setRenderMode(int mode) {
    }

    @Implementation
    protected void requestRender() {
        if (renderer != null && dirty.compareAndSet(false, true)) {
            glThread.execute(() -> {
                dirty.set(false);
                int w = Math.max(1, view.getWidth());
                int h = Math.max(1, view.getHeight());
                if (w != width || h != height) {
                    width = w;
                    height = h;
                    renderer.onSurfaceChanged(null, w, h);
                }
                renderer.onDrawFrame(null);
            });
        }
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
