/*
 * Keeps a list of open activities, newest last, filled through addActivity and removeActivity, and
 * launches screens from its last entry. jump starts the new screen from that activity, falling
 * back to the application context with a new-task flag when none is open. jumpAndFinish then
 * closes the activity that was on top, while finishExcept and exitApp finish activities from a
 * copy of the list.
 */
package com.melrarel.cloudhome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrarel.cloudhome.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The open activities (kept by MyApplication) and the jumps between screens, started from the
 * newest one.
 */
public class AppManager {

    /**
     * Insertion order matters: the last element counts as the current activity, and the list is
     * touched only inside synchronized methods.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    private static synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void jump(Class<?> cls) {
        jump(cls, null, null);
    }

    public static void jump(Class<?> cls, String key, Serializable value) {
        Context context = currentActivity();
        if (context == null) {
            context = MyApplication.getInstance();
        }
        Intent intent = new Intent(context, cls);
        if (key != null) {
            intent.putExtra(key, value);
        }
        // Android refuses to start an activity from a non-activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpAndFinish(Class<?> cls) {
        jumpAndFinish(cls, null, null);
    }

    public static void jumpAndFinish(Class<?> cls, String key, Serializable value) {
        // The top activity is read before the jump, so the screen finished is the one that
        // launched the new one.
        Activity current = currentActivity();
        jump(cls, key, value);
        if (current != null) {
            current.finish();
        }
    }

    /**
     * Finishes every open activity that is not a cls.
     */
    public static synchronized void finishExcept(Class<?> cls) {
        // Loops over a copy so that removals made while activities finish cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    public static synchronized void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
