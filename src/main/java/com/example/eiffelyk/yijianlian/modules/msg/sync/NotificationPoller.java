package com.example.eiffelyk.yijianlian.modules.msg.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatBean;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessages;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.im.model.YJLModelNotifications;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.util.StorageUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Polls GET im/notifications?lastMessageId= (ChatApi.getNotifications) every few seconds while
 * started. "chats" carries, as a JSON string, a YJLModelChatBean with the messages newer than
 * the last id a poll returned; a changed "wants-unread" count makes the wants listener reload. Both are
 * delivered on the main thread.
 */
public class NotificationPoller {
    private static final long INTERVAL_MS = 5000;
    private static NotificationPoller instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = this::poll;
    private boolean running;
    private long lastMessageId;
    /**
     * The highest id a poll has returned, the cursor of the next poll. A sent message's id raises
     * lastMessageId (setLastMessageId) but not this, so a message to the user with a lower id that
     * no poll has returned yet still comes.
     */
    private long polledId;
    /**
     * Last "wants-unread" value handed to the listener; the listener runs again only on a change.
     */
    private String lastWantsUnread;
    private Call<WrapperRspEntity<YJLModelNotifications>> pending;
    private ChatBeanListener chatBeanListener;
    private WantsUnreadListener wantsUnreadListener;

    public interface ChatBeanListener {
        void onNewMessages(YJLModelChatBean chatBean);
    }

    public interface WantsUnreadListener {
        void loadTodayCount();
    }

    public static synchronized NotificationPoller getInstance() {
        if (instance == null) {
            instance = new NotificationPoller();
        }
        return instance;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(pollTask);
        }
    }

    /**
     * Stops polling, cancels the request in flight and forgets the last id and the listeners.
     */
    public void reset() {
        running = false;
        handler.removeCallbacks(pollTask);
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        lastMessageId = 0;
        polledId = 0;
        lastWantsUnread = null;
        chatBeanListener = null;
        wantsUnreadListener = null;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setChatBeanListener(ChatBeanListener listener) {
        this.chatBeanListener = listener;
    }

    public void setWantsUnreadListener(WantsUnreadListener listener) {
        this.wantsUnreadListener = listener;
        lastWantsUnread = null;
    }

    private void poll() {
        if (!running) {
            return;
        }
        Context context = StorageUtils.getAppContext();
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        if (TextUtils.isEmpty(token)) {
            handler.postDelayed(pollTask, INTERVAL_MS);
            return;
        }
        pending = RouteRetrofitClient.getInstance(context).create(ChatApi.class).getNotifications(token, polledId);
        pending.enqueue(new Callback<WrapperRspEntity<YJLModelNotifications>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelNotifications>> call, Response<WrapperRspEntity<YJLModelNotifications>> response) {
                WrapperRspEntity<YJLModelNotifications> body = response.body();
                YJLModelNotifications data = body == null ? null : body.getData();
                handler.post(() -> onPolled(call, data));
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelNotifications>> call, Throwable t) {
                handler.post(() -> onPolled(call, null));
            }
        });
    }

    /**
     * Runs on the main thread; ignores replies of a call cancelled by reset.
     */
    private void onPolled(Call<WrapperRspEntity<YJLModelNotifications>> call, YJLModelNotifications data) {
        if (call != pending) {
            return;
        }
        pending = null;
        if (data != null) {
            String chats = data.getChats();
            if (!TextUtils.isEmpty(chats) && chats.trim().startsWith("{")) {
                YJLModelChatBean chatBean = new Gson().fromJson(chats, YJLModelChatBean.class);
                if (chatBean != null && chatBean.getConversations() != null) {
                    for (YJLModelChatMessages conversation : chatBean.getConversations().values()) {
                        if (conversation == null || conversation.getMessages() == null) {
                            continue;
                        }
                        for (YJLModelChatMessage message : conversation.getMessages()) {
                            lastMessageId = Math.max(lastMessageId, message.getId());
                            polledId = Math.max(polledId, message.getId());
                        }
                    }
                    if (chatBeanListener != null) {
                        chatBeanListener.onNewMessages(chatBean);
                    }
                }
            }
            String wants = data.getWantsUnread();
            if (wants != null && !wants.equals(lastWantsUnread) && wantsUnreadListener != null) {
                lastWantsUnread = wants;
                wantsUnreadListener.loadTodayCount();
            }
        }
        if (running) {
            handler.postDelayed(pollTask, INTERVAL_MS);
        }
    }
}
