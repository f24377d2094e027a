/*
 * Declares the Retrofit endpoints for account work: SMS captchas, registration, password and
 * WeChat login, addresses, suppliers, client ids, app version checks, profile, dictionaries and
 * areas, plus three WeChat OAuth calls. Each method only builds a Call, and nothing is sent until
 * the caller runs execute or enqueue on it. A Call object can run only once. Endpoints fall into
 * two groups by their url_flag header, accounts and wx. Most accounts calls take the session as an
 * explicit Cookie header argument, and their replies come in a WrapperRspEntity envelope, which is
 * typed where a payload is parsed.
 */
package com.example.eiffelyk.yijianlian.modules.common;

import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModePartnerPhone;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAppCheckItem;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelBrandsHump;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDict;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModeldict;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {

    @FormUrlEncoded
    @POST("captchas/sms")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity<User>> sendSmsCaptcha(
            @Field("phone") String phone,
            @Field("status") String status,
            @Field("allianceDomain") String allianceDomain
    );

    /**
     * from, areaId and type are ints, so they are always sent; any String field passed as null is
     * left out of the form.
     */
    @FormUrlEncoded
    @POST("register-new")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity<User>> registerNew(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("smsCaptcha") String smscaptcha,
            @Field("clientId") String clientId,
            @Field("from") int from,
            @Field("areaId") int areaId,
            @Field("appVersionCode") String appVersionCode,
            @Field("device") String device,
            @Field("type") int type,
            @Field("allianceDomain") String allianceDomain
    );

    /**
     * Uses the same form encoding as registerNew but has no captcha, and the reply is parsed as a
     * User like the other login calls.
     */
    @FormUrlEncoded
    @POST("password-login")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity<User>> passwordLogin(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("clientId") String clientId,
            @Field("type") int type,
            @Field("device") String device,
            @Field("allianceDomain") String allianceDomain
    );

    /**
     * The caller-built body is sent as given, with its own media type, and no Cookie is passed.
     */
    @POST("wx-login/app")
    @Headers({
            "url_flag:accounts",
    })
    Call<WrapperRspEntity<User>> wxLoginApp(
            @Body RequestBody wxUserInfoBody
    );

    /**
     * Has the same shape as wxLoginApp: a caller-built body goes out and a User comes back.
     */
    @POST("wx-login/bind")
    @Headers({
            "url_flag:accounts",
    })
    Call<WrapperRspEntity<User>> bindWx(
            @Body RequestBody wxUserInfoBody
    );

    /**
     * Has the same shape as wxLoginApp and bindWx.
     */
    @POST("wx-login/complete")
    @Headers({
            "url_flag:accounts",
    })
    Call<WrapperRspEntity<User>> completeWxLogin(
            @Body RequestBody wxUserInfoBody
    );

    /**
     * The raw WrapperRspEntity return type means the envelope comes back with no typed payload.
     */
    @FormUrlEncoded
    @POST("customers")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity> createCustomer(
            @Header("Cookie") String cookie,
            @Field("invitationCode") String invitationCode
    );

    /**
     * The payload is parsed as a list of addresses.
     */
    @GET("addresses")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity<List<YJLModelUserAddressList>>> getAddresses(
            @Header("Cookie") String cookie
    );

    /**
     * The id is placed into the path, and Retrofit URL-encodes it and rejects a null value.
     */
    @DELETE("addresses/{id}")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> deleteAddress(
            @Path("id") String id,
            @Header("Cookie") String cookie
    );

    @POST("addresses")
    @Headers({
            "url_flag:accounts",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<WrapperRspEntity> createAddress(
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );

    /**
     * Uses POST on the id path, while deleteAddress uses DELETE on the same path.
     */
    @POST("addresses/{id}")
    @Headers({
            "url_flag:accounts",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<WrapperRspEntity> updateAddress(
            @Path("id") String id,
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );

    /**
     * Has no body; only the id path and the Cookie are sent.
     */
    @POST("addresses/{id}/set-default")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> setDefaultAddress(
            @Path("id") String id,
            @Header("Cookie") String cookie
    );

    //更改手机号
    @POST("change-phone")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> changePhone(
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );



    /**
     * Paging values are passed as Strings, and a null query value is left out of the URL.
     */
    @GET("suppliers")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<YJLModelSuppliers>> getSuppliers(
            @Header("Cookie") String cookie,
            @Query("status") String status,
            @Query("page") String page,
            @Query("pageSize") String pageSize
    );


    @DELETE("suppliers/{record_id}")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> deleteSupplier(
            @Path("record_id") String recordId,
            @Header("Cookie") String cookie
    );

    @HTTP(method = "DELETE",path = "suppliers",hasBody = true)
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> deleteSuppliers(
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );

    @FormUrlEncoded
    @POST("check-phone")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> checkPhone(
            @Header("Cookie") String cookie,
            @Field("phone") String phone,
            @Field("smsCaptcha") String smscaptcha,
            @Field("allianceDomain") String allianceDomain
    );

    /**
     * This is a GET, so phone and captcha travel as query parameters in the URL, not in a body.
     */
    @GET("check-accounts")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> checkAccount(
            @Header("Cookie") String cookie,
            @Query("phone") String phone,
            @Query("smsCaptcha") String smscaptcha
    );

    /**
     * Takes no Cookie and returns a User, like the login calls.
     */
    @Headers({"url_flag:accounts"})
    @POST("device/auth")
    Call<WrapperRspEntity<User>> deviceAuth(
            @Body RequestBody body
    );

    /**
     * Sends both the new and the old client id in one form.
     */
    @FormUrlEncoded
    @POST("clients/update")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity> updateClientId(
            @Header("Cookie") String cookie,
            @Field("newClientId") String newClientId,
            @Field("oldClientId") String oldClientId
    );

    @FormUrlEncoded
    @POST("clients/delete")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity> deleteClient(
            @Header("Cookie") String cookie,
            @Field("clientId") String clientId
    );

    @GET("app-versions/check")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<YJLModelAppCheckItem>> checkAppVersion(
            @Header("Cookie") String cookie,
            @Query("versionCode") String versionCode,
            @Query("allianceDomain") String allianceDomain
    );

    /**
     * The payload is a Boolean inside the envelope.
     */
    @GET("alliances/payments/has-pay")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<Boolean>> hasPaid(
            @Header("Cookie") String cookie,
            @Query("allianceDomain") String allianceDomain
    );

    /**
     * A GET in which from is an int query value, so it is always present.
     */
    @GET("wx-login/remove-bind")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> removeWxBind(
            @Header("Cookie") String cookie,
            @Query("from") int from
    );

    @POST("wx-login/app-bind")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> bindWxApp(
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );

    @POST("password/reset")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> resetPassword(
            @Header("Cookie") String cookie,
            @Body RequestBody body
    );

    @GET("profile")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<UserInfo>> getProfile(
            @Header("Cookie") String cookie
    );

    /**
     * Writes name and areaId through a form POST to the same path that getProfile reads.
     */
    @FormUrlEncoded
    @POST("profile")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity> updateProfile(
            @Header("Cookie") String cookie,
            @Field("name") String name,
            @Field("areaId") int areaId
    );

    @GET("brands/hump")
    @Headers("url_flag:accounts")
    Call<WrapperRspEntity<List<YJLModelBrandsHump>>> getBrandsHump(
            @Header("Cookie") String cookie
    );


    @GET("company-partners/phone")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<YJLModePartnerPhone>> getPartnerPhone(
            @Header("Cookie") String cookie,
            @Query("partnerKey") String partnerKey
    );

    /**
     * type is passed through as a query string and is not checked here.
     */
    @GET("dicts")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<List<YJLModeldict>>> getDicts(
            @Header("Cookie") String cookie,
            @Query("type") String type
    );

    /**
     * Takes no Cookie, like deviceAuth.
     */
    @POST("device/auth/sms")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity> sendDeviceAuthSms(
            @Body RequestBody body
    );

    /**
     * Takes no arguments, not even a Cookie.
     */
    @GET("areas")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<List<YJLModelAddress>>> getAreas(
    );
    /**
     * In the wx group, the reply is parsed straight into WxInfo with no WrapperRspEntity envelope;
     * app id, secret and code all go in the query string.
     */
    @GET("sns/oauth2/access_token")
    @Headers({"url_flag:wx"})
    Call<WxInfo> getWxAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("code") String code,
            @Query("grant_type") String grantType
    );

    /**
     * Returns the same WxInfo shape as getWxAccessToken, so one model holds both a new and a
     * refreshed token.
     */
    @GET("sns/oauth2/refresh_token")
    @Headers({"url_flag:wx"})
    Call<WxInfo> refreshWxToken(
            @Query("appid") String appid,
            @Query("grant_type") String grantType,
            @Query("refresh_token") String refresh_token
    );

    /**
     * The reply is parsed into WxUserInfo, also without the envelope.
     */
    @GET("sns/userinfo")
    @Headers({"url_flag:wx"})
    Call<WxUserInfo> getWxUserInfo(
            @Query("access_token") String access_token,
            @Query("openid") String openid
    );

    /**
     * Returns a concrete ArrayList, and supplierIds is a single String, so any joining of several
     * ids must happen before the call.
     */
    @GET("customers/dict-types")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> getCustomerDictTypes(
            @Header("Cookie") String cookie,
            @Query("supplierIds") String supplierIds,
            @Query("includeFinancial") String includeFinancial
    );
}
