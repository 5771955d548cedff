// Host part (Robolectric), not the app's: Robolectric gives a TextureView no SurfaceTexture, so a
// player never gets its surface and a screenshot never has a frame. Here a TextureView is available
// with a SurfaceTexture of its own; there is no GPU to draw on it, so its bitmap reads back black.
// Installed in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.graphics.Bitmap;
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
    protected Bitmap getBitmap() {
        return Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    }
}
