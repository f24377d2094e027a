/*
 * Result of a VIN lookup: the first matched vehicle, or a bare failure.
 */
package app.widget.util;

import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;

import org.jetbrains.annotations.NotNull;

public interface VinQueryCallback {
    void onSuccess(@NotNull VINVehicleList vehicle);

    void onFail();
}
