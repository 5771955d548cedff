package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's workers: es for device calls, single_es for work that must run in order (video
 * open/close, downloads).
 */
public class Global {
    public static ExecutorService es = Executors.newCachedThreadPool();
    public static ExecutorService single_es = Executors.newSingleThreadExecutor();
}
