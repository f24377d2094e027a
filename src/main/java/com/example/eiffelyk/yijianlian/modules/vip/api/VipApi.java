/*
 * Declares Retrofit endpoints for VIN service packages: listing them, checking ownership, creating
 * and paying orders, and using a VIN lookup. Each method takes the session cookie as a Cookie
 * header, sends the fixed header "url_flag:accounts" and returns an unexecuted Call whose result
 * comes inside WrapperRspEntity.
 */
package com.example.eiffelyk.yijianlian.modules.vip.api;

import com.example.eiffelyk.yijianlian.modules.vip.model.HasVinServices;
import com.example.eiffelyk.yijianlian.modules.vip.model.PaySign;
import com.example.eiffelyk.yijianlian.modules.vip.model.VinServices;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface VipApi {
    @NotNull
    @GET("services/vin")
    @Headers("url_flag:accounts")
    retrofit2.Call<WrapperRspEntity<List<VinServices>>> fetchVinServices(@NotNull @Header("Cookie") String cookie);

    @NotNull
    @GET("services/vin/has")
    @Headers("url_flag:accounts")
    retrofit2.Call<WrapperRspEntity<HasVinServices>> fetchVinStatus(@NotNull @Header("Cookie") String cookie);

    /**
     * The map goes out as the request body through whichever converter the Retrofit instance has,
     * and the order result comes back as a plain String payload.
     */
    @NotNull
    @POST("services/orders")
    @Headers("url_flag:accounts")
    retrofit2.Call<WrapperRspEntity<String>> createOrder(@NotNull @Header("Cookie") String cookie, @NotNull @Body Map<String, Object> map);

    /**
     * Sends the order details in the map body; the response carries a PaySign.
     */
    @NotNull
    @POST("services/orders/pay")
    @Headers("url_flag:accounts")
    retrofit2.Call<WrapperRspEntity<PaySign>> payOrder(@NotNull @Header("Cookie") String cookie, @NotNull @Body Map<String, Object> map);

    /**
     * POST with no body; the response carries a HasVinServices like fetchVinStatus.
     */
    @NotNull
    @POST("services/vin/use")
    @Headers("url_flag:accounts")
    retrofit2.Call<WrapperRspEntity<HasVinServices>> useVin(@NotNull @Header("Cookie") String cookie);
}
