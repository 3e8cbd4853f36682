/*
 * Holds one lazily created pool of four threads for background work.
 */
package com.sollavio.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static ExecutorService normalPool;

    /**
     * 普通后台任务的线程池
     */
    public static synchronized ExecutorService getNormalPool() {
        // Being synchronized keeps two first callers from each creating a pool.
        if (normalPool == null) {
            normalPool = Executors.newFixedThreadPool(4);
        }
        return normalPool;
    }
}
