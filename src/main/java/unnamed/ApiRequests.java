/*
 * Sends HTTP requests through a shared OkHttp client, either blocking or through a callback, after
 * checking that the device reports an active connection. When a request body is JSON with a
 * non-empty BusinessID, the body is AES-encrypted with a key derived from that ID and the request
 * timestamp, and marker headers can announce this to the server. A response carrying an
 * Encrypt-Type header is decrypted with the same derived key. The timestamp taken before sending
 * must therefore also be used when reading the reply. aesEncrypt and aesDecrypt share one key
 * derivation and must stay in step.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.env.AppEnv;
import app.util2.Base64Util;
import lib.sdk.app.util.HexUtil;

import com.mj.network.Common.Bean.RequestSetting;

import net.melsatia.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * Switch for body encryption. When false, requests go out plain and no Encrypt-Type or
     * Timestamp headers are added, but responses marked as encrypted are still decrypted.
     */
    private static boolean encryptEnabled = true;

    /**
     * Performs a blocking GET and returns the raw body stream. The caller owns the stream and must
     * close it, which also releases the OkHttp response. Unlike sendRequest, no headers are added
     * and the HTTP status is not checked.
     */
    public static InputStream openStream(String url) throws NetworkErrorException, IOException {
        if (!isNetworkAvailable()) {
            // The same code is used by all three entry points when isNetworkAvailable reports no
            // connection.
            throw new NetworkErrorException("EC_SDK_901");
        }

        OkHttpClient client = HttpClientManager.getInstance().getClient();
        Request request = new Request.Builder()
                .url(url).get().build();
        return client.newCall(request).execute().body().byteStream();
    }

    /**
     * Blocking variant that builds the request, executes it on the calling thread and returns the
     * body text, decrypted when the server marks it as encrypted. Transport failures surface as
     * IOException from execute and are not mapped to SDK codes as they are in sendRequestAsync.
     */
    public static String sendRequest(String url, RequestSetting requestSetting) throws NetworkErrorException, IOException {
        if (!isNetworkAvailable()) {
            throw new NetworkErrorException("EC_SDK_901");
        }
        // A null result here means the body is sent unencrypted.
        String businessId = getBusinessId(requestSetting.getBody());

        // One timestamp is taken up front because it feeds the Timestamp header, the encryption
        // seed and the decryption seed. Reading the clock again would give a different key.
        long nowTime = System.currentTimeMillis();
        OkHttpClient client = HttpClientManager.getInstance().getClient();
        Request.Builder builder = new Request.Builder().url(url);
        Request request;
        if (requestSetting == null) {
            request = builder.get().build();
        } else {
            Map<String, String> headers = requestSetting.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder = builder.addHeader(entry.getKey(), entry.getValue());
                }
                // These headers are added only inside the non-empty headers branch, so they depend
                // on the caller supplying at least one header. The body encryption below does not
                // depend on that.
                if (encryptEnabled && businessId != null) {
                    builder = builder.addHeader("Encrypt-Type", "aes").addHeader("Timestamp", "" + nowTime);
                }
            }
            if (requestSetting.getMethodType() == RequestSetting.MethodType.GET) {
                request = builder.get().build();
            } else {
                String body = requestSetting.getBody();
                if (encryptEnabled && businessId != null) {
                    // The seed is businessId, a colon and the millisecond timestamp, as UTF-8
                    // bytes. aesEncrypt hashes it into the actual key.
                    String seed = new StringBuilder(businessId).append(":").append(nowTime).toString();
                    body = aesEncrypt(body, seed.getBytes("UTF-8"));
                }
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                // The body is labelled as JSON even after it has been replaced by Base64
                // ciphertext.
                RequestBody requestBody = RequestBody.create(mediaType, body);
                request = builder.post(requestBody).build();
            }
        }
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        // Decryption is driven by the response header, not by whether this request was encrypted.
        // Any non-empty value triggers it.
        if (!TextUtils.isEmpty(response.header("Encrypt-Type"))) {
            String seed = new StringBuilder(businessId).append(":").append(nowTime).toString();
            result = aesDecrypt(result, seed.getBytes("UTF-8"));
        }
        return result;
    }

    /**
     * Asynchronous variant that builds the request the same way as sendRequest but enqueues the
     * call, so the outcome reaches callback on OkHttp's callback thread. A missing network is
     * reported through onError immediately instead of being thrown.
     */
    public static void sendRequestAsync(String url, RequestSetting requestSetting,
                                        final ResultCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onError(new NetworkErrorException("EC_SDK_901"));
            return;
        }
        String businessId = getBusinessId(requestSetting.getBody());

        // Declared final so the anonymous Callback can reuse it when deriving the decryption seed.
        final long nowTime = System.currentTimeMillis();
        OkHttpClient client = HttpClientManager.getInstance().getClient();
        Request.Builder builder = new Request.Builder().url(url);
        Request request;
        if (requestSetting == null) {
            request = builder.get().build();
        } else {
            Map<String, String> headers = requestSetting.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder = builder.addHeader(entry.getKey(), entry.getValue());
                }
                if (encryptEnabled && businessId != null) {
                    builder = builder.addHeader("Encrypt-Type", "aes").addHeader("Timestamp", "" + nowTime);
                }
            }

            if (requestSetting.getMethodType() == RequestSetting.MethodType.GET) {
                request = builder.get().build();
            } else {
                String body = requestSetting.getBody();
                if (encryptEnabled && businessId != null) {
                    // Here an encoding failure is printed and the plain body is sent, whereas
                    // sendRequest lets the exception propagate.
                    try {
                        String seed = new StringBuilder(businessId).append(":").append(nowTime).toString();
                        body = aesEncrypt(body, seed.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(mediaType, body);
                request = builder.post(requestBody).build();
            }
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are mapped by type to new exceptions carrying SDK codes:
                // socket timeout, connect failure, and everything else. The original exception is
                // not passed on.
                if (e instanceof SocketTimeoutException) {
                    callback.onError(new SocketTimeoutException("EC_SDK_906"));
                } else if (e instanceof ConnectException) {
                    callback.onError(new ConnectException("EC_SDK_905"));
                } else {
                    callback.onError(new Exception("EC_SDK_901"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An exception while reading or decrypting the body is only printed, so callback
                // gets neither onSuccess nor onError for that response.
                try {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(response.header("Encrypt-Type"))) {
                        String seed = new StringBuilder(businessId).append(":").append(nowTime).toString();
                        result = aesDecrypt(result, seed.getBytes("UTF-8"));
                    }
                    callback.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads BusinessID from a JSON body. Returns null when the field is missing or empty
     * (optString yields an empty string) or when the body does not parse as JSON.
     */
    private static String getBusinessId(String bodyString) {
        String businessID = null;
        try {
            JSONObject body = new JSONObject(bodyString);
            businessID = body.optString("BusinessID");
            if (TextUtils.isEmpty(businessID)) {
                businessID = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return businessID;
    }

    /**
     * Returns true when no Context is available, so requests proceed without a check. Otherwise it
     * requires an active network that is both connected and in the CONNECTED state. Any exception
     * during the lookup counts as offline.
     */
    private static boolean isNetworkAvailable() {
        try {
            Context context = AppEnv.getContext();
            if (context == null) {
                return true;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 使用密码安全进行加密
     *
     * @param data 待加密的内容
     * @param key  加密key
     * @return 加密后的密文
     */
    private static String aesEncrypt(String data, byte[] key) {
        // Stays empty if any step fails, so the caller sends an empty body instead of receiving an
        // exception.
        String encodeBase64Str = "";
        try {
            // Key derivation: the MD5 of the seed gives 16 bytes, which hex-encode to 32 lowercase
            // characters. Characters 8 through 23 are taken, giving 16 ASCII bytes, a 128-bit AES
            // key. The same 16 bytes serve as both key and CBC IV, and aesDecrypt repeats this
            // exactly.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md.digest(key);
            byte[] ivBytes = HexUtil.toHex(md5Bytes).toLowerCase().substring(8, 24).getBytes();
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(ivBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // getBytes() uses the platform default charset (UTF-8 on Android), and aesDecrypt
            // builds its String with the same default.
            byte[] data_bytes = data.getBytes();
            byte[] encryptBytes = cipher.doFinal(data_bytes);
            encodeBase64Str = Base64Util.encode(encryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeBase64Str;
    }

    /**
     * 使用密码安全进行解密
     *
     * @param data 待解密的内容
     * @param key  解密key
     * @return 解密后的数据
     */
    private static String aesDecrypt(String data, byte[] key) {
        // Mirrors aesEncrypt: it derives the same key and IV from the seed, Base64-decodes the
        // ciphertext and decrypts it.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md.digest(key);
            byte[] ivBytes = HexUtil.toHex(md5Bytes).toLowerCase().substring(8, 24).getBytes();
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(ivBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] base64Bytes = Base64Util.decode(data);
            return new String(cipher.doFinal(base64Bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }
}
