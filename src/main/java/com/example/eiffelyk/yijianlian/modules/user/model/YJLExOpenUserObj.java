package com.example.eiffelyk.yijianlian.modules.user.model;

/**
 * Login data carried by the external login link: p = phone, t = token, i = user id, c.
 */
public class YJLExOpenUserObj {
    private String p;
    private String t;
    private int i;
    private int c;

    public String getP() {
        return p;
    }

    public String getT() {
        return t;
    }

    public int getI() {
        return i;
    }

    public int getC() {
        return c;
    }
}
