/*
 * Installed just by constructing it: the constructor saves the current default handler and
 * registers itself, so each later crash first writes a stack trace file and then reaches the saved
 * handler.
 */
package com.melrarel.cloudhome.utils;

import android.content.Context;
import android.util.Log;

import com.melrarel.cloudhome.base.base.contants.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a file under Constant.LOG_PATH, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // One file per crash, named by the current millisecond time; try-with-resources closes the
        // writer even when printing fails.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(Constant.LOG_PATH, "crash-" + System.currentTimeMillis() + ".txt")))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written: " + e);
        }
        // Null when nothing was installed before; otherwise the earlier crash handling still runs
        // after the file is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
