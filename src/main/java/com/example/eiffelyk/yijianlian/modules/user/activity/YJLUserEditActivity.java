/*
 * Lets the user edit their name and pick a province, city and district, then sends the trimmed
 * name and the chosen district id to the profile update call and closes when any response arrives.
 * Area data comes from the cached "Address.Json" file when it exists, otherwise from a network
 * call that returns one flat list. buildAddressJson nests that list into a province, city and
 * district tree and writes it to the cache. parseAddressJson or loadAddressesFromStream then hands
 * the tree to setAddressData, which flattens it into the three index-aligned lists the picker
 * reads. A picker selection sets provinceId, cityId and districtId, and submit reads districtId.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAddress;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.widget.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLUserEditActivity extends YJLBaseActivity {

	private YJLTitleBar titleBar;
	private EditText nameEdit;
	private EditText phoneEdit;
	private Button submitButton;
	private Call<WrapperRspEntity> submitCall;
	private TextView areaText;
	private int provinceId;     //省ID
	private int cityId;         //市ID
	/**
	 * Starts at 0 and changes only when a picker selection is made, so submitting with an area
	 * filled in from the intent sends 0.
	 */
	private int districtId = 0; //区ID
	private Call<WrapperRspEntity<List<YJLModelAddress>>> addressCall;

	// 地址json数据
	private ArrayList<YJLModelAddress> provinces = new ArrayList<>();
	/**
	 * Entry i holds the cities of provinces.get(i), so both lists must be filled in the same
	 * order.
	 */
	private ArrayList<ArrayList<YJLModelAddress>> cities = new ArrayList<>();
	/**
	 * Entry [i][j] holds the districts of city j in province i; setAddressData puts at least one
	 * element in each inner list.
	 */
	private ArrayList<ArrayList<ArrayList<YJLModelAddress>>> districts = new ArrayList<>();

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjl_user_edit);
		bindViews();
		bindListeners();
		// Must run before the check below, because that check reads the area text this call sets
		// from the intent.
		fillFromIntent();
		//如果没有所在地区,提供地址选择
		if (TextUtils.isEmpty(areaText.getText().toString().trim())) {
			areaText.setEnabled(true);
		}else {
			areaText.setEnabled(false);
		};

		// 地址数据: 有缓存读缓存, 否则从网络获取
		if (FileUtils.exists2(context, "Address.Json")) {
			// A null reader makes loadAddressesFromStream return at once, leaving the lists empty.
			loadAddressesFromStream(FileUtils.openReader(context, "Address.Json"));
		} else {
			// With false, no progress dialog is shown and no picker opens; the result only fills
			// the lists for a later tap.
			loadAddresses(false);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cancelled calls still reach onFailure, where the isCanceled check keeps the error
		// handler from running after the screen is gone.
		if (submitCall != null) {
			submitCall.cancel();
		}
		if (addressCall != null) {
			addressCall.cancel();
		}
	}

	private void bindViews() {
		titleBar = (YJLTitleBar)findViewById(R.id.activity_yjl_user_edit_title);

		nameEdit = (EditText) findViewById(R.id.activity_yjl_user_edit_name);
		phoneEdit = (EditText) findViewById(R.id.activity_yjl_user_edit_phone);
		submitButton = (Button) findViewById(R.id.activity_yjl_user_btn);
		areaText = (TextView) findViewById(R.id.tv_area);
	}

	private void bindListeners() {
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				AndroidUtils.hideActivityKeyboard(YJLUserEditActivity.this);
				YJLUserEditActivity.this.finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				// The length check runs on the trimmed text, so a name of one letter plus spaces
				// is rejected.
				if (name.length() < 2) {
					ToastUtils.showTextAsync(context, "名字太短了");
					return;
				}
				if (TextUtils.isEmpty(areaText.getText().toString().trim())) {
					showToast("请选择所在地区");
					return;
				}
				submitUserInfo(name);
			}
		});
		areaText.setOnClickListener(v -> onAreaClicked(v));
	}

	private void fillFromIntent() {
		nameEdit.setText(getIntent().getStringExtra("INTENT_Name"));
		// Moves the cursor to the end of the prefilled name; the guard skips it when the extra is
		// absent.
		if (getIntent().getStringExtra("INTENT_Name") != null) {
			nameEdit.setSelection(getIntent().getStringExtra("INTENT_Name").length());
		}
		phoneEdit.setText(getIntent().getStringExtra("INTENT_Phone"));
		areaText.setText(getIntent().getStringExtra("INTENT_Areas"));
	}

	private void submitUserInfo(String username) {
		showProgressDialog();
		// The token defaults to an empty string when none is stored, and districtId is read at the
		// moment submit is pressed.
		submitCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class).updateProfile((String)UserPrefs.getValue(context, "SP_Token", ""), username, districtId);
		submitCall.enqueue(new Callback<WrapperRspEntity>() {
			@Override public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
				// The screen closes for any HTTP response; the body is not inspected.
				dismissProgressDialog();
				finish();
			}

			@Override public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
				if (!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
				}
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 从网络获取地区数据
	 */
	private void loadAddresses(boolean showDialog) {
		// A network fetch happens only when no cache file exists.
		if (FileUtils.exists2(context, "Address.Json")) return;
		if (showDialog) {
			showProgressDialog();
		}
		addressCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class).getAreas();
		addressCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelAddress>>>() {
			@Override public void onResponse(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Response<WrapperRspEntity<List<YJLModelAddress>>> response) {
				// showDialog is true only when a tap on the area found the lists empty; the picker
				// then opens as soon as the data is parsed.
				if (showDialog) {
					dismissProgressDialog();
				}
				if (NetworkHelper.hasData(context, response.body())) {
					ArrayList<YJLModelAddress> tempList = (ArrayList<YJLModelAddress>)response.body().getData();
					// The tree is serialised and cached first, then parsed back, so the in-memory
					// lists match what the next launch reads from the file.
					parseAddressJson(buildAddressJson(tempList));
					if (showDialog) {
						showAreaPicker();
					}
				}
			}

			@Override public void onFailure(Call<WrapperRspEntity<List<YJLModelAddress>>> call, Throwable t) {
				if (showDialog) {
					dismissProgressDialog();
				}
				if (!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
				}
			}
		});
	}

	private void loadAddressesFromStream(BufferedReader jsonStream) {
		if (jsonStream == null) return;
		// try-with-resources closes the reader; an IOException raised while closing is swallowed.
		try (BufferedReader reader = jsonStream) {
			setAddressData(new Gson().fromJson(reader, new TypeToken<List<YJLModelAddress>>(){}.getType()));
		} catch (IOException ignored) {
		}
	}

	private void parseAddressJson(String json) {
		if (TextUtils.isEmpty(json)) return;
		setAddressData(new Gson().fromJson(json, new TypeToken<List<YJLModelAddress>>(){}.getType()));
	}

	/**
	 * Replaces provinces but appends to cities and districts. A city with no districts gets one
	 * blank YJLModelAddress, so the third picker column never has zero items. For example, a
	 * province with city A (3 districts) and city B (none) adds [A, B] to cities and [[d1, d2,
	 * d3], [blank]] to districts.
	 */
	private void setAddressData(ArrayList<YJLModelAddress> list) {
		provinces = list;
		for (int i = 0; i < list.size(); i++) {
			ArrayList<YJLModelAddress> cityList = new ArrayList<>();
			ArrayList<ArrayList<YJLModelAddress>> districtList = new ArrayList<>();
			for (int j = 0; j < list.get(i).getChild().size(); j++) {
				cityList.add(list.get(i).getChild().get(j));
				ArrayList<YJLModelAddress> districtList2 = new ArrayList<>();
				if (list.get(i).getChild().get(j).getChild() == null || list.get(i).getChild().get(j).getChild().size() == 0) {
					districtList2.add(new YJLModelAddress());
				} else {
					for (int k = 0; k < list.get(i).getChild().get(j).getChild().size(); k++) {
						districtList2.add(list.get(i).getChild().get(j).getChild().get(k));
					}
				}
				districtList.add(districtList2);
			}
			cities.add(cityList);
			districts.add(districtList);
		}
	}

	private void onAreaClicked(View view) {
		AndroidUtils.hideActivityKeyboard(this);
		// An empty province list means no data has loaded yet, so it is fetched with a dialog and
		// the picker opens when it arrives.
		if (provinces.size() == 0) {
			loadAddresses(true);
		} else {
			showAreaPicker();
		}
	}


	/**
	 * Sorts the flat list by type: 2 into provinces, 3 into cities, 4 into districts, and any
	 * other type is dropped. Each district is then attached to the city whose id equals its
	 * parenId, and each city to its province the same way. Items whose parent is not in the list
	 * are left out of the tree.
	 */
	private String buildAddressJson(ArrayList<YJLModelAddress> list) {
		ArrayList<YJLModelAddress> provinceList = new ArrayList<>();
		ArrayList<YJLModelAddress> cityList = new ArrayList<>();
		ArrayList<YJLModelAddress> districtList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			int type = list.get(i).getType();
			// 类型1跳过
			switch (type) {
				case 2:
					// 省
					provinceList.add(list.get(i));
					break;
				case 3:
					// 市
					cityList.add(list.get(i));
					break;
				case 4:
					// 区
					districtList.add(list.get(i));
				default:
					break;
			}
		}

		for (int i = 0; i < cityList.size(); i++) {
			int parenId = cityList.get(i).getId();
			ArrayList<YJLModelAddress> districtSubList = new ArrayList<>();
			// A matched item is removed from the pool so it attaches to only one parent, and j--
			// rechecks the slot the next item shifted into. For example, with pool [A(parent 5),
			// B(parent 5), C(parent 7)] and city 5, A is removed, B moves to index 0 and also
			// matches, then C stays; city 5 gets [A, B].
			for (int j = 0; j < districtList.size(); j++) {
				if (parenId == districtList.get(j).getParenId()) {
					districtSubList.add(districtList.get(j));
					districtList.remove(j);
					j--;
				}
			}
			cityList.get(i).setChild(districtSubList);
		}

		for (int i = 0; i < provinceList.size(); i++) {
			int parenId = provinceList.get(i).getId();
			ArrayList<YJLModelAddress> citySubList = new ArrayList<>();
			for (int j = 0; j < cityList.size(); j++) {
				if (parenId == cityList.get(j).getParenId()) {
					citySubList.add(cityList.get(j));
					cityList.remove(j);
					j--;
				}
			}
			provinceList.get(i).setChild(citySubList);
		}

		String json = new Gson().toJson(provinceList);
		// Writing the cache here means the next onCreate reads the file, and loadAddresses returns
		// early from then on.
		FileUtils.writeText(context, "Address.Json", json);
		return json;
	}

	private void showAreaPicker() {
		com.bigkoo.pickerview.OptionsPickerView.Builder optionsPickerBuilder = new com.bigkoo.pickerview.OptionsPickerView.Builder(context, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				String provinceStr = provinces.get(options1).getPickerViewText();
				String cityStr = cities.get(options1).get(options2).getPickerViewText();
				String districtStr = districts.get(options1).get(options2).get(options3).getPickerViewText();

				String address;
				// When the province and city names are equal, the shared name appears only once in
				// the address text.
				if (provinceStr.equals(cityStr)) {
					address = cityStr + districtStr;
				} else {
					address = provinceStr + cityStr + districtStr;
				}
				areaText.setText(address);
				provinceId = provinces.get(options1).getId();
				cityId = cities.get(options1).get(options2).getId();
				// A city without districts has only the blank placeholder, so its own id is sent.
				List<YJLModelAddress> cityDistricts = cities.get(options1).get(options2).getChild();
				if (cityDistricts == null || cityDistricts.isEmpty()) {
					districtId = cityId;
				} else {
					districtId = districts.get(options1).get(options2).get(options3).getId();
				}
			}
		});
		optionsPickerBuilder.setSubmitText("确定");
		optionsPickerBuilder.setCancelText("取消");
		optionsPickerBuilder.setSubCalSize(16);
		optionsPickerBuilder.setSubmitColor(0xFFFF6700);
		optionsPickerBuilder.setCancelColor(0xFF000000);
		optionsPickerBuilder.setContentTextSize(18);
		com.bigkoo.pickerview.OptionsPickerView pvOptions = optionsPickerBuilder.build();
		// The three lists are passed together, and the indices the listener receives address all
		// three at once.
		pvOptions.setPicker(provinces, cities, districts);
		pvOptions.show();
	}
}
