package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The library's workers: es for device calls, single_es for work that must run in order (video
 * open/close, downloads). Daemon threads, so they never keep the process alive.
 */
public class Global {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ipclibrary");
            t.setDaemon(true);
            return t;
        }
    };
    public static ExecutorService es = Executors.newCachedThreadPool(DAEMON);
    public static ExecutorService single_es = Executors.newSingleThreadExecutor(DAEMON);
}
