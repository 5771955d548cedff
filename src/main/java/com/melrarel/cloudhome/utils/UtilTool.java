/*
 * bd2gd removes the 0.006 and 0.0065 shifts that gd2bd adds, then reverses its small radius and
 * angle corrections.
 */
package com.melrarel.cloudhome.utils;

/**
 * Coordinate conversion between GCJ-02 (AMap, "gd") and BD-09 (Baidu, "bd"); results are
 * {latitude, longitude}.
 */
public class UtilTool {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static double[] gd2bd(double lat, double lon) {
        // Treats the point as polar coordinates with longitude as x, then nudges radius and angle
        // by small periodic terms before shifting.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static double[] bd2gd(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
