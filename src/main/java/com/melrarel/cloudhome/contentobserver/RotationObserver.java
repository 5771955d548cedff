/*
 * Watches the system auto-rotate setting and passes each change to a subclass. startObserver
 * registers this observer for that one setting, onChange forwards to the abstract selfChange, and
 * stopObserver unregisters it, so each start should be matched by a stop.
 */
package com.melrarel.cloudhome.contentobserver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public abstract class RotationObserver extends ContentObserver {

    ContentResolver mResolver;
    Context mContext;

    public RotationObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        mResolver = context.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        selfChange(selfChange);
    }

    public void startObserver() {
        // Passing false means changes to URIs below this setting's URI are not reported.
        mResolver.registerContentObserver(android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);


    }

    public void stopObserver() {
        mResolver.unregisterContentObserver(this);
    }


    public abstract void selfChange(boolean selfChange);
}
