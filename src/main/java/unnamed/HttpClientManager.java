/*
 * Holds a single OkHttpClient, created eagerly when the class loads and handed out through
 * getInstance().getClient(), so all callers share its pool and dispatcher.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient shared by all parts-gateway requests (one connection pool, one dispatcher).
 */
public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    /**
     * Connecting gives up after 15 seconds; a read or write that stalls for 30 seconds fails the
     * call.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
