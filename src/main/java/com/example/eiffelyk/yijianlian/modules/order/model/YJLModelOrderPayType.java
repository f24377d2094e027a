package com.example.eiffelyk.yijianlian.modules.order.model;

/**
 * One online payment channel offered by pay/list; code is "wx" or "alipay".
 */
public class YJLModelOrderPayType {
    private String code;

    public String getCode() {
        return code;
    }
}
