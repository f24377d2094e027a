/*
 * Declares three Retrofit endpoints. Each carries the url_flag:accounts header and takes the
 * session token as the Cookie header. They post a form to mark notices as read, fetch staff
 * permissions, and fetch one page of notices.
 */
package com.example.eiffelyk.yijianlian.modules.notice.api;

import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModePermissions;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNotice;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoticeApi {

    @FormUrlEncoded
    @Headers("url_flag:accounts")
    @POST("/notices/update")
    Call<WrapperRspEntity> markNoticesRead(@Header("Cookie") String token, @Field("noticeIds") String body);

    @GET("staffs/permissions")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<YJLModePermissions>> getPermissions(
            @Header("Cookie") String token);

    /**
     * Status, page and pageSize are passed as strings and sent as query parameters.
     */
    @GET("notices")
    @Headers({"url_flag:accounts"})
    Call<WrapperRspEntity<YJLModelMsgNotice>> getNotices(
            @Header("Cookie") String token,
            @Query("status") String status,
            @Query("page") String page,
            @Query("pageSize") String pageSize);
}
