/*
 * Shows the user's cart entries held in CartCache, totals the selected ones, lets the user delete
 * checked entries in an edit mode, and hands the selection on to an order check screen. fetchCart
 * loads the list with the stored token, stores it in CartCache, points cartList at the cached list
 * and redraws the adapter. Adapter callbacks recompute totals and mirror the select-all box, and
 * selection changes go to the server through updateChecked. Browse or edit mode is never stored in
 * a field: every handler reads it back from the title bar, where a visible right image means
 * browsing and a right text of "完成" means editing. updatingCheck stops programmatic changes to the
 * select-all box from being treated as user input.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsCartAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.SpaceItemDecoration;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;
import app.widget.util.CartHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 配件购物车
 */
public class YJLPartsCartActivity extends YJLBaseActivity {

    // region Fields

    private YJLTitleBar titleBar;
    /**
     * Views bound in onCreate; the settle button, totals and freight texts are shown while
     * browsing, and the delete button replaces them while editing.
     */
    private CheckBox checkAll;
    private TextView totalPriceText;
    private Button settleButton;
    private TextView totalText;
    private TextView freightText;
    private Button deleteButton;
    private LinearLayout bottomLayout;
    private View bottomLine;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    private YJLPartsCartAdapter adapter;
    /**
     * Starts as the list CartCache.carts holds, so flags set here such as isEdit or checked, and
     * removals in deleteCarts, act on that shared list; fetchCart and onBroadcastReceived re-point
     * it after the cache changes.
     */
    private List<YJLModelPartsCart> cartList = CartCache.carts;
    /**
     * Filled only by the all-checked callback with the entries it priced, and read by
     * checkoutIfSelected and updateChecked to decide whether settling may go on.
     */
    private ArrayList<YJLModelPartsCart> selectedList = new ArrayList<>();
    /**
     * Set to true around each programmatic checkAll.setChecked so that onCheckedChanged skips its
     * work and sends no selection update back to the server.
     */
    private boolean updatingCheck = false;

    // endregion

    // region Inherit

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }

    /**
     * Views are bound and the adapter is built before initListeners, because the listeners use
     * both; the first load runs last, once every callback is in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_part_cart);
        titleBar = findViewById(R.id.act_yjl_part_cart_title);
        checkAll = findViewById(R.id.act_yjl_part_cart_check_all);
        totalPriceText = findViewById(R.id.act_yjl_part_cart_text_all_price);
        settleButton = findViewById(R.id.act_yjl_part_cart_btn);
        totalText = findViewById(R.id.act_yjl_part_cart_text_heji);
        freightText = findViewById(R.id.act_yjl_part_cart_text_yunfei);
        deleteButton = findViewById(R.id.act_yjl_part_cart_btn_delete);
        bottomLayout = findViewById(R.id.act_yjl_part_cart_bottom);
        bottomLine = findViewById(R.id.view_bottom_line);
        emptyLayout = findViewById(R.id.emptyLayout);
        recyclerView = findViewById(R.id.act_yjl_part_cart_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (CartCache.carts == null) CartCache.setCarts(null); // the adapter keeps the cache's one list
        cartList = CartCache.carts;
        adapter = new YJLPartsCartAdapter(this, cartList);
        recyclerView.addItemDecoration(new SpaceItemDecoration(-5));
        recyclerView.setAdapter(adapter);

        initListeners();
        loadCart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For the refresh and update types, re-reads the cached list and redraws without a network
     * call; the refresh type is also the one fetchCart sends after each load.
     */
    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);

        if (ActionConstants.actionName.equals(intent.getAction())) {
            String type = intent.getStringExtra("BroadCase_INTENT_type");
            if ("BroadCase_INTENT_type_carts_refresh".equals(type) ||
                    "BroadCase_INTENT_type_carts_update".equals(type)) {
                cartList = CartCache.carts;
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
    }

    // endregion

    private void initListeners() {

        // While the right image is visible the screen is browsing, so back leaves; in edit mode it
        // leaves edit mode the same way as the right text and onBackPressed, so keep these three
        // blocks in step.
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleBar.getRightImageView().getVisibility() == View.VISIBLE) {
                    finish();
                } else if (titleBar.getRightText().equals("完成")) {
                    titleBar.setRightImage(R.drawable.ic_shop_edit);
                    settleButton.setVisibility(View.VISIBLE);
                    totalPriceText.setVisibility(View.VISIBLE);
                    totalText.setVisibility(View.VISIBLE);
                    freightText.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    for (int i = 0; i < cartList.size(); i++) {
                        cartList.get(i).isEdit = false;
                    }
                    // Called only after isEdit has been cleared on every entry, so it works on the
                    // list in browse state.
                    CartUtils.refreshSelection(cartList);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        });
        // Enters edit mode; with an empty or null list it only shows a toast and changes nothing.
        titleBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartList == null || cartList.size() == 0) {
                    ToastUtils.showToast(context, "购物车中没有东西");
                    return;
                }
                settleButton.setVisibility(View.GONE);
                totalPriceText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                freightText.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                // This text is the marker the back handlers compare against to tell that edit mode
                // is active.
                titleBar.setRightText("完成");
                titleBar.setRightTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                // amountEdit starts from the current qty, so quantity editors open on the real
                // value.
                for (int i = 0; i < cartList.size(); i++) {
                    cartList.get(i).isEdit = true;
                    cartList.get(i).amountEdit = cartList.get(i).qty;
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
        // Leaves edit mode with no check of its own, since the right text is only shown while
        // editing.
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleBar.setRightImage(R.drawable.ic_shop_edit);
                settleButton.setVisibility(View.VISIBLE);
                totalPriceText.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.VISIBLE);
                freightText.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                for (int i = 0; i < cartList.size(); i++) {
                    cartList.get(i).isEdit = false;
                }
                CartUtils.refreshSelection(cartList);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });

        // Asks for confirmation before deleting; the request is built later from the checked
        // entries only.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The else branch runs only when the list is null or empty, not when entries exist
                // but none is checked.
                if (cartList != null && cartList.size() != 0) {
                    ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
                    dialog.setDialogTitle("确认要删除全部所选配件");
                    dialog.setCancelAction("取消", null);
                    dialog.setSubmitAction("删除", new ConfirmDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit() {
                            // The whole list is passed in; deleteSelected keeps only checked
                            // entries, and sends nothing if none is checked.
                            deleteSelected(cartList);
                        }
                    });
                    // The dialog is not shown once the activity is finishing.
                    if (!isFinishing()) {
                        dialog.show();
                    }


                } else {
                    ToastUtils.showTextAsync(context, "没选择任何商品");
                }

            }
        });


        // Settling reloads the cart first; fetchCart(true) runs checkoutIfSelected, and both fetch
        // callbacks dismiss this progress dialog.
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                fetchCart(true);
            }
        });


        // Opens the detail screen only while browsing; in edit mode item taps do nothing here.
        adapter.setItemClickListener(new YJLPartsCartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (titleBar.getRightImageView().getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
                    intent.putExtra("intent_skuid", cartList.get(position).getSkuId());
                    intent.putExtra("intent_sellerid", cartList.get(position).getSellerId());
                    intent.putExtra("intent_qty", cartList.get(position).getQty());
                    startActivity(intent);
                }

            }
        });
        adapter.setItemDeleteListener(new YJLPartsCartAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleted(View view, int skuid, int position) {
                // With one entry left, this delete will empty the cart, so totals and the
                // select-all box are reset at once instead of waiting for the reload.
                if (cartList.size() == 1) {
                    if (!updatingCheck) {
                        updatingCheck = true;
                        checkAll.setChecked(false);
                        updatingCheck = false;
                    }
                    updateSettleText(0);
                    totalPriceText.setText(CartHelper.formatPrice("0.00"));
                }
                loadCart();
            }
        });
        // The adapter reports whether every entry is checked; the box is mirrored under the guard,
        // then totals and selectedList are rebuilt from scratch.
        adapter.setAllCheckedListener(new YJLPartsCartAdapter.OnAllCheckedListener() {
            @Override
            public void onAllChecked(boolean isChecked) {
                if (!updatingCheck) {
                    updatingCheck = true;
                    checkAll.setChecked(isChecked);
                    updatingCheck = false;
                }
                float priceTotal = 0;
                selectedList.clear();
                int amountTotal = 0;
                // An entry counts only if it is checked, its max qty from CartUtils is above zero,
                // and its qty does not exceed that max. Example: A at 12.5 with qty 2 and max 5
                // counts, adding 25.0 and 2; B at 3 with qty 4 and max 3 is skipped, so the button
                // reads "结算(2)".
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).checked
                            && CartUtils.getMaxQty(cartList.get(i)) > 0
                            && cartList.get(i).qty <= CartUtils.getMaxQty(cartList.get(i))) {
                        priceTotal += cartList.get(i).getRtPrice() * cartList.get(i).qty;
                        amountTotal = amountTotal + cartList.get(i).qty;
                        selectedList.add(cartList.get(i));
                    }
                }
                // The price sum is a float turned into a string before CartHelper formats it.
                updateSettleText(amountTotal);
                totalPriceText.setText(CartHelper.formatPrice(String.valueOf(priceTotal)));
            }
        });
        adapter.setSellerClickListener(position -> startChatWithStaff(position));
        // Runs only for user changes, because programmatic changes come in with updatingCheck
        // true.
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i("tag", "dfasf = " + isChecked);
                if (!updatingCheck) {               //儿子,不要掺和老子(父亲)的事
                    // Checking while browsing selects only entries whose qty fits their max qty
                    // and forces the rest unchecked, sending one request per group; unchecking, or
                    // checking in edit mode, applies the state to every entry and its shop flag in
                    // one request.
                    if (isChecked && titleBar.getRightImageView().getVisibility() == View.VISIBLE) {
                        // Both builders start with a comma and append "id," per entry, so ids 7
                        // and 9 give ",7,9,"; a builder that stays "," means the group is empty
                        // and no request is made.
                        StringBuilder enabled = new StringBuilder(",");
                        StringBuilder disabled = new StringBuilder(",");
                        if (cartList == null)
                            return;
                        for (int i = 0; i < cartList.size(); i++) {
                            if (CartUtils.getMaxQty(cartList.get(i)) > 0
                                    && cartList.get(i).qty <= CartUtils.getMaxQty(cartList.get(i))) {
                                cartList.get(i).setChecked(true);
                                enabled.append(cartList.get(i).getId());
                                enabled.append(",");
                            } else {
                                cartList.get(i).setChecked(false);
                                disabled.append(cartList.get(i).getId());
                                disabled.append(",");
                            }
                        }
                        String enabledSkuids = enabled.toString();
                        // The substring strips the leading and trailing comma, turning ",7,9,"
                        // into "7,9".
                        if (!enabledSkuids.equals(",")) {
                            enabledSkuids = enabledSkuids.substring(1, enabledSkuids.length() - 1);
                            updateChecked(enabledSkuids, true, false);
                        }
                        String disabledSkuids = disabled.toString();
                        if (!disabledSkuids.equals(",")) {
                            disabledSkuids = disabledSkuids.substring(1, disabledSkuids.length() - 1);
                            updateChecked(disabledSkuids, false, false);
                        }

                        // Only the browse path hands the list to refreshSelection after changing
                        // checks.
                        CartUtils.refreshSelection(cartList);
                    } else {
                        StringBuilder all = new StringBuilder(",");
                        if (cartList == null) {
                            return;
                        }
                        for (int i = 0; i < cartList.size(); i++) {
                            cartList.get(i).setChecked(isChecked);
                            cartList.get(i).setShopSelect(isChecked);
                            all.append(cartList.get(i).getId());
                            all.append(",");
                        }
                        String allSkuids = all.toString();
                        if (!allSkuids.equals(",")) {
                            allSkuids = allSkuids.substring(1, allSkuids.length() - 1);
                            updateChecked(allSkuids, isChecked, false);
                        }
                    }
                    // Both paths redraw, so the adapter callbacks see the new checked flags.
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        });
    }


    /**
     * The count is turned into a string first and inserted with %s, so the default locale does not
     * change how the digits appear.
     */
    private void updateSettleText(int amount) {
        settleButton.setText(String.format(Locale.getDefault(), "结算(%s)", String.valueOf(amount)));
    }

    /**
     * Judges emptiness by the adapter's item count rather than by cartList, and hides the bottom
     * bar and its divider when the count is zero.
     */
    private void updateEmptyState() {
        if (this.adapter.getItemCount() == 0) {
            emptyLayout.showEmpty(R.drawable.error_empty_shop, "购物车空空如也～");
            this.bottomLine.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            this.bottomLine.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    // region Cart Actions

    private void deleteSelected(List<YJLModelPartsCart> carts) {
        // Null or empty lists and lists with no checked entry send nothing.
        if (carts != null && carts.size() > 0) {
            StringBuilder skuids = new StringBuilder(",");
            for (YJLModelPartsCart part : carts) {
                if (part.isChecked()) {
                    skuids.append(part.getId());
                    skuids.append(",");
                }
            }
            String skusString = skuids.toString();
            if (!skusString.equals(",")) {
                skusString = skusString.substring(1, skusString.length() - 1);
                deleteCarts(skusString);
            }
        }
    }

    /**
     * On a successful response every entry still checked is removed from the local list; an error
     * reply leaves the list as it was.
     */
    private void deleteCarts(String skuids) {

        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .deleteCarts(skuids, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            return;
                        }

                        Iterator<YJLModelPartsCart> ite = cartList.iterator();
                        while (ite.hasNext()) {
                            YJLModelPartsCart parts = ite.next();
                            if (parts.checked) {
                                ite.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        updateEmptyState();

                        // When the cart becomes empty, totals are zeroed and the browse controls
                        // are restored. The unguarded setChecked(false) reaches onCheckedChanged
                        // and takes its uncheck path; with no entries the id string stays "," and
                        // no request is sent.
                        if (cartList.size() == 0) {
                            totalPriceText.setText(CartHelper.formatPrice("0.00"));
                            updateSettleText(0);
                            checkAll.setChecked(false);
                            titleBar.setRightImage(R.drawable.ic_shop_edit);
                            settleButton.setVisibility(View.VISIBLE);
                            totalPriceText.setVisibility(View.VISIBLE);
                            totalText.setVisibility(View.VISIBLE);
                            freightText.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.GONE);
                        }
                    }

                    // On failure the list is left as it was, so no entries disappear locally.
                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                    }
                });
    }

    /**
     * A plain reload with no checkout step.
     */
    private void loadCart() {
        fetchCart(false);
    }

    /**
     * settle decides whether a checkout follows the load. The checkout check runs before the cache
     * is replaced, so it reads selectedList as the last all-checked callback built it.
     */
    private void fetchCart(final boolean settle) {

        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                        dismissProgressDialog();
                        // If NetworkHelper finds no data, only the progress dialog is dismissed
                        // and the screen keeps its current list.
                        if (NetworkHelper.hasData(context, response.body())) {
                            ArrayList<YJLModelPartsCart> carts = response.body().getData();
                            checkoutIfSelected(carts, settle);
                            CartCache.setCarts(carts);
                            cartList = CartCache.carts;
                            // Each fresh entry gets amountEdit from qty, as entering edit mode
                            // does.
                            for (int i = 0; i < cartList.size(); i++) {
                                cartList.get(i).amountEdit = cartList.get(i).qty;
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyState();
                            // Sends the refresh type that onBroadcastReceived here also handles.
                            sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                        }
                    }

                    // The error returned by NetworkHelper is shown only when the adapter has no
                    // entries; otherwise the existing list stays visible.
                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                        dismissProgressDialog();
                        WrapperRspEntity error = NetworkHelper.handleError(context, t);
                        refreshEmptyState(error);
                    }
                });
    }


    /**
     * skuids is a comma-joined id list like "7,9", and select is the checked state to store. All
     * calls in this class pass isSettle false, so a response only dismisses the progress dialog;
     * a failure is reported through NetworkHelper and the cart reloaded to show the server's
     * selection.
     */
    private void updateChecked(final String skuids, final boolean select, final boolean isSettle) {

        RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .setCartChecked(skuids, (String) UserPrefs.getValue(context, "SP_Token", ""), select)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        if (isSettle) {
                            if (selectedList == null || selectedList.size() == 0) {
                                ToastUtils.showToast(context, "没有选中任何商品");
                            } else {
                                Intent intent = new Intent(context, YJLPartsOrderCheckActivity.class);
                                startActivityForResult(intent, 20234);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(context, t);
                        loadCart();
                    }
                });
    }


    /**
     * The choice rests only on selectedList; the carts argument plays no part in it.
     */
    private void checkoutIfSelected(ArrayList<YJLModelPartsCart> carts, final boolean isSettle) {
        if (isSettle) {
            if (selectedList == null || selectedList.size() == 0) {
                ToastUtils.showToast(context, "没有选中任何商品");
            } else {
                Intent intent = new Intent(context, YJLPartsOrderCheckActivity.class);
                // The same request code is matched in onActivityResult to reload the cart after
                // the order check returns.
                startActivityForResult(intent, 20234);
            }
        }
    }

    /**
     * Same layout switch as updateEmptyState, but for an empty list it shows the given error
     * instead of the empty picture.
     */
    private void refreshEmptyState(WrapperRspEntity error) {
        if (adapter.getItemCount() == 0) {
            emptyLayout.showError(error);
            bottomLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    // endregion


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 for the order check request reloads the cart; any other result leaves
        // the list as it is.
        if (requestCode == 20234 && resultCode == 1) {
            loadCart();
        }
    }

    /**
     * Works like the title bar's back icon: finishes while browsing and leaves edit mode while
     * editing. When neither condition holds, pressing back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (titleBar.getRightImageView().getVisibility() == View.VISIBLE) {

            finish();
        } else if (titleBar.getRightText().equals("完成")) {
            settleButton.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            freightText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            titleBar.setRightImage(R.drawable.ic_shop_edit);

            // Clearing isEdit before refreshSelection and the redraw keeps the same order as the
            // other exit paths.
            for (int i = 0; i < cartList.size(); i++) {
                cartList.get(i).isEdit = false;
            }
            CartUtils.refreshSelection(cartList);
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }
    }
}
