/*
 * Declares the gateway operations a client must offer: six queries and a login that report through
 * ResultCallback, a blocking login that returns a String or throws, and openStream for reading a
 * given URL.
 */
package net.ixvito;

import android.accounts.NetworkErrorException;

import com.mj.network.Common.Bean.RequestSetting;

import java.io.IOException;
import java.io.InputStream;

import net.melsatia.ResultCallback;

public interface ApiService {

    void queryVin(RequestSetting requestSetting, ResultCallback resultCallback);

    void queryPartByKey(RequestSetting requestSetting, ResultCallback resultCallback);

    void recommendPart(RequestSetting requestSetting, ResultCallback resultCallback);

    void requestPartImage(RequestSetting requestSetting, ResultCallback resultCallback);

    void queryBodyImage(RequestSetting requestSetting, ResultCallback resultCallback);

    void queryPartByImage(RequestSetting requestSetting, ResultCallback resultCallback);

    String loginByLicenseSync(RequestSetting requestSetting) throws NetworkErrorException, IOException;

    void loginByLicense(RequestSetting requestSetting, ResultCallback resultCallback);

    /**
     * Unlike the other methods, this one takes a full URL rather than having the implementation
     * choose the path.
     */
    InputStream openStream(String url) throws NetworkErrorException, IOException;
}
