/*
 * Carries a gateway request's body, headers and method as plain fields with accessors.
 */
package com.mj.network.Common.Bean;

import java.util.Map;

/**
 * One gateway request: JSON body, headers and method (POST unless set otherwise).
 */
public class RequestSetting {

    public enum MethodType {
        GET, POST
    }

    private String body;
    private Map<String, String> headers;
    /**
     * No setter is declared, so within this class the method stays POST and getMethodType never
     * returns null.
     */
    private MethodType methodType = MethodType.POST;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public MethodType getMethodType() {
        return methodType;
    }
}
