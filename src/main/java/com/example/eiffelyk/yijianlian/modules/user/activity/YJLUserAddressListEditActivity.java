/*
 * Shows the user's saved addresses in a list and lets them add, edit, delete or mark one as
 * default. onCreate seeds the shared addresses list from the intent's "address" extra and binds it
 * to the adapter. Every onResume, and every delete or set-default round trip, ends in
 * loadAddresses, which rebuilds that same list from the server, so the screen follows server
 * state. Each request reads the "SP_Token" preference and shows the progress dialog. Its handle is
 * kept in a field so onDestroy can cancel it.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.adapter.UserAddressAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLUserAddressListEditActivity extends YJLBaseActivity {
    private YJLTitleBar titleBar;
    private ListView addressListView;
    private Button addAddressButton;
    private UserAddressAdapter adapter;
    /**
     * One list instance shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter built in onCreate always sees current data and notifyDataSetChanged
     * is enough to redraw.
     */
    private ArrayList<YJLModelUserAddressList> addresses;

    /**
     * Kept so onDestroy can cancel outstanding requests. Each new request overwrites its field, so
     * only the latest request of each kind is cancelled.
     */
    private Call<WrapperRspEntity<List<YJLModelUserAddressList>>> loadCall;
    private Call<WrapperRspEntity> deleteCall;
    private Call<WrapperRspEntity> setDefaultCall;

    /**
     * Sends the id as a string along with the stored token. In onResponse the dialog is
     * dismissed and loadAddresses refetches, so the deleted row disappears only once the new
     * server list arrives. The response body is not inspected here.
     */
    private void deleteAddress(int id) {
        showProgressDialog();

        // An empty string is sent when no token is stored.
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");

        deleteCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .deleteAddress(id + "", token);

        deleteCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                loadAddresses();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable e) {
                // isCanceled is true after onDestroy cancelled the call, so no error is reported
                // for a screen that is going away. The dialog is dismissed either way.
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, e);

                dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as deleteAddress but against the set-default endpoint. The refreshed list shows
     * which entry the server now marks as default.
     */
    private void setDefaultAddress(int id) {
        showProgressDialog();

        String token = (String) UserPrefs.getValue(context, "SP_Token", "");

        setDefaultCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .setDefaultAddress(id + "", token);

        setDefaultCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                loadAddresses();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable e) {
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, e);

                dismissProgressDialog();
            }
        });
    }

    /**
     * Called from onResume and after each delete or set-default. The list is cleared before it is
     * refilled, so a response with no data leaves an empty list rather than stale rows.
     */
    private void loadAddresses() {
        showProgressDialog();

        String token = (String) UserPrefs.getValue(context, "SP_Token", "");

        loadCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .getAddresses(token);

        loadCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                addresses.clear();
                // When hasData returns false the list stays empty after the clear above, and the
                // empty list is still redrawn.
                if (NetworkHelper.hasData(context, response.body()))
                    addresses.addAll(response.body().getData());
                adapter.notifyDataSetChanged();

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable e) {
                // Only a non-cancelled failure clears the list. A cancelled call leaves the
                // current rows alone.
                if (!call.isCanceled()){
                    NetworkHelper.handleError(context, e);
                    addresses.clear();
                    adapter.notifyDataSetChanged();
                }

                dismissProgressDialog();
            }
        });
    }

    private void setListeners() {
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(YJLUserAddressEditActivity.class);
            }
        });

        // onCreate assigns adapter before calling this method, and this is the only caller, so
        // this branch is always taken.
        if (adapter != null) {
            adapter.setOnDeleteListener(new UserAddressAdapter.OnDeleteListener() {
                @Override
                public void onDelete(View view, int position, int id) {
                    confirmDelete(id);
                }
            });

            adapter.setOnEditListener(new UserAddressAdapter.OnEditListener() {
                @Override
                public void onEdit(View view, int position, int id) {
                    Intent intent = new Intent(context, YJLUserAddressEditActivity.class);
                    // position indexes the same addresses list the adapter displays. The edit
                    // screen receives the model under the key "YJLModelUserAddressList", and
                    // returning from it triggers onResume and a reload.
                    intent.putExtra("YJLModelUserAddressList", (Parcelable) addresses.get(position));
                    startActivity(intent);
                }
            });

            adapter.setOnDefaultListener(new UserAddressAdapter.OnDefaultListener() {
                @Override
                public void onSetDefault(View view, int position, int id) {
                    setDefaultAddress(id);
                }
            });
        }

        // Tapping a row opens the same edit screen as the adapter's edit action.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, YJLUserAddressEditActivity.class);
                intent.putExtra("YJLModelUserAddressList", (Parcelable) addresses.get(position));
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_user_title);
        addressListView = (ListView) findViewById(R.id.act_yjl_user_address_list_list);
        addAddressButton = (Button) findViewById(R.id.act_yjl_user_address_list_btn);
    }

    /**
     * The delete request is sent only when the user submits this dialog. The cancel action has no
     * listener, so it sends nothing.
     */
    private void confirmDelete(int id) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
        dialog.setDialogTitle("确认要删除此地址？");
        dialog.setCancelAction("取消", null);
        dialog.setSubmitAction("确认删除", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                deleteAddress(id);
            }
        });
        dialog.show();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yjl_user_address_list_edit);

        if (addresses == null) {
            addresses = new ArrayList<>();
        } else {
            addresses.clear();
        }

        // The caller must supply the "address" list. It fills the screen only until the reload in
        // onResume replaces it.
        ArrayList<YJLModelUserAddressList> list = getIntent().getParcelableArrayListExtra("address");
        addresses.addAll(list);

        initViews();

        adapter = new UserAddressAdapter(context, addresses);
        addressListView.setAdapter(adapter);

        setListeners();

    }

    /**
     * Cancelling the in-flight requests makes their onFailure handlers see isCanceled and skip error
     * reporting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadCall != null)
            loadCall.cancel();

        if (setDefaultCall != null)
            setDefaultCall.cancel();

        if (deleteCall != null)
            deleteCall.cancel();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

    }

    /**
     * Reloads every time the screen returns to the foreground, including after the add or edit
     * screen closes, so changes made there appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }
}
