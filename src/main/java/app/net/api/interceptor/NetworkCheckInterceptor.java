/*
 * Fails each request with an IOException before it is sent when the device reports no usable
 * network; the message is a code/message JSON envelope that NetworkHelper.handleError can parse.
 */
package app.net.api.interceptor;

import java.io.IOException;

import app.net.api.util.NetworkHelper;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkCheckInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        if (!NetworkHelper.isNetworkAvailable()) {
            throw new IOException("{\"code\":\"NetError\",\"message\":\"当前网络不可用，请检查网络情况\"}");
        }
        return chain.proceed(chain.request());
    }
}
