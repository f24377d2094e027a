package com.example.eiffelyk.yijianlian.modules.chatnet;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;

/**
 * Holds the Qiniu UploadManager used for chat images. When the system property "standin.url"
 * is set, uploads go to the stand-in server's Qiniu-like endpoint (POST qiniu/upload) through a
 * fixed up host; otherwise the SDK default zone is used. The upload token must be Qiniu-shaped
 * ("ak:sign:base64url({scope,deadline})"), or the SDK refuses it before uploading.
 */
public class ChatClient {
    private static ChatClient instance;
    private final UploadManager uploadManager;

    public static synchronized ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }

    private ChatClient() {
        String standin = System.getProperty("standin.url");
        if (standin == null) {
            uploadManager = new UploadManager();
        } else {
            // The SDK posts to "http(s)://" + up host, so the host may carry the path.
            URI uri = URI.create(standin.endsWith("/") ? standin : standin + "/");
            String upHost = uri.getRawAuthority() + uri.getRawPath() + "qiniu/upload";
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{upHost}))
                    .useHttps("https".equals(uri.getScheme()))
                    .build();
            uploadManager = new UploadManager(config);
        }
    }

    public UploadManager getService() {
        return uploadManager;
    }
}
