package com.example.eiffelyk.yijianlian.modules.user.model;

/**
 * Reserved phone of a credit partner (company-partners/phone).
 */
public class YJLModePartnerPhone {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
