/*
 * Shows the top-level part categories cached in preferences under "sp_parts_wearing" in a
 * three-column grid. Tapping a category with children opens a sub-category screen. Tapping a leaf
 * category queries OE numbers from the cart API, removes duplicates and opens the OE selection
 * list. The brand and vehicle from the intent are passed on to every next screen. Any screen
 * started with request code 3000 that returns RESULT_OK makes this activity also finish with
 * RESULT_OK, passing success back up the chain.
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
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsWearingAdapter;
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

/**
 * 配件类目
 *
 */
public class YJLPartsWearingActivity extends YJLBaseActivity {

	private YJLTitleBar titleBar;
	/**
	 * Set to "" when the extra is missing, so brand + vehicle never contains "null".
	 */
	private String brand;
	private String vehicle;
	private RecyclerView recyclerView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every child screen is started with 3000, so success anywhere below closes this screen
		// too.
		if (resultCode == RESULT_OK && requestCode == 3000) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		brand = getIntent().getStringExtra("sp_parts_brand");
		if (brand == null) {
			brand = "";
		}

		vehicle = getIntent().getStringExtra("sp_parts_vehicle");
		if (vehicle == null) {
			vehicle = "";
		}

		setContentView(R.layout.activity_yjl_part_wearing);

		// Read once; the click lambda captures this same list, and adapter positions index into
		// it.
		List<YJLModelPartsWearing> list = PrefsUtil.getList("sp_parts_wearing", YJLModelPartsWearing.class);

		titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftImageOnClickListener(view -> onBackClick(view));

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		BaseRecyclerViewAdapter adapter =
				new YJLPartsWearingAdapter(R.layout.item_yjl_part_wearing, list);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener((ada, view, position) ->
				onWearingItemClick(list, ada, view, position));
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.colorPrimary2;
	}

	/**
	 * 标题栏返回
	 * @param view view
	 */
	private void onBackClick(View view) {
		finish();
	}

	/**
	 * 配件列表item点击
	 * @param list     配件列表
	 * @param adapter  adapter
	 * @param view     view
	 * @param position 选中索引
	 */
	private void onWearingItemClick(List<YJLModelPartsWearing> list, BaseRecyclerViewAdapter adapter, View view, int position) {
		//没有有下级菜单，进入查询列表界面，否则进入子菜单界面
		List<YJLModelPartsWearingChild> children = list.get(position).getChildren();
		// A leaf category with an empty value shows a toast; otherwise its value is queried with
		// the type "key".
		if (children == null || children.size() == 0) {
			YJLModelPartsWearing model = list.get(position);
			if (TextUtils.isEmpty(model.getValue())) {
				showToast("抱歉，暂无此配件");
			} else {
				queryOe(model, "key");
			}
		} else {
			Intent intent;
			// A colspan of 2 chooses the grid sub-screen, and any other value the vertical one.
			// Only the position is passed, not the children.
			if (list.get(position).getColspan() == 2) {
				intent = new Intent(context, YJLPartsWearingGridActivity.class);
			} else {
				intent = new Intent(context, YJLPartsWearingVerticalActivity.class);
			}
			intent.putExtra("sp_parts_brand", brand);
			intent.putExtra("sp_parts_vehicle", vehicle);
			intent.putExtra("position", position);

			startActivityForResult(intent, 3000);
		}
	}

	/**
	 * 根据OE编号去重
	 * @param oeList oe列表
	 * @return 去重后列表
	 */
	private ArrayList<YJLModelPartsQueryOENew> dedupeOeList(ArrayList<YJLModelPartsQueryOENew> oeList) {
		// The comparator treats entries with the same OE code as equal, so only the first of each
		// is kept. The result is sorted by code; for example, codes B, A, B become A, B. Every
		// entry needs a non-null code, because compareTo is called on it.
		Set<YJLModelPartsQueryOENew> set = new TreeSet<>((o1, o2) -> {
			//字符串则按照asicc码升序排列
			return o1.getOeCode().compareTo(o2.getOeCode());
		});
		set.addAll(oeList);

		return new ArrayList<>(set);
	}

	/**
	 * 查询oe编号
	 * @param model     查询条件信息
	 * @param queryType 查询类型
	 */
	private void queryOe(YJLModelPartsWearing model, String queryType) {
		showProgressDialog();

		// Brand and vehicle are joined with no separator; for example, "X" and "Y" are sent as
		// "XY".
		Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call = RouteRetrofitClient.getInstance(context)
				.create(CartApi.class)
				.searchOe((String) UserPrefs.getValue(context, "SP_Token", ""),
						model.getValue(), queryType, 1, 20,
						brand + vehicle);
		call.enqueue(new Callback<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>>() {
			@Override
			public void onResponse(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Response<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> response) {
				dismissProgressDialog();
				// A missing body and an empty list show the same toast.
				if (NetworkHelper.hasData(context, response.body())) {
					ArrayList<YJLModelPartsQueryOENew> oeList = response.body().getData();
					if (oeList == null || oeList.size() == 0) {
						showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
					} else {
						//前端去重
						oeList = dedupeOeList(oeList);
						Intent intent = new Intent(context, YJLPartsSelectListOeActivity.class);
						intent.putExtra("intent_oe_list", oeList);
						intent.putExtra("intent_keyword_NAME", model.getName());
						intent.putExtra("intent_keyword", model.getValue());
						intent.putExtra("intent_query_type", queryType);
						intent.putExtra("sp_parts_brand", brand);
						intent.putExtra("sp_parts_vehicle", vehicle);
						// Request code 3000 lets a successful result from the OE list finish this
						// screen as well.
						startActivityForResult(intent, 3000);
					}
				} else {
					showToast(String.format(Locale.getDefault(), "抱歉，暂无%s相邻配件", brand + vehicle));
				}
			}

			@Override
			public void onFailure(Call<WrapperRspEntity<ArrayList<YJLModelPartsQueryOENew>>> call, Throwable t) {
				dismissProgressDialog();
				// A cancelled call gets no error message.
				if (!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
				}
			}
		});
	}
}
