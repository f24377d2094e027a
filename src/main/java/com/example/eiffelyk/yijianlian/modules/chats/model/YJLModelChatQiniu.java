package com.example.eiffelyk.yijianlian.modules.chats.model;

/**
 * Upload ticket for one chat image: the URL the image will have, the storage key and the upload
 * token.
 */
public class YJLModelChatQiniu {
    private String url;
    private String key;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
