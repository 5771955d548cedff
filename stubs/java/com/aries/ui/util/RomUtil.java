// Stand-in for UIWidget's RomUtil (com.aries.ui, served by no registry): tells the phone maker's
// system from the platform's Build fields.
package com.aries.ui.util;

import android.os.Build;

public final class RomUtil {
    private RomUtil() {
    }

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVIVO() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
