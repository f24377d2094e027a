/*
 * Turns the raw VIN lookup response into a VinQueryCallback call, run through TaskRunner so that
 * on Android it lands on the main thread. A body is accepted only if it is non-empty, parses as a
 * VINBean, carries code "0000" and has a non-null first vehicle; that vehicle goes to onSuccess.
 * Every other case, including a transport error, shows a toast and calls onFail once.
 */
package app.widget.util;

import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.modules.parts.model.VINBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.melsatia.ResultCallback;
import app.util.ToastUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class VinResponseHandler implements ResultCallback {
    /**
     * Receives one onSuccess or onFail for each response or error delivered to this handler.
     */
    final VinQueryCallback callback;

    VinResponseHandler(VinQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NotNull final String responseBody) {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // An empty body is a failure with the generic failure toast.
                if (TextUtils.isEmpty(responseBody)) {
                    ToastUtils.showFormattedAsync(null, "定型失败");
                    VinResponseHandler.this.callback.onFail();
                } else {
                    VINBean vinBean;
                    try {
                        vinBean = new Gson().fromJson(responseBody, VINBean.class);
                    } catch (JsonParseException ex) {
                        vinBean = null;
                    }
                    // A body that cannot be parsed, or parses to null, fails through the
                    // callback.
                    if (vinBean == null) {
                        ToastUtils.showFormattedAsync(null, "定型失败");
                        VinResponseHandler.this.callback.onFail();
                        return;
                    }
                    // Only this code counts as success; any other code shows the server's
                    // description as the toast.
                    if (Intrinsics.areEqual("0000", vinBean.getCode())) {
                        // Only the first vehicle is used; an empty list or a null first entry
                        // fails.
                        if (vinBean.getVehicleList().size() > 0 && vinBean.getVehicleList().get(0) != null) {
                            VinQueryCallback callbackRef = VinResponseHandler.this.callback;
                            Object vehicle = vinBean.getVehicleList().get(0);
                            Intrinsics.checkExpressionValueIsNotNull(vehicle, "vinBean.vehicleList[0]");
                            callbackRef.onSuccess((VINVehicleList) vehicle);
                        } else {
                            ToastUtils.showFormattedAsync(null, "定型失败");
                            VinResponseHandler.this.callback.onFail();
                        }
                    } else {
                        ToastUtils.showFormattedAsync(null, vinBean.getCodeDescription());
                        VinResponseHandler.this.callback.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void onError(@NotNull Exception e) {
        // Transport errors take the same failure path as a bad body, still posted through
        // TaskRunner.
        Intrinsics.checkParameterIsNotNull(e, "e");
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                ToastUtils.showFormattedAsync(null, "定型失败");
                VinResponseHandler.this.callback.onFail();
            }
        });
    }
}
