/*
 * Runs a one-to-one chat screen for the contact passed in the intent: it loads the history, sends
 * text and image messages, and merges in messages delivered by the NotificationPoller singleton.
 * All message state lives in the messages list, which the RecyclerView adapter renders.
 * loadHistory puts older pages at the front, addLocalMessage appends a pending entry which
 * sendMessage and uploadImage later update, and onNewMessages appends poller messages after
 * dropping known ids. A container below the input is set by setPanelState either to zero height or
 * to the saved keyboard height, switching between the keyboard and the features fragment.
 */
package com.example.eiffelyk.yijianlian.modules.chats.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatClient;
import com.example.eiffelyk.yijianlian.modules.chats.adapter.YJLChatAdapter;
import com.example.eiffelyk.yijianlian.modules.chats.fragment.YJLChatFeaturesFragment;
import com.example.eiffelyk.yijianlian.modules.chats.fragment.YJLChatLookImageFragment;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModeHttpSendMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatBean;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessages;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatQiniu;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatSendMessage;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.AndroidUtils;
import app.util.StorageUtils;
import app.widget.util.CartHelper;
import app.widget.util.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLChatActivity extends YJLBaseActivity implements View.OnClickListener {

    private YJLTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText inputEdit;
    private ImageView voiceButton;
    private ImageView featuresButton;
    private TextView sendButton;
    private RelativeLayout rootLayout;
    private FrameLayout featureContainer;

    /**
     * Handed to the adapter in setupRecycler. Every change made here is followed by a notify call
     * on chatAdapter; local messages are later looked up by identity, since their index shifts.
     */
    private List<YJLModelChatMessage> messages = new ArrayList<>();

    private FragmentSwitcher featureSwitcher;

    private YJLModelChatContacts contact;

    private YJLChatAdapter chatAdapter;

    private Gson gson = new Gson();

    /**
     * Set by the features button and cleared after every keyboard change, so the one keyboard
     * event caused by switching panels does not also reset the panel.
     */
    private boolean fromFeatures;
    /**
     * Only PANEL_STATE_SHOW_FEATURES sets this to true, so onClick reads it as "the features panel
     * is open".
     */
    private boolean keyboardShown;

    /**
     * Id of the first message of the most recently loaded history page, used as the cursor for the
     * next pull-to-refresh. 0 is the starting value, and loadHistory treats 0 as the first load
     * and scrolls to the bottom.
     */
    private long lastMessageId = 0;

    private Call<WrapperRspEntity<YJLModelChatSendMessage>> sendCall;
    private Call<WrapperRspEntity<YJLModelChatQiniu>> qiniuCall;

    /**
     * Holds only the features fragment, so FragmentSwitcher index 0 always refers to it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_titlebar_left_image:
                AndroidUtils.hideActivityKeyboard(this);
                finish();
                break;
            // The text is read before the field is cleared, then appended as a local entry; the
            // entry's index goes to sendMessage so the reply updates that same row.
            case R.id.tv_send_msg:
                String content = inputEdit.getText().toString();
                inputEdit.getText().clear();
                sendMessage(content, null, 1, addLocalMessage(content, 1));
                break;
            case R.id.iv_features:
                // Setting fromFeatures first stops onKeyboardChange from overriding the state
                // chosen here when the keyboard hides or shows. Since keyboardShown is true only
                // while features are shown, pressing the button again switches back to the
                // keyboard.
                fromFeatures = true;
                if (keyboardShown) {
                    setPanelState(PANEL_STATE_SHOW_KEYBOARD);
                } else {
                    setPanelState(PANEL_STATE_SHOW_FEATURES);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are set up, because updateTitle, setupFeatures and the history
        // request all use it.
        contact = getIntent().getParcelableExtra("chat_contact");
        setContentView(R.layout.activity_yjl_chat);
        findViews();
        bindListeners();
        updateTitle();
        // Must run before the size check below, since this creates chatAdapter.
        setupRecycler();
        listenKeyboard();
        setupFeatures();
        if (chatAdapter.getMessages().size() == 0) {
            loadHistory(lastMessageId);
        }
        // From here on, the poller hands every fetched batch to onNewMessages until onDestroy
        // clears the listener.
        NotificationPoller poller = NotificationPoller.getInstance();
        poller.setChatBeanListener(this::onNewMessages);
        poller.start();
    }


    /**
     * Closed collapses the bottom container to zero height; the keyboard and features states both
     * size it to the stored keyboard height.
     */
    private static final int PANEL_STATE_CLOSED = 0;
    private static final int PANEL_STATE_SHOW_KEYBOARD = 1;
    private static final int PANEL_STATE_SHOW_FEATURES = 2;

    private void setPanelState(int state) {
        // A new params object is built on each call; only its height differs between states.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (state) {
            case PANEL_STATE_CLOSED:
                // hide keyboard
                fromFeatures = false;
                inputEdit.clearFocus();
                AndroidUtils.hideViewKeyboard(inputEdit);
                lp.height = 0;
                featureContainer.setLayoutParams(lp);
                featureSwitcher.switchTo(0);
                keyboardShown = false;
                break;
            case PANEL_STATE_SHOW_KEYBOARD:
                inputEdit.requestFocus();
                AndroidUtils.showActivityKeyboard(this);
                // The features fragment is hidden, not removed, while the container keeps keyboard
                // height.
                featureSwitcher.getFragmentManager().beginTransaction().hide(featureSwitcher.getCurrentFragment()).commit();
                lp.height = CartHelper.getSoftInputHeight(this);
                featureContainer.setLayoutParams(lp);
                keyboardShown = false;
                break;
            case PANEL_STATE_SHOW_FEATURES:
                inputEdit.clearFocus();
                AndroidUtils.hideViewKeyboard(inputEdit);
                lp.height = CartHelper.getSoftInputHeight(this);
                featureContainer.setLayoutParams(lp);
                // switchTo(0) shows the features fragment again after the keyboard state has
                // hidden it.
                featureSwitcher.switchTo(0);
                keyboardShown = true;
                break;
        }
    }

    /**
     * Looks up the contact's conversation by the decimal string of its id, so contact 7 gives key
     * "7". Returns null when the bean or that conversation is missing, and callers treat null as
     * nothing to add.
     */
    private List<YJLModelChatMessage> getMessagesOf(YJLModelChatBean chatBean) {
        if (chatBean == null) {
            return null;
        }
        YJLModelChatMessages chatMessages = (YJLModelChatMessages) chatBean.getConversations()
                .get(String.valueOf(contact.getContact()));
        if (chatMessages == null) {
            return null;
        }
        return chatMessages.getMessages();
    }

    /**
     * Same lookup as getMessagesOf, returning the id of the first message in the conversation
     * list, or 0 when there is no bean, no conversation or no message.
     */
    private long getFirstMessageId(YJLModelChatBean chatBean) {
        if (chatBean == null) {
            return 0;
        }
        YJLModelChatMessages chatMessages = (YJLModelChatMessages) chatBean.getConversations()
                .get(String.valueOf(contact.getContact()));
        if (chatMessages == null) {
            return 0;
        }
        List<YJLModelChatMessage> msgs = chatMessages.getMessages();
        if (msgs != null && msgs.size() > 0) {
            return msgs.get(0).getId();
        } else {
            return 0;
        }
    }

    private void loadHistory(long fromId) {
        ChatApi api = RouteRetrofitClient.getInstance(context).create(ChatApi.class);

        String token = (String) UserPrefs.getValue(StorageUtils.getAppContext(), "SP_Token", "");
        // A missing contact sends 0 as the contact id.
        api.getMessages(token, contact == null ? 0 : contact.getContact(), fromId).enqueue(new Callback<WrapperRspEntity<YJLModelChatBean>>() {


            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelChatBean>> call, Response<WrapperRspEntity<YJLModelChatBean>> response) {
                refreshLayout.finishRefresh();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        YJLModelChatBean chatBean = response.body().getData();
                        List<YJLModelChatMessage> msgs = getMessagesOf(chatBean);
                        if (msgs != null && !msgs.isEmpty()) {
                            // Older pages go to the front. With 3 rows shown and 5 fetched, the
                            // new items take positions 0 to 4 and the old ones move to 5 to 7,
                            // which matches the notified range.
                            messages.addAll(0, msgs);
                            chatAdapter.notifyItemRangeInserted(0, msgs.size());
                            // The first fetched message's id becomes the cursor for the next
                            // pull-to-refresh.
                            lastMessageId = getFirstMessageId(chatBean);
                            // Only the first load jumps to the newest message; later pages are
                            // inserted without scrolling.
                            if (fromId == 0) {
                                int count = chatAdapter.getMessages().size() - 1;
                                recyclerView.post(() -> scrollToItem(count));
                                // Scroll to bottom after measure and layout is done.
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelChatBean>> call, Throwable t) {
                refreshLayout.finishRefresh();
            }
        });
    }

    private void scrollToItem(int pos) {
        recyclerView.scrollToPosition(pos);
    }

    private void sendReadReceipt(long maxId, long conactId) {
        // Both values are longs, so plain concatenation gives valid JSON: maxId 42 and contact 7
        // produce {"maxMsgId":42,"contact":7}.
        String json = "{\"maxMsgId\":" + maxId + ",\"contact\":" + conactId + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        ChatApi api = RouteRetrofitClient.getInstance(context).create(ChatApi.class);
        // The result is ignored, since both callbacks are empty.
        api.updateMessage((String) UserPrefs.getValue(context, "SP_Token", ""), body).enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {

            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {

            }
        });
    }

    private void uploadImage(String path) {
        // The local path is shown at once as a pending type 2 entry, and the entry is captured for
        // the callbacks below.
        int index = addLocalMessage(path, 2);
        YJLModelChatMessage entry = messages.get(index);
        qiniuCall = RouteRetrofitClient.getInstance(context).create(ChatApi.class)
                .getQiniuToken((String) UserPrefs.getValue(context, "SP_Token", ""), 2);
        qiniuCall.enqueue(new Callback<WrapperRspEntity<YJLModelChatQiniu>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelChatQiniu>> call, Response<WrapperRspEntity<YJLModelChatQiniu>> response) {
                // When the response has data, its key and token are used to upload the file at
                // path, and its URL is what sendMessage later sends.
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelChatQiniu qiniu = response.body().getData();
                    String imageUrl = qiniu.getUrl();
                    String key = qiniu.getKey();
                    String token = qiniu.getToken();
                    ChatClient.getInstance().getService().put(path, key, token, (pathInner, info, response1) -> {
                        // When info.isOK() holds, the message is sent with the uploaded URL;
                        // otherwise the entry gets status 3, as in the two other branches where no
                        // data or no response arrives.
                        if (info.isOK()) {
                            sendMessage(path, imageUrl, 2, messages.indexOf(entry));
                        } else {
                            entry.setLocalMsgStatus(3);
                            chatAdapter.notifyItemChanged(messages.indexOf(entry));
                        }
                    }, null);
                } else {
                    entry.setLocalMsgStatus(3);
                    chatAdapter.notifyItemChanged(messages.indexOf(entry));
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelChatQiniu>> call, Throwable t) {
                entry.setLocalMsgStatus(3);
                chatAdapter.notifyItemChanged(messages.indexOf(entry));
            }
        });
    }

    /**
     * Sends either the text or, for content type 2, the uploaded URL to the contact. It then
     * updates the local entry that is at pos when called, found again by identity in the callbacks.
     */
    private void sendMessage(String text, String imageUrl, int contentType, int pos) {
        YJLModelChatMessage entry = messages.get(pos);
        YJLModeHttpSendMessage message = new YJLModeHttpSendMessage();
        message.setContent(contentType == 2 ? imageUrl : text);
        message.setType(contentType);
        message.setTo(contact.getContact());
        String json = gson.toJson(message);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        sendCall = RouteRetrofitClient.getInstance(context).create(ChatApi.class).sendMessage((String) UserPrefs.getValue(context, "SP_Token", ""), body);
        sendCall.enqueue(new Callback<WrapperRspEntity<YJLModelChatSendMessage>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelChatSendMessage>> call, Response<WrapperRspEntity<YJLModelChatSendMessage>> response) {
                // The returned id is written into the local entry so that onNewMessages drops this
                // message when the poller delivers it. The poller's lastMessageId is raised to
                // this id when it is lower.
                if (!NetworkHelper.hasData(context, response.body())) {
                    entry.setLocalMsgStatus(3);
                    chatAdapter.notifyItemChanged(messages.indexOf(entry));
                    return;
                }
                entry.setLocalMsgStatus(2);
                long id = response.body().getData().getId();
                if (id > NotificationPoller.getInstance().getLastMessageId()) {
                    NotificationPoller.getInstance().setLastMessageId(id);
                }
                entry.setId(id);
                chatAdapter.notifyItemChanged(messages.indexOf(entry));
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelChatSendMessage>> call, Throwable t) {
                entry.setLocalMsgStatus(3);
                chatAdapter.notifyItemChanged(messages.indexOf(entry));
            }
        });
    }

    private void updateTitle() {
        if (contact != null) {
            // Company and nickname are joined with a dash only when both are non-empty, so "A" and
            // "B" give "A-B"; otherwise they are simply concatenated.
            if (!TextUtils.isEmpty(contact.getCompanyName()) && !TextUtils.isEmpty(contact.getNickname())) {
                titleBar.setTitleText(String.format(Locale.getDefault(), "%s-%s", contact.getCompanyName(), contact.getNickname()));
            } else {
                titleBar.setTitleText(String.format(Locale.getDefault(), "%s%s",
                        contact.getCompanyName() == null ? "" : contact.getCompanyName(),
                        contact.getNickname() == null ? "" : contact.getNickname()));
            }
        }
        // Starts with the send button hidden and the features button shown, matching an empty
        // input.
        toggleSendButton(false);
    }

    private void setupFeatures() {
        fragments.add(YJLChatFeaturesFragment.newInstance(contact));
        featureSwitcher = new FragmentSwitcher(getSupportFragmentManager(), R.id.frameLayout, fragments);
        // The image-selection listener is attached only if the switcher's current fragment is the
        // features fragment.
        if (featureSwitcher.getCurrentFragment() instanceof YJLChatFeaturesFragment) {
            ((YJLChatFeaturesFragment) featureSwitcher.getCurrentFragment()).setListener(this::onFeatureSelected);
        }
    }

    private void bindListeners() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the features button, and any text swaps in the send button.
                if (TextUtils.isEmpty(s.toString())) {
                    toggleSendButton(false);
                } else {
                    toggleSendButton(true);
                }
            }
        });
        // This replaces the click listener set on the input in findViews, because bindListeners
        // runs after it.
        inputEdit.setOnClickListener(this::onEditClick);
        rootLayout.addOnLayoutChangeListener(this::onLayoutChange);
        recyclerView.setOnTouchListener(this::onTouchList);
        // Pull-to-refresh requests the next page from lastMessageId.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        chatAdapter = new YJLChatAdapter(messages);
        recyclerView.setAdapter(chatAdapter);
        chatAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void findViews() {
        rootLayout = findViewById(R.id.relativeLayout);
        titleBar = findViewById(R.id.yjlTitleBar);
        titleBar.setLeftImageOnClickListener(this);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        inputEdit = findViewById(R.id.et_content);
        inputEdit.setOnClickListener(this);
        voiceButton = findViewById(R.id.iv_voice);
        voiceButton.setOnClickListener(this);
        featuresButton = findViewById(R.id.iv_features);
        featuresButton.setOnClickListener(this);
        sendButton = findViewById(R.id.tv_send_msg);
        sendButton.setOnClickListener(this);
        featureContainer = findViewById(R.id.frameLayout);
    }

    private void onFeatureSelected(String path) {
        // upload image and send message
        setPanelState(PANEL_STATE_CLOSED);
        uploadImage(path);
    }

    private void onEditClick(View v) {
        setPanelState(PANEL_STATE_SHOW_KEYBOARD);
    }

    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A bottom edge that moves up, for example from 1800 to 1100 pixels, means the list lost
        // space, so it is laid out again and scrolled to the newest message after that pass. An
        // oldBottom of -1 is skipped.
        if (oldBottom != -1 && oldBottom > bottom) {
            recyclerView.requestLayout();
            recyclerView.post(() -> scrollToBottom());
        }
    }

    private boolean onTouchList(View v, MotionEvent event) {
        // Only press and move events are checked, and returning false leaves scrolling and clicks
        // to the RecyclerView.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            View focus = getCurrentFocus();
            if (CartHelper.isTouchOutsideEditText(focus, event)) {
                AndroidUtils.hideActivityKeyboard(this);
            } else {
                setPanelState(PANEL_STATE_CLOSED);
            }
        }
        return false;
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadHistory(lastMessageId);
    }

    private void onItemClick(int event, int pos) {
        // Event codes 3 and 4 hide the keyboard and open YJLChatLookImageFragment with the
        // message's content.
        if (event == 3 || event == 4) {
            AndroidUtils.hideViewKeyboard(inputEdit);
            YJLChatLookImageFragment.newInstance(messages.get(pos).getContent())
                    .show(getSupportFragmentManager(), "imageFragment");
        }
    }

    private void scrollTo(int pos) {
        recyclerView.scrollToPosition(pos);
    }

    private void scrollToBottom() {
        recyclerView.scrollToPosition(chatAdapter.getMessages().size() - 1);
    }

    /**
     * received new messages from poller
     */
    private void onNewMessages(YJLModelChatBean chatBean) {
        List<YJLModelChatMessage> newMessages = getMessagesOf(chatBean);
        if (newMessages != null) {
            // Walking backwards means a removal by index leaves the lower, unvisited indices
            // unchanged. Each poller message whose id is already in the list is dropped.
            for (int i = newMessages.size() - 1; i >= 0; i--) {
                YJLModelChatMessage message = newMessages.get(i);
                for (YJLModelChatMessage message1 : messages) {
                    if (message.getId() == message1.getId()) {
                        newMessages.remove(i);
                        break;
                    }
                }
            }
            messages.addAll(newMessages);
            // The whole list is refreshed and scrolled to the end, even when every message was a
            // duplicate.
            chatAdapter.notifyDataSetChanged();
            int count = chatAdapter.getMessages().size() - 1;
            recyclerView.post(() -> scrollTo(count));
            if (newMessages.size() > 0) {
                // The read receipt reports the id of the last remaining new message as maxMsgId.
                sendReadReceipt(newMessages.get(newMessages.size() - 1).getId(), contact.getContact());
            }
        }
    }
    private void scrollToPosition(int count){
        recyclerView.scrollToPosition(count);
    }
    private void onKeyboardChange(int height, boolean isShow) {
        // save keyboard height
        if (isShow) {
            // The measured height is stored under soft_input_height each time the keyboard opens.
            PrefsUtil.putInt("soft_input_height", height);
            // Unless the change came from the features button, opening the keyboard moves the
            // panel to the keyboard state and closing it moves the panel to closed.
            if (!fromFeatures) {
                setPanelState(PANEL_STATE_SHOW_KEYBOARD);
            }
        } else {
            if (!fromFeatures) {
                setPanelState(PANEL_STATE_CLOSED);
            }
        }
        fromFeatures = false;
    }

    private void toggleSendButton(boolean show) {
        if (show) {
            sendButton.setVisibility(View.VISIBLE);
            featuresButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            featuresButton.setVisibility(View.VISIBLE);
        }
    }

    private int addLocalMessage(String content, int contentType) {
        YJLModelChatMessage chatMessage = new YJLModelChatMessage();
        chatMessage.setContent(content);
        chatMessage.setTalker(2);
        chatMessage.setType(contentType);
        chatMessage.setLocalMsgStatus(1);
        // Creation time is in seconds. Every local entry gets talker 2 and status 1, and
        // sendMessage and uploadImage later change the status of this entry.
        chatMessage.setCreatedAt(System.currentTimeMillis() / 1000);
        messages.add(chatMessage);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        // The returned index is the new last position, so with 10 existing messages it is 10.
        int count = chatAdapter.getMessages().size() - 1;
        recyclerView.post(() -> scrollToPosition(count));
        // Scroll to bottom after measure and layout is done
        return count;
    }

    private void listenKeyboard() {
        CartHelper.observeKeyboard(this, (height, isShown) -> onKeyboardChange(height, isShown));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the poller from calling onNewMessages on this destroyed
        // activity.
        NotificationPoller.getInstance().setChatBeanListener(null);
    }

    @Override
    protected boolean isKeyboardEnable() {
        return false;
    }

}
