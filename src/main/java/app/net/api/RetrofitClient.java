/*
 * Builds one shared Retrofit instance whose calls go to UrlConfig.accountsUrl through an OkHttp
 * client that first checks connectivity and then stamps fixed headers and form fields onto each
 * request, the form fields only on url-encoded POSTs. getInstance creates it lazily on the first
 * call, and create hands out service proxies that all share that one client.
 */
package app.net.api;

import android.content.Context;

import app.net.api.interceptor.HeaderInterceptor;
import app.net.api.interceptor.NetworkCheckInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitClient {
    private static RetrofitClient instance = null;
    private Retrofit retrofit = null;

    /**
     * Synchronized so that concurrent first calls construct only one client; later calls get that
     * instance whatever context they pass.
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    private RetrofitClient(Context context) {
        init(context);
    }

    private void init(Context context) {
        HeaderInterceptor.Builder builder = new HeaderInterceptor.Builder();
        builder.addHeader("User-Agent","DEMO_APP");
        builder.addHeader("Accept","application/json");
        // Both timestamps are taken once, while the client is built, so every request from this
        // client carries those same values rather than its send time.
        builder.addHeader("_t",System.currentTimeMillis()+"");
        builder.addFormParam("_t",System.currentTimeMillis()+"");
        builder.addFormParam("_tsp","饋猫");
        HeaderInterceptor headerInterceptor = builder.build();

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order added, so a request with no network fails before any
        // headers or form fields are added.
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(headerInterceptor);

        okhttpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okhttpBuilder.readTimeout(20, TimeUnit.SECONDS);
        okhttpBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okhttpBuilder.retryOnConnectionFailure(true);

        OkHttpClient okHttpClient = okhttpBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // accountsUrl is read here, so UrlConfig.initUrls must have run before the first
        // getInstance, since Retrofit rejects a null base URL.
        retrofitBuilder.baseUrl(UrlConfig.accountsUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(okHttpClient);
        retrofit = retrofitBuilder.build();
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}
