/*
 * Helpers for reading API results: turning a failed call's exception into a response entity plus a
 * toast, checking envelopes for success or data, and the connectivity test used by
 * NetworkCheckInterceptor.
 */
package app.net.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.util.StorageUtils;
import app.util.ToastUtils;

public class NetworkHelper {
    /**
     * Parses the exception message as an envelope, matching the IOExceptions of
     * ResponseInterceptor and NetworkCheckInterceptor. If parsing fails, yields null or the
     * message is null, the catch toasts a generic notice and returns an entity with code "-1000".
     */
    public static WrapperRspEntity handleError(Context mContext, Throwable throwable) {

        Gson gson = new Gson();
        try {
            WrapperRspEntity<Object> rspEntity = gson.fromJson(throwable.getMessage(), WrapperRspEntity.class);

            // The toast swaps one server message for a generic retry notice, but the entity keeps
            // its original message.
            if (rspEntity.getMessage().equals("客户端ID不能为空")) {
                ToastUtils.showToast(mContext, "网络异常，请重试");
            } else {
                ToastUtils.showToast(mContext, rspEntity.getMessage());
            }
            return rspEntity;
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "网络异常");
            return new WrapperRspEntity("-1000", "网络异常");
        }

    }

    /**
     * True for a non-null envelope whose code is "ok".
     */
    public static boolean isSuccess(Context context, WrapperRspEntity<?> rspEntity) {
        return rspEntity != null && "ok".equals(rspEntity.getCode());
    }

    public static boolean hasData(Context mContext, WrapperRspEntity rspEntity) {
        return rspEntity != null && rspEntity.getData() != null;
    }

    /**
     * Uses the application context from StorageUtils, so callers need none; false when there is no
     * connectivity service, no active network, or the active one is unavailable.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) StorageUtils.getAppContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

}
