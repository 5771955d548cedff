/*
 * Tells whether the device comes from one of four makers, by Build.MANUFACTURER ignoring case, and
 * whether its screen has a notch. The Huawei, vivo and Xiaomi notch checks reach system classes by
 * reflection and return false on any failure there. The OPPO check instead asks PackageManager for
 * a system feature.
 */
package com.melrarel.cloudhome.utils;

import android.content.Context;
import android.os.Build;

/**
 * Notch (刘海) detection through each maker's own interface; false wherever it is absent.
 */
public class LiuHaiUtils {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOPPO() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasNotchInScreen(Context context) {
        try {
            // This class exists only on that maker's firmware; elsewhere loading throws and the
            // catch returns false.
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The method is static, so the object passed to invoke is ignored.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchAtVivo(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchXiaoMi(Context context) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            // Reads the property through the hidden SystemProperties class; 1 means a notch, and
            // the default 0 applies when the property is absent.
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(properties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
