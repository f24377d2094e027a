/*
 * Hands out a new cached thread pool on each call; such a pool creates threads on demand and
 * reuses idle ones.
 */
package app.util2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static ExecutorService newCachedExecutor() {
        return Executors.newCachedThreadPool();
    }
}
