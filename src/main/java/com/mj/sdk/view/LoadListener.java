/*
 * Callbacks from CarInfoManager.fetchData: start first, then one success or error.
 */
package com.mj.sdk.view;

public interface LoadListener {
    void onLoadStart();
    void onLoadError(Exception error);
    void onLoadSuccess(String result);
}
