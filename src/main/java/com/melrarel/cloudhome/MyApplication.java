package com.melrarel.cloudhome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.melrarel.cloudhome.base.base.contants.Constant;
import com.melrarel.cloudhome.entity.greendao.ServerEntity;
import com.melrarel.cloudhome.utils.AppManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * The server info of the logged-in account (set by Splash and Login).
     */
    public static ServerEntity BASE_SERVER;

    /**
     * The add-device way chosen last: "qr_code" or "sound_wave".
     */
    public static String ADD_TAG;

    /**
     * uid to its IvyCamera/IvyNVR, and the derived entries the screens share (abilities, sleep
     * state, share permissions). Null keys and values are allowed: putCache(uid, null) forgets one.
     */
    private final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<>());

    private int startedActivities;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Back from the background: MainActivity logs in to the VMS again on this post.
                if (startedActivities++ == 0 && Constant.ISBACKGROUND) {
                    Constant.ISBACKGROUND = false;
                    LiveEventBus.get("登录", String.class).post("我来到前台了");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    Constant.ISBACKGROUND = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.removeActivity(activity);
            }
        });
    }

    public Object getCache(String key) {
        return cache.get(key);
    }

    public Map<String, Object> getCache() {
        return cache;
    }

    public void putCache(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * Called on logout and when MainActivity ends; the process goes on. The cached devices are
     * released by the callers before this (AppSettingActivity, UnsubscribeActivity).
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        cache.clear();
    }

    /**
     * The file path behind a picked picture's Uri (file, media document or media content Uri).
     */
    public static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
        }
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
