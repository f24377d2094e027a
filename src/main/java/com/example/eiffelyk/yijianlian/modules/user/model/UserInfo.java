/*
 * Profile fields with private getters only and no setters, so they are filled from the parsed
 * reply; an absent field stays null, or false for wechatBinded.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

/**
 * Profile of the logged-in user (GET profile).
 */
public class UserInfo {
    private String phone;
    private String name;
    private String areas;
    private boolean wechatBinded;
    private String wechatNickname;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getAreas() {
        return areas;
    }

    public boolean isWechatBinded() {
        return wechatBinded;
    }

    public String getWechatNickname() {
        return wechatNickname;
    }
}
