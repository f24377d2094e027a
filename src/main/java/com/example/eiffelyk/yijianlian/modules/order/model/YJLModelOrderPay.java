/*
 * Pairs a url with a dataString for a payment request; both are plain Strings, stored and returned
 * unchanged.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

public class YJLModelOrderPay {

    private String url;
    private String dataString;

    public String getDataString() {
        return dataString;
    }

    public String getUrl() {
        return url;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
