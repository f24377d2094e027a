/*
 * Collects a car brand, a part description, a quantity and a delivery city, then posts them as a
 * parts-wanted request and opens a success screen with the item the server returns. Startup runs
 * in a fixed order: intent extras are read first so that setupViews can prefill the brand and
 * description. The region tree comes from a cached file or is fetched. The city of the last
 * request, or else the account's default address, preselects provinceId and cityId. Brand
 * suggestions come from the static list in IntentKeys, narrowed by BrandFilter. Every stored
 * Retrofit call is cancelled in onDestroy, and each onFailure shows no error for a cancelled call.
 */
package com.example.eiffelyk.yijianlian.modules.wants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelBrandsHump;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.modules.wants.adapter.WantsReleaseDemandBrandAdapter;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelHttpWants;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelHttpWantsArea;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsLast;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsLastArea;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.YJLAutoCompleteTextView;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.widget.util.FileUtils;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.io.BufferedReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLPartsReleaseDemandActivity extends YJLBaseActivity implements View.OnClickListener{

    private YJLTitleBar titleBar;
    private YJLAutoCompleteTextView carBrandInput;
    private EditText accessoryDescInput;
    private YJLShoppingCart quantityCart;
    private Button releaseButton;
    private TextView cityView;

    /**
     * Held in a field only so that onDestroy can cancel the region fetch; the same holds for the
     * other Call fields below.
     */
    private Call<WrapperRspEntity<List<YJLModelAddress>>> addressCall;

    private Call<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>> releaseCall;

    private Call<WrapperRspEntity<List<YJLModelBrandsHump>>> brandCall;

    private WantsReleaseDemandBrandAdapter brandAdapter;

    private BrandFilter brandFilter;

    private Call<WrapperRspEntity<YJLModelWantsLast>> wantsCall;

    /**
     * The list BrandFilter published most recently; onBrandItemClick indexes it by dropdown
     * position, so it must be the same list the adapter is showing.
     */
    private ArrayList<YJLModelBrandsHump> brands;

    /**
     * Parallel picker lists: cities.get(p) holds the cities of provinces.get(p), and districts
     * gets one empty list per province.
     */
    private ArrayList<YJLModelAddress> provinces = new ArrayList<>();

    private ArrayList<ArrayList<YJLModelAddress>> cities = new ArrayList<>();

    private ArrayList<ArrayList<ArrayList<YJLModelAddress>>> districts = new ArrayList<>();

    /**
     * -1 means no city has been chosen; a value is set by the picker, by the last request or by
     * the default address, and checkInput rejects -1.
     */
    private int provinceId = -1, cityId = -1;
    /**
     * readIntentExtras overwrites these empty defaults, and getStringExtra yields null when an
     * extra is absent.
     */
    private String vehBrand = "", partTitle = "", partOe = "";
    /**
     * Becomes true once BrandFilter runs on text that differs from vehBrand; only then must the
     * brand exactly match a known brand name.
     */
    private boolean filtering = false;

    /**
     * Checks the brand, then brand membership, then the description, then the city, showing a
     * toast and returning false at the first check that fails.
     */
    private boolean checkInput() {
        String brand = carBrandInput.getText().toString().trim();
        if(TextUtils.isEmpty(brand)){
            ToastUtils.showTextAsync(context,"\u8bf7\u8f93\u5165\u6c7d\u8f66\u54c1\u724c");
            return false;
        }
        // The comparison is exact and case-sensitive on trimmed text, so "abc" fails against a
        // listed name "Abc".
        if(filtering){
            if(IntentKeys.brandsHumpList  != null && IntentKeys.brandsHumpList.size() != 0){
                boolean known = false;
                for (int i = 0 ; i < IntentKeys.brandsHumpList.size(); i++){
                    if(brand.equals(IntentKeys.brandsHumpList.get(i).getName())){
                        known = true;
                    }
                }
                if (!known) {
                    ToastUtils.showTextAsync(context,"\u6682\u4e0d\u652f\u6301\u8be5\u6c7d\u8f66\u54c1\u724c");
                    return false;
                }
            }else {
                loadBrands();
                ToastUtils.showTextAsync(context,"\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u6216\u8054\u7cfb\u5ba2\u670d");
                return false;
            }

        }

        if(TextUtils.isEmpty(accessoryDescInput.getText().toString().trim())){
            ToastUtils.showTextAsync(context,"\u8bf7\u5bf9\u914d\u4ef6\u8fdb\u884c\u63cf\u8ff0");
            return false;
        }

        if(cityId == -1){
            ToastUtils.showTextAsync(context,"\u8bf7\u9009\u62e9\u6536\u8d27\u57ce\u5e02");
            return false;
        }
        return true;
    }

    private void onBrandClick(View v) {
        showBrandDropdown();
    }
    /**
     * Gaining focus also opens the suggestions, so the list appears without a tap.
     */
    private void onBrandFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showBrandDropdown();
        }
    }

    /**
     * The picker is given only two levels, provinces and cities, so options3 is not read; a
     * selection writes the label together with both ids.
     */
    private void showCityPicker() {
        AndroidUtils.hideKeyboard(context,cityView);
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {  // 省市区选择
                String provinceText = provinces.get(options1).getPickerViewText();
                String cityText = cities.get(options1).get(options2).getPickerViewText();
                // Equal names collapse to one, e.g. province "A" and city "A" give "A", while "A"
                // and "B" give "AB".
                String cityAddress = provinceText.equals(cityText) ?
                        cityText : provinceText + cityText;
                cityView.setText(cityAddress);
                // The option indexes map back to ids through the same lists that were passed to
                // setPicker below.
                provinceId = provinces.get(options1).getId();
                cityId = cities.get(options1).get(options2).getId();
            }
        });
        builder.setSubmitText("\u786e\u5b9a");
        builder.setCancelText("\u53d6\u6d88");
        builder.setSubCalSize(16);
        builder.setSubmitColor(0xffff6700);
        builder.setCancelColor(0xff000000);
        builder.setContentTextSize(18);
        OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(provinces,cities);
        pickerView.show();
    }

    /**
     * position counts within the filtered list, not the full brand list.
     */
    private void onBrandItemClick(AdapterView<?> parent, View view, int position, long id) {
        carBrandInput.setText(brands.get(position).getName());
    }

    private void onBackClick(View v) {
        AndroidUtils.hideActivityKeyboard(this);
        this.finish();
    }
    /**
     * Builds a tree from the flat region list by type: 2 is a province, 3 a city and 4 a district,
     * while 0, 1 and any other value are dropped. Districts are attached to cities before cities
     * are attached to provinces, so each city already carries its districts when the provinces are
     * serialized. The resulting JSON is written to Address.Json, which later launches read instead
     * of fetching.
     */
    private String buildAddressJson(ArrayList<YJLModelAddress> yjlModelAddresses) {
        //一级为省
        ArrayList<YJLModelAddress> addresses1 = new ArrayList<>();
        //二级为市
        ArrayList<YJLModelAddress> addresses2 = new ArrayList<>();
        //三级为区
        ArrayList<YJLModelAddress> addresses3 = new ArrayList<>();

        for (int i = 0 ; i < yjlModelAddresses.size(); i++){
            switch (yjlModelAddresses.get(i).getType()){
                case 0:
                    //IGNORE
                    break;
                case 1:
                    //IGNORE
                    break;
                case 2:
                    addresses1.add(yjlModelAddresses.get(i));
                    break;
                case 3:
                    addresses2.add(yjlModelAddresses.get(i));
                    break;
                case 4:
                    addresses3.add(yjlModelAddresses.get(i));
                    break;
            }
        }
        //将区挂到所属的市下
        for (int i = 0; i < addresses2.size(); i++){
            // A district belongs to a city when its getParenId equals that city's id.
            int parentId = addresses2.get(i).getId();
            ArrayList<YJLModelAddress> provincialAddresses = new ArrayList<>();
            for (int j = 0 ; j < addresses3.size(); j++){
                if(parentId == addresses3.get(j).getParenId()){
                    provincialAddresses.add(addresses3.get(j));
                    // Removing the matched item and stepping j back keeps the scan on the element
                    // that shifted into slot j; e.g. in [d1,d2,d3], removing d1 at j=0 moves j to
                    // -1, and the loop's increment returns it to 0, where d2 now sits.
                    addresses3.remove(j);
                    j--;
                }
            }
            addresses2.get(i).setChild(provincialAddresses);
        }
        //将市挂到所属的省下
        for (int i = 0; i < addresses1.size(); i++){
            int parentId = addresses1.get(i).getId();
            ArrayList<YJLModelAddress> cityAddresses = new ArrayList<>();
            for (int j = 0; j < addresses2.size(); j++){
                if(parentId == addresses2.get(j).getParenId()) {
                    cityAddresses.add(addresses2.get(j));
                    addresses2.remove(j);
                    j--;
                }
            }
            addresses1.get(i).setChild(cityAddresses);
        }

        Gson gson = new Gson();
        // Only provinces are serialized, so a city or district whose parent id matched nothing is
        // left out of the JSON.
        String s = gson.toJson(addresses1);
        FileUtils.writeText(context,"Address.Json",s);
        return s;
    }

    /**
     * When the shared list is empty, the fetch callback does the filtering later; either way the
     * dropdown opens at once, with whatever list the adapter holds.
     */
    private void showBrandDropdown() {
        if(IntentKeys.brandsHumpList  == null ||IntentKeys.brandsHumpList.size() == 0){
            loadBrands();
        }else {
            brandFilter.filter(carBrandInput.getText().toString());
        }
        carBrandInput.showDropDown();
    }

    /**
     * The area pairs provinceId as parent with cityId as id, matching the order in which the
     * picker and the loaders assign them.
     */
    private YJLModelHttpWants buildWantsRequest(){
        String carBrand = carBrandInput.getText().toString().trim();
        String accessoryDescription = accessoryDescInput.getText().toString().trim();
        YJLModelHttpWants modelHttpWants = new YJLModelHttpWants();
        modelHttpWants.setBrand(carBrand);
        modelHttpWants.setDescription(accessoryDescription);
        // The cart starts at 1 and has its maximum set to 100 in setupViews.
        modelHttpWants.setQuantity(quantityCart.getAmount());
        YJLModelHttpWantsArea area = new YJLModelHttpWantsArea();
        area.setParent(provinceId);
        area.setId(cityId);
        modelHttpWants.setArea(area);
        return modelHttpWants;
    }

    /**
     * Must run before setupViews, which uses these values to prefill the inputs.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.vehBrand = intent.getStringExtra("intent_vehbrand");
        this.partTitle = intent.getStringExtra("intent_title");
        this.partOe = intent.getStringExtra("intent_oe");

    }

    /**
     * Stores the result in the static IntentKeys.brandsHumpList, where checkInput,
     * showBrandDropdown and BrandFilter read it, and then re-filters with the current text so the
     * open dropdown updates.
     */
    private void loadBrands(){
        this.brandCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getBrandsHump((String) UserPrefs.getValue(context,"SP_Token",""));
        brandCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelBrandsHump>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelBrandsHump>>> call, Response<WrapperRspEntity<List<YJLModelBrandsHump>>> response) {
                // When hasData fails, nothing is stored and the cached list keeps its old value.
                if(!NetworkHelper.hasData(context, response.body())){
                    return;
                }
                IntentKeys.brandsHumpList = response.body().getData();
                brandFilter.filter(carBrandInput.getText().toString());
                brandAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelBrandsHump>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * Fallback from loadLastWants; it scans every address and takes the city of an entry marked
     * default. Both callbacks close the progress dialog opened by loadLastWants.
     */
    private void loadDefaultAddress() {
        Call<WrapperRspEntity<List<YJLModelUserAddressList>>> addresses = RouteRetrofitClient.getInstance(context).create(AccountApi.class).getAddresses((String) UserPrefs.getValue(context,"SP_Token",""));
        addresses.enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                if(NetworkHelper.hasData(context,response.body())
                        && response.body().getData() != null
                        && response.body().getData().size() > 0){
                    List<YJLModelUserAddressList> list = response.body().getData();
                    for (int i = 0; i < list.size(); i++){
                        YJLModelUserAddressList accountAddress = list.get(i);
                        if(accountAddress.isIsDefault()){
                            String cityAddress = accountAddress.getProvinceName().equals(accountAddress.getCityName()) ?
                                    accountAddress.getCityName() : accountAddress.getProvinceName() + accountAddress.getCityName();
                            provinceId = accountAddress.getProvinceId();
                            cityId = accountAddress.getCityId();
                            cityView.setText(cityAddress);
                        }
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Opens the progress dialog, which the end of this chain closes: here when the last request
     * carries an area name, otherwise in loadDefaultAddress.
     */
    private void loadLastWants() {
        showProgressDialog();
        this.wantsCall = RouteRetrofitClient.getInstance(context).create(WantsApi.class)
                .getLastWant((String) UserPrefs.getValue(context,"SP_Token",""));
        wantsCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsLast>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsLast>> call, Response<WrapperRspEntity<YJLModelWantsLast>> response) {
                // Any missing level, or an empty parent name, sends control to the default-address
                // lookup instead.
                if(!NetworkHelper.hasData(context, response.body())
                        || response.body().getData() == null
                        || response.body().getData().getArea() == null
                        || TextUtils.isEmpty(response.body().getData().getArea().getParentName())){
                    loadDefaultAddress();
                    return;
                }
                dismissProgressDialog();
                YJLModelWantsLastArea area = response.body().getData().getArea();
                provinceId = area.getParent();
                cityId = area.getId();
                // Unlike the picker, this label always joins both names.
                cityView.setText(area.getParentName() + area.getChildName());
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsLast>> call, Throwable t) {
                // The fallback starts before the error is reported, so a city can still be
                // preselected after a failed lookup.
                loadDefaultAddress();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * Returns at once when the cached file exists, so the region list is fetched only until one
     * response has been written to disk.
     */
    private void loadAddresses() {
        if (FileUtils.exists2(context, "Address.Json")) {
            return;
        }
        showProgressDialog();
        addressCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getAreas();
        addressCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelAddress>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Response<WrapperRspEntity<List<YJLModelAddress>>> response) {
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelAddress> yjlModelAddressList = (ArrayList<YJLModelAddress>) response.body().getData();
                    // The built tree is serialized and then parsed again, so the picker lists are
                    // built from the same JSON shape that the cached-file path reads.
                    String s = buildAddressJson(yjlModelAddressList);
                    parseAddressJson(s);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Called only after checkInput passes. The request body is the Gson JSON of buildWantsRequest.
     * Only a response with non-null data opens the success screen, and this screen is not
     * finished.
     */
    private void submitDemand() {
        showProgressDialog();
        Gson gson = new Gson();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(buildWantsRequest()));
        this.releaseCall = RouteRetrofitClient.getInstance(context).create(WantsApi.class)
                .publishWant((String) UserPrefs.getValue(context,"SP_Token",""), requestBody);
        releaseCall.enqueue(new Callback<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>> call, Response<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>> response) {
                dismissProgressDialog();
                if (!NetworkHelper.hasData(context, response.body())) {
                    return;
                }
                YJLModelWantsReleaseDemandListItem demand = response.body().getData();
                if (demand == null) {
                    return;
                }
                Intent intent = new Intent(YJLPartsReleaseDemandActivity.this, YJLWantsReleaseSuccessActivity.class);
                // The item travels as an intent extra, so its type must be one an Intent can
                // carry.
                intent.putExtra("intent_demand", demand);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelWantsReleaseDemandListItem>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * Must run after setupViews; brandFilter is still null while setupViews runs, which is why
     * that method does no filtering.
     */
    private void setupBrandInput() {
        this.brandAdapter = new WantsReleaseDemandBrandAdapter(this);
        this.brandFilter = new BrandFilter();
        this.brandAdapter.setFilter(brandFilter);
        carBrandInput.setAdapter(brandAdapter);
        carBrandInput.setOnClickListener(v -> onBrandClick(v));
        carBrandInput.setOnFocusChangeListener((v, hasFocus) -> onBrandFocusChange(v, hasFocus));
        carBrandInput.setOnItemClickListener((parent, view, position, id) -> onBrandItemClick(parent, view, position, id));
    }

    /**
     * Prefills the description from the extras; e.g. partTitle "X" and an empty partOe give the
     * first label, then "X" and a newline, then nothing. Region data is read from the cached file
     * in this same call when the file exists, and fetched otherwise.
     */
    private void setupViews() {
        carBrandInput.setText(vehBrand);
        accessoryDescInput.setText(String.format(Locale.getDefault(),
                "%s%s",
                TextUtils.isEmpty(partTitle) ? "" : "\u914d\u4ef6\u540d\u79f0\uff1a" + partTitle + "\n",
                TextUtils.isEmpty(partOe) ? "" : "\u914d\u4ef6OE\u53f7\uff1a" + partOe));
        quantityCart.setMaxAmount(100);
        quantityCart.setAmount(1);
        quantityCart.setOnAmountChangedListener(new YJLShoppingCart.OnCartChangeListener() {
            @Override
            public void onAmountChanged(YJLShoppingCart view, int amount) {
                // Writes the changed amount back so the cart shows the value that was reported.
                quantityCart.setAmount(amount);
            }
        });
        if(FileUtils.exists2(context, "Address.Json")) {
            BufferedReader reader = FileUtils.openReader(context, "Address.Json");
            parseAddressReader(reader);
        }else {
            loadAddresses();
        }

    }

    /**
     * A null reader leaves the picker lists empty, and a tap on the city view then tries
     * loadAddresses.
     */
    private void parseAddressReader(BufferedReader bufferedReader) {
        if(bufferedReader == null){
            return;
        }
        Gson gson = new Gson();
        // A TypeToken keeps the element type, which a plain List class would lose to erasure.
        Type listType = new TypeToken<List<YJLModelAddress>>() {}.getType();
        ArrayList<YJLModelAddress> addresses = gson.fromJson(bufferedReader, listType);
        try {
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAddressData(addresses);
    }

    private void parseAddressJson(String json) {
        if(TextUtils.isEmpty(json)){
            return;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<List<YJLModelAddress>>() {}.getType();
        ArrayList<YJLModelAddress> addresses = gson.fromJson(json, listType);
        setAddressData(addresses);
    }

    /**
     * Replaces provinces, but appends to cities and districts one list per province in the same
     * order, so index p lines up across all three. Districts receives only empty lists, and the
     * districts inside each city object are not copied out.
     */
    private void setAddressData(ArrayList<YJLModelAddress> addresses){
        provinces = addresses;
        for (int i = 0; i < addresses.size(); i++){  //遍历省份
            ArrayList<YJLModelAddress> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<YJLModelAddress>> Province_AreaList = new ArrayList<>();//该省的地区列表（第三级，未填充）
            //遍历该省份的所有城市
            for (int c = 0; c < addresses.get(i).getChild().size(); c++){
                //添加城市
                CityList.add(addresses.get(i).getChild().get(c));

            }
            cities.add(CityList);//添加城市列表
            //添加地区列表
            districts.add(Province_AreaList);
        }
    }

    /**
     * Must run after setContentView; the city view and the release button share the onClick
     * dispatch below.
     */
    private void findViews() {
        titleBar = findViewById(R.id.rl_title_bar);
        titleBar.setLeftImageOnClickListener(v -> onBackClick(v));
        carBrandInput = findViewById(R.id.et_car_brand);
        accessoryDescInput = findViewById(R.id.et_acc_des);
        quantityCart = findViewById(R.id.rl_number);
        cityView = findViewById(R.id.tv_city_address);
        cityView.setOnClickListener(this);
        releaseButton = findViewById(R.id.bt_release_demand);
        releaseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_release_demand:
                if(checkInput()){
                    submitDemand();
                }
                break;
            case R.id.tv_city_address:
                // The picker needs a non-empty province list, so an empty one shows a toast and
                // triggers another load attempt instead.
                if (provinces == null || provinces.isEmpty() || cities == null || districts == null) {
                    ToastUtils.showTextAsync(context,"\u6570\u636e\u83b7\u53d6\u4e2d\uff0c\u8bf7\u7a0d\u7b49");
                    loadAddresses();
                } else {
                    showCityPicker();
                }
                break;

        }
    }

    /**
     * Order matters: extras, layout, views, prefill, brand input, then the last-request lookup
     * that may overwrite the prefilled city.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_yjl_part_release_demand);
        findViews();
        setupViews();
        setupBrandInput();
        loadLastWants();
    }

    /**
     * Cancelled calls still reach onFailure, where isCanceled keeps them from reporting an error.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addressCall != null) {
            addressCall.cancel();
        }
        if (releaseCall != null) {
            releaseCall.cancel();
        }
        if (brandCall != null) {
            brandCall.cancel();
        }
        if(wantsCall != null){
            wantsCall.cancel();
        }
    }

    /**
     * Android runs performFiltering off the UI thread and publishResults on it, so brands changes
     * only on the UI thread. Matching is a case-insensitive substring test on the name or the
     * capitalization field, and an empty keyword keeps every brand because every string contains
     * "".
     */
    public class BrandFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String keyword = String.valueOf(constraint).toLowerCase();
            // The lowercased keyword is compared with vehBrand as given, so vehBrand "Abc" with
            // unchanged text gives "abc" and still sets filtering true.
            filtering = !keyword.equals(vehBrand);
            List<YJLModelBrandsHump> filtered = new ArrayList<>();
            for (YJLModelBrandsHump brand : IntentKeys.brandsHumpList) {
                if (brand.getName().toLowerCase().contains(keyword) ||
                        brand.getCapitalization().toLowerCase().contains(keyword)) {
                    filtered.add(brand);
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // onBrandItemClick reads from this list, so the clicked position refers to the items
            // published here.
            brands = (ArrayList<YJLModelBrandsHump>) results.values;
            brandAdapter.setBrandList(brands);
        }
    }

    /**
     * The color resource the base activity applies to the status bar.
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.colorPrimary2;
    }
}
