/*
 * Lets a tester fire single calls at the app's backend APIs and prints each outcome into one
 * scrolling TextView. Each public method taking a View fixes sample arguments and calls a private
 * request method. That method gets a Retrofit service from RouteRetrofitClient, usually adds the
 * token stored under SP_Token, and enqueues the call. onResponse routes to showSuccess, while
 * onFailure goes through NetworkHelper.handleError and then showFailure. Every result overwrites
 * the same view, so when one tap enqueues several calls, only the last one to complete stays
 * visible. Two pieces of state outlive a call: suppliersById, filled by the dict-type request, and
 * the province/city/district lists that the area request builds and hands to an options picker.
 */
package com.example.eiffelyk.yijianlian.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.LogUtil;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNotice;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderBean;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrder;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateOrderBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpUpdateBulkCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartSuppliers;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilterBase;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsGoodsDetail;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSellers;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAppCheckItem;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelPostAddrss;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDict;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModeldict;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * context and logTag, used by every request and log call below, are not declared in this class and
 * come from YJLBaseActivity. Each public method with a single View parameter has the public void
 * shape that a layout's android:onClick attribute requires.
 */
public class YJLTestHttpActivity extends YJLBaseActivity {
    /**
     * Single output surface for all requests, assigned in onCreate. showSuccess and showFailure
     * replace its whole text rather than appending, so it only ever holds the latest outcome.
     */
    private TextView resultView;

    // 测试用的所有数据
    Map<Integer, YJLModelSuppliersDict> suppliersById;

    /**
     * Sends the phone and purpose with an empty third argument. Unlike most requests in this
     * class, no SP_Token value is read here. The response is typed as a wrapped User and only
     * displayed.
     */
    private void requestSmsCaptcha(String phone, String purpose) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .sendSmsCaptcha(phone, "" + purpose, "")
                .enqueue(new Callback<WrapperRspEntity<User>>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity<User>> call, @NonNull Response<WrapperRspEntity<User>> response) {
                        // String.valueOf keeps this from throwing when Retrofit hands back a null
                        // body, which it does for non-2xx responses; the view then shows the text
                        // null after the success header.
                        showSuccess("GetSmsCaptcha", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<WrapperRspEntity<User>> call, Throwable t) {
                        // The throwable goes to handleError first and its message is shown
                        // afterwards. A null message from getMessage is printed as the word null
                        // by the string concatenation in showFailure.
                        NetworkHelper.handleError(context, t);
                        showFailure("GetSmsCaptcha", t.getMessage());
                    }
                });
    }

    /**
     * Builds the failure text as the API label, a fixed failure header, a newline and the message.
     * For example, ("httpLogin", "timeout") shows httpLogin directly followed by the header, then
     * timeout on the next line.
     */
    private void showFailure(String api, String msg) {
        resultView.setText(api + "请求失败：异常信息如下\n" + msg);
    }

    /**
     * Same layout as showFailure with a success header: the label, the header, a newline, then the
     * response's string form.
     */
    private void showSuccess(String api, String msg) {
        resultView.setText(api + "请求成功" + "\n" + msg);
    }

    /**
     * Enqueues three version checks for app types 3, 2 and 1 back to back. The calls run
     * concurrently, so their results overwrite one another in resultView in whatever order they
     * complete, and only one remains on screen.
     */
    public void androidVersionCheck(View v) {
        requestAppVersionCheck(3);
        requestAppVersionCheck(2);
        requestAppVersionCheck(1);
    }

    /**
     * The token is read from UserPrefs on every call, with an empty-string default cast to String,
     * so a newly stored token is used by the next tap. The int type becomes a string through
     * concatenation, for example 3 becomes "3".
     */
    private void requestAppVersionCheck(int appType) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .checkAppVersion((String) UserPrefs.getValue(context, "SP_Token", ""), "" + appType, "")
                .enqueue(new Callback<WrapperRspEntity<YJLModelAppCheckItem>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Response<WrapperRspEntity<YJLModelAppCheckItem>> response) {
                        showSuccess("htppAppVersionCheck", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("htppAppVersionCheck", t.getMessage());
                    }
                });
    }

    public void addressesCreate(View v) {
        // 1290 is passed through as the district id of the new address, which is also marked as
        // default.
        requestAddressCreate(1290, "示例街道办 示例大厦 1号", true, "测试员", "13000000002");
    }

    /**
     * Wraps the five values in a YJLModelPostAddrss and serializes it with Gson, so the JSON keys
     * come from that model's fields, not from these parameter names.
     */
    private void requestAddressCreate(int districtId, String address, boolean isDefault, String contact, String mobile) {

        YJLModelPostAddrss postAddrss = new YJLModelPostAddrss(districtId, address, isDefault, contact, mobile);

        String jsonData = new Gson().toJson(postAddrss);
        // OkHttp encodes the string with the charset named in the media type, so the body is UTF-8
        // whatever the device default is. The sample address and contact text need this because
        // they are not ASCII.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .createAddress((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpAddressCreate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpAddressCreate", t.getMessage());
                    }
                });

    }

    public void addressesDelete(View v) {
        // Uses address id 7, the same id that the edit and set-default handlers target. Running
        // this first makes those later calls refer to an id that was just removed.
        requestAddressDelete(7);
    }

    /**
     * The int id is sent as a string. The token comes second here, after the id, which is the
     * reverse of createAddress. The argument order follows the AccountApi method signatures.
     */
    private void requestAddressDelete(int id) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .deleteAddress("" + id, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpAddressDelete", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpAddressDelete", t.getMessage());
                    }
                });
    }

    public void addressesEidt(View v) {
        // Edits address 7, moving it to district 1732 and clearing its default flag, with new
        // contact and mobile values.
        requestAddressEdit(7, 1732, "地铁旁边没人 T1", false, "测试员1", "13000000003");
    }

    /**
     * Builds the body exactly as requestAddressCreate does. The id travels separately as the first
     * argument, so the JSON itself does not say which address it updates.
     */
    private void requestAddressEdit(int id, int districtId, String address, boolean isDefault, String contact, String mobile) {

        YJLModelPostAddrss postAddrss = new YJLModelPostAddrss(districtId, address, isDefault, contact, mobile);

        String jsonData = new Gson().toJson(postAddrss);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .updateAddress("" + id, (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpAddressEdit", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpAddressEdit", t.getMessage());
                    }
                });

    }

    public void addressesGetList(View v) {
        requestAddressList();
    }

    /**
     * Only the token is sent. The response is typed as a list of YJLModelUserAddressList and shown
     * through its string form without further checks.
     */
    private void requestAddressList() {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getAddresses((String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<List<YJLModelUserAddressList>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Response<WrapperRspEntity<List<YJLModelUserAddressList>>> response) {
                        showSuccess("httpGetAddressList", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<List<YJLModelUserAddressList>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetAddressList", t.getMessage());
                    }
                });
    }

    public void addressesSetDefault(View v) {
        requestAddressSetDefault(7);
    }

    /**
     * The id goes first as a string and the token second, the same order as deleteAddress.
     */
    private void requestAddressSetDefault(int id) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .setDefaultAddress("" + id, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpAddressSetDefault", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpAddressSetDefault", t.getMessage());
                    }
                });
    }

    /**
     * Entry point for the area picker; all parsing, file handling and picker setup happen inside
     * loadAreas's response callback.
     */
    public void areas(View v) {
        loadAreas();
    }

    /**
     * Sends the token first and the client id second, the reverse of the id-first address calls.
     */
    private void requestClientIdDelete(String clientId) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .deleteClient((String) UserPrefs.getValue(context, "SP_Token", ""), clientId)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpClientIdDelete", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpClientIdDelete", t.getMessage());
                    }
                });
    }

    public void httpClientIdDelete(View v) {
        requestClientIdDelete("123123123");
    }

    public void httpClientIdUpdate(View v) {
        // Both the client id and the message type are sent as empty strings.
        uploadClientId("", "");
    }

    /**
     * Fires four createCustomer calls with fixed code strings. As with the other multi-call
     * handlers, resultView keeps only the result of the call that finishes last.
     */
    public void customers(View view) {
        requestCustomers("5b362c395d");
        requestCustomers("5b362c31305d");
        requestCustomers("5b362c31315d");
        requestCustomers("5b362c31325d");
    }

    private void requestCustomers(String code) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .createCustomer((String) UserPrefs.getValue(context, "SP_Token", ""), code)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        // The body is checked with hasData before toString is called on it. When
                        // the check fails, the view shows data=null instead of the body.
                        if (NetworkHelper.hasData(context, response.body())) {
                            showSuccess("httpCustomers", response.body().toString());
                        } else {
                            showFailure("httpCustomers", "data=null");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpCustomers", t.getMessage());
                    }
                });
    }

    public void httpCustomersDictType(View v) {
        // The four ids go out as one comma-separated string in a single request, not as four
        // separate requests.
        requestSupplierDictTypes("14,15,17,19");
    }

    private void requestSupplierDictTypes(String ids) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getCustomerDictTypes((String) UserPrefs.getValue(context, "SP_Token", ""), ids, "")
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> call, @NonNull Response<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> response) {
                        // There is no else branch, so when hasData rejects the body the view keeps
                        // whatever text it showed before and suppliersById stays as it was.
                        if (NetworkHelper.hasData(context, response.body())) {
                            if (NetworkHelper.hasData(context, response.body())) {
                                List<YJLModelSuppliersDict> suppliersDicts = response.body().getData();

                                // suppliersById is null until the first accepted response creates
                                // it. Later responses clear and refill the same map, so it mirrors
                                // only the most recent accepted response.
                                if (suppliersById == null) {
                                    suppliersById = new HashMap<>();
                                } else {
                                    suppliersById.clear();
                                }

                                // Each dict is keyed by getSupplierId. If two entries share an id,
                                // HashMap.put keeps the later one: entries with ids 14, 15, 14
                                // leave two keys, and key 14 maps to the third entry.
                                for (YJLModelSuppliersDict dict : suppliersDicts) {
                                    suppliersById.put(dict.getSupplierId(), dict);
                                }

                                showSuccess("httpCustomersDictType", response.body().toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelSuppliersDict>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpCustomersDictType", t.getMessage());
                    }
                });
    }

    public void clickHttpDeleteCart(View v) {
        // The id list is passed as the literal string "-1".
        requestDeleteCarts("-1");
    }

    /**
     * ids is handed straight to deleteCarts as one string; nothing here splits or checks it.
     */
    private void requestDeleteCarts(String ids) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .deleteCarts(ids, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpDeleteCarts", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpDeleteCarts", t.getMessage());
                    }
                });
    }

    public void httpGetCarts(View v) {
        requestCarts();
    }

    /**
     * Only the token is sent. The body is typed as a list of YJLModelPartsCart and shown without a
     * hasData check.
     */
    private void requestCarts() {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsCart>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> response) {
                        showSuccess("httpGetCarts", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsCart>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetCarts", t.getMessage());
                    }
                });
    }

    public void httpGetCompanySkus(View view) {
        // Sends an empty keyword and brand, page 1 and page size 99.
        requestCompanySkus("", "", 1, 99);
    }

    /**
     * Of the searchSuppliers arguments, only keyword, brand, page and page size come from the
     * caller. The others are fixed literals, including "any", "samx" and the "price-desc" sort.
     * Page values are turned into strings, so p=1 and pageSize=99 are sent as "1" and "99".
     */
    private void requestCompanySkus(String keyword, String brand, int p, int pageSize) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .searchSuppliers((String) UserPrefs.getValue(context, "SP_Token", ""), keyword, "any", "", brand, "", "", "", "", "", "price-desc", "" + p, "" + pageSize, "samx")
                .enqueue(new Callback<WrapperRspEntity<YJLModelPartSuppliers>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Response<WrapperRspEntity<YJLModelPartSuppliers>> response) {
                        showSuccess("httpGetCompanySkus", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelPartSuppliers>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetCompanySkus", t.getMessage());
                    }
                });
    }

    public void httpGetCompanySkusDetail(View v) {
        requestCompanySkuDetail(7729293, 15);
    }

    /**
     * Both ints are sent as strings, with the token between them. With the sample call, "7729293"
     * is the sku argument and "15" the vendor argument.
     */
    private void requestCompanySkuDetail(int skuid, int vendor) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .getSkuDetail("" + skuid, (String) UserPrefs.getValue(context, "SP_Token", ""), "" + vendor)
                .enqueue(new Callback<WrapperRspEntity<YJLModelPartsGoodsDetail>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> call, Response<WrapperRspEntity<YJLModelPartsGoodsDetail>> response) {
                        showSuccess("httpGetCompanySkusDetail", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelPartsGoodsDetail>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetCompanySkusDetail", t.getMessage());
                    }
                });
    }

    public void httpGetCompanySkusFilters(View v) {
        requestCompanySkuFilters("", "", "");
    }


    /**
     * Results are shown under the httpGetCompanySkus label, the same one the SKU search uses, so
     * the result view does not tell these two requests apart.
     */
    private void requestCompanySkuFilters(String keyword, String brand, String cateid) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .getFilters((String) UserPrefs.getValue(context, "SP_Token", ""), keyword, "any", brand, brand, cateid, "", "samx")
                .enqueue(new Callback<WrapperRspEntity<YJLModelPartsFilterBase>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelPartsFilterBase>> call, Response<WrapperRspEntity<YJLModelPartsFilterBase>> response) {
                        showSuccess("httpGetCompanySkus", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelPartsFilterBase>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetCompanySkus", t.getMessage());
                    }
                });
    }

    public void httpGetNotices(View v) {
        requestNotices("", 1, 1);
    }

    /**
     * The type string is passed through as given, and p and pageSize are stringified as in the SKU
     * search. The sample call sends an empty type, page 1 and page size 1.
     */
    private void requestNotices(String type, int p, int pageSize) {
        RouteRetrofitClient.getInstance(context).create(NoticeApi.class)
                .getNotices((String) UserPrefs.getValue(context, "SP_Token", ""), type, "" + p, "" + pageSize)
                .enqueue(new Callback<WrapperRspEntity<YJLModelMsgNotice>>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity<YJLModelMsgNotice>> call, @NonNull Response<WrapperRspEntity<YJLModelMsgNotice>> response) {
                        showSuccess("httpGetNotices", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelMsgNotice>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetNotices", t.getMessage());
                    }
                });
    }

    public void httpGetOrderDetail(View v) {
        requestOrderDetail(2);
    }

    /**
     * Unlike most request methods here, getOrder takes the id as an int rather than a string; the
     * token follows it.
     */
    private void requestOrderDetail(int id) {
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .getOrder(id, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<YJLModelOrderItem>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelOrderItem>> call, Response<WrapperRspEntity<YJLModelOrderItem>> response) {
                        showSuccess("httpGetOrderDetail", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelOrderItem>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetOrderDetail", t.getMessage());
                    }
                });
    }

    public void clickHttpGetOrders(View v) {
        // The status filter lists every value from 0 to 7 in one comma-separated string, with page
        // 1 and page size 100.
        requestOrders("0,1,2,3,4,5,6,7", 1, 100);
    }

    /**
     * status goes through as a single string. p and pageSize are passed as ints, not stringified
     * as in the SKU and notice requests.
     */
    private void requestOrders(String status, int p, int pageSize) {
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .listOrders((String) UserPrefs.getValue(context, "SP_Token", ""), status, p, pageSize)
                .enqueue(new Callback<WrapperRspEntity<YJLModelOrderBean>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelOrderBean>> call, Response<WrapperRspEntity<YJLModelOrderBean>> response) {
                        showSuccess("httpGetOrders", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelOrderBean>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetOrders", t.getMessage());
                    }
                });
    }

    public void httpGetSellersCount(View view) {
        requestSellersCount("oes", "");
    }

    /**
     * The search mode is fixed to "both" and the last argument to "samx". The result list is typed
     * as YJLModelPartsSellers.
     */
    private void requestSellersCount(String search, String cateId) {
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .getSellersCount((String) UserPrefs.getValue(context, "SP_Token", ""), search, "both", cateId, cateId, "samx")
                .enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> response) {
                        showSuccess("httpGetSellersCount", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsSellers>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetSellersCount", t.getMessage());
                    }
                });
    }

    public void profile(View view) {
        requestUserInfo();
    }

    public void profile_post(View view) {
        // Sends a fixed name through updateUserInfo.
        updateUserInfo("测试一下");
    }

    /**
     * Only the token is sent. The UserInfo response is displayed and is not stored anywhere.
     */
    private void requestUserInfo() {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getProfile((String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                        showSuccess("httpGetUserInfo", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetUserInfo", t.getMessage());
                    }
                });
    }

    /**
     * Fetches the flat area list and rebuilds it into a province, city and district tree. It saves
     * the tree to Address.json, reads it back into provinces, and derives the parallel cities and
     * districts lists. Finally it shows a three-column picker. On failure only the error text
     * appears and the lists keep their previous contents.
     */
    private void loadAreas() {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getAreas()
                .enqueue(new Callback<WrapperRspEntity<List<YJLModelAddress>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Response<WrapperRspEntity<List<YJLModelAddress>>> response) {
                        // Only a body accepted by hasData goes on to tree building. The success
                        // text is shown before any parsing, so it appears even if a later step
                        // throws.
                        if (NetworkHelper.hasData(context, response.body())) {
                            showSuccess("httpGetsAreas", response.body().toString());

                            List<YJLModelAddress> allAddress = response.body().getData();
                            LogUtil.printError(logTag, "开始");
                            // ps, cs and ds collect entries of type 2, 3 and 4. Type 1 is matched
                            // but discarded, and any other type falls through the switch and is
                            // dropped as well.
                            ArrayList<YJLModelAddress> ps = new ArrayList<>();
                            ArrayList<YJLModelAddress> cs = new ArrayList<>();
                            ArrayList<YJLModelAddress> ds = new ArrayList<>();

                            for (int i = 0; i < allAddress.size(); i++) {
                                switch (allAddress.get(i).getType()) {
                                    // Empty branch: type 1 entries join none of the three lists.
                                    case 1:

                                        break;
                                    case 2:
                                        ps.add(allAddress.get(i));
                                        break;
                                    case 3:
                                        cs.add(allAddress.get(i));
                                        break;
                                    case 4:
                                        ds.add(allAddress.get(i));
                                        break;
                                }
                            }
                            // Cities get their districts before provinces get their cities. With
                            // the loops swapped, the province pass would drain cs first, and this
                            // loop would never attach districts to the cities already moved under
                            // provinces.
                            for (int i = 0; i < cs.size(); i++) {
                                int parenId = cs.get(i).getId();
                                ArrayList<YJLModelAddress> tds = new ArrayList<>();
                                for (int j = 0; j < ds.size(); j++) {
                                    // A district belongs to the city whose getId equals its
                                    // getParenId. Matched districts are removed from ds, so each
                                    // district is attached to at most one city and later cities
                                    // scan a shorter list.
                                    if (parenId == ds.get(j).getParenId()) {
                                        tds.add(ds.get(j));
                                        //移除数据
                                        ds.remove(j);
                                        // remove shifts the rest of ds left by one, so j steps
                                        // back to read the same index again. For example, with ds
                                        // = [a, b] and both children of this city: j=0 takes a, b
                                        // moves to index 0, j becomes -1 and then 0 again, and b
                                        // is taken too. Without the decrement, b would be skipped.
                                        j--;
                                    }
                                }
                                // Every city in cs gets a child list, which is empty when nothing
                                // matched.
                                cs.get(i).setChild(tds);
                            }
                            // Same matching one level up: a city joins the province whose id
                            // equals its parenId and is removed from cs. The decrement at the
                            // removal serves the same purpose as in the district pass.
                            for (int i = 0; i < ps.size(); i++) {
                                int parenId = ps.get(i).getId();
                                ArrayList<YJLModelAddress> tcs = new ArrayList<>();
                                for (int j = 0; j < cs.size(); j++) {
                                    if (parenId == cs.get(j).getParenId()) {
                                        tcs.add(cs.get(j));
                                        //移除数据
                                        cs.remove(j);
                                        j--;
                                    }
                                }
                                ps.get(i).setChild(tcs);
                            }
                            // After the two passes, cs and ds hold only entries whose parent was
                            // never found, so their logged sizes count orphans. For a fully linked
                            // list they print 0, while allAddress.size() prints the raw total.
                            LogUtil.printError(logTag, "" + allAddress.size());
                            LogUtil.printError(logTag, "" + ps.size());
                            LogUtil.printError(logTag, "" + cs.size());
                            LogUtil.printError(logTag, "" + ds.size());
                            LogUtil.printError(logTag, "" + ds.size());

                            // Only ps is serialized. Cities reach the JSON through province child
                            // lists and districts through city child lists, so orphaned entries
                            // and type 1 entries are not written.
                            Gson gson = new Gson();
                            String jsonData = gson.toJson(ps);

                            // hasAddressFile is logged before and after the write.
                            // writeAddressFile swallows its own exceptions, so the second log line
                            // is the only visible sign here that the file exists.
                            LogUtil.printError(logTag, "isFileJson=before=" + hasAddressFile());
                            writeAddressFile(jsonData);
                            LogUtil.printError(logTag, "isFileJson=after=" + hasAddressFile());

                            // The tree is read back from disk rather than reused from memory, so
                            // provinces ends up holding freshly parsed objects, not the same
                            // instances as ps.
                            BufferedReader reader = openAddressFileReader();

                            // The anonymous TypeToken subclass captures the generic
                            // List<YJLModelAddress> type for Gson. A plain List.class would give
                            // Gson no element type, and the elements would not be parsed as
                            // YJLModelAddress.
                            Type type = new TypeToken<List<YJLModelAddress>>() {
                            }.getType();
                            // For a List target type, Gson builds an ArrayList by default, which
                            // is why this cast to ArrayList succeeds.
                            provinces = (ArrayList<YJLModelAddress>) gson.fromJson(reader, type);
                            // The reader is closed straight after parsing; a failure to close is
                            // only printed.
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // cities and districts are cleared before refilling, so a second tap
                            // on areas rebuilds them instead of appending a second copy. provinces
                            // has already been replaced by the parse above.
                            cities.clear();
                            districts.clear();
                            // Builds two lists parallel to provinces: cities.get(i) holds province
                            // i's cities in child order, and districts.get(i).get(c) holds the
                            // districts of city c in province i. This index layout is what the
                            // picker and the select listener read.
                            for (int i = 0; i < provinces.size(); i++) {
                                ArrayList<YJLModelAddress> cityList = new ArrayList<>();//该省的城市列表（第二级）
                                ArrayList<ArrayList<YJLModelAddress>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
                                for (int c = 0; c < provinces.get(i).getChild().size(); c++) {//遍历该省份的所有城市
                                    cityList.add(provinces.get(i).getChild().get(c));

                                    //该省的某一个城市的所有地区列表
                                    ArrayList<YJLModelAddress> city_AreaList = new ArrayList<>();
                                    // A city with a null or empty child list still gets one blank
                                    // YJLModelAddress, so index 0 exists in the third column for
                                    // every city.
                                    if (provinces.get(i).getChild().get(c).getChild() == null || provinces.get(i).getChild().get(c).getChild().size() == 0) {
                                        city_AreaList.add(new YJLModelAddress());
                                    } else {
                                        for (int d = 0; d < provinces.get(i).getChild().get(c).getChild().size(); d++) {//该城市对应地区所有数据
                                            city_AreaList.add(provinces.get(i).getChild().get(c).getChild().get(d));
                                        }
                                    }
                                    province_AreaList.add(city_AreaList);//添加该省所有地区数据
                                }

                                //添加城市数据
                                cities.add(cityList);
                                //添加地区数据
                                districts.add(province_AreaList);
                            }
                            LogUtil.printError(logTag, "完成");
                            // The listener maps the three selected column indexes back to entries
                            // through the same parallel lists. For example, (0, 1, 2) joins the
                            // picker text of province 0, city 1 of that province and district 2 of
                            // that city, then logs the result and shows it in a toast.
                            OptionsPickerView.Builder pickerBuilder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String str = provinces.get(options1).getPickerViewText()
                                            + cities.get(options1).get(option2).getPickerViewText()
                                            + districts.get(options1).get(option2).get(options3).getPickerViewText();
                                    LogUtil.printError(logTag, str);
                                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Button texts, subtitle and content text sizes, and both button
                            // colours are set on the builder before build. The colours are ARGB
                            // ints with full alpha.
                            pickerBuilder.setSubmitText("确定");
                            pickerBuilder.setCancelText("取消");
                            pickerBuilder.setSubCalSize(16);
                            pickerBuilder.setSubmitColor(0xffff6700);
                            pickerBuilder.setCancelColor(0xff000000);
                            pickerBuilder.setContentTextSize(18);

                            OptionsPickerView pvOptions = pickerBuilder.build();

                            // setPicker receives the three parallel lists. They must stay
                            // index-aligned, because the picker and the listener above look up
                            // cities and districts by province and city index.
                            pvOptions.setPicker(provinces, cities, districts);
                            pvOptions.show();
                        } else {
                            showFailure("httpGetsAreas", "data=null");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetsAreas", t.getMessage());
                    }
                });
    }

    /**
     * Sends the client id and message type after the token. The only caller shown passes empty
     * strings for both.
     */
    private void uploadClientId(String clientId, String messageType) {

        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .updateClientId((String) UserPrefs.getValue(context, "SP_Token", ""), clientId, messageType)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpClientIdUpdate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpClientIdUpdate", t.getMessage());
                    }
                });

    }

    /**
     * Six getDicts requests, one per dictionary key. They share the httpGetsDict label, so each
     * key is also logged next to its body to tell the responses apart.
     */
    public void get_dict(View v) {
        requestDict("paymentType");
        requestDict("invoiceType");
        requestDict("userType");
        requestDict("deliveryType");
        requestDict("transportType");
        requestDict("packingWay");

    }

    private void requestDict(String key) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getDicts((String) UserPrefs.getValue(context, "SP_Token", ""), key)
                .enqueue(new Callback<WrapperRspEntity<List<YJLModeldict>>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<List<YJLModeldict>>> call, Response<WrapperRspEntity<List<YJLModeldict>>> response) {
                        if (NetworkHelper.hasData(context, response.body())) {
                            // key is captured from the enclosing call, so each callback logs the
                            // key it was sent with even when responses arrive out of order.
                            LogUtil.printError(logTag, key + "," + response.body().toString());
                            showSuccess("httpGetsDict", response.body().toString());
                        } else {
                            showFailure("httpGetsDict", "data=null");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<List<YJLModeldict>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetsDict", t.getMessage());
                    }
                });
    }

    public void suppliers(View view) {
        requestSuppliers(2);
    }

    /**
     * id is sent as a string, with the page fixed at "1" and the page size at "20".
     */
    private void requestSuppliers(int id) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getSuppliers((String) UserPrefs.getValue(context, "SP_Token", ""), "" + id, "1", "20")
                .enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, Response<WrapperRspEntity<YJLModelSuppliers>> response) {
                        if (NetworkHelper.hasData(context, response.body())) {
                            showSuccess("httpGetsSuppliers", response.body().toString());
                        } else {
                            showFailure("httpGetsSuppliers", "data=null");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpGetsSuppliers", t.getMessage());
                    }
                });
    }

    public void suppliers_delete(View view) {
        deleteSupplier(2);
    }

    /**
     * The id goes first as a string, then the token, the same order as the address delete.
     */
    private void deleteSupplier(int id) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .deleteSupplier("" + id, (String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpSuppliersDelete", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpSuppliersDelete", t.getMessage());
                    }
                });
    }

    public void login(View v) {
        requestLogin("13400000000", "121211");
    }

    /**
     * Password login with the device id from AndroidUtils, the int 2 and empty strings in the
     * remaining slots. The response is only displayed; nothing in this method stores the returned
     * user, so later requests keep whatever SP_Token already holds.
     */
    private void requestLogin(String phone, String password) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .passwordLogin(phone, password, "", 2, AndroidUtils.getDeviceId(), "")
                .enqueue(new Callback<WrapperRspEntity<User>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                        showSuccess("httpLogin", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpLogin", t.getMessage());
                    }
                });

    }

    public void register(View v) {
        requestRegister("15900000000", "123123");
    }

    /**
     * Besides phone and password, this passes fixed literals, the app's version name and the
     * device id, in the order registerNew declares. Like login, the returned user is only
     * displayed.
     */
    private void requestRegister(String phone, String password) {
        //注册
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .registerNew(phone, "00000000", password, "", 2, -1, AndroidUtils.getVersionName(context), AndroidUtils.getDeviceId(), 2, "")
                .enqueue(new Callback<WrapperRspEntity<User>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                        showSuccess("httpRegister", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpRegister", t.getMessage());
                    }
                });
    }


    public void httpUpdateNotices(View v) {
        updateNotices("4");
    }

    /**
     * ids is a single string passed to markNoticesRead as given; the sample call sends one id,
     * "4".
     */
    private void updateNotices(String ids) {
        RouteRetrofitClient.getInstance(context).create(NoticeApi.class)
                .markNoticesRead((String) UserPrefs.getValue(context, "SP_Token", ""), ids)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpNoticesUpdate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpNoticesUpdate", t.getMessage());
                    }
                });
    }

    /**
     * Five separate createCart requests for sku 102 and vendor 1, with quantities 12 down to 8 and
     * matching remarks. They run concurrently, so the view shows whichever finishes last.
     */
    public void httpPostCartsCreate(View v) {
        // 创建购物车
        createCart(102, 12, 1, "备注12些");
        createCart(102, 11, 1, "备注11些");
        createCart(102, 10, 1, "备注10些");
        createCart(102, 9, 1, "备注9些");
        createCart(102, 8, 1, "备注8些");

    }

    /**
     * The four values are wrapped in YJLModelHttpCreateCart and serialized with Gson, so the JSON
     * keys follow that model's fields and the non-ASCII remarks go out as UTF-8.
     */
    private void createCart(int skuId, int qty, int vendorID, String remarks) {

        YJLModelHttpCreateCart createCart = new YJLModelHttpCreateCart(skuId, qty, vendorID, remarks);
        String jsonData = new Gson().toJson(createCart);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);

        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .createCart((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpPostCartsCreate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpPostCartsCreate", t.getMessage());
                    }
                });
    }

    public void httpPostOrderCreate(View v) {
        // Builds one order body: address id 1 and a single seller entry built from cart ids 12, 11
        // and 10, the value 102 and the other literals shown.
        YJLModelHttpCreateOrderBase orderBase = new YJLModelHttpCreateOrderBase();

        ArrayList<YJLModelHttpCreateOrder> orders = new ArrayList<>();
        int[] carts = {12, 11, 10};
        orders.add(new YJLModelHttpCreateOrder(carts, 102, "", "", "", "", "备注", 1));

        orderBase.setAddressId(1);
        orderBase.setSellers(orders);

        createOrder(orderBase);
    }

    /**
     * Serializes the whole order base, including its seller list, as the request body. The
     * response is typed as a list of YJLModelPartsOrderSuccess and shown through its string form.
     */
    private void createOrder(YJLModelHttpCreateOrderBase orderBase) {
        String jsonData = new Gson().toJson(orderBase);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);

        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .submitOrders((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, @NonNull Response<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> response) {
                        showSuccess("httpPostOrderCreate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsOrderSuccess>>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpPostOrderCreate", t.getMessage());
                    }
                });
    }

    /**
     * Sets status 3 on orders 49 down to 43 with no address and no remarks, so each body is just
     * {"status":3}.
     */
    public void httpPostOrderUpdate(View v) {

        updateOrderStatus(49, 3, 0, "", null);
        updateOrderStatus(48, 3, 0, "", null);
        updateOrderStatus(47, 3, 0, "", null);
        updateOrderStatus(46, 3, 0, "", null);
        updateOrderStatus(45, 3, 0, "", null);
        updateOrderStatus(44, 3, 0, "", null);
        updateOrderStatus(43, 3, 0, "", null);
    }

    /**
     * Builds the JSON body by hand. addressId is added only when it is positive, and remarks only
     * when non-empty; TextUtils.isEmpty treats null as empty. The three checks exclude one
     * another, so at most one replaces the default. With status 3: (0, "") gives {"status":3}; (0,
     * "ok") gives {"status":3,"remarks":"ok"}; (5, "ok") gives
     * {"status":3,"addressId":5,"remarks":"ok"}; (5, "") gives {"status":3,"addressId":5}.
     */
    private void updateOrderStatus(int id, int status, int addressId, String remarks, YJLModelUserAddressList address) {
        String jsonData = "{\"status\":" + status + "}";

        // remarks is written as an escaped JSON string literal
        if (!TextUtils.isEmpty(remarks) && addressId <= 0) {
            jsonData = "{\"status\":" + status + ",\"remarks\":" + new Gson().toJson(remarks) + "}";
        }
        if (!TextUtils.isEmpty(remarks) && addressId > 0) {
            jsonData = "{\"status\":" + status + ",\"addressId\":" + addressId + ",\"remarks\":" + new Gson().toJson(remarks) + "}";
        }
        if (TextUtils.isEmpty(remarks) && addressId > 0) {
            jsonData = "{\"status\":" + status + ",\"addressId\":" + addressId + "}";
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);

        // The order id goes as a separate int argument, not inside the JSON body.
        RouteRetrofitClient.getInstance(context).create(OrderPayApi.class)
                .updateOrder(id, (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                        showSuccess("httpPostOrderUpdate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpPostOrderUpdate", t.getMessage());
                    }
                });
    }


    public void httpPostUpdateCarts(View v) {
        updateCart("3", 3, "修改备注");

    }

    /**
     * Uses the two-argument YJLModelHttpCreateCart constructor, so only the quantity and remarks
     * are set on the model. The cart id travels as the separate string argument.
     */
    private void updateCart(String id, int qty, String remarks) {
        YJLModelHttpCreateCart createCart = new YJLModelHttpCreateCart(qty, remarks);
        String jsonData = new Gson().toJson(createCart);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);

        // 请求实例
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .updateCart(id, (String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpPostUpdateCarts", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpPostUpdateCarts", t.getMessage());
                    }
                });
    }

    public void httpPostUpdateCartsBulk(View v) {
        updateCartsBulk();
    }

    /**
     * Five YJLModelHttpUpdateBulkCart entries are serialized as a JSON array, and the body is that
     * array itself, not an object wrapping it. Results appear under the httpPostCartsCreate label,
     * the same one createCart uses.
     */
    private void updateCartsBulk() {

        ArrayList<YJLModelHttpUpdateBulkCart> bulkCartList = new ArrayList<>();
        bulkCartList.add(new YJLModelHttpUpdateBulkCart(135, 135));
        bulkCartList.add(new YJLModelHttpUpdateBulkCart(136, 136));
        bulkCartList.add(new YJLModelHttpUpdateBulkCart(137, 137));
        bulkCartList.add(new YJLModelHttpUpdateBulkCart(138, 138));
        bulkCartList.add(new YJLModelHttpUpdateBulkCart(139, 139));
        String jsonData = new Gson().toJson(bulkCartList);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .bulkCreateCarts((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpPostCartsCreate", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpPostCartsCreate", t.getMessage());
                    }
                });
    }

    public void httpPostUpdateCartsChecked(View v) {


        // Passes the literal string "ids" and false.
        deleteCheckedCarts("ids", false);
    }

    /**
     * Sends the id string and the checked flag to setCartChecked. The result is shown under the
     * httpDeleteCarts label shared with requestDeleteCarts.
     */
    private void deleteCheckedCarts(String ids, boolean isChecked) {

        RouteRetrofitClient.getInstance(context).create(CartApi.class)
                .setCartChecked(ids, (String) UserPrefs.getValue(context, "SP_Token", ""), isChecked)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpDeleteCarts", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpDeleteCarts", t.getMessage());
                    }
                });
    }

    /**
     * Sends the name after the token, followed by a fixed -1.
     */
    private void updateUserInfo(String name) {

        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .updateProfile((String) UserPrefs.getValue(context, "SP_Token", ""), name, -1)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        showSuccess("httpUpdateUserInfo", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                        showFailure("httpUpdateUserInfo", t.getMessage());
                    }
                });

    }

    /**
     * Replaced wholesale by each successful area load; cities and districts are rebuilt to stay
     * index-aligned with it.
     */
    private ArrayList<YJLModelAddress> provinces = new ArrayList<>();//省级类目
    /**
     * cities.get(i) is the city list of province i, in the same order as that province's child
     * list.
     */
    private ArrayList<ArrayList<YJLModelAddress>> cities = new ArrayList<>();//城市类目
    /**
     * districts.get(i).get(c) holds the districts of city c in province i, with one blank entry
     * when that city has none.
     */
    private ArrayList<ArrayList<ArrayList<YJLModelAddress>>> districts = new ArrayList<>();//区域三级类目


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_testhttp);

        // showSuccess and showFailure rely on this assignment. ScrollingMovementMethod lets long
        // response dumps scroll inside the TextView.
        resultView = (TextView) findViewById(R.id.yjl_act_test_text_show);
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void GetSmsCaptcha(View view) {
        requestSmsCaptcha("13000000001", "login");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 地址文件
    ///////////////////////////////////////////////////////////////////////////

    public boolean hasAddressFile() {
        // Checks only that Address.json exists in the app's internal files directory. The contents
        // are not checked, so an empty or half-written file still counts.
        File file = new File(getFilesDir(), "Address.json");
        if (file.exists()) {
           return true;
        }else{
            return false;
        }
    }
    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * reader and must close it, as loadAreas does. InputStreamReader decodes with the platform
     * default charset, the same one String.getBytes() uses in writeAddressFile, so the text reads
     * back as it was written.
     */
    public BufferedReader openAddressFileReader(){
        File file = new File(getFilesDir(), "Address.json");
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                return new BufferedReader(new InputStreamReader(in));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * FileOutputStream without append truncates any earlier file, so each call replaces the saved
     * tree. The inner finally closes the stream even when write throws. Exceptions from opening,
     * writing or closing are printed and swallowed, so callers get no failure signal.
     */
    public void writeAddressFile(String json){
        File file = new File(getFilesDir(), "Address.json");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            try {
                output.write(json.getBytes());
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
