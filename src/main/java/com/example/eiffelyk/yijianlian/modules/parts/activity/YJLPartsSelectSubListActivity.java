/*
 * Shows the parts related to one selected part image for the current vehicle, with a zoomable
 * picture, and sends the user to a supplier list or a demand screen for each part. onCreate reads
 * the brand and selected part from the intent and binds the adapter to selectList. It then starts
 * loadRelatedParts and refreshCart together. loadRelatedParts fills selectList and calls
 * loadSellersCount, which sets each row's supplier count and cart flag and sorts the rows.
 * refreshSelectState recomputes the cart badge and the isSelect flags from CartCache on resume, on
 * a cart broadcast and after the cart loads.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsSelectSubListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.PartBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.QueryPartsResult;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSelectList;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSellers;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLPartsReleaseDemandActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.mj.sdk.bean.CarInfo;
import com.mj.sdk.bean.RelatedPartsRequesParams;

import app.util.LogUtil;
import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import net.melsatia.ResultCallback;
import app.sdk.core.request.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class YJLPartsSelectSubListActivity extends YJLBaseActivity {

    private YJLTitleBar titleBar;
    private PhotoView bigImageView;
    private ListView listView;
    /**
     * One per instance of this screen, set in onCreate; callers check it for null before
     * notifying.
     */
    private PartsSelectSubListAdapter listAdapter;
    private TextView emptyView;
    private PhotoView fullImageView;

    /**
     * The adapter holds this same list object, so rows added, edited or sorted here show after
     * notifyDataSetChanged. Item clicks index into it directly, which keeps positions in step with
     * the adapter.
     */
    private ArrayList<YJLModelPartsSelectList> selectList;
    /**
     * Its image field is the key for both SDK requests in loadRelatedParts.
     */
    private YJLModelPartsSelectList selectedPart;
    /**
     * Collects every PartBean that survives the name filter; results from later loads are
     * appended, never cleared.
     */
    public List<PartBean> parts;
    /**
     * Both calls are kept in fields only so onDestroy can cancel them.
     */
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartCall;
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> sellersCall;

    /**
     * Set together with bigImageLoaded when image info arrives; the preview click handler reads
     * it.
     */
    private String bigImageUrl ;
    private String vehicleBrand = "";
    /**
     * Maps OE code to supplier count. Entries persist across responses, and a later entry with the
     * same code overwrites the earlier one.
     */
    Map<String, Integer> sellersCountMap = new HashMap<>();
    private boolean bigImageLoaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the "" default, so it is null when the extra is absent; it is passed on as the
        // brand code and in every outgoing intent.
        vehicleBrand = getIntent().getStringExtra("intent_vehbrand");
        // loadRelatedParts reads this object's image field at once, so the extra has to be
        // present.
        selectedPart = getIntent().getParcelableExtra("intent_YJLPartBean");
        // Must run first because it calls setContentView and assigns listView, which the next
        // lines use.
        initViews();
        selectList = new ArrayList<>();
        parts = new ArrayList<>();
        listAdapter = new PartsSelectSubListAdapter(this, selectList);
        listView.setAdapter(listAdapter);
        bindListeners();
        // The related-parts and cart requests run concurrently in no fixed order, which is why
        // every path that sets isSelect reads CartCache afresh.
        loadRelatedParts(selectedPart);
        refreshCart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes the failure callbacks see isCanceled(), so they skip error handling for
        // a closed screen.
        if (cartCall != null) cartCall.cancel();
        if (sellersCall != null) sellersCall.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes cart flags and the badge so cart changes made while another screen was in
        // front show here.
        refreshSelectState();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);

        String currentAction = intent.getAction();
        // Only the shared action with the carts-refresh type triggers a recompute; other broadcast
        // types are ignored.
        if (ActionConstants.actionName.equals(currentAction)) {
            String type = intent.getStringExtra("BroadCase_INTENT_type");
            if ("BroadCase_INTENT_type_carts_refresh".equals(type)) {
                refreshSelectState();
            }
        }
    }

    private void refreshCart(){
        // Uses the stored token, or "" when none is saved.
        cartCall = RouteRetrofitClient.getInstance(context).create(CartApi.class).listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""));
        cartCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                // When the body has no data, CartCache and the screen stay as they were.
                if (NetworkHelper.hasData(context, response.body())) {
                    CartCache.setCarts(response.body().getData());
                    refreshSelectState();
                    // Tells other listeners on the shared action that the cart cache changed.
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });

    }

    /**
     * Its first argument gets the comma-joined part numbers from loadRelatedParts, and brandCode
     * fills two request parameters. It shows its own progress dialog, which both callbacks
     * dismiss.
     */
    private void loadSellersCount(String vinCode, String brandCode){
        showProgressDialog();
        sellersCall = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .getSellersCount((String) UserPrefs.getValue(context, "SP_Token", ""), vinCode, "both", brandCode, brandCode, "samx");
        sellersCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> response) {
                
                // The list becomes visible on any HTTP response, even one without data, so rows
                // with zero suppliers still show.
                listView.setVisibility(View.VISIBLE);
                LogUtil.printError("httpGetSellersCount", String.valueOf(response.body()));
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelPartsSellers> temp = response.body().getData();
                    if (temp !=null && temp.size() >0) {
                        for (YJLModelPartsSellers sell : temp) {
                            sellersCountMap.put(sell.getOeCode(), sell.getSellersCount());
                        }
                        for (YJLModelPartsSelectList select : selectList) {
                            // Codes missing from the map count as 0, so those rows open the demand
                            // screen when tapped.
                            int sellCount = sellersCountMap.get(select.oeCode) == null?0:sellersCountMap.get(select.oeCode);
                            select.suppliers = sellCount;
                            select.isSelect = CartCache.containsOeCode(select.oeCode);
                        }

                        // Sorts by supplier count, highest first. For counts 2 and 5,
                        // compare(2-row, 5-row) returns 5-2=3, so the 5-row comes first.
                        Collections.sort(selectList, new Comparator<YJLModelPartsSelectList>() {
                            @Override
                            public int compare(YJLModelPartsSelectList o1, YJLModelPartsSelectList o2) {
                                return o2.suppliers-o1.suppliers;
                            }
                        });

                    }else{
                        // An empty data list and a missing body both set every count to 0 while
                        // still refreshing the cart flags.
                        for (YJLModelPartsSelectList select : selectList) {
                            select.suppliers = 0;
                            select.isSelect = CartCache.containsOeCode(select.oeCode);
                        }
                    }
                }else {
                    for (YJLModelPartsSelectList select : selectList) {
                        select.suppliers = 0;
                        select.isSelect = CartCache.containsOeCode(select.oeCode);
                    }
                }
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    // Only the "no-alliances-or-suppliers" code leaves the list visible. Cancelled
                    // calls and any other error fall through and hide it.
                    WrapperRspEntity e = NetworkHelper.handleError(context, t);
                    LogUtil.printError("httpGetSellersCount", t.getMessage());
                    if (!TextUtils.isEmpty(e.getCode()) && "no-alliances-or-suppliers".equals(e.getCode())) {
                        for (YJLModelPartsSelectList select : selectList) {
                            select.suppliers = 0;
                        }
                        notifyAdapter();
                        listView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                listView.setVisibility(View.GONE);

            }

        });
    }

    private void loadRelatedParts(final YJLModelPartsSelectList spb) {
        // With no saved CarInfo, both requests are sent with "" as the VIN.
        final CarInfo carInfo = PrefsUtil.getObject("object_car_info", com.mj.sdk.bean.CarInfo.class);
        // This image-info request shows no progress dialog, and its failure is ignored; the big
        // image then stays unloaded and its click handler does nothing.
        RequestManager.getInstance().requestImageInfo(spb.image, carInfo == null?"":carInfo.getVin(), new ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                // SDK callbacks are moved onto the UI thread before touching views or fields.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only a response whose code equals "0000" updates the image and sets
                            // the loaded flag; a parse error is just printed.
                            if ("0000".equals(jsonObject.getString("code"))) {
                                String url = jsonObject.optString("imageInfo");
                                Glide.with(YJLPartsSelectSubListActivity.this)
                                        .load(url)
                                        .into(bigImageView);
                                bigImageLoaded = true;
                                bigImageUrl = url ;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Shown for the related-parts request and dismissed in both of its callbacks.
        showProgressDialog();

        RelatedPartsRequesParams params = new RelatedPartsRequesParams();
        params.setCarInfo(carInfo);
        params.setImage(spb.image);
        RequestManager.getInstance().requestRelatedParts(params, new ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Gson gson = new Gson();
                        QueryPartsResult queryPartsResult = gson.fromJson(data, QueryPartsResult.class);
                        // A null result or a null part list shows the empty view and hides the
                        // list.
                        if (queryPartsResult == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            return;
                        }
                        List<PartBean> listBeanList = queryPartsResult.getPartList();
                        if (listBeanList == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            return;
                        }
                        // drop parts without a standard name
                        for (int i = listBeanList.size()-1; i >= 0; i--) {
                            if (TextUtils.isEmpty(listBeanList.get(i).getStandardPartName())) {
                                listBeanList.remove(i);
                            }
                        }
                        // Copies the filtered list so parts and the rows below don't share the
                        // result's own list.
                        List<PartBean> sujectBeanList = new ArrayList<>(listBeanList);

                        if (sujectBeanList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            StringBuilder stringBuilder = new StringBuilder();
                            if (parts == null) {
                                parts = new ArrayList<>();
                            }
                            parts.addAll(sujectBeanList);
                            for (PartBean p : sujectBeanList) {
                                    // The part number fills both the first and second fields.
                                    // Suppliers start at -1 and selection at false until
                                    // loadSellersCount fills them in.
                                    YJLModelPartsSelectList r = new YJLModelPartsSelectList(
                                            p.getPartNumber(),
                                            p.getPartNumber(),
                                            p.getStandardPartName(),
                                            p.getPartPrice(),
                                            p.getPartRefOnImage(),
                                            -1,
                                            false,
                                            p.getImage(),
                                            carInfo==null?"":carInfo.getVin(),
                                            "");

                                // Rows are appended to whatever selectList already holds; nothing
                                // clears it first.
                                selectList.add(r);
                                // Every number gets a leading comma, so "A1" and "B2" give
                                // ",A1,B2". The substring(1) below turns that into "A1,B2", which
                                // is safe because this branch needs at least one part.
                                stringBuilder.append(",").append(p.getPartNumber());
                            }
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            LogUtil.printInfo(logTag, "stringBuilder.toString()==" + stringBuilder.toString());
                            // The list stays hidden until this request answers, so rows can't be
                            // tapped while their suppliers value is still -1.
                            loadSellersCount(stringBuilder.toString().substring(1), vehicleBrand);

                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void bindListeners(){

        bigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the image-info request succeeds are ignored, since bigImageUrl is
                // not set yet.
                if(!bigImageLoaded) return;
                fullImageView.setVisibility(View.VISIBLE);
                // Shows the full-screen view and fills it from the same bigImageUrl as the
                // preview.
                com.bumptech.glide.DrawableTypeRequest<String> s = Glide.with(YJLPartsSelectSubListActivity.this).load(bigImageUrl);
                s.placeholder(R.mipmap.ic_launcher);
                s.into(fullImageView);


            }
        });


        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(YJLPartsShopCartActivity.class);
                // Clears the badge on leaving; onResume recalculates it from CartCache on return.
                titleBar.setRightMsgNum(0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A count of exactly 0 opens the demand screen for a result, using request code
                // 3000. Any other count opens the supplier list with the count and price.
                if (selectList.get(i).suppliers == 0) {
                    Intent intent = new Intent(context, YJLPartsReleaseDemandActivity.class);
                    intent.putExtra("intent_vehbrand", vehicleBrand);
                    intent.putExtra("intent_oe", selectList.get(i).oeCode);
                    intent.putExtra("intent_title", selectList.get(i).name);
                    startActivityForResult(intent, 3000);
                } else {
                    Intent intent = new Intent(context, YJLPartsSuppliersReplacementsListActivity.class);
                    intent.putExtra("intent_title", selectList.get(i).name);
                    intent.putExtra("intent_oe", selectList.get(i).oeCode);
                    intent.putExtra("intent_vehbrand", vehicleBrand);
                    intent.putExtra("intent_supps", selectList.get(i).suppliers);
                    intent.putExtra("intent_4sPrice",selectList.get(i).price);
                    startActivity(intent);
                }
            }
        });


        // Tapping the full-screen image hides it again, like the back key does.
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullImageView.getVisibility() == View.VISIBLE) {
                    fullImageView.setVisibility(View.GONE);
                }
            }
        });



    }

    private void initViews(){
        setContentView(R.layout.activity_yjl_part_select_sub_list);
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_part_select_sub_list_title_view);
        bigImageView = (PhotoView) findViewById(R.id.activity_yjl_part_select_sub_list_big_image);
        // CENTER_CROP fills the preview area; the full view keeps its layout-defined scaling.
        bigImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        listView = (ListView) findViewById(R.id.activity_yjl_part_select_sub_list_listView);
        // Hidden from the start; loadSellersCount decides when it appears.
        listView.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.activity_yjl_part_select_sub_list_empty);
        fullImageView = (PhotoView) findViewById(R.id.activity_yjl_part_select_sub_list_big_image_all);
    }

    /**
     * Sets the badge to the cached cart count and re-derives each row's isSelect from its OE code
     * before redrawing.
     */
    private void refreshSelectState() {
        titleBar.setRightMsgNum(CartCache.getCartCount());
        for (YJLModelPartsSelectList selectList1 : selectList) {
            selectList1.isSelect = CartCache.containsOeCode(selectList1.oeCode);
        }
        notifyAdapter();
    }

    /**
     * Public, and safe to call before the adapter exists because of the null check.
     */
    public void notifyAdapter() {
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 3000 from the demand screen passes RESULT_OK up to this
        // screen's caller and closes it; other codes and cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3000:
                    setResult(RESULT_OK);
                    finish();
                    break;

            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open full-screen image and only leaves the screen when none is
        // showing.
        if (fullImageView.getVisibility() == View.VISIBLE) {
            fullImageView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
