/*
 * Checks a whole string against the mobile pattern; isValid is the same test under a second name.
 */
package com.example.yjlcommlibrary.utils.matcher;

import java.util.regex.Pattern;

/**
 * Mainland China mobile numbers: 11 digits, "1" then 3-9.
 */
public class PhoneMatcher {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isPhoneNumber(String phone) {
        // matches() needs the entire string, so "13912345678" passes but "+8613912345678" or a
        // padded number fails; null gives false without reaching the matcher.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isValid(String phone) {
        return isPhoneNumber(phone);
    }
}
