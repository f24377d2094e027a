/*
 * Builds preference keys: the VIP tip key appends a fixed suffix to the stored phone value, beside
 * a fixed list of cache keys.
 */
package app.vin;

import app.util.StorageUtils;

import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;

// vip信息
public class VinSettings {
    public static String getVinTipKey() {
        return UserPrefs.getValue(StorageUtils.getAppContext(), "SP_phone", "") + "is_vin_vip_tip";
    }

    public static String[] getVinCacheKeys() {
        return new String[]{"object_shop_carts", "object_car_info", "HasVinServices"};
    }
}
