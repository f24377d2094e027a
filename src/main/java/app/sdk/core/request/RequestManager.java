package app.sdk.core.request;

import android.content.Context;

import app.env.AppEnv;

import com.mj.sdk.bean.QueryPartsByKeyRequesParams;
import com.mj.sdk.bean.RecommendPartsRequesParams;
import com.mj.sdk.bean.RelatedPartsRequesParams;
import com.mj.sdk.exception.LicenseNotFoundException;

import lib.sdk.api.listener.LoginCallback;
import net.melsatia.ResultCallback;
import unnamed.LicenseLoader;
import unnamed.PartsApi;
import unnamed.RequestSettingFactory;

/**
 * Entry point of the parts-catalogue gateway. Every call is asynchronous and its callback may
 * run off the UI thread.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final PartsApi api = new PartsApi();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context for the SDK, loads the licence asset and logs in with it;
     * on success the car body images are fetched into the cache. Without a licence
     * asset this throws and nothing is sent.
     */
    public void init(Context context, final LoginCallback callback) throws LicenseNotFoundException {
        Context appContext = context.getApplicationContext();
        AppEnv.setContext(appContext != null ? appContext : context);
        LicenseLoader loader = new LicenseLoader();
        loader.loadLicense(AppEnv.getContext());
        api.activateLicense(RequestSettingFactory.buildLicenseSetting(loader.getLicense()), new LoginCallback() {
            @Override
            public void onSuccess() {
                api.queryVehicleBodyImg(RequestSettingFactory.createDefaultSetting());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * VIN lookup; partList 1-3 selects the part-name list returned with the vehicle.
     */
    public void queryVin(String vin, int partList, ResultCallback callback) {
        api.queryByVin(RequestSettingFactory.buildVinPartListSetting(vin, partList), callback);
    }

    public void query(QueryPartsByKeyRequesParams params, ResultCallback callback) {
        api.queryPartsByKey(RequestSettingFactory.buildQueryPartsByKeySetting(params), callback);
    }

    public void queryRecommendParts(RecommendPartsRequesParams params, ResultCallback callback) {
        api.queryPartsByDraw(RequestSettingFactory.buildRecommendPartsSetting(params), callback);
    }

    public void requestRelatedParts(RelatedPartsRequesParams params, ResultCallback callback) {
        api.queryRelatedParts(RequestSettingFactory.buildRelatedPartsSetting(params), callback);
    }

    /**
     * URL of one part image.
     */
    public void requestImageInfo(String imageName, String imagePrePath, ResultCallback callback) {
        api.getPartEpcBitmap(RequestSettingFactory.buildImageSetting(imageName, imagePrePath), callback);
    }

    /**
     * Parts for a selection drawn on the car picture; the JSON is merged into the request body.
     */
    public void request(String selectedContextJson, boolean containOperation, ResultCallback callback) {
        api.queryPartsByDraw(RequestSettingFactory.buildJsonSetting(selectedContextJson, containOperation), callback);
    }
}
