/*
 * Serializable response holder with a status code, a message and an optional ContentBean that
 * carries an access token, its type, its expiry and a UUID. Both levels default their strings to
 * "" and the expiry to 0. Getters therefore return non-null text unless a setter is given null.
 * content stays null until setContent is called.
 */
package com.mj.sdk.bean;

import java.io.Serializable;

public class ResponseBean implements Serializable {

    /**
     * Both classes fix serialVersionUID at 1, so changing fields keeps older serialized forms
     * loadable only if they stay compatible.
     */
    private static final long serialVersionUID = 1;

    private String code = "";
    private String message = "";
    private ContentBean content;

    public String getCode() {
        return code;
    }

    public ContentBean getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Nested static type, so it can be created and serialized without an outer ResponseBean
     * instance.
     */
    public static class ContentBean implements Serializable {

        private static final long serialVersionUID = 1;

        private String AccessToken = "";
        private String TokenType = "";
        private long ExpiresIn = 0;
        private String UUID = "";

        /**
         * The accessor pair is named getUuid/setUuid, while the field and toString use UUID.
         */
        public String getUuid() {
            return UUID;
        }

        public long getExpiresIn() {
            return ExpiresIn;
        }

        public String getTokenType() {
            return TokenType;
        }

        public String getAccessToken() {
            return AccessToken;
        }

        @Override
        public String toString() {
            return "ContentBean{" +
                    "AccessToken='" + AccessToken + '\'' +
                    ", TokenType='" + TokenType + '\'' +
                    ", ExpiresIn=" + ExpiresIn +
                    ", UUID='" + UUID + '\'' +
                    '}';
        }

        public void setUuid(String uuid) {
            UUID = uuid;
        }

        public void setTokenType(String tokenType) {
            TokenType = tokenType;
        }

        public void setAccessToken(String accessToken) {
            AccessToken = accessToken;
        }

        public void setExpiresIn(long expiresIn) {
            ExpiresIn = expiresIn;
        }
    }

}
