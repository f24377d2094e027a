/*
 * Lets the user create a new delivery address, or edit or delete an existing one, and pick the
 * region from a three-level province, city and district picker. onCreate reads the intent extras
 * and binds views and listeners. fillData then prefills the form in edit mode and loads the region
 * tree, either from the cached Address.Json file or through loadAddressData, which builds the tree
 * from the server's flat list and caches it. buildPickerData turns the tree into three
 * index-aligned lists that showPicker reads. The picker stores the chosen areaId, which the save
 * button checks and submits through addAddress or editAddress. Every request is kept in a field so
 * onDestroy can cancel it.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelPostAddrss;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.example.yjlcommlibrary.utils.matcher.PhoneMatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.widget.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 新增或编辑收货地址
 */

public class YJLUserAddressEditActivity extends YJLBaseActivity {
    /**
     * True when the caller opened this screen to pick an address. A successful create then sets
     * result code 1 before finishing.
     */
    private boolean selectForResult = false;
    /**
     * Set in onCreate from whether an address extra was passed. It decides whether the form is
     * prefilled, whether the delete icon shows, and whether save calls editAddress or addAddress.
     */
    private boolean isEditMode = false;//判断是编辑还是创建
    private YJLModelUserAddressList addressItem;//当前的item
    //选择器
    private ArrayList<YJLModelAddress> provinces = new ArrayList<>();
    /**
     * cities.get(i) holds the cities of provinces.get(i), and areas.get(i).get(j) holds the
     * districts of that province's j-th city. The picker reads all three with the same option
     * positions, so the lists must stay aligned.
     */
    private ArrayList<ArrayList<YJLModelAddress>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<YJLModelAddress>>> areas = new ArrayList<>();
    /**
     * Only areaId is set to -1; provinceId and cityId start at 0. areaId stays -1 until a district
     * is picked or edit mode copies it, and save refuses -1.
     */
    private int provinceId, cityId, areaId = -1;
    //view
    private YJLTitleBar titleBar;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView addressText;
    private EditText detailEdit;
    private Switch defaultSwitch;
    private Button saveButton;
    //网络请求
    private Call<WrapperRspEntity> deleteCall;
    private Call<WrapperRspEntity> addCall;
    private Call<WrapperRspEntity> editCall;
    private Call<WrapperRspEntity<List<YJLModelAddress>>> loadCall;

    /**
     * Fetches the flat region list from the server only when the cache file is missing. It then
     * builds, caches and parses the tree into the picker lists.
     */
    private void loadAddressData() {
        if (FileUtils.exists2(context, "Address.Json"))
            return;
        showProgressDialog();
        loadCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class).getAreas();
        loadCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelAddress>>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Response<WrapperRspEntity<List<YJLModelAddress>>> response) {
                // When hasData returns false, the picker lists are left as they were and only the
                // progress dialog is closed.
                if (NetworkHelper.hasData(context, response.body())) {
                    ArrayList<YJLModelAddress> tablelist = (ArrayList<YJLModelAddress>) response.body().getData();
                    // cacheAddressJson writes the tree to Address.Json and returns the same JSON.
                    // Parsing that JSON fills the picker exactly as a later read from the cached
                    // file would.
                    parseAddressString(cacheAddressJson(tablelist));
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Throwable t) {
                // A request cancelled in onDestroy shows no error.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });

    }

    /**
     * Runs after bindViews. It fills the form from addressItem in edit mode, then makes the region
     * data available from the file or the server.
     */
    private void fillData() {
        if (isEditMode) {
            // Copying areaId lets an edit be saved without reopening the picker.
            areaId = addressItem.getAreaId();
            nameEdit.setText(addressItem.getReceiver());
            phoneEdit.setText(addressItem.getPhone());
            // Uses the same rule as the picker: when the province and city names match, only city
            // plus district is shown, so the name is not repeated.
            if (addressItem.getProvinceName().equals(addressItem.getCityName()))
                addressText.setText(addressItem.getCityName() + addressItem.getAreaName());
            else
                addressText.setText(addressItem.getProvinceName() + addressItem.getCityName() + addressItem.getAreaName());
            detailEdit.setText(addressItem.getAddress());
            defaultSwitch.setChecked(addressItem.isIsDefault());
            titleBar.setRightImageVisibility(View.VISIBLE);
        } else {
            titleBar.setRightImageVisibility(View.GONE);
        }
        // 地址本地不存在才加载
        if (FileUtils.exists2(context, "Address.Json"))
            parseAddressStream(FileUtils.openReader(context, "Address.Json"));
        else
            loadAddressData();
    }

    /**
     * Wires the back icon, the delete icon, the save button and the region field. The delete icon
     * is visible only in edit mode, because fillData hides it otherwise.
     */
    private void bindListeners() {
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                AndroidUtils.hideActivityKeyboard(YJLUserAddressEditActivity.this);
                finish();
            }
        });
        titleBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addressItem is non-null only in edit mode, which is also the only mode that
                // shows this icon.
                YJLUserAddressEditActivity.this.showDeleteDialog(addressItem.getId());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in form order and stop at the first failure with a single toast:
                // receiver, phone (present, then valid), region, then detail.
                String receiver = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(receiver)) {
                    ToastUtils.showTextAsync(context, "请填写收件人");
                    return;
                }
                String phoneNumber = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showTextAsync(context, "请填写手机号");
                    return;
                } else if (!PhoneMatcher.isValid(phoneNumber)) {
                    ToastUtils.showResourceAsync(context, R.string.string_login_phone_number_error);
                    return;
                }
                // -1 means no district has been picked and edit mode did not supply one.
                if (areaId == -1) {
                    ToastUtils.showTextAsync(context, "请选择所在区域");
                    return;
                }
                String addressDetail = detailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(addressDetail)) {
                    ToastUtils.showTextAsync(context, "请填写详细地址");
                    return;
                }
                // The switch value is sent as the isDefault flag in either mode.
                boolean aSwitch = defaultSwitch.isChecked();
                if (isEditMode) {
                    int id = addressItem.getId();
                    editAddress(id, areaId, addressDetail, aSwitch, receiver, phoneNumber);
                } else {
                    addAddress(areaId, addressDetail, aSwitch, receiver, phoneNumber);
                }
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinces == null || provinces.isEmpty() || cities == null || areas == null) {
                    ToastUtils.showTextAsync(context, "数据获取中，请稍等");
                    loadAddressData();
                    return;
                }
                // Opens the picker over whatever lists buildPickerData has filled so far.
                showPicker();
            }
        });
    }

    /**
     * Reads the cached JSON tree straight from the reader. A null reader leaves the picker lists
     * empty.
     */
    private void parseAddressStream(BufferedReader streamReader) {
        if (streamReader == null)
            return;
        Type type = new TypeToken<List<YJLModelAddress>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<YJLModelAddress> tablelist;
        try {
            tablelist = gson.fromJson(streamReader, type);
        } finally {
            try {
                streamReader.close();
            } catch (IOException ignored) {
            }
        }
        buildPickerData(tablelist);
    }

    /**
     * Hides the keyboard, then opens the three-column picker over provinces, cities and areas.
     */
    private void showPicker() {
        AndroidUtils.hideKeyboard(context, addressText);
        com.bigkoo.pickerview.OptionsPickerView.Builder mPicker = new com.bigkoo.pickerview.OptionsPickerView.Builder(context, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                // The three option indices address the aligned lists. For example, options 2, 0, 3
                // read provinces[2], cities[2][0] and areas[2][0][3].
                String opt1tx = provinces.get(options1).getPickerViewText();
                String opt2tx = cities.get(options1).get(options2).getPickerViewText();
                String opt3tx = areas.get(options1).get(options2).get(options3).getPickerViewText();
                String tx;
                // When the province and city texts match, only city and district are joined, so
                // the name appears once.
                if (opt1tx.equals(opt2tx))
                    tx = opt2tx + opt3tx;
                else
                    tx = opt1tx + opt2tx + opt3tx;
                addressText.setText(tx);
                provinceId = provinces.get(options1).getId();
                cityId = cities.get(options1).get(options2).getId();
                // areaId is the value the save button checks and sends; a city without districts
                // has only the blank placeholder, so its own id is sent.
                List<YJLModelAddress> cityAreas = cities.get(options1).get(options2).getChild();
                if (cityAreas == null || cityAreas.isEmpty()) {
                    areaId = cityId;
                } else {
                    areaId = areas.get(options1).get(options2).get(options3).getId();
                }
            }
        });
        mPicker.setSubmitText("确定");
        mPicker.setCancelText("取消");
        mPicker.setSubCalSize(16);
        mPicker.setSubmitColor(-39168);
        mPicker.setCancelColor(-16777216);
        mPicker.setContentTextSize(18);
        final com.bigkoo.pickerview.OptionsPickerView builder = mPicker.build();
        builder.setPicker(provinces, cities, areas);
        builder.show();
    }

    /**
     * 解析city的字符串
     */
    private void parseAddressString(String result) {
        // A null or empty string leaves the picker data untouched.
        if (TextUtils.isEmpty(result))
            return;
        Gson gson = new Gson();
        Type type = new TypeToken<List<YJLModelAddress>>() {
        }.getType();
        ArrayList<YJLModelAddress> list = gson.fromJson(result, type);
        buildPickerData(list);
    }

    /**
     * 根据省市区树构建选择器的三级数据
     */
    private void buildPickerData(ArrayList<YJLModelAddress> mCityData) {
        // provinces is replaced, while cities and areas get one entry appended per province. This
        // keeps index i pointing at the same province in all three lists.
        provinces = mCityData;
        for (int i = 0; i < mCityData.size(); i++) {
            ArrayList<YJLModelAddress> cityList = new ArrayList<>();
            ArrayList<ArrayList<YJLModelAddress>> districtList = new ArrayList<>();
            // A province's children are its cities. For each city j, a district list is built at
            // the same index j.
            for (int j = 0; j < mCityData.get(i).getChild().size(); j++) {
                cityList.add(mCityData.get(i).getChild().get(j));
                // Every city gets at least one entry, so areas.get(i).get(j) is never empty and
                // the picker's third column always has an item to read.
                ArrayList<YJLModelAddress> tablelist = new ArrayList<>();
                // 没有区级数据时放一个空项占位
                if (mCityData.get(i).getChild().get(j).getChild() == null || mCityData.get(i).getChild().get(j).getChild().size() == 0)
                    tablelist.add(new YJLModelAddress());
                else
                    for (int k = 0; k < mCityData.get(i).getChild().get(j).getChild().size(); k++) {
                        tablelist.add(mCityData.get(i).getChild().get(j).getChild().get(k));
                    }
                districtList.add(tablelist);
            }
            cities.add(cityList);
            areas.add(districtList);
        }
    }

    /**
     * Must run before bindListeners and fillData, which use these fields.
     */
    private void bindViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.activity_yjl_user_edit_title);
        nameEdit = (EditText) findViewById(R.id.activity_yjl_user_address_edit_name);
        phoneEdit = (EditText) findViewById(R.id.activity_yjl_user_address_edit_phone);
        addressText = (TextView) findViewById(R.id.activity_yjl_user_address_edit_address);
        detailEdit = (EditText) findViewById(R.id.activity_yjl_user_address_edit_addressDetail);
        defaultSwitch = (Switch) findViewById(R.id.activity_yjl_user_address_edit_switch);
        saveButton = (Button) findViewById(R.id.activity_yjl_user_address_edit_btn);
    }

    /**
     * 将从接口获取的地址数据array转换为json字符串并保存在文件里
     */
    private String cacheAddressJson(ArrayList<YJLModelAddress> tablelist) {
        // Builds a province, city and district tree from the server's flat list. getType marks
        // each item's level, and getParenId gives its parent's id.
        ArrayList<YJLModelAddress> provinces = new ArrayList<>();
        ArrayList<YJLModelAddress> cities = new ArrayList<>();
        ArrayList<YJLModelAddress> areas = new ArrayList<>();
        for (int i = 0; i < tablelist.size(); i++) {
            // Type 1 is skipped. Types 2, 3 and 4 are sorted into provinces, cities and districts,
            // and any other value is dropped.
            switch (tablelist.get(i).getType()) {
                case 1:
                    break;
                case 2:
                    provinces.add(tablelist.get(i));
                    break;
                case 3:
                    cities.add(tablelist.get(i));
                    break;
                case 4:
                    areas.add(tablelist.get(i));
                    break;
            }
        }
        // Attaches districts to cities by parent id. For example, a district with parenId 12 goes
        // under the city whose id is 12. Districts that match no city are left out of the tree.
        for (int i = 0; i < cities.size(); i++) {
            int id = cities.get(i).getId();
            ArrayList<YJLModelAddress> tempChild = new ArrayList<>();
            for (int j = 0; j < areas.size(); j++) {
                if (id == areas.get(j).getParenId()) {
                    tempChild.add(areas.get(j));
                    // Matched districts are removed so later cities scan fewer items. j-- keeps
                    // the element that shifts into slot j from being skipped.
                    areas.remove(j);
                    j--;
                }
            }
            cities.get(i).setChild(tempChild);
        }
        // Does the same grouping one level up, putting cities under their province. Cities that
        // match no province are left out.
        for (int i = 0; i < provinces.size(); i++) {
            int id = provinces.get(i).getId();
            ArrayList<YJLModelAddress> tempChild = new ArrayList<>();
            for (int j = 0; j < cities.size(); j++) {
                if (id == cities.get(j).getParenId()) {
                    tempChild.add(cities.get(j));
                    cities.remove(j);
                    j--;
                }
            }
            provinces.get(i).setChild(tempChild);
        }
        Gson gsontemp = new Gson();
        // Only provinces are serialized, with cities and districts nested as children, so the file
        // holds the whole tree.
        String text = gsontemp.toJson(provinces);
        // The file is written before returning, so later visits take the file path in fillData and
        // skip the network load.
        FileUtils.writeText(context, "Address.Json", text);
        return text;
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(final int addressId) {
        // The address is deleted only after the user confirms. The cancel action does nothing.
        ConfirmDialog d = new ConfirmDialog(context, R.style.dialog);
        d.setDialogTitle("确认要删除此地址？");
        d.setCancelAction("取消", null);
        d.setSubmitAction("确认删除", new ConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                deleteAddress(addressId);
            }
        });
        d.show();
    }

    /**
     * 新增一个收货地址
     */
    private void addAddress(int areaId, String address, boolean isDefault,
                            String receiver, String phone) {
        showProgressDialog();
        if (address != null) {
            // The pattern removes every whitespace character, not only line breaks. For example,
            // "3 号楼 2 单元" becomes "3号楼2单元".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(address);
            address = m.replaceAll(""); // 过滤空格/回车/换行符/制表符
        }
        YJLModelPostAddrss post = new YJLModelPostAddrss(areaId, address, isDefault, receiver, phone);
        Gson gson = new Gson();
        String json = gson.toJson(post);
        // The JSON of YJLModelPostAddrss is sent with the token stored under SP_Token, or an empty
        // string if it is absent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        addCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .createAddress((String) UserPrefs.getValue(context, "SP_Token", ""), body);
        addCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    ToastUtils.showTextAsync(context, "地址创建失败");
                    dismissProgressDialog();
                    return;
                }
                ToastUtils.showTextAsync(context, "地址创建成功");
                // Result code 1 is set only when the screen was opened for selection, and it is
                // set before finishing.
                if (selectForResult)
                    setResult(1);
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, t);
                dismissProgressDialog();
            }
        });
    }

    /**
     * 修改一个收货地址
     */
    private void editAddress(int id, int areaId, String address,
                             boolean isDefault, String receiver, String phone) {
        // Uses the same whitespace cleanup and body as addAddress, but sends the address id as a
        // string and sets no result code.
        showProgressDialog();
        if (address != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(address);
            address = m.replaceAll(""); // 过滤空格/回车/换行符/制表符
        }
        YJLModelPostAddrss post = new YJLModelPostAddrss(areaId, address, isDefault, receiver, phone);
        Gson gson = new Gson();
        String json = gson.toJson(post);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        editCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .updateAddress("" + id, (String) UserPrefs.getValue(context, "SP_Token", ""), body);
        editCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    ToastUtils.showTextAsync(context, "地址修改失败");
                    dismissProgressDialog();
                    return;
                }
                // Finishes straight away, so the list screen's onResume reloads and shows the
                // change.
                ToastUtils.showTextAsync(context, "地址修改成功");
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, t);
                dismissProgressDialog();
            }
        });
    }

    /**
     * 删除收货地址
     */
    private void deleteAddress(int addressId) {
        showProgressDialog();

        // The id is sent as a string together with the stored token. Finishing after an "ok" reply
        // returns to the list, which reloads in its onResume.
        deleteCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .deleteAddress("" + addressId, (String) UserPrefs.getValue(context, "SP_Token", ""));
        deleteCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                finish();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, t);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The address extra both supplies the form values and switches on edit mode. Without it,
        // the screen creates a new address.
        addressItem = getIntent().getParcelableExtra("YJLModelUserAddressList");
        selectForResult = getIntent().getBooleanExtra("INTENT_Select_address", false);
        isEditMode = addressItem != null;
        // The layout must be set before bindViews looks up the views, and fillData needs those
        // views already bound.
        setContentView(R.layout.activity_yjl_user_address_edit);
        bindViews();
        bindListeners();
        fillData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The failure handlers check isCanceled, so these cancellations show no error toast.
        if (editCall != null)
            editCall.cancel();
        if (loadCall != null)
            loadCall.cancel();
        if (addCall != null)
            addCall.cancel();
        if (deleteCall != null)
            deleteCall.cancel();
    }
}
