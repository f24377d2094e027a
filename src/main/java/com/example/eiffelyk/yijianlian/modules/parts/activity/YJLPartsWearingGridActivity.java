/*
 * Shows the child parts of one wearing-parts category as a two-column grid and, when a child is
 * tapped, searches OE parts for it and opens a selection list. onCreate reads brand and vehicle
 * from the intent, picks the category at the intent's position from the list stored under
 * sp_parts_wearing, and binds that category's children to the grid. A tap on a child with a
 * non-empty value calls queryRelatedParts, which de-duplicates the search result by OE code and
 * starts YJLPartsSelectListOeActivity with request code 3000. When that screen returns RESULT_OK,
 * this one passes RESULT_OK back to its caller and finishes.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsWearingGridAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearingChild;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLPartsWearingGridActivity extends YJLBaseActivity {
    /**
     * Index of the chosen category in the stored wearing list; read once in onCreate and used
     * again by every item click.
     */
    private int position;

    /**
     * Never null once onCreate has run, because a missing extra becomes an empty string. The two
     * are joined without a separator, so brand "X" and vehicle "Y" give "XY" in both the query and
     * the toasts.
     */
    private String brand;
    private String vehicle;

    private RecyclerView recyclerView;

    private YJLTitleBar titleBar;

    private void onTitleBarLeftClick(View v) {
        finish();
    }

    /**
     * The TreeSet keeps only the first element seen for each OE code and orders them by that code.
     * For example, codes B, A, B give the list [A, B], and the first B is the one kept.
     */
    private ArrayList<YJLModelPartsQueryOENew> deduplicateByOeCode(ArrayList<YJLModelPartsQueryOENew> list) {
        Set<YJLModelPartsQueryOENew> set = new TreeSet<>((o1, o2) -> o1.getOeCode().compareTo(o2.getOeCode()));
        set.addAll(list);
        return new ArrayList<>(set);
    }

    /**
     * 查询相关配件
     */
    private void queryRelatedParts(YJLModelPartsWearingChild childPart, String keywordType) {
        // The dialog is dismissed in both branches of the callback below, so every request that
        // starts also closes it.
        showProgressDialog();
        // Sends the token stored under SP_Token (empty string if absent), the child's value, the
        // keyword type, the literals 1 and 20, and brand+vehicle.
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .searchOe((String) UserPrefs.getValue(context, "SP_Token", ""), childPart.getValue(), keywordType, 1, 20, brand + vehicle)
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        // A body that NetworkHelper.hasData rejects gets the same "no related
                        // parts" toast as an empty list.
                        if (NetworkHelper.hasData(context, response.body())) {
                            ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
                            if (oeList == null || oeList.size() == 0) {
                                showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
                                return;
                            }
                            // Duplicates are removed before the list is put into the intent, so
                            // the next screen receives each OE code once.
                            oeList = deduplicateByOeCode(oeList);
                            Intent intent = new Intent(context, YJLPartsSelectListOeActivity.class);
                            intent.putExtra("intent_oe_list", oeList);
                            intent.putExtra("intent_keyword_NAME", childPart.getName());
                            intent.putExtra("intent_keyword", childPart.getValue());
                            intent.putExtra("intent_query_type", keywordType);
                            intent.putExtra("sp_parts_brand", brand);
                            intent.putExtra("sp_parts_vehicle", vehicle);
                            // Request code 3000 is the only code onActivityResult reacts to.
                            startActivityForResult(intent, 3000);
                        } else {
                            showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
                        dismissProgressDialog();
                        // Errors from a cancelled call are not reported; any other failure goes to
                        // NetworkHelper.handleError.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 3000 closes this screen; cancelling the list screen leaves
        // the user on the grid.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3000: {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brand = getIntent().getStringExtra("sp_parts_brand");
        if (null == brand) {
            brand = "";
        }
        vehicle = getIntent().getStringExtra("sp_parts_vehicle");
        if (null == vehicle) {
            vehicle = "";
        }
        // With no position extra, onCreate returns before setContentView, so no layout or list is
        // set up.
        position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            return;
        }
        setContentView(R.layout.activity_yjl_part_wearing_grid);

        // The list is read once here, and the click listener captures this same instance, so the
        // title, the adapter data and the clicks all use one snapshot.
        List<YJLModelPartsWearing> wearingList = PrefsUtil.getList("sp_parts_wearing", YJLModelPartsWearing.class);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(view -> onTitleBarLeftClick(view));
        titleBar.setTitleText(wearingList.get(position).getName());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        BaseRecyclerViewAdapter<YJLModelPartsWearingChild> adapter
                = new YJLPartsWearingGridAdapter(R.layout.item_yjl_part_wearing_grid, wearingList.get(position).getChildren());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerViewAdapter brvahAdapter, View view, int position) {
                // The parameter position shadows the field: the field picks the category and the
                // parameter picks the tapped child. For example, category 2 and item 5 give
                // wearingList.get(2).getChildren().get(5).
                YJLModelPartsWearingChild childPart = wearingList.get(YJLPartsWearingGridActivity.this.position).getChildren().get(position);
                // A child with a null or empty value only shows a toast and sends no request.
                if (TextUtils.isEmpty(childPart.getValue())) {
                    showToast("抱歉，暂无此配件");
                    return;
                }
                queryRelatedParts(childPart, "key");
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }
}
