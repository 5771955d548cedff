package com.melrarel.cloudhome.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeated-click guard: check returns true (ignore the click) when the same target was let
 * through less than the interval ago. A view counts by its id.
 */
public class AntiShake {

    private static final Map<Object, Long> lastClicks = new HashMap<>();

    public static boolean check(Object target) {
        return check(1000, target);
    }

    public static synchronized boolean check(long intervalMillis, Object target) {
        Object key = target instanceof View ? ((View) target).getId() : target;
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < intervalMillis) {
            return true;
        }
        lastClicks.put(key, now);
        return false;
    }
}
