/*
 * Wraps an ApiService with license recovery. Most query methods pass the raw JSON result to their
 * caller, unless the result carries code 9002. In that case the stored license is loaded, a
 * blocking license login runs, and the new session is saved to SessionStore. The same query is
 * then sent again after passing through RequestSettingFactory.addCommonHeaders. lastRequestKey,
 * shared by all queries, records which query just triggered a re-login, so a second 9002 for that
 * same query is passed through instead of looping. activateLicense and saveLicense turn a login
 * response into the token, account and product code held by SessionStore.
 */
package unnamed;

import android.accounts.NetworkErrorException;

import app.env.AppEnv;
import app.util2.PrefsUtil;

import com.mj.network.Common.Bean.RequestSetting;
import com.mj.sdk.bean.CarImgInfo;
import com.mj.sdk.bean.ResponseBean;
import com.mj.sdk.bean.TokenBean;
import com.mj.sdk.exception.LicenseNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.sdk.api.listener.LoginCallback;
import net.melsatia.ResultCallback;
import net.ixvito.ApiClient;
import net.ixvito.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsApi {
    /**
     * Created in the constructor and used by every method, including the blocking re-login inside
     * handleLicenseError.
     */
    private ApiService api = null;
    /**
     * Holds null or a query name. It is reset to null after any query succeeds, so the next 9002
     * for that query triggers a fresh re-login.
     */
    private String lastRequestKey = null; // 保存上一个请求的key

    public PartsApi() {
        api = new ApiClient();
    }

    /**
     * Requests a part image. If handleLicenseError has just re-logged in, the request is retried
     * with refreshed headers and the same callback. Otherwise the result goes to callback
     * unchanged. Errors are forwarded as they are.
     */
    public void getPartEpcBitmap(final RequestSetting setting,
                                         final ResultCallback callback) {
        api.requestPartImage(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // With a null callback the result is dropped entirely, including the re-login
                // check.
                if (callback != null) {
                    if (!handleLicenseError("getPartEPCBitmap", result)) {
                        lastRequestKey = null;
                        callback.onSuccess(result);
                    } else {
                        // By this point handleLicenseError has stored the new session and set
                        // lastRequestKey. If this retry also returns 9002, the result is passed
                        // through rather than triggering another re-login.
                        getPartEpcBitmap(
                                RequestSettingFactory.addCommonHeaders(setting),
                                callback);
                    }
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
     * Same re-login-and-retry pattern as getPartEpcBitmap, keyed as queryPartsByKey.
     */
    public void queryPartsByKey(final RequestSetting setting,
                                        final ResultCallback callback) {
        api.queryPartByKey(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if (!handleLicenseError("queryPartsByKey", result)) {
                        lastRequestKey = null;
                        callback.onSuccess(result);
                    } else {
                        queryPartsByKey(
                                RequestSettingFactory.addCommonHeaders(setting),
                                callback);
                    }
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
     * Same pattern through queryPartByImage, keyed as queryRelatedParts.
     */
    public void queryRelatedParts(final RequestSetting setting,
                                          final ResultCallback callback) {
        api.queryPartByImage(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if (!handleLicenseError("queryRelatedParts", result)) {
                        lastRequestKey = null;
                        callback.onSuccess(result);
                    } else {
                        queryRelatedParts(
                                RequestSettingFactory.addCommonHeaders(setting),
                                callback);
                    }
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
     * Same pattern through recommendPart, keyed as queryPartsByDraw.
     */
    public void queryPartsByDraw(final RequestSetting setting,
                                         final ResultCallback callback) {
        api.recommendPart(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if (!handleLicenseError("queryPartsByDraw", result)) {
                        lastRequestKey = null;
                        callback.onSuccess(result);
                    } else {
                        queryPartsByDraw(
                                RequestSettingFactory.addCommonHeaders(setting),
                                callback);
                    }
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
     * Fetches vehicle body images and hands them to CarImageCache instead of returning them. There
     * is no caller callback, and service errors go to the empty onError.
     */
    public void queryVehicleBodyImg(final RequestSetting setting) {
        api.queryBodyImage(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (handleLicenseError("queryVehicleBodyImg", result)) {
                    queryVehicleBodyImg(RequestSettingFactory.addCommonHeaders(setting));
                    return;
                }
                lastRequestKey = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray bodyList = jsonObject.optJSONArray("bodyList");
                    // A response without bodyList caches nothing.
                    if (bodyList == null) {
                        return;
                    }
                    List<CarImgInfo> carImgInfos = new ArrayList<>();
                    for (int i = 0; i < bodyList.length(); i++) {
                        // getJSONObject throws if an entry is not an object, which ends the loop
                        // and skips caching for the whole list. Missing string fields become empty
                        // strings through optString.
                        JSONObject jsonbodyList = bodyList.getJSONObject(i);
                        CarImgInfo carImgInfo = new CarImgInfo();
                        carImgInfo.setCarAllImage(jsonbodyList.optString("carAllImage"));
                        carImgInfo.setCarBottomImage(jsonbodyList.optString("carBottomImage"));
                        carImgInfo.setCarBody(jsonbodyList.optString("carBody"));
                        carImgInfo.setProductCode(jsonbodyList.optString("productCode"));
                        carImgInfos.add(carImgInfo);
                    }
                    CarImageCache.cacheImagesAsync(carImgInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Logs in with a license and stores the session. loginCallback gets onSuccess only after
     * saveLicense completes, and any parse or save failure goes to onError.
     */
    public void activateLicense(RequestSetting setting,
                                final LoginCallback loginCallback) {
        api.loginByLicense(setting, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    saveLicense(result);
                    if (loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loginCallback != null) {
                        loginCallback.onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (loginCallback != null) {
                    loginCallback.onError(e);
                }
            }
        });
    }

    /**
     * Same re-login-and-retry pattern as the other queries, keyed as vinQuery.
     */
    public void queryByVin(final RequestSetting setting,
                                   final ResultCallback callback) {
        api.queryVin(setting, new ResultCallback() {

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if (!handleLicenseError("vinQuery", result)) {
                        lastRequestKey = null;
                        callback.onSuccess(result);
                    } else {
                        queryByVin(
                                RequestSettingFactory.addCommonHeaders(setting),
                                callback);
                    }
                }
            }
        });
    }

    /**
     * Parses a login response with appAccount (businessId, userName, passWord), Content
     * (AccessToken, TokenType, ExpiresIn, UUID) and productCode, then replaces the session held in
     * SessionStore.
     */
    private void saveLicense(String license) throws JSONException {
        final JSONObject json = new JSONObject(license);
        final JSONObject account = json.optJSONObject("appAccount");
        final JSONObject content = json.optJSONObject("Content");
        final String businessId = account.optString("businessId");
        final String userName = account.optString("userName");
        final String passWord = account.optString("passWord");
        final String exceptedAccessToken = content.optString("AccessToken");
        final String exceptedTokenType = content.optString("TokenType");
        final Long expiredIn = content.optLong("ExpiresIn");
        final String exceptedUuid = content.optString("UUID");

        Long judgeTime = null;
        // ExpiresIn is read two ways. A value below the current time in milliseconds is taken as a
        // lifetime in seconds: 7200 gives now + 7,200,000 - 180,000 ms, which is 117 minutes from
        // now. A larger value is taken as an absolute millisecond time. Both cases subtract
        // 180,000 ms (three minutes), so the token counts as expired early. A missing ExpiresIn
        // reads as 0 and yields a time three minutes in the past.
        if (expiredIn.compareTo(System.currentTimeMillis()) < 0) {
            judgeTime = System.currentTimeMillis() + expiredIn * 1000 - 180000;
        } else {
            judgeTime = expiredIn - 180000;
        }
        ResponseBean responseBean = new ResponseBean();
        ResponseBean.ContentBean cb = new ResponseBean.ContentBean();
        cb.setAccessToken(exceptedAccessToken);
        cb.setExpiresIn(judgeTime);
        cb.setTokenType(exceptedTokenType);
        cb.setUuid(exceptedUuid);
        responseBean.setContent(cb);
        // businessId is passed as both of the first two TokenBean arguments.
        TokenBean tokenBean = new TokenBean(businessId, businessId, userName,
                passWord);
        // 保存产品代码
        String productCode = "A" + json.optString("productCode");
        // All three SessionStore fields are replaced together, and the saved-bean flag is then set
        // to true in preferences.
        SessionStore.getInstance().setTokenInfo(responseBean);
        SessionStore.getInstance().setAccount(tokenBean);
        SessionStore.getInstance().setProductCode(productCode);
        PrefsUtil.saveBeanFlag(AppEnv.getContext(), true);
    }

    /**
     * Returns true only when it has just re-logged in, which tells the caller to retry. The check
     * is skipped when requestKey equals lastRequestKey, meaning this query already re-logged in
     * with no success since. The license login runs synchronously on whichever thread delivers the
     * result.
     */
    private boolean handleLicenseError(String requestKey, String result) {
        if (requestKey == null || !requestKey.equals(lastRequestKey)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // Only code 9002 triggers a re-login. Any other code, a non-JSON result or a
                // listed failure during re-login returns false, so the original result goes to the
                // caller.
                if ("9002".equals(code)) {
                    LicenseLoader loader = new LicenseLoader();
                    loader.loadLicense(AppEnv.getContext());
                    RequestSetting licSetting = RequestSettingFactory
                            .buildLicenseSetting(loader.getLicense());
                    final String resultStr = api.loginByLicenseSync(licSetting);
                    saveLicense(resultStr);
                    // Set only after saveLicense succeeds, so a failed re-login leaves the key
                    // unchanged and the next 9002 tries again.
                    lastRequestKey = requestKey;
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (LicenseNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
