// Host part (Robolectric), not the app's: Robolectric's SoundPool never reports a sound loaded, so
// whatever waits for OnLoadCompleteListener waits for ever. Here a load completes shortly after
// load(...), as on a phone: on the looper of the thread that loaded it, with status 0 when the sound
// could be read (1 when not). Installed in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(SoundPool.class)
public class LoadingSoundPool extends ShadowSoundPool {
    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener listener;

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int status;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            status = in.read() < 0 ? 1 : 0;
        } catch (IOException | RuntimeException e) {
            status = 1;
        }
        return loaded(super.load(context, resId, priority), status);
    }

    @Implementation
    @Override
    protected int load(String path, int priority) {
        int status;
        try (InputStream in = new FileInputStream(path)) {
            status = in.read() < 0 ? 1 : 0;
        } catch (IOException e) {
            status = 1;
        }
        return loaded(super.load(path, priority), status);
    }

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        this.listener = listener;
    }

    private int loaded(int sampleId, int status) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            if (listener != null) {
                listener.onLoadComplete(pool, sampleId, status);
            }
        });
        return sampleId;
    }
}
