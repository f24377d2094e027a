/*
 * Lets the user search a contact list passed in through the "chat_contact" intent extra and open a
 * chat with a match. allContacts is read in onCreate, and each search filters it by nickname
 * substring into matchedContacts. A search runs on every non-empty text change, on the Enter key
 * and on the search button. matchedContacts is the same list the adapter was built with, so
 * filterContacts refills it in place and item-click positions index straight into it. Filtering
 * needs initViews and the adapter to be set up first.
 */
package com.example.eiffelyk.yijianlian.modules.chats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.chats.adapter.YJLMsgAdapter;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class YJLChatSearchActivity extends YJLBaseActivity implements View.OnClickListener {

    private ArrayList<YJLModelChatContacts> allContacts = new ArrayList<>();
    /**
     * Cleared and refilled in place on every filter, never reassigned, because the adapter and
     * onItemClick both read this instance.
     */
    private ArrayList<YJLModelChatContacts> matchedContacts = new ArrayList<>();
    private RecyclerView recyclerView;

    private View emptyView;
    private YJLMsgAdapter adapter;

    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;

    private String keyword;

    /**
     * Inflated once and cached, so repeated empty results reuse one view. The parent is passed
     * only for layout params with attach false, so recyclerView must already be set.
     */
    private View createEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.include_empty_view,
                    (ViewGroup) recyclerView.getParent(), false);
            TextView tv_content = emptyView.findViewById(R.id.tv_content);
            tv_content.setText("未搜索到相关联系人");
        }
        return emptyView;
    }

    /**
     * The match is a case-sensitive substring test: keyword "an" matches a nickname "Jane" but not
     * "Andy".
     */
    private void filterContacts(String keyword) {
        matchedContacts.clear();
        for (YJLModelChatContacts contacts : allContacts) {
            if (contacts.getNickname().contains(keyword)) {
                matchedContacts.add(contacts);
            }
        }
        // The empty view is handed over before setData so the adapter already has it when the
        // empty list arrives.
        if (matchedContacts == null || matchedContacts.size() == 0) {
            adapter.setEmptyView(createEmptyView());
        }
        adapter.setData(matchedContacts);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_order_back);
        backButton.setOnClickListener(this);
        searchEdit = findViewById(R.id.et_order_search_content);
        searchButton = findViewById(R.id.tv_order_search);
        searchButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);

        searchEdit.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text filters, so erasing the field leaves the last results on
                // screen. This path uses the raw text without trimming.
                if (s.length() > 0) {
                    String input = s.toString();
                    YJLChatSearchActivity.this.filterContacts(input);
                }
            }
        });
    }

    /**
     * Returns true only for a blank keyword, which consumes the key. Otherwise it returns false,
     * so the EditText still gets Enter. The action is not checked, so both key down and key up
     * reach this code.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            keyword = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                showToast("输入框为空，请输入");
                return true;
            }

            AndroidUtils.hideActivityKeyboard(this);
            YJLChatSearchActivity.this.filterContacts(keyword);
        }
        return false;
    }

    /**
     * The position is looked up in matchedContacts, the list the adapter shows.
     */
    private void onItemClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, YJLChatActivity.class);
        intent.putExtra("chat_contact", matchedContacts.get(position));
        startActivity(intent);
    }

    /**
     * The task runs after 333 ms, once, with no cancel; it hands the focus request to the main
     * thread, since a view touched from the Timer's thread throws.
     */
    private void showKeyboardDelayed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                searchEdit.post(() -> AndroidUtils.showKeyboard(context, searchEdit));
            }
        }, 333);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_back:
                AndroidUtils.hideActivityKeyboard(this);
                this.finish();
                break;
            case R.id.tv_order_search:
                // Unlike the Enter path, the button does not reject a blank keyword.
                keyword = searchEdit.getText().toString().trim();
                filterContacts(keyword);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the field's initial empty list, so it must come before any filtering.
        allContacts = getIntent().getParcelableArrayListExtra("chat_contact");

        setContentView(R.layout.activity_yjl_chat_search);

        initViews();
        showKeyboardDelayed();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets matchedContacts itself, so filterContacts's in-place changes show after
        // notifyDataSetChanged.
        adapter = new YJLMsgAdapter(R.layout.item_fragment_yjl_msgs, matchedContacts);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }
}
