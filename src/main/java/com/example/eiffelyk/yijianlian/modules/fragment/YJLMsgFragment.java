/*
 * Messages tab (tab 3 of YJLMainActivity): the chat conversation list (GET chats/conversations)
 * mapped to YJLModelChatContacts for YJLMsgAdapter, with unread counts, an edit mode for deleting
 * conversations in a batch (POST chats/conversations/delete), a search entry (YJLChatSearchActivity)
 * and a system-notice row (YJLSystemMsgActivity) with the unread notice count. The tab badge shows
 * unread chats plus unread notices. It reloads whenever it becomes visible and when the
 * notification poller delivers new chat messages.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatActivity;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatSearchActivity;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLSystemMsgActivity;
import com.example.eiffelyk.yijianlian.modules.chats.adapter.YJLMsgAdapter;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContactsLastMsg;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatConversations;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessages;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelDeleteContacts;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNotice;
import com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the adapter and two unread counts between requests: chatUnreadCount comes from the latest
 * conversation list and noticeUnreadCount from the latest notice query. Both feed updateTabBadge,
 * so each response refreshes the badge using the other count as it was last loaded.
 */
public class YJLMsgFragment extends YJLBaseFragment implements View.OnClickListener {

    private YJLTitleBar titleBar;
    private TextView systemCountText;
    private View editLayout;
    private TextView selectAllText;
    private YJLMsgAdapter adapter;

    private int chatUnreadCount;
    private int noticeUnreadCount;
    /**
     * Kept so that a new load cancels the request still in flight and onDestroyView can cancel it,
     * which leaves only the newest request able to fill the adapter.
     */
    private Call<WrapperRspEntity<YJLModelChatConversations>> contactsCall;

    /** 轮询到新消息时刷新列表（编辑模式下不刷新，以免丢失选择） */
    private final NotificationPoller.ChatBeanListener chatBeanListener = chatBean -> {
        if (adapter != null && !adapter.isSelectionMode()) {
            loadContacts();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_chat_msg;
    }

    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        titleBar.setRightTextOnClickListener(v -> {
            // Edit mode can always be left, but it is only entered when there is at least one
            // conversation to select.
            if (adapter.isSelectionMode() || !adapter.getData().isEmpty()) {
                setSelectionMode(!adapter.isSelectionMode());
            }
        });
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        view.findViewById(R.id.ll_system_msg).setOnClickListener(this);
        systemCountText = view.findViewById(R.id.tv_system_count);
        editLayout = view.findViewById(R.id.ll_edit);
        selectAllText = view.findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(this);
        view.findViewById(R.id.bt_delete).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        adapter = new YJLMsgAdapter(R.layout.item_fragment_yjl_msgs, null);
        recyclerView.setAdapter(adapter);
        // Inflated against the list's parent to get layout params but not attached; the adapter
        // shows it in place of the rows while the list is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.include_empty_view, (ViewGroup) recyclerView.getParent(), false);
        TextView emptyText = emptyView.findViewById(R.id.tv_content);
        emptyText.setText("暂无消息");
        adapter.setEmptyView(emptyView);
        // The adapter passes data positions with headers excluded, so position indexes getData
        // directly.
        adapter.setOnItemClickListener((baseAdapter, v, position) -> onContactClick(position));

        // The listener is registered and polling started each time the view is created;
        // onVisibilityChanged registers the listener again.
        NotificationPoller.getInstance().setChatBeanListener(chatBeanListener);
        NotificationPoller.getInstance().start();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // YJLChatActivity replaces and then clears the poller's single listener.
            NotificationPoller.getInstance().setChatBeanListener(chatBeanListener);
            loadContacts();
            loadNoticeCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search: {
                Intent intent = new Intent(hostActivity, YJLChatSearchActivity.class);
                // The search screen gets a new list holding the conversations loaded here, not the
                // result of a fresh request.
                intent.putParcelableArrayListExtra("chat_contact", new ArrayList<>(adapter.getData()));
                startActivity(intent);
                break;
            }
            case R.id.ll_system_msg:
                startActivity(new Intent(hostActivity, YJLSystemMsgActivity.class));
                break;
            case R.id.tv_select_all:
                // Switches between all and none based on the current state, then redraws every row
                // and the button label.
                adapter.setAllSelected(!adapter.isAllSelected());
                adapter.notifyDataSetChanged();
                updateSelectAllText();
                break;
            case R.id.bt_delete:
                confirmDelete();
                break;
        }
    }

    private void onContactClick(int position) {
        if (adapter.isSelectionMode()) {
            // In edit mode a tap only flips that row's selection and does not open the chat.
            adapter.toggleSelected(position);
            adapter.notifyDataSetChanged();
            updateSelectAllText();
            return;
        }
        Intent intent = new Intent(hostActivity, YJLChatActivity.class);
        intent.putExtra("chat_contact", adapter.getData().get(position));
        startActivity(intent);
    }

    private void setSelectionMode(boolean selectionMode) {
        // The selection is cleared both on entering and on leaving edit mode, so each edit session
        // starts with nothing selected.
        adapter.setAllSelected(false);
        adapter.setSelectionMode(selectionMode);
        adapter.notifyDataSetChanged();
        titleBar.setRightText(selectionMode ? "完成" : "编辑");
        editLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        updateSelectAllText();
    }

    private void updateSelectAllText() {
        // An empty list always shows 全选, whatever isAllSelected reports.
        boolean all = !adapter.getData().isEmpty() && adapter.isAllSelected();
        selectAllText.setText(all ? "取消全选" : "全选");
    }

    /**
     * 删除选中的会话
     */
    private void confirmDelete() {
        final List<YJLModelDeleteContacts> deletes = new ArrayList<>();
        List<YJLModelChatContacts> contacts = adapter.getData();
        // Bounded by both the data size and the flag count, so neither list is indexed past its
        // end if their sizes differ.
        for (int i = 0; i < contacts.size() && i < adapter.getSelectedFlags().size(); i++) {
            if (adapter.getSelectedFlags().get(i)) {
                YJLModelDeleteContacts delete = new YJLModelDeleteContacts();
                delete.setContact(contacts.get(i).getContact());
                // Messages up to the shown last one are removed; later ones bring the row back.
                delete.setTime(contacts.get(i).getLastMsg() == null ? 0 : contacts.get(i).getLastMsg().getTime());
                deletes.add(delete);
            }
        }
        // With nothing selected, only a hint is shown and neither the dialog nor a request is
        // made.
        if (deletes.isEmpty()) {
            showToast("请选择要删除的会话");
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(hostActivity, R.style.dialog);
        // The title carries the count; for example, two selected rows give 确定删除选中的2个会话吗？
        dialog.setDialogTitle("确定删除选中的" + deletes.size() + "个会话吗？");
        dialog.setCancelAction("取消", null);
        dialog.setSubmitAction("删除", () -> deleteContacts(deletes));
        dialog.show();
    }

    private void deleteContacts(List<YJLModelDeleteContacts> deletes) {
        showProgressDialog();
        // Gson writes the list as a JSON array of contact and time objects, the body that
        // deleteConversations takes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(deletes));
        RouteRetrofitClient.getInstance(hostActivity).create(ChatApi.class)
                .deleteConversations((String) UserPrefs.getValue(hostActivity, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        // hostActivity is checked because the fragment may have left its activity
                        // while the request ran. On success, edit mode ends and the list is
                        // reloaded to show what the server kept.
                        if (hostActivity != null && NetworkHelper.isSuccess(hostActivity, response.body())) {
                            setSelectionMode(false);
                            loadContacts();
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        dismissProgressDialog();
                        // Canceled calls are ignored so that cancelling shows no error; other
                        // failures go to NetworkHelper, and edit mode and the selection stay as
                        // they were.
                        if (hostActivity != null && !call.isCanceled()) {
                            NetworkHelper.handleError(hostActivity, t);
                        }
                    }
                });
    }

    /**
     * 获取会话列表
     */
    private void loadContacts() {
        // Without an activity there is no context for the token or the client, so nothing is
        // requested.
        if (hostActivity == null) {
            return;
        }
        if (contactsCall != null) {
            // Cancelling first stops an earlier, slower response from overwriting a newer list;
            // that call's onFailure then sees isCanceled and stays quiet.
            contactsCall.cancel();
        }
        contactsCall = RouteRetrofitClient.getInstance(hostActivity).create(ChatApi.class)
                .getConversations((String) UserPrefs.getValue(hostActivity, "SP_Token", ""));
        contactsCall.enqueue(new Callback<WrapperRspEntity<YJLModelChatConversations>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelChatConversations>> call, Response<WrapperRspEntity<YJLModelChatConversations>> response) {
                // Only a response that NetworkHelper accepts as carrying data replaces the list;
                // otherwise the old rows and counts stay.
                if (hostActivity != null && NetworkHelper.hasData(hostActivity, response.body())) {
                    adapter.setData(toContacts(response.body().getData()));
                    // The select-all label and the badge are refreshed because the row count and
                    // the unread total may have changed.
                    updateSelectAllText();
                    updateTabBadge();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelChatConversations>> call, Throwable t) {
                if (hostActivity != null && !call.isCanceled()) {
                    NetworkHelper.handleError(hostActivity, t);
                }
            }
        });
    }

    /**
     * 会话（以联系人id为key）转为联系人列表，最近的在前
     */
    private List<YJLModelChatContacts> toContacts(YJLModelChatConversations data) {
        List<YJLModelChatContacts> contacts = new ArrayList<>();
        // Reset before the loop so the total covers this list only, and it stays 0 when messages
        // is null.
        chatUnreadCount = 0;
        if (data.getMessages() == null) {
            return contacts;
        }
        for (Map.Entry<String, YJLModelChatMessages> entry : data.getMessages().entrySet()) {
            YJLModelChatMessages conversation = entry.getValue();
            YJLModelChatContacts contact = new YJLModelChatContacts();
            // Map keys must be decimal contact ids; Long.parseLong throws NumberFormatException
            // for anything else, inside the response callback.
            contact.setContact(Long.parseLong(entry.getKey()));
            contact.setNickname(conversation.getNickname() == null ? "" : conversation.getNickname());
            contact.setCompanyName(conversation.getCompanyName() == null ? "" : conversation.getCompanyName());
            contact.setCompanyId(conversation.getCompanyId());
            contact.setAvatar(conversation.getAvatar());
            contact.setTel(conversation.getTel());
            contact.setCount(conversation.getUnreadCount());
            List<YJLModelChatMessage> messages = conversation.getMessages();
            if (messages != null && !messages.isEmpty()) {
                // The last element of the conversation's message list is taken as the newest and
                // used as the preview.
                YJLModelChatMessage last = messages.get(messages.size() - 1);
                contact.setLastMsg(new YJLModelChatContactsLastMsg(last.getType(), last.getContent(), last.getCreatedAt()));
            }
            chatUnreadCount += conversation.getUnreadCount();
            contacts.add(contact);
        }
        // Sorts newest first by last-message time; rows without a last message use 0 and sink to
        // the end, so times 900, 0 and 500 sort as 900, 500, 0.
        Collections.sort(contacts, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        return contacts;
    }

    private static long lastTime(YJLModelChatContacts contact) {
        return contact.getLastMsg() == null ? 0 : contact.getLastMsg().getTime();
    }

    /**
     * 未读系统通知数量
     */
    private void loadNoticeCount() {
        RouteRetrofitClient.getInstance(hostActivity).create(NoticeApi.class)
                .getNotices((String) UserPrefs.getValue(hostActivity, "SP_Token", ""), "0", "1", "1")
                .enqueue(new Callback<WrapperRspEntity<YJLModelMsgNotice>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Response<WrapperRspEntity<YJLModelMsgNotice>> response) {
                        if (hostActivity == null) {
                            return;
                        }
                        // The total size from this notice query is used as the unread notice
                        // count, and a response without data counts as 0.
                        noticeUnreadCount = NetworkHelper.hasData(hostActivity, response.body())
                                ? response.body().getData().getTotalSize() : 0;
                        if (noticeUnreadCount > 0) {
                            systemCountText.setVisibility(View.VISIBLE);
                            // Counts above 99 show "..." instead of a number: 150 shows "...",
                            // while 7 shows 7.
                            systemCountText.setText(noticeUnreadCount > 99 ? "..." : String.valueOf(noticeUnreadCount));
                        } else {
                            systemCountText.setVisibility(View.GONE);
                        }
                        updateTabBadge();
                    }

                    // Failures are silent and leave the previous notice count and badge as they
                    // were.
                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Throwable t) {
                    }
                });
    }

    private void updateTabBadge() {
        if (hostActivity instanceof YJLMainActivity) {
            // Example: 3 unread chats and 2 notices give 5; when both are 0 the tab gets -1 rather
            // than 0.
            int count = chatUnreadCount + noticeUnreadCount;
            ((YJLMainActivity) hostActivity).setTabThreeBadge(count > 0 ? count : -1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps the pending list callback from updating the adapter after the view is
        // gone, and the isCanceled check stops it showing an error.
        if (contactsCall != null) {
            contactsCall.cancel();
        }
    }
}
