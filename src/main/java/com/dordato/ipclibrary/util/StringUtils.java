package com.dordato.ipclibrary.util;

import java.util.Locale;

public class StringUtils {
    /**
     * A stream rate in bytes per second as text, e.g. 512B/s, 37.5KB/s, 1.2MB/s.
     */
    public static String convert2FlowUnit(int bytes) {
        if (bytes < 1024) {
            return bytes + "B/s";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytes / (1024f * 1024f));
    }
}
