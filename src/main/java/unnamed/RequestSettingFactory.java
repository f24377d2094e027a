/*
 * Builds RequestSetting objects, each pairing a JSON body with a set of headers. Most builders
 * start from buildBaseParams, which holds the product code, a transaction code, session
 * identifiers and a timestamp. They then add their own fields, serialise the body, and finish by
 * calling addCommonHeaders, which sets the UserInfo, Content-Type, Authorization and UUID headers.
 * Session data comes from the SessionStore singleton and the context from AppEnv. Builders that
 * use buildBaseParams therefore expect a token (with content) and an account to be present.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.env.AppEnv;

import com.mj.network.Common.Bean.RequestSetting;
import com.mj.sdk.bean.AppInfo;
import com.mj.sdk.bean.QueryPartsByKeyRequesParams;
import com.mj.sdk.bean.RecommendPartsRequesParams;
import com.mj.sdk.bean.RelatedPartsRequesParams;
import com.mj.sdk.bean.ResponseBean;
import com.mj.sdk.bean.SelectionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求对象配置工厂
 */
public class RequestSettingFactory {
    /**
     * 对参数值进行过滤
     * <pre>
     * 1. 替换换行符
     * 2. 编码含有控制字符或非ASCII字符的参数值
     * </pre>
     */
    private static String sanitizeValue(String s) {
        // A null value becomes the literal text "null".
        if (s == null) {
            return "null";
        }
        s = s.replace("\n", "");

        int len = s.length();
        // One control character (31 or below) or non-ASCII character (127 or above) makes the
        // whole string URL-encoded, not just that character. For example, "a,b<tab>c" becomes
        // "a%2Cb%09c", while "c1,Android,13" comes back unchanged. Newlines are removed before
        // this check.
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c <= 31 || c >= 127) {
                String encode = "UTF-8";// 请求的编码格式
                try {
                    return URLEncoder.encode(s, encode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return s;
    }

    /**
     * Produces "<tokenType> <accessToken>", or an empty value when there is no token or no token
     * content.
     */
    private static String getAuthorization() {
        if (SessionStore.getInstance().getTokenInfo() == null) {
            return "";
        }

        final ResponseBean.ContentBean content = SessionStore.getInstance().getTokenInfo().getContent();
        if (content == null) {
            return "";
        }

        return content.getTokenType() + " " + content.getAccessToken();
    }

    /**
     * Only JSONException is caught here, so the token, its content and the account are
     * dereferenced without null checks and must be present.
     */
    private static JSONObject buildBaseParams(String transactionType) {
        final JSONObject json = new JSONObject();
        try {
            json.put("productCode", SessionStore.getInstance().getProductCode());
            // A null or empty transaction code is sent as an empty string.
            json.put("TransactionType", TextUtils.isEmpty(transactionType) ? "" : transactionType);
            json.put("Trankey", "SDK_SPECIAL_SERVICE0405");
            json.put("StandardQueryID", "SDK_SPECIAL_SERVICE0405");
            json.put("UUID", SessionStore.getInstance().getTokenInfo().getContent().getUuid());
            json.put("BusinessID", SessionStore.getInstance().getAccount().getBusinessId());
            json.put("User", SessionStore.getInstance().getTokenInfo().getCode());
            json.put("mjUserId", SessionStore.getInstance().getTokenInfo().getMessage());
            // The space is replaced with "T", so the time reads as yyyy-MM-ddTHH:mm:ss in the
            // device's default time zone, with no offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            json.put("QueryTime", format.format(new Date()).replace(" ", "T"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 用户信息，格式为"用户,Android,系统版本,App签名"，有业务账号时再追加",业务ID"
     */
    private static String getUserInfo() {
        // Returns an empty string when there is no context or the package lookup fails.
        final Context context = AppEnv.getContext();
        if (context == null) {
            return "";
        }

        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        String userInfo = "";
        try {
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                return userInfo;
            }

            final ApplicationInfo ai = pi.applicationInfo;
            // The AppInfo is built only to obtain the signature for the fourth field.
            final AppInfo appInfo = new AppInfo(pi.packageName,
                    ai.loadLabel(pm).toString(),
                    ai.loadIcon(pm),
                    ai.sourceDir,
                    pi.versionName,
                    pi.versionCode,
                    (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            // The first field is the token's code, or empty without a token. A full value looks
            // like "C1,Android,13,<signature>,B7".
            userInfo += "" + (SessionStore.getInstance().getTokenInfo() != null ? SessionStore.getInstance().getTokenInfo().getCode() : "");
            userInfo += "," + "Android";
            userInfo += "," + Build.VERSION.RELEASE;
            userInfo += "," + appInfo.getSignature();
            if (SessionStore.getInstance().getAccount() != null) {
                userInfo += "," + SessionStore.getInstance().getAccount().getBusinessId();
            }

            // Runs through sanitizeValue so that the header value holds no newlines or raw
            // non-ASCII characters.
            userInfo = sanitizeValue(userInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * 创建默认的请求对象配置
     *
     * @return 默认的请求对象配置
     */
    public static RequestSetting createDefaultSetting() {
        RequestSetting setting = new RequestSetting();
        // The body holds only the base fields, with transaction code SDK_009.
        setting.setBody(buildBaseParams("SDK_009").toString());

        return addCommonHeaders(setting);
    }

    /**
     * 添加公共的头部信息
     *
     * @param setting 请求对象配置
     * @return 请求对象配置
     */
    public static RequestSetting addCommonHeaders(RequestSetting setting) {
        // A null argument gets a fresh setting, so the method never returns null.
        if (setting == null) {
            setting = new RequestSetting();
        }

        // LinkedHashMap keeps the headers in insertion order.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("UserInfo", getUserInfo());
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", getAuthorization());
        // Brand, model and the Secure ANDROID_ID are joined with underscores, and the serial is
        // appended with no separator.
        final String uuid = Build.BRAND + "_" + Build.MODEL + "_" + Settings.Secure.getString(AppEnv.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        headers.put("UUID", uuid);
        setting.setHeaders(headers);
        return setting;
    }

    /**
     * 创建查询指定key的件号的请求配置
     *
     * @param params 请求参数
     * @return 请求配置
     */
    public static RequestSetting buildQueryPartsByKeySetting(QueryPartsByKeyRequesParams params) {
        final RequestSetting setting = new RequestSetting();
        final JSONObject json = buildBaseParams("SDK_008");
        try {
            // params itself is not checked. A null params throws inside this try, and catch
            // (Exception) then leaves a body of base fields only.
            if (params.getVehicleInfo() != null) {
                json.put("vinCode", params.getVehicleInfo().getVinCode());
                json.put("optionCode", params.getVehicleInfo().getOptionCode());
            }

            json.put("key", params.getKey());
            String queryModeLabel = "";
            // A null query mode skips the switch, so it is sent like an unmatched mode.
            if (params.getQueryMode() != null) switch (params.getQueryMode()) {
                case Initial:
                    queryModeLabel = "首字母";
                    break;
                case Manual_Input:
                    queryModeLabel = "手动输入";
                    break;
                case Voice:
                    queryModeLabel = "语音";
                    break;
                default:
                    break;
            }
            // The mode is sent as a Chinese text label, not as the enum name. Voice, for example,
            // becomes "语音", and an unmatched or null mode sends an empty label.
            json.put("type", queryModeLabel);
            json.put("secondQuery", params.getSecondQuery());
            json.put("parentChild", params.getParentChild());
            json.put("containOperation", params.getContainOperation());
            json.put("autoChooseOption", params.getAutoChooseOption());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setting.setBody(json.toString());
        return addCommonHeaders(setting);
    }

    /**
     * 创建推荐件号信息请求的配置
     *
     * @param params 请求参数
     * @return 请求配置
     */
    public static RequestSetting buildRecommendPartsSetting(RecommendPartsRequesParams params) {
        final RequestSetting setting = new RequestSetting();
        final JSONObject json = buildBaseParams("SDK_006");

        // With null params, the body holds only the base fields.
        if (params != null) {
            try {
                json.put("containOperation", params.getContainOperation());
                json.put("context", params.getContext());
                json.put("isBottom", params.isBottom());

                if (params.getVehicleInfo() != null) {
                    json.put("body", params.getVehicleInfo().getBody());
                    json.put("brand", params.getVehicleInfo().getBrand());
                    json.put("vinCode", params.getVehicleInfo().getVinCode());
                    json.put("optionCode", params.getVehicleInfo().getOptionCode());
                }

                // The "selections" key is always included, as an empty array when there are none.
                // Each selection becomes an object with partName and positions.
                if (params.getSelections() != null && !params.getSelections().isEmpty()) {
                    JSONArray selecions = new JSONArray();
                    JSONObject item;
                    for (SelectionInfo selection : params.getSelections()) {
                        item = new JSONObject();
                        item.put("partName", selection.getPartName());
                        item.put("positions", selection.getPositions());
                        selecions.put(item);
                    }

                    json.put("selections", selecions);
                } else {
                    json.put("selections", new JSONArray());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setting.setBody(json.toString());
        return addCommonHeaders(setting);
    }

    /**
     * 创建相关件号请求的配置
     *
     * @param params 请求参数
     * @return 请求配置
     */
    public static RequestSetting buildRelatedPartsSetting(RelatedPartsRequesParams params) {
        final RequestSetting setting = new RequestSetting();
        final JSONObject json = buildBaseParams("SDK_004");

        if (params != null) {
            try {
                json.put("imageName", params.getImageName());
                // Always true, whatever the caller's params hold.
                json.put("containOperation", true);

                if (params.getVehicleInfo() != null) {
                    json.put("vinCode", params.getVehicleInfo().getVinCode());
                    json.put("optionCode", params.getVehicleInfo().getOptionCode());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // org.json escapes "/" as "\/" when serialising. This replacement puts the slashes in
        // image names and paths back into their literal form.
        setting.setBody(json.toString().replace("\\/", "/"));
        return addCommonHeaders(setting);
    }


    /**
     * 设置安全码的请求配置
     *
     * @param license 安全码
     * @return 请求配置
     */
    public static RequestSetting buildLicenseSetting(String license) {
        final RequestSetting setting = new RequestSetting();
        // No base params are used here, so this body needs no token or account from SessionStore.
        final JSONObject json = new JSONObject();
        try {
            json.put("license", license);
            if (AppEnv.getContext() != null) {
                // The package name is sent as bundleId. Without a context, the key is left out.
                json.put("bundleId", AppEnv.getContext().getPackageName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setting.setBody(json.toString());
        return addCommonHeaders(setting);
    }

    /**
     * 创建vin码件号清单信息请求的配置
     *
     * @param vinCode  vin码
     * @param partList 件号清单
     * @return 请求配置
     */
    public static RequestSetting buildVinPartListSetting(String vinCode, int partList) {
        final RequestSetting setting = new RequestSetting();
        final JSONObject json = buildBaseParams("SDK_001");
        try {
            // The VIN is upper-cased, and a null or empty VIN is sent as "".
            json.put("vinCode", TextUtils.isEmpty(vinCode) ? "" : vinCode.toUpperCase());
            // Values outside 1–3 are sent as 0, so 5 becomes 0 and 2 stays 2.
            json.put("partList", partList == 1 || partList == 2 || partList == 3 ? partList : 0);
            json.put("onlineTimeOut", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setting.setBody(json.toString());
        return addCommonHeaders(setting);
    }

    /**
     * 创建单张图片信息请求的配置
     *
     * @param imageName    图片名
     * @param imagePrePath 图片地址前缀
     * @return 请求配置
     */
    public static RequestSetting buildImageSetting(String imageName, String imagePrePath) {
        final RequestSetting setting = new RequestSetting();
        final JSONObject json = buildBaseParams("SDK_003");
        try {
            json.put("imageName", imageName);
            json.put("imagePrePath", imagePrePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Undoes org.json's "\/" escaping, as the related-parts builder does, so paths keep
        // literal slashes.
        setting.setBody(json.toString().replace("\\/", "/"));
        return addCommonHeaders(setting);
    }

    /**
     * 创建json数据请求的配置
     *
     * @param params 请求的json数据
     * @return 请求配置
     */
    public static RequestSetting buildJsonSetting(String params, boolean containOperation) {
        final RequestSetting setting = new RequestSetting();
        // No transaction code is given, so TransactionType starts empty, unless the caller's JSON
        // supplies one.
        final JSONObject json = buildBaseParams("");

        try {
            // If params is not valid JSON, the exception skips the copy and containOperation, and
            // the body holds only the base fields.
            final JSONObject callerParams = new JSONObject(params);
            if (!TextUtils.isEmpty(callerParams.toString())) {
                Iterator<String> it = callerParams.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    // Caller keys overwrite base fields with the same name, since put replaces
                    // existing values.
                    json.put(key, callerParams.get(key));
                }
            }

            // Set after the copy, so this argument overrides any containOperation in the caller's
            // JSON.
            json.put("containOperation", containOperation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setting.setBody(json.toString());
        return addCommonHeaders(setting);
    }


}
