/*
 * Adds a fixed set of headers, query parameters and form fields to every request that passes
 * through it. The Builder fills the maps of one interceptor instance and build returns that same
 * instance; intercept copies the headers into a new request, rewrites the URL when query
 * parameters exist, and for url-encoded POSTs appends the form fields to the existing body.
 */
package app.net.api.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HeaderInterceptor implements Interceptor {
    /**
     * Each add call writes straight into the interceptor's maps, so build returns the same object
     * and adding after build still changes it.
     */
    public static class Builder {
        HeaderInterceptor interceptor = new HeaderInterceptor();

        public Builder() {
        }

        public Builder addHeader(String key, String value) {
            interceptor.headers.put(key, value);
            return this;
        }

        public Builder addFormParam(String key, String value) {
            interceptor.formParams.put(key, value);
            return this;
        }

        public HeaderInterceptor build() {
            return interceptor;
        }
    }

    /**
     * HashMaps, so the order in which entries reach a request is not defined, and a repeated key
     * keeps only its last value.
     */
    Map<String, String> queryParams = new HashMap<>();
    Map<String, String> formParams = new HashMap<>();
    Map<String, String> headers = new HashMap<>();
    List<String> rawHeaders = new ArrayList<>();

    private HeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request newRequest;
        Request request = chain.request();

        Request.Builder requestBuilder = request.newBuilder();
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                // addHeader appends, so a name the request already carries ends up with two values
                // instead of being replaced.
                requestBuilder.addHeader(headerKey, headers.get(headerKey)).build();
            }
        }
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (rawHeaders.size() > 0) {
            for (String header : rawHeaders) {
                headerBuilder.add(header);
            }
            requestBuilder.headers(headerBuilder.build());
        }

        // newRequest is read only by the form check below; what is sent is always built from
        // requestBuilder, which addQueryParams also updates with the new URL.
        if (queryParams.size() > 0) {
            newRequest = addQueryParams(request.url().newBuilder(), requestBuilder, queryParams);
        } else {
            newRequest = request;
        }

        // Form parameters are appended to the existing body of url-encoded POST requests only.
        if (formParams.size() > 0 && isFormPost(newRequest)) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            Set<String> keys = formParams.keySet();
            for (String key : keys) {
                formBuilder.add(key, formParams.get(key));
            }
            FormBody build = formBuilder.build();
            String oldParamsStr = bodyToString(newRequest.body());
            // Example: an existing body "a=1" with form field _t=123 gives "a=1&_t=123"; an empty
            // body gives "_t=123" with no leading ampersand.
            String newParamsSrt = oldParamsStr + (oldParamsStr.length() > 0 ? "&" : "") + bodyToString(build);
            // Replacing the body also fixes the content type to url-encoded UTF-8, whatever
            // charset the original declared.
            requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), newParamsSrt));
        }
        return chain.proceed(requestBuilder.build());
    }

    private boolean isFormPost(Request request) {
        if (request == null) return false;
        if (! TextUtils.equals("POST", request.method()))return false;
        RequestBody body = request.body();
        if (body == null) return false;
        MediaType contentType = body.contentType();
        if (contentType == null) return false;
        // Only the subtype is compared, so parameters such as charset on the content type do not
        // matter.
        if (!TextUtils.equals("x-www-form-urlencoded", contentType.subtype())) return false;
        return true;
    }

    /**
     * Writes the body into an in-memory buffer and reads it back as UTF-8, which for a FormBody is
     * the encoded key=value pairs; a null body yields an empty string.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

    private Request addQueryParams(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> queryParams) {
        if (queryParams.size() > 0) {
            Set<Map.Entry<String, String>> entries = queryParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            requestBuilder.url(urlBuilder.build());
            return requestBuilder.build();
        }
        return null;
    }
}
