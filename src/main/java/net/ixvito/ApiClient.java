/*
 * Implements ApiService by mapping each operation to a fixed gateway path and passing the full
 * URL, the caller's RequestSetting and, where given, the callback to ApiRequests. buildUrl picks
 * the base: a system property when one is set, otherwise a base chosen by the environment name in
 * AppEnv. Every method except openStream goes through buildUrl. loginByLicenseSync returns its
 * result or throws, while the other request methods deliver their outcome through ResultCallback.
 */
package net.ixvito;

import android.accounts.NetworkErrorException;

import com.mj.network.Common.Bean.RequestSetting;

import java.io.IOException;
import java.io.InputStream;

import app.env.AppEnv;
import net.melsatia.ResultCallback;

import unnamed.ApiRequests;

public class ApiClient implements ApiService {

    /**
     * The base is looked up on every call, so a changed environment or property takes effect on
     * the next request.
     */
    private String buildUrl(String apiPath) {
        StringBuilder sb = new StringBuilder();
        if (System.getProperty("standin.url") != null) {  // the setting that points the gateway at the stand-in server
            // The property value is joined straight onto apiPath, so it must end with its own
            // slash.
            return sb.append(System.getProperty("standin.url")).append(apiPath).toString();
        }
        // A switch on a String throws NullPointerException if the environment was set to null.
        switch (AppEnv.getEnvironment()) {
            case "DEV":
                sb.append("http://203.0.113.10:8012/");
                break;
            case "UAT":
                sb.append("https://gateway.vehicleparts.example:7045/");
                break;
            case "RELEASE":
                sb.append("https://gateway.vehicleparts.example:8045/");
                break;
            // Case labels match exactly, so any other name, such as a lower-case uat, falls
            // through to the same base as RELEASE.
            default:
                sb.append("https://gateway.vehicleparts.example:8045/");
                break;
        }
        // Every base ends in a slash, which is why each apiPath is given without a leading one.
        sb.append(apiPath);
        return sb.toString();
    }

    @Override
    public void queryVin(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("service/common/vehicle/vinQuery"), requestSetting, resultCallback);
    }

    @Override
    public void queryPartByKey(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("service/common/part/queryPartByKey"), requestSetting, resultCallback);
    }

    @Override
    public void recommendPart(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("service/common/part/partRecommendV1"), requestSetting, resultCallback);
    }

    @Override
    public void requestPartImage(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("service/common/part/reqPartImage"), requestSetting, resultCallback);
    }

    @Override
    public void queryBodyImage(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("product/sdk/vehicle/bodyImage"), requestSetting, resultCallback);
    }

    @Override
    public void queryPartByImage(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("service/common/part/queryPartByImage"), requestSetting, resultCallback);
    }

    @Override
    public InputStream openStream(String urlString) throws NetworkErrorException, IOException {
        // Takes a complete URL as given; no base is put in front of it.
        return ApiRequests.openStream(urlString);
    }

    @Override
    public String loginByLicenseSync(RequestSetting requestSetting) throws NetworkErrorException, IOException {
        // Uses the same path as loginByLicense, but returns what ApiRequests.sendRequest returns
        // and passes on its exceptions.
        return ApiRequests.sendRequest(buildUrl("oauth/loginByLicense"), requestSetting);
    }

    @Override
    public void loginByLicense(RequestSetting requestSetting, ResultCallback resultCallback) {
        ApiRequests.sendRequestAsync(buildUrl("oauth/loginByLicense"), requestSetting, resultCallback);
    }
}
