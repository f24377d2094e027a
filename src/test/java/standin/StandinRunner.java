package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import standin.server.StandinServer;

/**
 * Runs a test with the app as Robolectric hosts it, against one stand-in server for the whole JVM: started on a free
 * port before the first application is created, with -Dstandin.url pointing the app at it. The server's classes (and
 * this one) stay outside Robolectric's class loader, so a test and the server share one server object.
 */
public class StandinRunner extends RobolectricTestRunner {
    private static StandinServer server;
    private static final java.io.PrintStream STDOUT = System.out;

    public StandinRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized StandinServer server() {
        if (server == null) {
            try {
                server = StandinServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("standin.url", server.baseUrl());
            // Robolectric hosts the app on a plain JVM; Retrofit chooses its Android platform (callbacks on the main
            // looper, as on a device) only on this VM name.
            System.setProperty("java.vm.name", "Dalvik");
        }
        return server;
    }

    /** The app's process-wide statics that its code sets lazily, each as a new process of the app starts it (null, 0, false). */
    private static final String[][] PROCESS_STATICS = {
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            {"com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller", "instance"},
            {"com.example.eiffelyk.yijianlian.modules.chatnet.ChatClient", "instance"},
            {"app.net.api.RouteRetrofitClient", "instance"},
            {"app.net.api.RetrofitClient", "instance"},
            {"app.net.api.util.PrefsUtil", "prefs"},
            {"com.kernal.smartvisionocr.OcrEngine", "instance"},
            {"app.widget.util.CartHelper", "keyboardListener"},
            {"app.widget.util.CartHelper", "keyboardContent"},
            {"app.widget.util.CartHelper", "keyboardLayoutObserver"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "carts"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "cartsById"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "cartsByKey"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "checkedCarts"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "checkedSellerIds"},
            {"com.example.eiffelyk.yijianlian.modules.api2.CartCache", "sellerGroupCount"},
            {"com.example.eiffelyk.yijianlian.modules.state.WantsFlags", "refreshing"},
    };

    /**
     * Each test starts as a new process of the app would: before its application is created, the statics that an
     * earlier test left behind (local-broadcast receivers, the notification poller, clients, caches) are dropped.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String[] f : PROCESS_STATICS) {
            Field field = sandbox.bootstrappedClass(Class.forName(f[0], false, getClass().getClassLoader())).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
        }
        Field brands = sandbox.bootstrappedClass(com.example.eiffelyk.yijianlian.modules.common.IntentKeys.class).getDeclaredField("brandsHumpList");
        ((java.util.List<?>) brands.get(null)).clear();
        System.setOut(STDOUT);   // no request watcher of an earlier test
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The app's Retrofit clients, each a class whose static "instance" holds its Retrofit in "retrofit". */
    private static final String[] HTTP_CLIENTS = {"app.net.api.RouteRetrofitClient", "app.net.api.RetrofitClient"};

    /** How many requests the app's Retrofit clients, in the sandbox of that class loader, still have running. */
    public static int requestsRunning(ClassLoader app) {
        int running = 0;
        try {
            for (String name : HTTP_CLIENTS) {
                Field instance = Class.forName(name, false, app).getDeclaredField("instance");
                instance.setAccessible(true);
                Object client = instance.get(null);
                if (client != null) {
                    Field retrofit = client.getClass().getDeclaredField("retrofit");
                    retrofit.setAccessible(true);
                    Object calls = retrofit.getType().getMethod("callFactory").invoke(retrofit.get(client));
                    Object dispatcher = calls.getClass().getMethod("dispatcher").invoke(calls);
                    running += (Integer) dispatcher.getClass().getMethod("runningCallsCount").invoke(dispatcher);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    /**
     * A test ends as the app's process would: its requests still running may finish (10 s at most) before Robolectric
     * resets the main looper, so their answers go with it instead of reaching the next test's screens.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
        long end = System.currentTimeMillis() + 10000;
        try {
            while (requestsRunning(app) > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A class not to acquire also sets these tests' sandbox apart (Robolectric tells sandboxes apart by it, not by
        // packages): a sandbox first made for a test with another runner would hold its own copy of the server classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .doNotAcquireClass(StandinRunner.class.getName())
                .build();
    }
}
