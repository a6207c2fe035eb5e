/*
 * One shared cached thread pool for blocking network calls: it reuses idle threads and adds new
 * ones as needed.
 */
package com.dravetix.position.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "network-io");
        // Daemon threads, so pending network work never keeps the process's JVM from exiting.
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs blocking network work off the main thread.
     */
    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }
}
