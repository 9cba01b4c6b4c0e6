package com.elnorex.phonelocation.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor every server call runs on. It has three threads, so a long-running
 * task (the pay screen's order-status polling) does not hold up the other calls.
 */
public class AppExecutors {

    private static final ExecutorService networkIO = Executors.newFixedThreadPool(3);

    public static void runNetworkIO(Runnable runnable) {
        // Returns at once; the runnable runs later on one of the pool's threads, never on the
        // caller's.
        networkIO.execute(runnable);
    }
}
