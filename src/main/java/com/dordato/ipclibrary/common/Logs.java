/*
 * Sends each message to logcat under one tag. While a file path is set, it also appends a
 * timestamped copy to that file; setLogFile(null) turns the file copy off.
 */
package com.dordato.ipclibrary.common;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's log; also appended to a file once SDKManager.initIvyAppLog has named one.
 */
public class Logs {
    private static final String TAG = "IvyLib";
    private static String logFile;

    public static void setLogFile(String path) {
        logFile = path;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        write("D", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    /**
     * Synchronized so lines from several threads do not interleave. For every line the file is
     * opened in append mode, written as time, level letter and message, and closed. A failed write
     * goes only to logcat, so logging never throws.
     */
    private static synchronized void write(String level, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file: " + e.getMessage());
        }
    }
}
