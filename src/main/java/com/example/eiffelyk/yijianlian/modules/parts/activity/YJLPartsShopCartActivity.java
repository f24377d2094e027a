/*
 * Shows the signed-in user's cart, grouped by seller, and lets the user check items, change
 * quantities, delete the checked items or go on to order confirmation. The adapter owns the cart
 * list and its checked and enabled state. The activity reads that state back to sync the
 * select-all box and to rebuild the bottom summary. The cart is loaded on create, on
 * pull-to-refresh, on retry from the empty layout, and when a screen started with request code
 * 6000 returns RESULT_OK. Edit mode is mirrored in the adapter's force-enabled flag, and each
 * network call is kept in a field so onDestroy can cancel it.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsShopCartAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.widget.EmptyLayout;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.widget.util.CartHelper;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 购物车activity
 *
 */
public class YJLPartsShopCartActivity extends YJLBaseActivity {

	private YJLTitleBar titleBar;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private LinearLayout bottomLayout;
	private CheckBox checkAll;
	private TextView fareView;
	private TextView totalView;
	private TextView totalPriceView;
	private Button submitButton;
	private Button deleteButton;
	private EmptyLayout emptyLayout;
	private View bottomLine;

	/**
	 * 购物车适配器
	 */
	private YJLPartsShopCartAdapter cartAdapter;

	/**
	 * Replaced on every loadCart, so onDestroy cancels only the most recent list request.
	 */
	private Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> listCall;
	/**
	 * Holds only the latest quantity update; an earlier one still in flight is not tracked.
	 */
	private Call<WrapperRspEntity> modifyCall;
	private Call<WrapperRspEntity> deleteCall;

	/**
	 * Both the order confirmation screen and the goods detail screen are started with request code
	 * 6000, so a successful return from either reloads the cart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//刷新购物车
		if (resultCode == RESULT_OK && requestCode == 6000) {
			loadCart();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjl_part_shop_cart);
		// Must follow setContentView and come before resetSummary, because the later steps use the
		// bound view fields.
		bindViews();
		// Hides the bottom bar until refreshEmptyState or showContent finds items to show.
		resetSummary();

		// Creates cartAdapter, which setupListeners, loadCart and the callbacks use, so it must
		// run before them.
		setupRecyclerView();
		setupListeners();

		// Unlike the later quantity and delete dialogs, this one can be cancelled; both list
		// callbacks dismiss it.
		showProgressDialog().setCancelable(true);

		//加载购物车列表
		loadCart();
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.colorPrimary2;
	}

	/**
	 * Cancelling the pending calls keeps their callbacks from touching views after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listCall != null) {
			listCall.cancel();
		}
		if (modifyCall != null) {
			modifyCall.cancel();
		}
		if (deleteCall != null) {
			deleteCall.cancel();
		}
	}

	/**
	 * 修改购物车商品数量
	 *
	 * @param cart           购物车数量控件
	 * @param amount         商品数量
	 * @param cartPosition   分组数据索引
	 * @param productPosition 商品数据索引
	 */
	private void changeQty(final YJLShoppingCart cart, final int amount, final int cartPosition, final int productPosition) {
		// The dialog cannot be cancelled, which blocks the user from starting another change while
		// this one is pending.
		showProgressDialog().setCancelable(false);

		// The product is resolved by group and item index when the call starts, and this same
		// reference is updated in the callback.
		final YJLModelPartsShopCarts product = cartAdapter.getCartList().get(cartPosition).getCarts().get(productPosition);

		// The body is built by hand with the quantity as a JSON string; for example, amount 3
		// gives {"qty":"3"}.
		String qtyString = "{\"qty\":\"" + amount + "\"}";
		RequestBody requestBody = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), qtyString);

		// The product id is sent as a string, and the token is read from preferences with "" as
		// the default.
		modifyCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
				.updateCart(String.valueOf(product.getId()),
						(String) UserPrefs.getValue(context, "SP_Token", ""),
						requestBody);
		modifyCall.enqueue(new Callback<WrapperRspEntity>() {
			@Override
			public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
				// The stepper and the model take the new amount only here, so after a failure both
				// keep the old quantity.
				dismissProgressDialog();
				if (!NetworkHelper.isSuccess(context, response.body())) {
					return;
				}
				cart.setAmount(amount);
				product.setQty(amount);
				// Lets the adapter recompute the item's enabled state for the new quantity before
				// the summary reads it.
				cartAdapter.updateItemEnabledAndCart(cartPosition, productPosition);
				cartAdapter.notifyDataSetChanged();
				updateSummary();
			}

			@Override
			public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}
		});
	}

	/**
	 * 删除被选中的购物车商品
	 */
	private void deleteSelected(String ids) {
		showProgressDialog().setCancelable(false);

		deleteCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
				.deleteCarts(ids, (String) UserPrefs.getValue(context, "SP_Token", ""));
		deleteCall.enqueue(new Callback<WrapperRspEntity>() {
			@Override
			public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
				dismissProgressDialog();
				if (!NetworkHelper.isSuccess(context, response.body())) {
					return;
				}
				// The checked items are removed locally instead of reloading the cart from the
				// server.
				cartAdapter.removeCheckedItems();
				cartAdapter.notifyDataSetChanged();
				refreshEmptyState();
			}

			@Override
			public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}
		});
	}

	/**
	 * 切换编辑和完成状态
	 *
	 * @param edit 是否是编辑
	 */
	private void setEditMode(boolean edit) {
		// In edit mode the title bar's right side becomes the "完成" text and the price and submit
		// views give way to the delete button. Otherwise the edit icon and the summary views are
		// restored.
		if (edit) {
			titleBar.setRightText("完成");
			titleBar.setRightTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));

			fareView.setVisibility(View.GONE);
			totalView.setVisibility(View.GONE);
			totalPriceView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
		} else {
			titleBar.setRightImage(R.drawable.ic_shop_edit);

			fareView.setVisibility(View.VISIBLE);
			totalView.setVisibility(View.VISIBLE);
			totalPriceView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载商品列表
	 */
	private void loadCart() {
		// The token comes from preferences; the remaining query arguments are fixed for every
		// load.
		listCall = RouteRetrofitClient.getInstance(context).create(CartApi.class)
				.listCartsGrouped((String) UserPrefs.getValue(context, "SP_Token", ""), "", "seller", false);
		listCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelPartsShopCart>>>() {
			@Override
			public void onResponse(Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> call, Response<WrapperRspEntity<List<YJLModelPartsShopCart>>> response) {
				dismissProgressDialog();
				refreshLayout.finishRefresh(0);

				if (NetworkHelper.hasData(context, response.body())) {
					List<YJLModelPartsShopCart> list = response.body().getData();
					// A null list leaves the adapter's previous list untouched; an empty one
					// replaces it, so refreshEmptyState shows the empty cart.
					if (list != null) {
						cartAdapter.setList(list);
						cartAdapter.notifyDataSetChanged();
						checkAll.setChecked(cartAdapter.isAllCartsChecked());
						updateSummary();
					}
				}
				refreshEmptyState();
			}

			@Override
			public void onFailure(Call<WrapperRspEntity<List<YJLModelPartsShopCart>>> call, Throwable t) {
				dismissProgressDialog();
				refreshLayout.finishRefresh(0);
				// handleError both reports the failure and returns the entity that showError
				// displays.
				WrapperRspEntity rsp = NetworkHelper.handleError(context, t);
				showError(rsp);
			}
		});
	}

	/**
	 * 重置统计
	 */
	private void resetSummary() {
		bottomLine.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		// Shows the formatted zero total before anything has been checked.
		totalPriceView.setText(CartHelper.formatPrice("0.00"));
	}

	/**
	 * 初始化点击监听
	 */
	private void setupListeners() {
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		emptyLayout.setOnRefreshListener(new EmptyLayout.OnRefreshListener() {
			@Override
			public void onRefresh(EmptyLayout emptyLayout) {
				loadCart();
			}
		});

		//点击编辑
		titleBar.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Force-enabling makes the adapter treat every item as enabled while editing, so
				// any item can be checked for deletion.
				setEditMode(true);
				cartAdapter.setForceEnabled(true);
				cartAdapter.notifyDataSetChanged();
			}
		});

		//编辑完毕
		titleBar.setRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(false);
				// The flag must be cleared before updateSummary, which returns early while it is
				// set.
				cartAdapter.setForceEnabled(false);
				cartAdapter.notifyDataSetChanged();
				updateSummary();
			}
		});

		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener runs after the box has toggled, so isChecked is already the
				// new state.
				cartAdapter.setAllChecked(checkAll.isChecked());
				cartAdapter.notifyDataSetChanged();
				updateSummary();
			}
		});
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id string means nothing is checked, so the delete request is not sent.
                String ids = cartAdapter.getCheckedIds();

                if(TextUtils.isEmpty(ids)){
                    showToast("您还没有选择宝贝哦！");
                }else{
                    deleteSelected(ids);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    String ids = cartAdapter.getCheckedIds();
			    if(TextUtils.isEmpty(ids)){
                    showToast("您还没有选择宝贝哦！");
                }else{
                    // The checked ids go to order confirmation as one string; request code 6000
                    // makes a successful order reload this cart.
                    Intent intent = new Intent(context,YJLPartsOrderConfirmActivity.class);
                    intent.putExtra("intent_cart_ids",ids);
                    startActivityForResult(intent,6000);
                }
            }


        });
	}

	/**
	 * 初始化RecyclerView
	 */
	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		cartAdapter = new YJLPartsShopCartAdapter();
		recyclerView.setAdapter(cartAdapter);

		// The adapter reports clicks as a group index and an item index, and they are forwarded
		// unchanged to the handlers below.
		cartAdapter.setChildClickListener((adapter, view, cartPosition, productPosition) ->
				onCartItemChildClick(adapter, view, cartPosition, productPosition));

		cartAdapter.setItemClickListener((adapter, view, cartPosition, productPosition) ->
				onCartItemClick(adapter, view, cartPosition, productPosition));

		cartAdapter.setCartNumChangeListener((cart, amount, cartPosition, productPosition) ->
				onCartItemQtyChange(cart, amount, cartPosition, productPosition));

		// The callback given here calls onRefresh, which reloads the cart.
		refreshLayout.setOnRefreshListener(refreshlayout -> onRefresh(refreshlayout));
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomLine = findViewById(R.id.view_bottom_line);
		checkAll = (CheckBox) findViewById(R.id.cb_check_all);
		fareView = (TextView) findViewById(R.id.tv_fare);
		totalView = (TextView) findViewById(R.id.tv_total);
		totalPriceView = (TextView) findViewById(R.id.tv_total_price);
		submitButton = (Button) findViewById(R.id.bt_submit);
		deleteButton = (Button) findViewById(R.id.bt_delete);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
	}

	/**
	 * 子view点击事件处理
	 * @param adapter         数据适配器
	 * @param view            子View
	 * @param cartPosition   分组数据索引
	 * @param productPosition 商品数据索引
	 */
	private void onCartItemChildClick(YJLPartsShopCartAdapter adapter, View view, int cartPosition, int productPosition) {
		// The checkbox cases first make sure the view really is a CheckBox before reading it. The
		// chat and phone cases use only cartPosition.
		switch (view.getId()) {
			case R.id.cb_multiple:
				if (view instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) view;
					// Checking a seller group applies to all of its products. Afterwards the
					// select-all box is re-synced and the summary recomputed.
					cartAdapter.setCartChecked(checkBox.isChecked(), cartPosition);
					cartAdapter.notifyDataSetChanged();

					checkAll.setChecked(cartAdapter.isAllCartsChecked());
					updateSummary();
				}
				break;
			case R.id.cb_single:
				if (view instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) view;
					cartAdapter.setItemChecked(checkBox.isChecked(), cartPosition, productPosition);
					cartAdapter.notifyDataSetChanged();

					checkAll.setChecked(cartAdapter.isAllCartsChecked());
					updateSummary();
				}
				break;
			case R.id.iv_chat:
				YJLModelPartsShopCart cart = (YJLModelPartsShopCart) adapter.getCartList().get(cartPosition);
				startChatWithStaff(cart.getSellerId());
				break;
			case R.id.iv_phone:
				YJLModelPartsShopCart carts = (YJLModelPartsShopCart) adapter.getCartList().get(cartPosition);
				AndroidUtils.dialPhone(context, carts.getSellerPhone());
				break;
			default:
				break;
		}
	}

	/**
	 * item点击事件处理
	 * @param adapter         数据适配器
	 * @param view            父View
	 * @param cartPosition   分组数据索引
	 * @param productPosition 商品数据索引
	 */
	private void onCartItemClick(YJLPartsShopCartAdapter adapter, View view, int cartPosition, int productPosition) {
		// The clicked product opens its detail screen with its sku, seller and current quantity;
		// request code 6000 reloads the cart on RESULT_OK.
		YJLModelPartsShopCart cart = (YJLModelPartsShopCart) adapter.getCartList().get(cartPosition);
		YJLModelPartsShopCarts product = cart.getCarts().get(productPosition);

		Intent intent = new Intent(context, YJLPartsGoodsDetailsActivity.class);
		intent.putExtra("intent_skuid", product.getSkuId());
		intent.putExtra("intent_sellerid", cart.getSellerId());
		intent.putExtra("intent_qty", product.getQty());
		startActivityForResult(intent, 6000);
	}

	/**
	 * item数量变化事件
	 * @param cart           购物车数量控件
	 * @param amount         商品数量
	 * @param cartPosition   分组数据索引
	 * @param productPosition 商品数据索引
	 */
	private void onCartItemQtyChange(YJLShoppingCart cart, int amount, int cartPosition, int productPosition) {
		changeQty(cart, amount, cartPosition, productPosition);
	}

	/**
	 * 刷新
	 * @param refreshlayout layout
	 */
	private void onRefresh(RefreshLayout refreshlayout) {
		loadCart();
	}

	/**
	 * 刷新空View状态
	 */
	private void refreshEmptyState() {
		// When the cart is empty while still in edit mode, edit mode is left and the bottom bar
		// hidden, so no stale delete button stays on the empty view.
		if (cartAdapter.getCartList().size() == 0) {
			emptyLayout.showEmpty(R.drawable.error_empty_shop, "购物车空空如也～");
			if (cartAdapter.isForceEnabled()) {
				setEditMode(false);
				cartAdapter.setForceEnabled(false);
				bottomLine.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			showContent();
		}
	}

	/**
	 * 界面显示正常内容样式
	 */
	private void showContent() {
		emptyLayout.hide();
		bottomLine.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示错误界面
	 *
	 * @param rsp 服务器返回数据
	 */
	private void showError(WrapperRspEntity rsp) {
		// The error page replaces the list only when nothing is loaded, so a failed refresh keeps
		// the items already shown.
		if (cartAdapter.getCartList().size() == 0) {
			emptyLayout.showError(rsp);
			bottomLine.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据选中商品修改底部汇总信息
	 */
	public void updateSummary() {
		// Skipped in edit mode, where the total and submit views are hidden; the "完成" handler
		// recomputes it on exit.
		if (cartAdapter.isForceEnabled()) {
			return;
		}

		int size = 0;
		double totalPrice = 0.0;

		for (YJLModelPartsShopCart cart : cartAdapter.getCartList()) {
			for (YJLModelPartsShopCarts product : cart.getCarts()) {
				// Only products that are both enabled and checked are counted. size counts
				// products, not units. For example, checked items at 12.5 x 2 and 3.0 x 1 give
				// size 2, total 28.0 and the button text "结算(2)".
				if (cartAdapter.resolveEnabled(product.isEnabled()) && product.isChecked()) {
					size++;
					totalPrice += product.getRtPrice() * product.getQty();
				}
			}
		}

		String submitStr = String.format(Locale.getDefault(), "结算(%s)", String.valueOf(size));
		submitButton.setText(submitStr);

		// The double total is turned into text with String.valueOf before formatting, for example
		// "28.0".
		CharSequence totalStr = CartHelper.formatPrice(String.valueOf(totalPrice));
		totalPriceView.setText(totalStr);
	}
}
