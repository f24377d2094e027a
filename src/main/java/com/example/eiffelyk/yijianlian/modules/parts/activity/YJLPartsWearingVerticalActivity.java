/*
 * Shows the child parts of one wearing-parts category as a vertical list and, when a child is
 * tapped, searches OE parts for it and opens a selection list. onCreate takes brand, vehicle and a
 * category index from the intent, looks up that category in the list stored under
 * sp_parts_wearing, and binds its children to a linear RecyclerView. A tap calls
 * queryRelatedParts, which runs searchOe, removes duplicate OE codes and starts
 * YJLPartsSelectListOeActivity for request 3000. A RESULT_OK from that screen is passed on to this
 * screen's caller before it finishes.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsWearingVerticalAdapter;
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

public class YJLPartsWearingVerticalActivity extends YJLBaseActivity {
    /**
     * Category index from the intent; stays fixed after onCreate and is read by the click listener
     * for every tap.
     */
    private int position;

    /**
     * Set to an empty string when the extra is absent, so the concatenation brand + vehicle used
     * in the query and in the toasts never contains "null".
     */
    private String brand;
    private String vehicle;

    private RecyclerView recyclerView;

    private YJLTitleBar titleBar;

    private void onTitleBarLeftClick(View v) {
        finish();
    }

    /**
     * Sorts by OE code and drops later elements whose code equals one already added. For example,
     * codes C, A, C, A give [A, C], keeping the first C and the first A.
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
        // Both branches of the callback dismiss this dialog, whether the request succeeds or
        // fails.
        showProgressDialog();
        // Arguments are the token stored under SP_Token, the child's value, the keyword type, the
        // literals 1 and 20, and brand joined directly to vehicle.
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .searchOe((String) UserPrefs.getValue(context, "SP_Token", ""), childPart.getValue(), keywordType, 1, 20, brand + vehicle)
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
                        dismissProgressDialog();
                        // A null result list, an empty one, and a body rejected by
                        // NetworkHelper.hasData all end in the same toast and open no screen.
                        if (NetworkHelper.hasData(context, response.body())) {
                            ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
                            if (oeList == null || oeList.size() == 0) {
                                showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
                                return;
                            }
                            oeList = deduplicateByOeCode(oeList);
                            Intent intent = new Intent(context, YJLPartsSelectListOeActivity.class);
                            intent.putExtra("intent_oe_list", oeList);
                            intent.putExtra("intent_keyword_NAME", childPart.getName());
                            intent.putExtra("intent_keyword", childPart.getValue());
                            intent.putExtra("intent_query_type", keywordType);
                            intent.putExtra("sp_parts_brand", brand);
                            intent.putExtra("sp_parts_vehicle", vehicle);
                            // The extras carry the de-duplicated list together with the child's
                            // name, value, query type, brand and vehicle.
                            startActivityForResult(intent, 3000);
                        } else {
                            showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
                        dismissProgressDialog();
                        // A cancelled call is still cleaned up but shows no error.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code or request code is ignored, and the screen stays open.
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
        // A missing position extra makes onCreate return early, leaving the activity without a
        // layout.
        position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            return;
        }
        setContentView(R.layout.activity_yjl_part_wearing_vertical);

        List<YJLModelPartsWearing> wearingList = PrefsUtil.getList("sp_parts_wearing", YJLModelPartsWearing.class);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(view -> onTitleBarLeftClick(view));
        titleBar.setTitleText(wearingList.get(position).getName());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerViewAdapter<YJLModelPartsWearingChild> adapter = new YJLPartsWearingVerticalAdapter(
                R.layout.item_yjl_part_wearing_vertical, wearingList.get(position).getChildren());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerViewAdapter brvahAdapter, View view, int position) {
                // The field picks the category and the shadowing parameter picks the tapped row,
                // so category 0 and row 3 give wearingList.get(0).getChildren().get(3).
                YJLModelPartsWearingChild childPart = wearingList.get(YJLPartsWearingVerticalActivity.this.position).getChildren().get(position);
                // Rows with a null or empty value only show a toast and send no request.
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
