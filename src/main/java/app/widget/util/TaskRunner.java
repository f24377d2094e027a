/*
 * Runs callbacks through one shared runner, chosen once at class load. On Android it posts each
 * runnable to the main looper. Where android.os.Build is absent or reports SDK 0, it runs each
 * runnable on a new cached thread pool.
 */
package app.widget.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskRunner {

    private static final TaskRunner instance = createInstance();

    // 在 Android 上切换到主线程执行，否则使用线程池
    private static TaskRunner createInstance() {
        try {
            Class.forName("android.os.Build");
            // An SDK_INT of 0 is treated like a non-Android runtime and falls back to the thread
            // pool.
            return Build.VERSION.SDK_INT != 0 ? new MainThreadTaskRunner() : new TaskRunner();
        } catch (ClassNotFoundException e) {
            return new TaskRunner();
        }
    }

    public static TaskRunner getInstance() {
        return instance;
    }

    /**
     * Each call creates a fresh executor, so separate execute calls share none.
     */
    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        newExecutor().execute(runnable);
    }

    static class MainThreadTaskRunner extends TaskRunner {

        @Override
        public Executor newExecutor() {
            return new MainThreadExecutor();
        }

        static class MainThreadExecutor implements Executor {
            /**
             * Bound to the main looper, so every posted runnable runs on the UI thread in post
             * order.
             */
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(@NonNull Runnable command) {
                handler.post(command);
            }
        }
    }
}
