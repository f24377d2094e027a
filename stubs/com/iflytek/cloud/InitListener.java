/*
 * Stand-in for iFlytek's InitListener (not served by any registry here): told the init result
 * code (0 = success).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
