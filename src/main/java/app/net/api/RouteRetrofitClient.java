/*
 * Builds one shared Retrofit client that sends each call to a backend host chosen by its
 * "url_flag" header. Requests pass through a connectivity check, a header interceptor with no
 * entries, the host rewrite and finally a ResponseInterceptor that inspects the response envelope.
 * The base URL only supplies the default host; the rewrite keeps path and query and swaps scheme,
 * host and port. getResponseInterceptor exposes that last interceptor so callers can register a
 * token-error callback on it.
 */
package app.net.api;

import android.content.Context;

import app.net.api.interceptor.HeaderInterceptor;
import app.net.api.interceptor.NetworkCheckInterceptor;
import app.net.api.interceptor.ResponseInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class RouteRetrofitClient {
    private static RouteRetrofitClient instance = null;
    private Retrofit retrofit = null;

    /**
     * Lazily creates the single instance under the class lock; later calls get the existing
     * instance regardless of the context they pass.
     */
    public static synchronized RouteRetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RouteRetrofitClient(context);
        }
        return instance;
    }

    private RouteRetrofitClient(Context context) {
        init(context);
    }

    private void init(Context context) {
        // Built with no headers or parameters, so it forwards each request unchanged.
        HeaderInterceptor headerInterceptor = new HeaderInterceptor.Builder()
                .build();

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(headerInterceptor)
                // Redirects the request to the host chosen by the "url_flag" header.
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        // request.headers returns every value of the header, so only the first one
                        // picks the host, while removeHeader below strips all of them so the
                        // backend never sees the flag.
                        List<String> urlFlags = request.headers("url_flag");
                        if (urlFlags != null && urlFlags.size() > 0) {
                            builder.removeHeader("url_flag");
                            String urlFlag = urlFlags.get(0);
                            HttpUrl httpUrl;
                            if ("accounts".equals(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.accountsUrl);
                            } else if ("goods-stocks".equals(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.goodsStocksUrl);
                            } else if ("orders".equals(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.ordersUrl);
                            } else if ("wants".endsWith(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.wantsUrl);
                            } else if ("im".endsWith(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.imUrl);
                            } else if ("chats".endsWith(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.chatsUrl);
                            } else if ("basic".endsWith(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.basicUrl);
                            } else if ("wx".endsWith(urlFlag)) {
                                // This host comes from the standin.url system property when it is
                                // set, otherwise from the public WeChat API address.
                                httpUrl = HttpUrl.parse(System.getProperty("standin.url", "https://api.weixin.qq.com/"));
                            } else if ("pay".endsWith(urlFlag)) {
                                httpUrl = HttpUrl.parse(UrlConfig.payUrl);
                            } else {
                                // A flag that matches none of the branches above falls back to the
                                // accounts host.
                                httpUrl = HttpUrl.parse(UrlConfig.accountsUrl);
                            }
                            HttpUrl newUrl = request.url().newBuilder()
                                    .scheme(httpUrl.scheme())
                                    .host(httpUrl.host())
                                    .port(httpUrl.port())
                                    .build();
                            return chain.proceed(builder.url(newUrl).build());
                        } else {
                            // Calls without the header keep the base URL host.
                            return chain.proceed(request);
                        }
                    }
                })
                .addInterceptor(responseInterceptor = new ResponseInterceptor());

        okhttpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okhttpBuilder.readTimeout(20, TimeUnit.SECONDS);
        okhttpBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okhttpBuilder.retryOnConnectionFailure(true);

        OkHttpClient okHttpClient = okhttpBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(UrlConfig.accountsUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(okHttpClient);
        retrofit = retrofitBuilder.build();
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * Set while init builds the chain, so it is the very instance that runs in it, and a callback
     * set through the getter applies to every call of this client.
     */
    private ResponseInterceptor responseInterceptor;

    public ResponseInterceptor getResponseInterceptor() {
        return responseInterceptor;
    }
}
