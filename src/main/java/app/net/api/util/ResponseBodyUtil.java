/*
 * Reads a whole response body as text without consuming it and checks that the text is a JSON
 * object.
 */
package app.net.api.util;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBodyUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String readBody(ResponseBody body) throws JSONException, java.io.IOException {
        String str=null;
        long contentLength = body.contentLength();
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                return null;
            }
        }
        // A length of 0 returns null without reading; an unknown length of -1, as with chunked
        // bodies, still reads.
        if (contentLength != 0) {
            // Reading a clone leaves the source buffer intact for later readers; parsing and
            // re-serializing makes anything that is not a JSON object throw JSONException.
            str = buffer.clone().readString(charset);
            JSONObject json=new JSONObject(str);
            return json.toString();
        }
        return null;
    }
}
