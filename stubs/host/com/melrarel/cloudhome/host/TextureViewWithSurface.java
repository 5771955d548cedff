// Host part (Robolectric), not the app's: Robolectric gives a TextureView no SurfaceTexture, so a
// player never gets its surface and a screenshot never has a frame. Here a TextureView is available
// with a SurfaceTexture of its own; there is no GPU to draw on it, so what a player sends there reads
// back black. What is drawn through lockCanvas/unlockCanvasAndPost goes to a bitmap, which its bitmap
// reads back. Installed in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class TextureViewWithSurface extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture texture;
    private Bitmap drawn;

    @Implementation
    protected boolean isAvailable() {
        return true;
    }

    @Implementation
    protected synchronized SurfaceTexture getSurfaceTexture() {
        if (texture == null) {
            texture = new SurfaceTexture(0);
        }
        return texture;
    }

    @Implementation
    protected Canvas lockCanvas() {
        return lockCanvas(null);
    }

    /** As on a device, nothing to draw on until the view is laid out. */
    @Implementation
    protected synchronized Canvas lockCanvas(Rect dirty) {
        int width = view.getWidth(), height = view.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        if (drawn == null || drawn.getWidth() != width || drawn.getHeight() != height) {
            drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return new Canvas(drawn);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
    }

    @Implementation
    protected synchronized Bitmap getBitmap() {
        return drawn != null ? drawn.copy(Bitmap.Config.ARGB_8888, false)
                : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    }
}
