/*
 * Lets the user narrow a parts list by city, brand and seller, and returns the choice to the
 * calling screen. On start it parses any earlier selections from the intent, builds one grid
 * adapter per group, and requests the filter options for the given OE and vehicle brand. When
 * options arrive, each group is filled, its earlier selection is checked again, and groups with no
 * options are hidden. Each group's select-all box and its item clicks are kept in step through a
 * shared guard flag. On confirm, the checked items are checked against the rules and sent back
 * with result code 11.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsFilterAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilterBase;
import com.example.eiffelyk.yijianlian.view.YJLNoScrollGridView;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLPartsFilterActivity extends YJLBaseActivity {

    private YJLTitleBar titleBar;
    private RelativeLayout cityLayout, suppLayout, sellersLayout;
    private YJLNoScrollGridView cityGrid, suppGrid, sellersGrid;
    private CheckBox cityCheck, suppCheck, sellersCheck;
    private Button confirmButton;
    /**
     * Option lists backing the three grids; each item's check field is the selection state read by
     * the listeners, the select-all sync and confirmSelection.
     */
    private ArrayList<YJLModelPartsFilter> brands;
    private ArrayList<YJLModelPartsFilter> cities;
    private ArrayList<YJLModelPartsFilter> sellers;

    private PartsFilterAdapter cityAdapter, suppAdapter, sellersAdapter;

    /**
     * Set while a select-all box is changed programmatically, so its listener leaves the items alone.
     */
    private boolean updatingChecks = false;

    private String oe = "";
    private String vehBrand;
    private String filterCities;
    private String filterSupp;
    private String filterSellers;
    /** Replacement mode; "only" moves the vehicle brand to the other brand parameter of the request. */
    private String replMode = "";
    /** Set when any item is left unchecked on confirm. */
    private boolean anyUnchecked = false;
    private Call<WrapperRspEntity<YJLModelPartsFilterBase>> call;

    /**
     * Hold the earlier selection parsed from the extras until the restore methods consume it,
     * removing each matched entry; confirmSelection then clears them and refills them with the new
     * selection.
     */
    ArrayList<Integer>selectedCityIds = new ArrayList<>();
    ArrayList<String>selectedBrandNames=new ArrayList<>();
    ArrayList<Integer>selectedSellerIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be parsed before loadFilters, because the response handler restores checks
        // from the parsed lists; adapters must exist before it for the same reason.
        readIntentExtras();
        bindViews();
        setupAdapters();
        bindListeners();
        loadFilters();
    }

    private void readIntentExtras() {
        oe = getIntent().getStringExtra("intent_oe");
        vehBrand = getIntent().getStringExtra("intent_vehbrand");
        replMode = getIntent().getStringExtra("INTENT_replMode");
        filterCities = getIntent().getStringExtra("INTENT_Str_FilterCities");
        filterSupp = getIntent().getStringExtra("INTENT_Str_FilterSupp");
        filterSellers = getIntent().getStringExtra("INTENT_FilterSellers");
        // Comma-separated ids, e.g. "3,7" becomes [3, 7]; a non-numeric piece makes
        // Integer.parseInt throw and stops onCreate.
        if (!TextUtils.isEmpty(filterCities)) {
            List<String> cities = Arrays.asList(filterCities.split(","));
            for (String city : cities) {
                selectedCityIds.add(Integer.parseInt(city));
            }
        }
        if (!TextUtils.isEmpty(filterSupp)) {
            // Brand names are kept as strings and later matched by equals, not parsed as numbers.
            selectedBrandNames.addAll(Arrays.asList(filterSupp.split(",")));
        }
        if (!TextUtils.isEmpty(filterSellers)) {
            List<String> sellers = Arrays.asList(filterSellers.split(","));
            for (String seller : sellers) {
                selectedSellerIds.add(Integer.parseInt(seller));
            }
        }
    }

    private void bindViews() {
        setContentView(R.layout.activity_yjl_part_filter);
        titleBar = findViewById(R.id.act_yjl_part_filter_title_view);
        cityLayout = findViewById(R.id.act_yjl_part_filter_relative_city);
        confirmButton = findViewById(R.id.act_yjl_part_filter_btn);
        cityCheck = findViewById(R.id.act_yjl_part_filter_check_city);
        cityGrid = findViewById(R.id.act_yjl_part_filter_grid_city);
        suppLayout = findViewById(R.id.act_yjl_part_filter_relative_supp);
        suppCheck = findViewById(R.id.act_yjl_part_filter_check_supp);
        suppGrid = findViewById(R.id.act_yjl_part_filter_grid_supp);
        sellersLayout = findViewById(R.id.act_yjl_part_filter_relative_sellers);
        sellersCheck = findViewById(R.id.act_yjl_part_filter_check_sellers);
        sellersGrid = findViewById(R.id.act_yjl_part_filter_grid_sellers);
    }

    private void setupAdapters() {
        cities = new ArrayList<>();
        cityAdapter = new PartsFilterAdapter(context, cities, cityGrid);
        cityGrid.setAdapter(cityAdapter);

        brands = new ArrayList<>();
        suppAdapter = new PartsFilterAdapter(context, brands, suppGrid);
        suppGrid.setAdapter(suppAdapter);

        sellers = new ArrayList<>();
        sellersAdapter = new PartsFilterAdapter(context, sellers, sellersGrid);
        sellersGrid.setAdapter(sellersAdapter);
    }

    /**
     * Checks the group's select-all box only when every item of the group is checked.
     *
     * @param type 1=city, 2=brand, 3=seller
     */
    private void syncSelectAll(int type) {
        // A group counts as all selected only when no item is unchecked; an empty group therefore
        // ends with its box checked.
        switch (type) {
            case 1:
                for (int i = 0; i < cities.size(); i++) {
                    if (!cities.get(i).check) {
                        // The first unchecked item decides the result, so the loop returns at once
                        // instead of scanning the rest.
                        updatingChecks = true;
                        cityCheck.setChecked(false);
                        updatingChecks = false;
                        return;
                    }
                }
                updatingChecks = true;
                cityCheck.setChecked(true);
                updatingChecks = false;
                break;
            case 2:
                for (int i = 0; i < brands.size(); i++) {
                    if (!brands.get(i).check) {
                        updatingChecks = true;
                        suppCheck.setChecked(false);
                        updatingChecks = false;
                        return;
                    }
                }
                updatingChecks = true;
                suppCheck.setChecked(true);
                updatingChecks = false;
                break;
            case 3:
                for (int i = 0; i < sellers.size(); i++) {
                    if (!sellers.get(i).check) {
                        updatingChecks = true;
                        sellersCheck.setChecked(false);
                        updatingChecks = false;
                        return;
                    }
                }
                updatingChecks = true;
                sellersCheck.setChecked(true);
                updatingChecks = false;
                break;
        }
    }

    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks) return;
                // Checking or unchecking the box forces every city to the same state; skipped
                // while updatingChecks is set so syncSelectAll can change the box without touching
                // items.
                for (YJLModelPartsFilter c : cities) c.check = isChecked;
                cityAdapter.notifyDataSetChanged();
            }
        });

        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips one item, redraws only that cell, then re-derives the select-all box from
                // all items.
                cities.get(position).check = !cities.get(position).check;
                cityAdapter.refreshItem(position);
                syncSelectAll(1);
            }
        });

        suppCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks) return;
                for (YJLModelPartsFilter b : brands) b.check = isChecked;
                suppAdapter.notifyDataSetChanged();
            }
        });

        suppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brands.get(position).check = !brands.get(position).check;
                suppAdapter.refreshItem(position);
                syncSelectAll(2);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        sellersCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingChecks) return;
                for (YJLModelPartsFilter s : sellers) s.check = isChecked;
                sellersAdapter.notifyDataSetChanged();
            }
        });

        sellersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sellers.get(position).check = !sellers.get(position).check;
                sellersAdapter.refreshItem(position);
                syncSelectAll(3);
            }
        });
    }

    private void loadFilters() {
        showProgressDialog();
        // With replMode "only" the vehicle brand moves from the fourth string argument to the
        // fifth and the fourth is sent empty; otherwise the reverse. The request asks for all
        // three groups at once.
        call = RouteRetrofitClient.getInstance(context)
                .create(CartApi.class)
                .getFilters((String) UserPrefs.getValue(context, "SP_Token", ""), oe, "", "only".equals(replMode) ? "" : vehBrand, "only".equals(replMode) ? vehBrand : "", "cities,brands,sellers", replMode, "samx");
        // The returned call is kept in a field so onDestroy can cancel it if the screen closes
        // first.
        call.enqueue(new Callback<WrapperRspEntity<YJLModelPartsFilterBase>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelPartsFilterBase>> call, Response<WrapperRspEntity<YJLModelPartsFilterBase>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelPartsFilterBase data = response.body().getData();
                    // Brands arrive as a plain string array, so each is wrapped as an unchecked
                    // item keyed by name; cities and sellers arrive as ready model lists.
                    if (data.brands != null && data.brands.length > 0) {
                        suppLayout.setVisibility(View.VISIBLE);
                        suppGrid.setVisibility(View.VISIBLE);
                        // The list is cleared and refilled in place rather than replaced, keeping
                        // the list given to the adapter at setup.
                        if (brands == null) brands = new ArrayList<>();
                        else brands.clear();
                        for (String b : data.brands) {
                            brands.add(new YJLModelPartsFilter(false, b));
                        }
                        // Re-checks earlier choices before notifying, so the grid draws the
                        // restored state in one pass.
                        restoreBrandChecks();
                        suppAdapter.notifyDataSetChanged();
                    } else {
                        suppLayout.setVisibility(View.GONE);
                        suppGrid.setVisibility(View.GONE);
                    }
                    if (data.getCities() != null && data.getCities().size() > 0) {
                        cityLayout.setVisibility(View.VISIBLE);
                        cityGrid.setVisibility(View.VISIBLE);
                        if (cities == null) cities = new ArrayList<>();
                        else cities.clear();
                        cities.addAll(data.getCities());
                        restoreCityChecks();
                        cityAdapter.notifyDataSetChanged();
                    } else {
                        cityGrid.setVisibility(View.GONE);
                        cityLayout.setVisibility(View.GONE);
                    }
                    if (data.getSellers() != null && data.getSellers().size() > 0) {
                        sellersLayout.setVisibility(View.VISIBLE);
                        sellersGrid.setVisibility(View.VISIBLE);
                        if (sellers == null) sellers = new ArrayList<>();
                        else sellers.clear();
                        sellers.addAll(data.getSellers());
                        restoreSellerChecks();
                        sellersAdapter.notifyDataSetChanged();
                    } else {
                        sellersLayout.setVisibility(View.GONE);
                        sellersGrid.setVisibility(View.GONE);
                    }
                }
                // Runs whether or not the response had data, so the progress dialog never stays
                // open after a reply.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelPartsFilterBase>> call, Throwable t) {
                // A request stopped by onDestroy's cancel shows no error; the dialog is still
                // dismissed.
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, t);
                dismissProgressDialog();
            }
        });
    }

    /**
     * All selected  -> return null lists (= no filter)
     * Subset selected -> return IDs of checked items
     * Any unchecked -> filterhas=true
     */
    private void confirmSelection() {
        // Lists and flag are reset first so repeated taps on confirm after a failed check do not
        // pile up old entries.
        Intent intent = new Intent();
        selectedCityIds.clear();
        selectedBrandNames.clear();
        selectedSellerIds.clear();
        anyUnchecked = false;

        // Hidden groups have empty lists and add nothing; anyUnchecked becomes true if even one
        // item in any group is off.
        for (YJLModelPartsFilter city : cities) {
            if (city.check) {
                selectedCityIds.add(city.id);
            } else {
                anyUnchecked = true;
            }
        }
        for (YJLModelPartsFilter brand : brands) {
            if (brand.check) {
                selectedBrandNames.add(brand.name);
            } else {
                anyUnchecked = true;
            }
        }
        for (YJLModelPartsFilter seller : sellers) {
            if (seller.check) {
                selectedSellerIds.add(seller.id);
            } else {
                anyUnchecked = true;
            }
        }

        // Each non-empty group needs at least one selected item
        if (cities.size() > 0 && selectedCityIds.size() == 0) {
            ToastUtils.showText(context, "请至少选择一个城市");
            return;
        }
        if (brands.size() > 0 && selectedBrandNames.size() == 0) {
            ToastUtils.showText(context, "请至少选择一个品牌");
            return;
        }
        if (sellers.size() > 0 && selectedSellerIds.size() == 0) {
            ToastUtils.showText(context, "请至少选择一个供应商");
            return;
        }

        // If all items checked → null (means no filter)
        intent.putIntegerArrayListExtra("INTENT_FilterCity",
                (cities.size() == selectedCityIds.size()) ? null : selectedCityIds);
        intent.putStringArrayListExtra("INTENT_FilterSupp",
                (brands.size() == selectedBrandNames.size()) ? null : selectedBrandNames);
        intent.putIntegerArrayListExtra("INTENT_FilterSellers",
                (sellers.size() == selectedSellerIds.size()) ? null : selectedSellerIds);

        // Whether any item was left unchecked
        intent.putExtra("INTENT_Filterhas", anyUnchecked);

        // The caller tells this result apart by code 11; leaving by the back image finishes
        // without a result.
        setResult(11, intent);
        finish();
    }

    /**
     * Re-checks cities whose id appears in the earlier selection; with no earlier selection every
     * city is checked, so a first visit starts with everything selected.
     */
    private void restoreCityChecks() {
        if (cities != null && cities.size() > 0) {
            if (selectedCityIds != null && selectedCityIds.size() > 0) {
                // If the box was checked, this fires its listener (the guard is not set) and
                // unchecks all cities before the loop below re-checks the matches.
                cityCheck.setChecked(false);
                for (int i = 0; i < cities.size(); i++) {
                    // A match is removed and t stepped back so the element that shifted into slot
                    // t is still tested. For ids [1,2,3] and selection [3,1]: city 1 removes index
                    // 1, leaving [3]; city 3 then removes it, leaving []. Ids with no matching
                    // city stay in the list.
                    for (int t = 0; t < selectedCityIds.size(); t++) {
                        if (cities.get(i).id == selectedCityIds.get(t)) {
                            cities.get(i).check = true;
                            selectedCityIds.remove(t);
                            t--;
                        }
                    }
                }
            } else {
                // Only the items are checked here; the select-all box is left as it was.
                for (int i = 0; i < cities.size(); i++) cities.get(i).check = true;
            }
        }
    }

    /**
     * Same id matching as restoreCityChecks, applied to sellers and their select-all box.
     */
    private void restoreSellerChecks() {
        if (sellers != null && sellers.size() > 0) {
            if (selectedSellerIds != null && selectedSellerIds.size() > 0) {
                sellersCheck.setChecked(false);
                for (int i = 0; i < sellers.size(); i++) {
                    for (int t = 0; t < selectedSellerIds.size(); t++) {
                        if (sellers.get(i).id == selectedSellerIds.get(t)) {
                            sellers.get(i).check = true;
                            selectedSellerIds.remove(t);
                            t--;
                        }
                    }
                }
            } else {
                for (int i = 0; i < sellers.size(); i++) sellers.get(i).check = true;
            }
        }
    }

    /**
     * Same as the id-based restores, but brands are matched by name with equals.
     */
    private void restoreBrandChecks() {
        if (brands != null && brands.size() > 0) {
            if (selectedBrandNames != null && selectedBrandNames.size() > 0) {
                suppCheck.setChecked(false);
                for (int i = 0; i < brands.size(); i++) {
                    for (int t = 0; t < selectedBrandNames.size(); t++) {
                        if (brands.get(i).name.equals(selectedBrandNames.get(t))) {
                            brands.get(i).check = true;
                            selectedBrandNames.remove(t);
                            t--;
                        }
                    }
                }
            } else {
                for (int i = 0; i < brands.size(); i++) brands.get(i).check = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request sends it to the failure handler, where the isCanceled
        // check suppresses the error message.
        if (call != null) call.cancel();
    }
}
