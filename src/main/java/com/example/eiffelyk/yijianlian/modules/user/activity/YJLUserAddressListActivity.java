/*
 * Shows the user's saved delivery addresses and, when opened with INTENT_Select_address, returns
 * the tapped one to the caller. onCreate binds views and listeners and creates the adapter over
 * the addresses list. onResume then reloads from the server every time the screen comes back to
 * the front, so changes made in the edit screens appear. Each load refills the shared list in
 * place, notifies the adapter and calls updateView. updateView switches between the list, an empty
 * hint with the add button, and an error view, and it sets the title's right text that gates the
 * manage action.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.adapter.AddressAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 地址list
 */

public class YJLUserAddressListActivity extends YJLBaseActivity {
    private EmptyLayout emptyLayout;
    /**
     * Read from the same extra name the edit screen uses. Only in this mode does tapping a row
     * return a result.
     */
    private boolean selectMode = false;
    private AddressAdapter adapter;
    /**
     * The same list object is given to the adapter and to the manage screen, so it is cleared and
     * refilled rather than replaced.
     */
    private ArrayList<YJLModelUserAddressList> addresses;
    private Call<WrapperRspEntity<List<YJLModelUserAddressList>>> loadCall;
    //view
    private YJLTitleBar titleBar;
    private ListView listView;
    private LinearLayout bottomLayout;
    private Button addButton;


    /**
     * Called from onResume and from the empty layout's refresh.
     */
    private void loadAddresses() {
        showProgressDialog();
        loadCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getAddresses((String) UserPrefs.getValue(context, "SP_Token", ""));
        loadCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                // The list is cleared before the data check, so a response without data ends in
                // the empty state instead of keeping old rows.
                addresses.clear();
                if (NetworkHelper.hasData(context, response.body())) {
                    addresses.addAll(response.body().getData());
                }
                // 刷新列表
                adapter.notifyDataSetChanged();
                // The first argument is true because the request completed, so an empty list shows
                // the empty hint rather than the error view.
                updateView(true, "咦，我的收货地址呢～", null);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable t) {
                // A cancelled request skips the error view.
                if (!call.isCanceled()) {
                    WrapperRspEntity entity = NetworkHelper.handleError(context, t);
                    updateView(false, "", entity);
                }
                dismissProgressDialog();
            }
        });

    }

    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YJLUserAddressListActivity.this.finish();
            }
        });
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right text is "管理" only when addresses exist, so the manage screen opens
                // only with a non-empty list.
                if (!TextUtils.isEmpty(titleBar.getRightText())) {
                    Intent intent = new Intent(context, YJLUserAddressListEditActivity.class);
                    intent.putParcelableArrayListExtra("address", addresses);
                    startActivity(intent);
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(YJLUserAddressEditActivity.class);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectMode) {
                    Intent intent = new Intent();
                    // Returns result code 1 with the chosen address under
                    // intent_YJLModelUserAddressList. Outside select mode, taps do nothing.
                    intent.putExtra("intent_YJLModelUserAddressList", (Parcelable) addresses.get(position));
                    setResult(1, intent);
                    YJLUserAddressListActivity.this.finish();
                }
            }
        });
        // Refreshing from the empty or error view runs the same load as onResume.
        emptyLayout.setOnRefreshListener((t) -> onRefresh(t));
    }

    private void bindViews() {
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_user_title);
        listView = (ListView) findViewById(R.id.act_yjl_user_address_list_list);
        TextView emptyText = (TextView) findViewById(R.id.act_yjl_user_address_list_empty_txtHint);
        bottomLayout = (LinearLayout) findViewById(R.id.act_yjl_user_address_list_bottom);
        addButton = (Button) findViewById(R.id.act_yjl_user_address_list_btn);
    }

    /**
     * Only matters when the list is empty: isSuccess then picks the empty hint with the add
     * button, or the error view built from entity with the button hidden.
     */
    private void updateView(boolean isSuccess, CharSequence error, WrapperRspEntity entity) {
        if (addresses == null || addresses.size() == 0) {//没地址，显示暂无和添加按钮
            if (isSuccess) {
                emptyLayout.showEmpty(R.drawable.error_empty_address, error);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                emptyLayout.showError(entity);
            }
            listView.setVisibility(View.GONE);
            // Clearing the right text also disables the manage click, which checks for non-empty
            // text.
            titleBar.setRightText("");
        } else {//有地址
            emptyLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            titleBar.setRightText("管理");
        }
    }

    private void onRefresh(EmptyLayout emptyLayout) {
        loadAddresses();
    }

    /**
     * Runs in onCreate, before onResume's first load, so addresses is non-null when the callback
     * clears it.
     */
    private void initAdapter() {
        if (addresses == null) {
            addresses = new ArrayList<>();
        } else {
            addresses.clear();
        }
        adapter = new AddressAdapter(context, addresses);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getBooleanExtra("INTENT_Select_address", false);
        setContentView(R.layout.activity_yjl_user_address_list);
        bindViews();
        bindListeners();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadCall != null)
            loadCall.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from the add,
        // edit or manage screens.
        loadAddresses();
    }
}
