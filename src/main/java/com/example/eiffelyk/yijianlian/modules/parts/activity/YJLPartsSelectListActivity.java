/*
 * Shows a list of car parts, each with how many sellers offer it, and lets the user open a part's
 * details, its seller list, or a form to post a demand. Parts come in through the launch intent
 * and are de-duplicated by part number. Their numbers are sent as one comma-joined string to the
 * seller-count endpoint. Only when that reply arrives are the rows added to the shared selectList.
 * A pull gesture asks RequestManager for recommended parts, sending the car and the names already
 * shown, and feeds the result through the same seller-count path. Cart state is kept in CartCache
 * and re-applied to the rows by refreshState on resume, after a cart load and on a cart-refresh
 * broadcast.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsSelectListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.PartBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.QueryPartsResult;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSelectList;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSellers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLPartsReleaseDemandActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.mj.sdk.bean.CarInfo;
import com.mj.sdk.bean.RecommendPartsRequesParams;
import com.mj.sdk.bean.SelectionInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import net.melsatia.ResultCallback;
import app.sdk.core.request.RequestManager;
import app.util.LogUtil;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLPartsSelectListActivity extends YJLBaseActivity {

    private YJLTitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Built once in onCreate over selectList, so later changes show only after
     * notifyDataSetChanged is called on it.
     */
    private PartsSelectListAdapter adapter;
    /**
     * Launch extra, replaced by its de-duplicated copy when non-empty; null or empty means no
     * first load is started and the list stays empty.
     */
    public ArrayList<PartBean> partBeans;
    /**
     * Backing list of the adapter; rows are only ever appended to it, after their seller counts
     * are known.
     */
    private ArrayList<YJLModelPartsSelectList> selectList;
    private String brandClass = "";

    private Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> cartCall;
    private Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> sellersCall;

    private String searchContent;
    private CarInfo carInfo;
    /**
     * Names of every row appended so far; the whole list goes with each recommend request, so it
     * grows with every page.
     */
    private List<SelectionInfo> selectionInfos = new ArrayList<>();
    private Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> shopCartCall;

    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra turns brandClass from its "" default into null, and that value is then
        // sent with every seller query and passed on to the next screens.
        brandClass = getIntent().getStringExtra("intent_brandClass");
        searchContent = getIntent().getStringExtra("intent_search_content");
        partBeans = getIntent().getParcelableArrayListExtra("intent_YJLPartBean");
        // Read from saved preferences and may be null. The first rows then get an empty image URL,
        // and the refresh request carries a null car.
        carInfo = PrefsUtil.getObject("object_car_info", CarInfo.class);

        setContentView(R.layout.activity_yjl_part_select_list);
        titleBar = findViewById(R.id.activity_yjl_part_select_list_title_view);
        // With no search text the fixed title is used; a search text may be long, so marquee
        // scrolling is turned on for it.
        if (TextUtils.isEmpty(searchContent)) {
            titleBar.setTitleText(getString(R.string.activity_yjl_part_select_list_title));
        } else {
            titleBar.setTitleText(searchContent);
            titleBar.enableMarquee();
        }

        refreshLayout = findViewById(R.id.activity_yjl_part_select_refreshlayout);
        listView = findViewById(R.id.activity_yjl_part_select_list_listView);
        selectList = new ArrayList<>();
        List<YJLModelPartsSelectList> temp = new ArrayList<>();

        if (partBeans != null && partBeans.size() > 0) {
            partBeans = distinctParts(partBeans);

            StringBuilder stringBuilder = new StringBuilder();
            for (PartBean part : partBeans) {
                temp.add(new YJLModelPartsSelectList(part.getPartNumber(), part.getPartNumber(),
                        part.getStandardPartName(), part.getPartPrice(), part.getPartRefOnImage(), -1,
                        false, part.getImage(), carInfo ==null ?"" : carInfo.getImageUrl(), "" ));
                // Each number is written with a leading comma. For parts P1 and P2 this gives
                // ",P1,P2", and substring(1) below turns it into "P1,P2".
                stringBuilder.append("," + part.getPartNumber());
            }

            LogUtil.printInfo(logTag, "stringBuilder.toString()==" + stringBuilder.toString());
            // Rows in temp are not yet in selectList; loadSellers adds them once their seller
            // counts are known.
            loadSellers(false, stringBuilder.toString().substring(1), brandClass, temp);
        }

        adapter = new PartsSelectListAdapter(YJLPartsSelectListActivity.this, selectList);
        listView.setAdapter(adapter);

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the cart clears the badge at once; onResume sets it again from
                // CartCache.getCartCount when the user comes back.
                startTargetActivity(YJLPartsShopCartActivity.class);
                titleBar.setRightMsgNum(0);
            }
        });

        adapter.setListener(new PartsSelectListAdapter.SelectListener() {
            @Override
            public void onHeaderClick(int position) {
                // Launched with request code 3000, so an OK result from this screen also closes
                // this one (see onActivityResult).
                Intent intent = new Intent(context, YJLPartsSelectSubListActivity.class);
                intent.putExtra("intent_YJLPartBean", (Parcelable) selectList.get(position));
                intent.putExtra("intent_title", selectList.get(position).name);
                intent.putExtra("intent_oe", selectList.get(position).oeCode);
                intent.putExtra("intent_vehbrand", brandClass);
                intent.putExtra("intent_supps", selectList.get(position).suppliers);
                intent.putExtra("intent_4sPrice", selectList.get(position).price);
                startActivityForResult(intent, 3000);
            }

            @Override
            public void onMoreClick(int position) {
                // A part with zero sellers leads to the demand form (also code 3000); any other
                // count opens the supplier list, which is started without a result.
                if (selectList.get(position).suppliers == 0) {
                    Intent intent = new Intent(context, YJLPartsReleaseDemandActivity.class);
                    intent.putExtra("intent_vehbrand", brandClass);
                    intent.putExtra("intent_oe", selectList.get(position).oeCode);
                    intent.putExtra("intent_title", selectList.get(position).name);
                    startActivityForResult(intent, 3000);
                } else {
                    Intent intent = new Intent(context, YJLPartsSuppliersReplacementsListActivity.class);
                    intent.putExtra("intent_title", selectList.get(position).name);
                    intent.putExtra("intent_oe", selectList.get(position).oeCode);
                    intent.putExtra("intent_vehbrand", brandClass);
                    intent.putExtra("intent_supps", selectList.get(position).suppliers);
                    intent.putExtra("intent_4sPrice", selectList.get(position).price);
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout layout) {
                // Sends the current car and every name already listed, then handles the reply
                // through the callback below.
                RecommendPartsRequesParams        paramse   = new RecommendPartsRequesParams();
                paramse.setCarInfo(carInfo);
                paramse.setSelectionInfos(selectionInfos);
                RequestManager.getInstance().queryRecommendParts(paramse, new ResultCallback() {
                    @Override
                    public void onSuccess(String responceBody) {
                        // The callback may run off the main thread, so parsing and all list and
                        // view work are moved onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QueryPartsResult msg = (new Gson()).fromJson(responceBody, QueryPartsResult.class);

                                ArrayList<PartBean> parts = msg.getPartList();
                                List<YJLModelPartsSelectList> temp = new ArrayList<>();

                                if (parts != null && parts.size() > 0) {

                                    // Rows are built as in onCreate, except that the second image
                                    // is the part's thumbnail and not the car's image URL.
                                    parts = distinctParts(parts);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (PartBean part : parts) {
                                        temp.add(new YJLModelPartsSelectList(part.getPartNumber(), part.getPartNumber(),
                                                part.getStandardPartName(), part.getPartPrice(), part.getPartRefOnImage(), -1,
                                                false, part.getImage() , part.getThumbnailImage() , ""));
                                        stringBuilder.append("," + part.getPartNumber());
                                    }
                                    if (adapter != null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    LogUtil.printInfo("tag", "stringBuilder.toString()==" + stringBuilder.toString());
                                    // isLoadMore is true here, so loadSellers shows no progress
                                    // dialog and ends by calling refreshLayout.finishLoadMore(0).
                                    loadSellers(true, stringBuilder.toString().substring(1), brandClass, temp);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData(); //数据加载完成
                                }

                            }
                        });

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure nothing is added to the list and the refresh
                                // indicator is given finishLoadMore(0), the same call loadSellers makes after a
                                // pull.
                                ToastUtils.showTextAsync(context, "加载失败，请重试");
                                refreshLayout.finishLoadMore(0);
                            }
                        });

                    }
                });
            }
        });

        loadCarts();
    }

    private void loadCarts() {
        // The token defaults to "" when none is saved, and the request is still sent.
        cartCall = RouteRetrofitClient.getInstance(context).create(CartApi.class).
                listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""));
        cartCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {

                    // The cart list is cached first, so refreshState and anyone who gets the
                    // broadcast read the new contents.
                    CartCache.setCarts(response.body().getData());
                    refreshState();
                    sendBroadcast(ActionConstants.actionName, "BroadCase_INTENT_type_carts_refresh");
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                // Calls cancelled in onDestroy end here, and they are dropped without an error
                // message.
                if (call.isCanceled()) {
                    return;
                }
                NetworkHelper.handleError(context, t);
            }
        });
    }

    /**
     * Kept across calls, so counts from earlier pages stay in the map and a new count for the same
     * OE code replaces the old one.
     */
    Map<String, Integer> sellersCounts = new HashMap<>();

    private void loadSellers(boolean isLoadMore, String partNumbers, String brand, List<YJLModelPartsSelectList> temp) {
        // The first load shows a blocking progress dialog; a pull to load more leaves that to the
        // refresh layout instead.
        if (!isLoadMore) {
            showProgressDialog();
        }

        sellersCall = RouteRetrofitClient.getInstance(context).create(CartApi.class).
                getSellersCount((String) UserPrefs.getValue(context, "SP_Token", ""), partNumbers, "both",
                        brand, brand, "samx");
        sellersCall.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelPartsSellers> sellers = response.body().getData();

                    if (sellers != null && sellers.size() > 0) {
                        for (YJLModelPartsSellers sl : sellers) {
                            sellersCounts.put(sl.getOeCode(), sl.getSellersCount());
                        }

                        for (YJLModelPartsSelectList list : temp) {
                            // A part missing from the reply counts as 0 sellers. If the reply
                            // lists P1 with 4 and the page holds P1 and P2, they get 4 and 0.
                            list.suppliers = sellersCounts.get(list.oeCode) == null ?  0 : sellersCounts.get(list.oeCode);
                            list.isSelect = CartCache.containsOeCode(list.oeCode);
                        }
                    } else {
                        for (YJLModelPartsSelectList list : temp) {
                            list.suppliers = 0;
                            list.isSelect = CartCache.containsOeCode(list.oeCode);
                        }
                    }
                    // Sorts by seller count, highest first. Collections.sort is stable, so parts
                    // with equal counts keep their part-number order from distinctParts. Counts 0,
                    // 5, 3 become 5, 3, 0.
                    Collections.sort(temp, new Comparator<YJLModelPartsSelectList>() {
                        @Override
                        public int compare(YJLModelPartsSelectList o1, YJLModelPartsSelectList o2) {
                            return o2.suppliers - o1.suppliers;
                        }
                    });
                } else {
                    for (YJLModelPartsSelectList list : temp) {
                        list.suppliers = 0;
                        list.isSelect = CartCache.containsOeCode(list.oeCode);
                    }
                }

                // These names are what the next recommend request sends.
                for (YJLModelPartsSelectList temps : temp) {
                    SelectionInfo selectionInfo = new SelectionInfo();
                    selectionInfo.setName(temps.name);
                    selectionInfos.add(selectionInfo);
                }

                // This runs for both branches above, so rows are shown even when the reply held no
                // data.
                selectList.addAll(temp);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (isLoadMore) {
                    refreshLayout.finishLoadMore(0);
                } else {
                    dismissProgressDialog();
                }

            }

            @Override
            public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Throwable t) {
                // The indicator is stopped before the cancel check, so a cancelled call still
                // closes the dialog or the refresh state.
                if (isLoadMore) {
                    refreshLayout.finishLoadMore(0);
                } else {
                    dismissProgressDialog();
                }

                if (call.isCanceled()) {
                    return;
                }

                WrapperRspEntity response = NetworkHelper.handleError(context, t);
                LogUtil.printError("httpGetSellersCount", t.getMessage());
                // Only this error code still shows the page's rows, with seller counts left as the
                // rows were built; on any other error the page's parts are dropped and never
                // listed.
                if (!TextUtils.isEmpty(response.getCode()) && "no-alliances-or-suppliers".equals(response.getCode())) {
                    for (YJLModelPartsSelectList model : temp) {
                        SelectionInfo selectionInfo = new SelectionInfo();
                        selectionInfo.setName(model.name);
                        selectionInfos.add(selectionInfo);
                    }
                    selectList.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * De-duplicates by part number with a TreeSet. When two parts share a number the first one
     * stays, and the result comes back sorted in ascending order. For P2, P1, P2 it returns P1,
     * P2. Every part number must be non-null, or compareTo throws.
     */
    private ArrayList<PartBean> distinctParts(ArrayList<PartBean> partses) {
        Set<PartBean> set = new TreeSet<>(new Comparator<PartBean>() {
            @Override
            public int compare(PartBean o1, PartBean o2) {
                return o1.getPartNumber().compareTo(o2.getPartNumber());
            }
        });

        set.addAll(partses);
        partses = new ArrayList<>(set);
        return partses;
    }

    /**
     * Called by refreshState, and by any other code that changes row state, to redraw the list.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3000 is shared by the detail screen and the demand form. An OK result from
        // either is passed back to this screen's caller, and this screen then closes.
        if (resultCode == RESULT_OK && requestCode == 3000) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops callbacks from using views after the activity is gone; each failure
        // callback checks isCanceled before reporting an error.
        super.onDestroy();
        if (cartCall != null) {
            cartCall.cancel();
        }

        if (sellersCall != null) {
            sellersCall.cancel();
        }

        if (shopCartCall != null) {
            shopCartCall.cancel();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies cart state every time the screen comes back, for example after the cart
        // screen, where items may have changed.
        refreshState();
    }

    /**
     * Sets the title badge to the cached cart count, then marks a row as selected when its OE code
     * is in the cart, and redraws the list.
     */
    private void refreshState() {
        titleBar.setRightMsgNum(CartCache.getCartCount());
        for (YJLModelPartsSelectList list : selectList) {
            list.isSelect = CartCache.containsOeCode(list.oeCode);
        }
        notifyAdapter();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Other screens may announce cart changes with this action and type; this screen answers
        // the same way it does on resume.
        if (ActionConstants.actionName.equals(intent.getAction())) {
            String type = intent.getStringExtra("BroadCase_INTENT_type");
            if (TextUtils.equals(type, "BroadCase_INTENT_type_carts_refresh")) {
                refreshState();
            }
        }
    }
}
