/*
 * Walks the user through two setup steps, completing basic profile info and adding at least one
 * supplier, and shows which step is current. Each onResume refetches the profile. If both name and
 * areas are non-empty, hasBaseInfo is set and a supplier query follows; otherwise the initial
 * state is shown straight away. The supplier result sets hasSuppliers, and updateState picks one
 * of three screen states from the two flags. Step 1 opens the edit screen with the current profile
 * values, step 2 opens the supplier screen, and the buy button moves on to the main activity.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLUserInfoAddActivity extends YJLBaseActivity {

	private YJLTitleBar titleBar;
	private TextView hintTitle;
	private TextView hintSubTitle;

	private TextView step1Label;
	private TextView step1Value;
	private ImageView step1Arrow;
	private ImageView step1Finish;

	private TextView step2Label;
	private TextView step2Value;
	private ImageView step2Arrow;
	private ImageView step2Finish;

	private LinearLayout step1Layout;
	private LinearLayout step2Layout;

	private Button buyButton;
	private Button cancelButton;

	/**
	 * Set only by the profile callbacks and read by updateState.
	 */
	private boolean hasBaseInfo = false;
	/**
	 * Set only by the supplier callbacks; it stays false until a supplier query returns at least
	 * one row.
	 */
	private boolean hasSuppliers = false;

	private Call<WrapperRspEntity<UserInfo>> userInfoCall;
	private Call<WrapperRspEntity<YJLModelSuppliers>> suppliersCall;
	/**
	 * Null until a profile response with data arrives; the step 1 click checks it before opening
	 * the edit screen.
	 */
	private UserInfo userInfo;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjl_user_info_add);
		bindViews();
		bindClickListeners();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (userInfoCall != null) {
			userInfoCall.cancel();
		}
		if (suppliersCall != null) {
			suppliersCall.cancel();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Runs on every resume, including on return from the edit or supplier screen, so the step
		// display reflects changes made there.
		loadUserInfo();
	}

	private void bindViews() {
		titleBar = (YJLTitleBar)findViewById(R.id.activity_yjl_user_info_add_title);
		hintTitle = (TextView) findViewById(R.id.activity_yjl_user_info_add_hint_title);
		hintSubTitle = (TextView) findViewById(R.id.activity_yjl_user_info_add_hint_subTitle);

		step1Label = (TextView) findViewById(R.id.activity_yjl_user_info_add_1);
		step1Value = (TextView) findViewById(R.id.activity_yjl_user_info_add_1_text);
		step1Arrow = (ImageView) findViewById(R.id.activity_yjl_user_info_add_1_f_arrow_r);
		step1Finish = (ImageView)findViewById(R.id.activity_yjl_user_info_add_1_finish);

		step2Label = (TextView) findViewById(R.id.activity_yjl_user_info_add_2);
		step2Value = (TextView) findViewById(R.id.activity_yjl_user_info_add_2_text);
		step2Arrow = (ImageView) findViewById(R.id.activity_yjl_user_info_add_2_f_arrow_r);
		step2Finish = (ImageView)findViewById(R.id.activity_yjl_user_info_add_2_finish);

		step1Layout = (LinearLayout) findViewById(R.id.activity_yjl_user_info_add_layout_1);
		step2Layout = (LinearLayout) findViewById(R.id.activity_yjl_user_info_add_layout_2);

		buyButton = (Button)findViewById(R.id.activity_yjl_user_info_add_btn_buy);
		cancelButton = (Button)findViewById(R.id.activity_yjl_user_info_add_btn_canel);
	}

	private void bindClickListeners() {
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				YJLUserInfoAddActivity.this.finish();
			}
		});
		step1Layout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (userInfo == null) {
					ToastUtils.showTextAsync(context, "正在获取基本信息");
				} else {
					Intent intent = new Intent(context, YJLUserEditActivity.class);
					// These extra keys are the ones YJLUserEditActivity reads when it prefills its
					// fields.
					intent.putExtra("INTENT_Phone", userInfo.getPhone());
					intent.putExtra("INTENT_Name", userInfo.getName());
					intent.putExtra("INTENT_Areas", userInfo.getAreas());
					startActivity(intent);
				}
			}
		});
		step2Layout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(context, YJLUserSuppsActivity.class);
				intent.putExtra(IntentKeys.addSuppExtra, true);
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				YJLUserInfoAddActivity.this.finish();
			}
		});
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				startTargetActivity(YJLMainActivity.class);
			}
		});
	}

	private void loadUserInfo() {
		showProgressDialog();
		// The token defaults to an empty string when none is stored.
		userInfoCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class).getProfile((String)UserPrefs.getValue(context, "SP_Token", ""));
		userInfoCall.enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
			@Override public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
				dismissProgressDialog();
				if (NetworkHelper.hasData(context, response.body())) {
					userInfo = response.body().getData();
					// Both name and areas must be non-empty; either one missing keeps step 1
					// incomplete.
					if (!TextUtils.isEmpty(userInfo.getName()) && !TextUtils.isEmpty(userInfo.getAreas())) {
						hasBaseInfo = true;
						// The supplier query starts only after hasBaseInfo is set, so updateState
						// in its callback never sees a stale false for that flag.
						loadSuppliers();
					} else {
						hasBaseInfo = false;
						// Calls showInitialState directly; updateState would pick the same state
						// because hasBaseInfo is false.
						showInitialState();
					}
				} else {
					hasBaseInfo = false;
					showInitialState();
				}
			}

			@Override public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
				dismissProgressDialog();
				// On cancellation the dialog is still dismissed, but the flags and views are left
				// unchanged.
				if (!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
					hasBaseInfo = false;
					showInitialState();
				}
			}
		});
	}

	private void loadSuppliers() {
		showProgressDialog();
		// Only whether the returned rows list is non-empty is used, not its contents.
		suppliersCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class).getSuppliers((String)UserPrefs.getValue(context, "SP_Token", ""), "", "1", "1");
		suppliersCall.enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>() {
			@Override public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, Response<WrapperRspEntity<YJLModelSuppliers>> response) {
				dismissProgressDialog();
				if (NetworkHelper.hasData(context, response.body())) {
					ArrayList<YJLModelSuppliersItem> suppliersInfoList = response.body().getData().getRows();
					// A null or empty rows list counts as no suppliers.
					if (suppliersInfoList != null && suppliersInfoList.size() > 0) {
						hasSuppliers = true;
					} else {
						hasSuppliers = false;
					}
				} else {
					hasSuppliers = false;
				}
				updateState();
			}

			@Override public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable t) {
				// A cancelled call skips both the error handler and the state update; only the
				// dialog is dismissed.
				if (!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
					hasSuppliers = false;
					updateState();
				}
				dismissProgressDialog();
			}
		});
	}

	/**
	 * No base info gives the initial state whatever hasSuppliers holds; base info without
	 * suppliers gives the add-suppliers state, and both give the buy state.
	 */
	private void updateState() {
		if (!hasBaseInfo) {
			showInitialState();
		} else {
			if (!hasSuppliers) {
				showAddSuppliersState();
			} else {
				showBuyState();
			}
		}
	}

	/**
	 * Step 1 is highlighted and step 2 stays clickable as well. Step 2's finish mark is hidden
	 * here.
	 */
	private void showInitialState() {
		// Both step layouts stay enabled; the buy button is hidden and cancel is shown.
		hintTitle.setText(R.string.activity_yjl_user_info_add_hint_title);
		hintSubTitle.setText(R.string.activity_yjl_user_info_add_hint_subTitle);

		step1Label.setBackgroundResource(R.drawable.shape_all_corner_orange_23);
		step1Label.setTextColor(context.getResources().getColor(R.color.COLOR_FFFFFF));
		step1Value.setTextColor(context.getResources().getColor(R.color.COLOR_FFFFFF));
		step1Arrow.setVisibility(View.VISIBLE);
		step1Arrow.setImageResource(R.mipmap.f_arrow_r);
		step1Finish.setVisibility(View.GONE);

		step2Label.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
		step2Label.setBackgroundResource(R.drawable.shape_all_corner_gray_23);
		step2Value.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
		step2Arrow.setVisibility(View.VISIBLE);
		step2Arrow.setImageResource(R.mipmap.b_arrow_r);
		step2Finish.setVisibility(View.GONE);

		step1Layout.setBackgroundResource(R.drawable.selector_btn_orange);
		step1Layout.setEnabled(true);
		step2Layout.setBackgroundResource(R.drawable.selector_all_corner_graystroke_solidfff);
		step2Layout.setEnabled(true);

		buyButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Step 1 is shown as finished and disabled, while step 2 is highlighted and still clickable;
	 * only the subtitle text differs from the initial state.
	 */
	private void showAddSuppliersState() {
		hintTitle.setText(R.string.activity_yjl_user_info_add_hint_title);
		hintSubTitle.setText(R.string.activity_yjl_user_info_add_hint_subTitle_2);

		step1Label.setBackgroundResource(R.drawable.shape_all_corner_gray_23);
		step1Label.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step1Value.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step1Arrow.setVisibility(View.GONE);
		step1Finish.setVisibility(View.VISIBLE);

		step2Label.setTextColor(context.getResources().getColor(R.color.COLOR_FFFFFF));
		step2Label.setBackgroundResource(R.drawable.shape_all_corner_orange_23);
		step2Value.setTextColor(context.getResources().getColor(R.color.COLOR_FFFFFF));
		step2Arrow.setVisibility(View.VISIBLE);
		step2Arrow.setImageResource(R.mipmap.f_arrow_r);
		step2Finish.setVisibility(View.GONE);

		step1Layout.setBackgroundResource(R.drawable.selector_all_corner_graystroke_solidfff);
		step1Layout.setEnabled(false);
		step2Layout.setBackgroundResource(R.drawable.selector_btn_orange);
		step2Layout.setEnabled(true);

		buyButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Both steps are shown as finished and disabled, and the buy button replaces cancel, so it is
	 * the only way forward.
	 */
	private void showBuyState() {
		hintTitle.setText(R.string.activity_yjl_user_info_add_hint_title_3);
		hintSubTitle.setText(R.string.activity_yjl_user_info_add_hint_subTitle_3);

		step1Label.setBackgroundResource(R.drawable.shape_all_corner_gray_23);
		step1Label.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step1Value.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step1Arrow.setVisibility(View.GONE);
		step1Finish.setVisibility(View.VISIBLE);

		step2Label.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step2Label.setBackgroundResource(R.drawable.shape_all_corner_gray_23);
		step2Value.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
		step2Arrow.setVisibility(View.GONE);
		step2Finish.setVisibility(View.VISIBLE);

		step1Layout.setBackgroundResource(R.drawable.selector_all_corner_graystroke_solidfff);
		step1Layout.setEnabled(false);
		step2Layout.setBackgroundResource(R.drawable.selector_all_corner_graystroke_solidfff);
		step2Layout.setEnabled(false);

		buyButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}
}
