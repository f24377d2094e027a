/*
 * Listener with one completion callback and one callback that takes an integer.
 */
package com.example.eiffelyk.yijianlian.modules.vip.api;

public interface VipCallback {
    void onDone();
    void onProgress(int i);
}
