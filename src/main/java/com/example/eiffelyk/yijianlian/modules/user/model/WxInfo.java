package com.example.eiffelyk.yijianlian.modules.user.model;

/**
 * WeChat OAuth token reply (sns/oauth2/access_token and refresh_token, no envelope).
 */
public class WxInfo {
    private String access_token;
    private String openid;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
