/*
 * Starts a VIN lookup and reports the outcome to a VinQueryCallback. The static queryVin and
 * Companion.queryVin share one body. Null arguments are rejected, and an offline device gets a
 * network-error toast and an immediate onFail. Otherwise the request goes through RequestManager
 * with a VinResponseHandler.
 */
package app.widget.util;

import app.net.api.util.NetworkHelper;
import app.sdk.core.request.RequestManager;
import app.util.StorageUtils;
import app.util.ToastUtils;

import com.example.eiffelyk.yijianlian.R;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

// vin查询
public final class VinQuery {

    public static final Companion Companion = new Companion();

    /**
     * Static entry point for Kotlin and Java callers; same as Companion.queryVin.
     */
    public static void queryVin(@NotNull String vin, int touristId, @NotNull VinQueryCallback queryCallBack) {
        Companion.queryVin(vin, touristId, queryCallBack);
    }
    
    public static final class Companion {
        private Companion() {
        }

        @JvmStatic
        public final void queryVin(@NotNull String vin, int touristId, @NotNull final VinQueryCallback queryCallBack) {
            Intrinsics.checkParameterIsNotNull(vin, "vin");
            Intrinsics.checkParameterIsNotNull(queryCallBack, "queryCallBack");
            // Offline fails at once on the calling thread, and no request is sent.
            if (!NetworkHelper.isNetworkAvailable()) {
                ToastUtils.showFormattedAsync(null, StorageUtils.getAppContext().getString(R.string.network_error));
                queryCallBack.onFail();
                return;
            }
            RequestManager.getInstance().queryVin(vin, touristId, new VinResponseHandler(queryCallBack));
        }
    }
}
