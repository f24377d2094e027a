package com.example.eiffelyk.yijianlian.modules.user.model;

import java.io.Serializable;

/**
 * WeChat sns/userinfo reply; passed between screens as a Serializable extra
 * ("intent_wx_user_info").
 */
public class WxUserInfo implements Serializable {
    private String unionid;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }
}
