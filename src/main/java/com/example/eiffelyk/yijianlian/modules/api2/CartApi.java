/*
 * Declares the Retrofit endpoints behind the parts cart: reading, adding, updating, checking and
 * removing cart rows, plus the parts searches, seller counts, filters and categories that feed it.
 * Each method only builds a request and returns a Call for the caller to run. A fixed url_flag
 * header tags every request with orders, goods-stocks or basic, and every method except createVin
 * also takes the caller's Cookie header. The JSON-bodied methods fix Content-Type and Accept to
 * application/json and send the caller's RequestBody unchanged.
 */
package com.example.eiffelyk.yijianlian.modules.api2;

import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartSuppliers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilterBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsGoodsDetail;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSellers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import retrofit2.Call;

public interface CartApi {

    /**
     * Returns a single Integer from the server, whereas CartCache.getCartCount counts the rows
     * held locally.
     */
    @Headers("url_flag:orders")
    @GET("carts/sum-qty")
    Call<WrapperRspEntity<Integer>> getCartQtySum(@Header("Cookie") String cookie);

    /**
     * The ids go in the URL path here; removeCarts sends ids to carts/remove as a form field
     * instead.
     */
    @Headers("url_flag:orders")
    @DELETE("carts/{ids}")
    Call<WrapperRspEntity> deleteCarts(
            @Path("ids") String ids,
            @Header("Cookie") String cookie);

    /**
     * The SKU id fills the path and sellerId travels as a query parameter.
     */
    @Headers("url_flag:goods-stocks")
    @GET("company-skus/{id}")
    Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> getSkuDetail(
            @Path("id") String skuId,
            @Header("Cookie") String cookie,
            @Query("sellerId") String sellerId);

    /*搜索供应商*/
    @Headers("url_flag:goods-stocks")
    @FormUrlEncoded
    @POST("company-skus/search")
    Call<WrapperRspEntity<YJLModelPartSuppliers>> searchSuppliers(
            @Header("Cookie") String cookie,
            @Field("codes") String partsCodes,
            @Field("matchMethod") String matchMode,
            @Field("replMode") String replMode,
            @Field("vehBrand") String vehbrand,
            @Field("originBrand") String brand,
            @Field("cities") String cities,
            @Field("brands") String brands, //厂牌
            @Field("replBrands") String replBrands,
            @Field("sellers") String sellers,
            @Field("order") String order,
            @Field("page") String page,
            @Field("perPage") String perPage,
            @Field("relations") String relations);

    @Headers("url_flag:goods-stocks")
    @GET("alliances/qwp/categories")
    Call<WrapperRspEntity<List<YJLModelPartsWearing>>> getCategories(
            @Header("Cookie") String cookie);

    /**
     * This is the only method here without a Cookie header; it uses the basic flag and a
     * caller-built JSON body.
     */
    @Headers({
            "url_flag:basic",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("vins/create")
    Call<WrapperRspEntity> createVin(@Body RequestBody body);

    /**
     * Adds rows from one JSON body; bulkCreateCarts posts to carts/bulk with the same headers.
     */
    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("carts/create")
    Call<WrapperRspEntity> createCart(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    /**
     * Parameter names differ from the wire names: code goes out as keyword and pageSize as
     * perPage. The request is tagged orders although the path is under company-skus.
     */
    @GET("company-skus/app-search")
    @Headers("url_flag:orders")
    Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> searchOe(
            @Header("Cookie") String cookie,
            @Query("keyword") String code,
            @Query("searchType") String searchType,
            @Query("page") int page,
            @Query("perPage") int pageSize,
            @Query("vehModel") String model);

    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("carts/bulk")
    Call<WrapperRspEntity> bulkCreateCarts(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    /**
     * The parameter code is sent as codes and brand as originBrand; the others keep their names.
     */
    @GET("company-skus/sellers-count")
    @Headers("url_flag:goods-stocks")
    Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> getSellersCount(
            @Header("Cookie") String cookie,
            @Query("codes") String code,
            @Query("replMode") String replMode,
            @Query("originBrand") String brand,
            @Query("vehBrand") String vehBrand,
            @Query("relations") String relations);


    /**
     * Unlike updateOrder, the row id is a String, and the changed fields travel in the JSON body.
     */
    @Headers({
            "url_flag:orders",
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("carts/{id}")
    Call<WrapperRspEntity> updateCart(
            @Path("id") String id,
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    /**
     * The boolean is written into the form as the text true or false, and the ids fill the path.
     */
    @Headers("url_flag:orders")
    @FormUrlEncoded
    @POST("carts/checked/{ids}")
    Call<WrapperRspEntity> setCartChecked(
            @Path("ids") String ids,
            @Header("Cookie") String cookie,
            @Field("checked") boolean checked);

    @FormUrlEncoded
    @Headers("url_flag:orders")
    @POST("carts/remove")
    Call<WrapperRspEntity> removeCarts(
            @Header("Cookie") String cookie,
            @Field("ids") String ids);

    /**
     * Uses the same carts/app URL as listCartsGrouped but sends no query parameters, and parses
     * the reply as a flat list of the YJLModelPartsCart rows that CartCache keeps.
     */
    @Deprecated
    @Headers("url_flag:orders")
    @GET("carts/app")
    Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> listCartsLegacy(
            @Header("Cookie") String cookie);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null ids or group drops it
     * from the URL; dict is a primitive and is always sent.
     */
    @Headers("url_flag:orders")
    @GET("carts/app")
    Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> listCartsGrouped(
            @Header("Cookie") String cookie,
            @Query("ids") String ids,
            @Query("group") String group,
            @Query("dict") boolean dict);

    /**
     * The parameter code is sent as codes and brand as originBrand, matching the names
     * searchSuppliers uses for the same values.
     */
    @GET("company-skus/filters")
    @Headers("url_flag:goods-stocks")
    Call<WrapperRspEntity<YJLModelPartsFilterBase>> getFilters(
            @Header("Cookie") String cookie,
            @Query("codes") String code,
            @Query("matchMethod") String matchMode,
            @Query("vehBrand") String vehBrand,
            @Query("originBrand") String brand,
            @Query("targets") String targets,
            @Query("replMode") String replMode,
            @Query("relations") String relations);
}
