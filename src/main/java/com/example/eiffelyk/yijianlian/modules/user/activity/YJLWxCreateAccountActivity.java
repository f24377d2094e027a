/*
 * Lets a user who signed in through WeChat finish creating an account by entering a password,
 * choosing a province, city and district, and ticking the agreement box. Tapping the area field
 * loads the region list, either from a cached JSON file or from the server. Server data is grouped
 * into a tree, cached, and then flattened into three parallel lists that feed a three-column
 * picker. The picked district id is kept in areaId and posted with the phone, password and WeChat
 * details as a JSON body. On success the cookie token and user id are stored, a broadcast is sent
 * and the screen closes.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.base.YJLHtml5Activity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import app.net.api.RouteRetrofitClient;
import app.net.api.UrlConfig;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.widget.util.FileUtils;
import app.picker.view.Picker;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Handles every clickable view in the layout through onClick, which dispatches on the view id.
 */
public class YJLWxCreateAccountActivity extends YJLBaseActivity implements View.OnClickListener {

    /**
     * Parallel lists indexed alike: cities.get(i) holds the cities of provinces.get(i), and
     * districts.get(i).get(j) holds the districts of city j in province i.
     */
    private ArrayList<YJLModelAddress> provinces = new ArrayList<>();
    private ArrayList<ArrayList<YJLModelAddress>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<YJLModelAddress>>> districts = new ArrayList<>();
    private YJLTitleBar titleBar;
    private EditText passwordEdit;
    private TextView areaText;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private Button createButton;
    private WxUserInfo wxUserInfo;
    private String phone;
    /**
     * Stays 0 until onAddressPicked stores the chosen region id, and is sent as areaId.
     */
    private int areaId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before the layout is built; createAccount dereferences wxUserInfo,
        // so the caller must supply it.
        wxUserInfo = (WxUserInfo) getIntent().getSerializableExtra("intent_wx_user_info");
        phone = getIntent().getStringExtra("INTENT_Phone");
        setContentView(R.layout.activity_yjl_wx_create_account);
        initViews();
    }

    /**
     * Runs on every tap of the area field, and both branches end in showAddressPicker once the
     * lists are filled.
     */
    private void loadAddressData() {
        // The cache file is written by buildAddressJson, so after one successful download later
        // taps skip the network and parse synchronously.
        if (FileUtils.exists2(context, "Address.Json")) {
            BufferedReader reader = FileUtils.openReader(context, "Address.Json");
            try {
                parseAddressJson(reader);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            showAddressPicker();
        } else {
            showProgressDialog();
            AccountApi service = RouteRetrofitClient.getInstance(context).create(AccountApi.class);
            Call<WrapperRspEntity<List<YJLModelAddress>>> call = service.getAreas();
            call.enqueue(new Callback<WrapperRspEntity<List<YJLModelAddress>>>() {
                @Override
                public void onResponse(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Response<WrapperRspEntity<List<YJLModelAddress>>> response) {
                    dismissProgressDialog();
                    // If hasData rejects the response, the dialog is already dismissed and no
                    // picker appears.
                    if (NetworkHelper.hasData(context, response.body())) {
                        ArrayList<YJLModelAddress> addresses = (ArrayList<YJLModelAddress>) response.body().getData();
                        // Builds and caches the tree, then parses the same JSON text back into the
                        // picker lists.
                        String jsonString = buildAddressJson(addresses);
                        parseAddressJson(jsonString);
                        showAddressPicker();
                    }
                }

                @Override
                public void onFailure(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Throwable t) {
                    dismissProgressDialog();
                    // A cancelled call ends silently; other failures go to the shared error
                    // handler.
                    if (!call.isCanceled()) {
                        NetworkHelper.handleError(context, t);
                    }
                }
            });
        }
    }

    /**
     * Checks the password, then the area, then the agreement; the first check that fails shows a
     * toast and returns before any dialog or request.
     */
    private void createAccount() {
        final String password = passwordEdit.getText().toString();
        // The area text is empty until onAddressPicked fills it, so this check also ensures a
        // district was picked.
        String area = areaText.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        if (TextUtils.isEmpty(area)) {
            showToast("请选择所在地区");
            return;
        }

        // onClick toggles the selected flag of this box, so the check reads that flag.
        if (!agreementCheckBox.isSelected()) {
            showToast(getString(R.string.string_read_error));
            return;
        }

        showProgressDialog();

        // Built with Gson so that quotes in the values cannot break the JSON
        JsonObject json = new JsonObject();
        // String.valueOf turns a null into the text "null", so the key is still sent.
        json.addProperty("phone", String.valueOf(phone));
        json.addProperty("password", password);
        json.addProperty("areaId", areaId);
        json.addProperty("from", 2);
        // The openId key carries the WeChat union id.
        json.addProperty("openId", String.valueOf(wxUserInfo.getUnionid()));
        json.addProperty("nickname", String.valueOf(wxUserInfo.getNickname()));
        json.addProperty("clientId", String.valueOf(initPush()));
        json.addProperty("os", 0);
        json.addProperty("type", 2);
        json.addProperty("device", String.valueOf(AndroidUtils.getDeviceId()));
        String bodyStr = json.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr);

        AccountApi service = RouteRetrofitClient.getInstance(this).create(AccountApi.class);
        Call<WrapperRspEntity<User>> call = service.completeWxLogin(body);
        call.enqueue(new Callback<WrapperRspEntity<User>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                // The dialog closes before the result is checked, so every path below leaves the
                // screen usable.
                dismissProgressDialog();
                if (response.body() == null) {
                    return;
                }
                User user = response.body().getData();
                if (user != null) {
                    // Without a token nothing is saved and the screen stays open, after
                    // extractToken has shown its toast.
                    String sessionToken = extractToken(response);
                    if (sessionToken == null) {
                        return;
                    }

                    // clientId is an inherited field passed as is; saveLoginInfo skips storing it
                    // when it is null.
                    saveLoginInfo(user.getId(), phone, sessionToken, clientId);
                    // Broadcast before finish so listening screens learn the WeChat login
                    // completed.
                    sendBroadcast(ActionConstants.actionName, "tl_wx_login_success");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * Reads the "Set-Cookie" header and keeps the text before the first ';', e.g. "SESSION=abc;
     * Path=/; HttpOnly" gives "SESSION=abc". It returns null, after logging all headers and
     * showing a toast, when the header is missing or that leading part is empty, as with
     * ";Path=/".
     */
    @Nullable
    private String extractToken(@NonNull Response<WrapperRspEntity<User>> response) {
        String str = response.headers().get("Set-Cookie");
        if (TextUtils.isEmpty(str)) {
            Log.e("小熊", "response.headers=" + response.headers().toString());
            ToastUtils.show(context, "Token返回异常");
            return null;
        }
        // The token is the part of the cookie before its attributes
        int end = str.indexOf(";");
        // A value with no ';' is kept whole.
        str = end >= 0 ? str.substring(0, end) : str;
        if (TextUtils.isEmpty(str)) {
            Log.e("小熊", "response.headers=" + response.headers().toString());
            ToastUtils.show(context, "Token返回异常");
            return null;
        }
        return str;
    }

    /**
     * Overload for the cached file; a null reader leaves the picker lists as they were.
     */
    private void parseAddressJson(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        Gson gson = new Gson();
        ArrayList<YJLModelAddress> addresses = gson.fromJson(reader,
                new TypeToken<List<YJLModelAddress>>() {
                }.getType());
        setAddressData(addresses);
    }

    /**
     * Overload for freshly built JSON; empty text leaves the lists as they were.
     */
    private void parseAddressJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Gson gson = new Gson();
        ArrayList<YJLModelAddress> addresses = gson.fromJson(jsonStr,
                new TypeToken<List<YJLModelAddress>>() {
                }.getType());
        setAddressData(addresses);
    }

    /**
     * Flattens the province tree into the three picker lists: provinces is replaced, while cities
     * and districts gain one entry per province in the same order. Every province must have a
     * non-null child list.
     */
    private void setAddressData(ArrayList<YJLModelAddress> addresses) {
        provinces = addresses;

        for (int i = 0; i < provinces.size(); i++) {
            ArrayList<YJLModelAddress> city = new ArrayList<>();
            ArrayList<ArrayList<YJLModelAddress>> area = new ArrayList<>();
            for (int j = 0; j < addresses.get(i).getChild().size(); j++) {
                city.add(addresses.get(i).getChild().get(j));
                ArrayList<YJLModelAddress> item = new ArrayList<>();
                // A city with a null or empty district list gets one blank YJLModelAddress, so the
                // third column always has an index 0 to select.
                if (addresses.get(i).getChild().get(j).getChild() != null && addresses.get(i).getChild().get(j).getChild().size() != 0) {
                    for (int k = 0; k < addresses.get(i).getChild().get(j).getChild().size(); k++) {
                        item.add(addresses.get(i).getChild().get(j).getChild().get(k));
                    }
                } else {
                    item.add(new YJLModelAddress());
                }
                area.add(item);
            }
            cities.add(city);
            districts.add(area);
        }
    }

    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        // The back arrow just closes the screen.
        titleBar.setLeftImageOnClickListener(v -> onTitleBarBackClick(v));

        passwordEdit = (EditText) findViewById(R.id.et_password);

        areaText = (TextView) findViewById(R.id.tv_area);
        areaText.setOnClickListener(this);

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement_is_read);
        // The box is routed through onClick, which toggles its selected flag.
        agreementCheckBox.setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);

        createButton = (Button) findViewById(R.id.bt_create_bind);
        createButton.setOnClickListener(this);
    }

    private void onTitleBarBackClick(View v) {
        finish();
    }

    /**
     * The three indices are positions in provinces, cities and districts. When the province and
     * city names match, the name appears once, e.g. "A", "A", "B" gives "AB", while "A", "C", "B"
     * gives "ACB".
     */
    private void onAddressPicked(int options1, int options2, int options3, View v) {
        String p = provinces.get(options1).getPickerViewText();
        String c = cities.get(options1).get(options2).getPickerViewText();

        String d = districts.get(options1).get(options2).get(options3).getPickerViewText();

        String address = "";
        if (p.equals(c)) {
            address = c + d;
        } else {
            address = p + c + d;
        }

        areaText.setText(address);

        int provinceID = provinces.get(options1).getId();
        int cityID = cities.get(options1).get(options2).getId();
        // The district id is kept, and it is what createAccount sends as areaId; a city without
        // districts has only the blank entry, so its own id is sent instead.
        List<YJLModelAddress> cityDistricts = cities.get(options1).get(options2).getChild();
        if (cityDistricts == null || cityDistricts.isEmpty()) {
            areaId = cityID;
        } else {
            areaId = districts.get(options1).get(options2).get(options3).getId();
        }
    }

    /**
     * Takes the flat server list, where type 2 marks provinces, 3 cities and 4 districts, and
     * drops types 1 and any other. It attaches districts to cities and cities to provinces by
     * parenId, writes the province tree to Address.Json and returns the same JSON. The locals
     * shadow the fields, so the picker lists are not touched here.
     */
    private String buildAddressJson(ArrayList<YJLModelAddress> addresses) {
        ArrayList<YJLModelAddress> provinces = new ArrayList<>();
        ArrayList<YJLModelAddress> cities = new ArrayList<>();
        ArrayList<YJLModelAddress> areas = new ArrayList<>();

        for (int i = 0; i < addresses.size(); i++) {
            switch (addresses.get(i).getType()) {
                case 1:
                    break;

                case 2:
                    provinces.add(addresses.get(i));
                    break;

                case 3:
                    cities.add(addresses.get(i));
                    break;

                case 4:
                    areas.add(addresses.get(i));
                    break;

                default:
                    break;
            }
        }

        for (int i = 0; i < cities.size(); i++) {
            int parentID = cities.get(i).getId();
            ArrayList<YJLModelAddress> area = new ArrayList<>();
            for (int j = 0; j < areas.size(); j++) {
                // A district whose parenId matches no city is never attached and is left out of
                // the tree.
                if (parentID == areas.get(j).getParenId()) {
                    area.add(areas.get(j));
                    // Removing the match and stepping j back keeps the next element from being
                    // skipped: with [a, b, c] and b matching at 1, c shifts to 1 and is checked
                    // next. Each district is attached only once.
                    areas.remove(j);
                    j--;
                }
            }
            cities.get(i).setChild(area);
        }

        for (int i = 0; i < provinces.size(); i++) {
            int parentID = provinces.get(i).getId();
            ArrayList<YJLModelAddress> city = new ArrayList<>();
            for (int j = 0; j < cities.size(); j++) {
                // A city whose parent is not a type-2 entry is left out of the tree.
                if (parentID == cities.get(j).getParenId()) {
                    city.add(cities.get(j));
                    cities.remove(j);
                    j--;
                }
            }
            provinces.get(i).setChild(city);
        }

        Gson gson = new Gson();
        String js = gson.toJson(provinces);
        FileUtils.writeText(context, "Address.Json", js);

        return js;
    }

    /**
     * Stores the WeChat profile object, the user id, the phone and the token. The crash-report
     * user id is read back from the phone just stored.
     */
    private void saveLoginInfo(int userId, String phone, String sessionToken, String clientId) {
        PrefsUtil.putObject("object_wx_user_info", wxUserInfo);

        UserPrefs.putValue(context, "SP_userId", userId);
        UserPrefs.putValue(context, "SP_phone", phone);
        UserPrefs.putValue(context, "SP_Token", sessionToken);
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(),
                "SP_phone", ""));
        // A null clientId leaves any earlier stored value in place.
        if (clientId != null) {
            UserPrefs.putValue(context, "SP_ClientId", clientId);
        }
    }

    /**
     * The picker callback passes the three selected indices to onAddressPicked.
     */
    private void showAddressPicker() {
        Picker.PickerBuilder pickerBuilder = new Picker.PickerBuilder(this.context, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            onAddressPicked(options1, options2, options3, v);
        });

        //样式自定义
        pickerBuilder.setSubmitText("确定");
        pickerBuilder.setCancelText("取消");
        pickerBuilder.setTextSize(16);
        pickerBuilder.setSubmitColor(0xFFFF6700);
        pickerBuilder.setTitleColor(0xFF000000);
        pickerBuilder.setContentSize(18);
        //  配置完成
        Picker pvOptions = pickerBuilder.build();
        // Needs the three parallel lists already filled by setAddressData.
        pvOptions.setPicker(provinces, cities, districts);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_area: {
                // The keyboard is hidden before the progress dialog or picker appears.
                AndroidUtils.hideActivityKeyboard(this);
                loadAddressData();
                break;
            }

            case R.id.cb_agreement_is_read: {
                // Each tap flips the selected flag that createAccount checks.
                agreementCheckBox.setSelected(!agreementCheckBox.isSelected());
                break;
            }

            case R.id.tv_agreement: {
                Intent intent = new Intent(context, YJLHtml5Activity.class);
                // Opens the user agreement in the in-app web page.
                intent.putExtra(IntentKeys.webUrlExtra, UrlConfig.userAgreementUrl);
                startActivity(intent);
                break;
            }

            case R.id.bt_create_bind: {
                createAccount();
                break;
            }

            default:
                break;
        }
    }
}
