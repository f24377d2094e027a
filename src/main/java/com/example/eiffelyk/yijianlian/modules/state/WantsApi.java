/*
 * Declares the Retrofit endpoints for publishing, listing, fetching the latest, and deleting
 * wants. Each of the six methods passes the caller's session string in the Cookie header and
 * carries the fixed url_flag:wants header. Each wraps its response in WrapperRspEntity. Paged
 * lists take page and pageSize as query parameters. Each method returns an unstarted Call that the
 * caller must execute or enqueue.
 */
package com.example.eiffelyk.yijianlian.modules.state;

import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsLast;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandList;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * In listReceivedWants the type argument fills the path segment, and in deleteWant the id does.
 * deleteWant declares a raw WrapperRspEntity with no payload type.
 */
public interface WantsApi {

    /**
     * 发布需求接口
     */
    @Headers("url_flag:wants")
    @POST("wants")
    Call<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>> publishWant(
            @Header("Cookie") String jsessionId,
            @Body RequestBody body);

    /***
     * 查询当前我的需求
     */
    @Headers("url_flag:wants")
    @GET("wants/published/today")
    Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> listPublishedToday(
            @Header("Cookie") String jsessionId,
            @Query("page") int page,
            @Query("pageSize") int size);
    /***
     * 查询历史需求
     */
    @Headers("url_flag:wants")
    @GET("wants/published/history")
    Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> listPublishedHistory(
            @Header("Cookie") String jsessionId,
            @Query("page") int page,
            @Query("pageSize") int size);

    /**
     * 查询最新的需求
     */
    @Headers("url_flag:wants")
    @GET("wants/last")
    Call<WrapperRspEntity<YJLModelWantsLast>> getLastWant(@Header("Cookie") String jsessionID);



    /**
     * 收到的采购单
     */
    @Headers("url_flag:wants")
    @GET("wants/received/{type}")
    Call<WrapperRspEntity<YJLModelWantsReleaseDemandList>> listReceivedWants(@Header("Cookie") String sess, @Path("type") String type, @Query("page") int page, @Query("pageSize") int size);

    /**
     * 删除需求单
     */
    @Headers("url_flag:wants")
    @DELETE("wants/{wantId}")
    Call<WrapperRspEntity> deleteWant(@Header("Cookie") String sess, @Path("wantId") int wid);
}
