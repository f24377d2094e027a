/*
 * Declares the Retrofit endpoints for listing, searching and reading orders, submitting and
 * updating them, paying for them and requesting and verifying order captchas. Each method only
 * describes a request, and the caller must execute or enqueue the returned Call. Every request
 * carries a fixed url_flag header, pay or orders, plus a Cookie value the caller supplies on each
 * call. The replies are wrapped in WrapperRspEntity; verifyCaptcha, updateOrder and requestCaptcha
 * use it raw, leaving their payload untyped.
 */
package com.example.eiffelyk.yijianlian.modules.api;

import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderBean;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetail;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPay;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayResult;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayType;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 订单相关接口：订单查询、支付、验证码、结果回执
 */
public interface OrderPayApi {

    /**
     * The caller's os string goes out as the os query parameter, and the reply is a list of pay
     * types.
     */
    @Headers("url_flag:pay")
    @GET("pay/list")
    Call<WrapperRspEntity<List<YJLModelOrderPayType>>> listPayTypes(
            @Header("Cookie") String cookie,
            @Query("os") String os);

    /**
     * The status value filters the list and page/pageSize page it; the reply type is the same
     * YJLModelOrderBean that searchOrders returns.
     */
    @Headers("url_flag:orders")
    @GET("orders/app")
    Call<WrapperRspEntity<YJLModelOrderBean>> listOrders(
            @Header("Cookie") String cookie,
            @Query("status") String status,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * Same URL as getOrderDetail; only the model Retrofit converts the reply into differs, here
     * YJLModelOrderItem.
     */
    @Headers("url_flag:orders")
    @GET("orders/app/{id}")
    Call<WrapperRspEntity<YJLModelOrderItem>> getOrder(
            @Path("id") int id,
            @Header("Cookie") String cookie);

    /** The same order in the shape the old detail screen (YJLOrderDetialActivity) reads. */
    @Headers("url_flag:orders")
    @GET("orders/app/{id}")
    Call<WrapperRspEntity<YJLModelOrderDetail>> getOrderDetail(
            @Path("id") int id,
            @Header("Cookie") String cookie);

    /**
     * Form-encoded POST: the order id fills the path and the chosen pay type is sent in the type
     * field.
     */
    @Headers("url_flag:orders")
    @FormUrlEncoded
    @POST("orders/{id}/pay")
    Call<WrapperRspEntity<YJLModelOrderPay>> payOrder(
            @Path("id") int id,
            @Header("Cookie") String cookie,
            @Field("type") String payType);

    /**
     * The body is sent exactly as the caller built it, media type included, and the server's data
     * comes back as a plain String.
     */
    @Headers("url_flag:pay")
    @POST("token-sign/pay/{payType}")
    Call<WrapperRspEntity<String>> payByType(
            @Path("payType") String payType,
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    /**
     * The data is a map from String keys to YJLModelOrderPayResult, so the caller must pick the
     * entry it needs.
     */
    @Headers("url_flag:pay")
    @GET("token-sign/result")
    Call<WrapperRspEntity<Map<String, YJLModelOrderPayResult>>> getPayResult(
            @Header("Cookie") String cookie,
            @Query("code") String code);

    /**
     * The order code fills the {value} path segment; only the JSON headers are fixed here, and the
     * body content is up to the caller.
     */
    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("orders/captcha/verify/{value}")
    Call<WrapperRspEntity> verifyCaptcha(
            @Path("value") String orderCode,
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("orders")
    Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> submitOrders(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    /**
     * Updates go out as a POST to orders/{id} with a JSON body.
     */
    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("orders/{id}")
    Call<WrapperRspEntity> updateOrder(
            @Path("id") int id,
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    @GET("orders/keyWord-search")
    @Headers("url_flag:orders")
    Call<WrapperRspEntity<YJLModelOrderBean>> searchOrders(
            @Header("Cookie") String cookie,
            @Query("keyWord") String keyWord,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    /**
     * The request carries no body, only the order code in the path.
     */
    @Headers("url_flag:orders")
    @POST("orders/captcha/{orderCode}")
    Call<WrapperRspEntity> requestCaptcha(
            @Path("orderCode") String orderCode,
            @Header("Cookie") String cookie);
}
