package com.example.eiffelyk.yijianlian.modules.chatnet;

import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatBean;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatConversations;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatQiniu;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatSendMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatStaff;
import com.example.eiffelyk.yijianlian.modules.im.model.YJLModelNotifications;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit service for chat. url_flag "chats" (UrlConfig.chatsUrl) for:
 * POST chats/staffs/free, GET chats/messages, POST chats/messages/read, GET chats/qiniu-token,
 * POST chats/messages, GET chats/conversations, POST chats/conversations/delete;
 * url_flag "im" (UrlConfig.imUrl) for the poll GET im/notifications; download takes a full URL.
 * The cookie is the saved "SP_Token".
 */
public interface ChatApi {

    @FormUrlEncoded
    @POST("chats/staffs/free")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity<YJLModelChatStaff>> getFreeStaff(
            @Field("type") int type,
            @Header("Cookie") String cookie);

    /**
     * fromId 0 = the newest page; otherwise the messages older than fromId.
     */
    @GET("chats/messages")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity<YJLModelChatBean>> getMessages(
            @Header("Cookie") String cookie,
            @Query("contact") long contact,
            @Query("fromId") long fromId);

    /**
     * Body: JSON {maxMsgId, contact}.
     */
    @POST("chats/messages/read")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity> updateMessage(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    @GET("chats/qiniu-token")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity<YJLModelChatQiniu>> getQiniuToken(
            @Header("Cookie") String cookie,
            @Query("type") int type);

    /**
     * Body: JSON {content, type, to}.
     */
    @POST("chats/messages")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity<YJLModelChatSendMessage>> sendMessage(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    @GET
    Call<ResponseBody> download(@Url String url);

    @GET("chats/conversations")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity<YJLModelChatConversations>> getConversations(
            @Header("Cookie") String cookie);

    /**
     * Body: JSON array of YJLModelDeleteContacts {contact, time}.
     */
    @POST("chats/conversations/delete")
    @Headers("url_flag:chats")
    Call<WrapperRspEntity> deleteConversations(
            @Header("Cookie") String cookie,
            @Body RequestBody body);

    @GET("im/notifications")
    @Headers("url_flag:im")
    Call<WrapperRspEntity<YJLModelNotifications>> getNotifications(
            @Header("Cookie") String cookie,
            @Query("lastMessageId") long lastMessageId);
}
