package standin;

import android.support.v4.content.LocalBroadcastManager;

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

    /** The app's local broadcasts are a process-wide singleton: each test starts without the earlier tests' receivers. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Field instance = sandbox.bootstrappedClass(LocalBroadcastManager.class).getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
