/*
 * Checks the code field of each JSON response envelope after the call returns. "ok" passes
 * through, "token-err" hands its message to the registered callback and still returns the
 * response, and any other code fails the call with an IOException whose message is the envelope's
 * JSON.
 */
package app.net.api.interceptor;

import java.io.IOException;

import app.net.api.util.ResponseBodyUtil;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInterceptor implements Interceptor {

    private Callback2 callback;

    public interface Callback2{
        void onTokenError(String message);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response proceed = chain.proceed(chain.request());
        try {
            ResponseBody body = proceed.body();
            // An image download (ChatApi.download) is raw bytes with no envelope to check.
            if (body != null && body.contentType() != null && "image".equals(body.contentType().type())) {
                return proceed;
            }
            // ResponseBodyUtil reads a buffered copy, so the returned response can still be
            // consumed by the converter.
            JSONObject json=new JSONObject(ResponseBodyUtil.readBody(body));
            String code=json.getString("code");
            if(!"ok".equals(code)){
                // Token errors go to the callback; any other error code fails the call.
                if("token-err".equals(code)){
                    String msg=json.getString("message");
                    if(callback!=null){
                        callback.onTokenError(msg);
                    }
                }else{
                    throw new IOException(json.toString());
                }
            }
        } catch (JSONException e){
            // A body that is not JSON with a code field is let through only for api.weixin.qq.com;
            // any other host gets an IOException.
            if(!chain.request().url().host().equals("api.weixin.qq.com")){
                e.printStackTrace();
                throw new IOException("parase data error");
            }
        } catch (Exception e) {
            // Exceptions that are not IOExceptions are swallowed and the response is returned
            // unchanged.
            if(e instanceof IOException){
                throw (IOException)e;
            }
        }
        return proceed;
    }
}
