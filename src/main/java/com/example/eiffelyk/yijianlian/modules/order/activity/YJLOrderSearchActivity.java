/*
 * Searches the user's orders by keyword and shows the results in a paged list with
 * pull-to-refresh. A search from the Enter key or the search button, or a pull-down refresh, asks
 * for page 1, which replaces the list; loading more asks for nextPage and appends to it.
 * searchOrders keeps one request alive at a time by cancelling the previous one, and each response
 * switches between the list and the empty view. The keyboard opens shortly after start through a
 * timer, which onDestroy cancels together with any pending request.
 */
package com.example.eiffelyk.yijianlian.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.order.adapter.YJLOrderSearchAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderBean;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.view.SpaceItemDecoration;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 搜索界面
 */
public class YJLOrderSearchActivity extends YJLBaseActivity implements View.OnClickListener
{
	private EditText searchEdit;
	private TextView searchButton;
	private ImageView backButton;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private View emptyView;
	private YJLOrderSearchAdapter adapter;
	private Call<WrapperRspEntity<YJLModelOrderBean>> searchCall;
	private Timer keyboardTimer;
	/**
	 * Number of orders asked for per page; sent with every search.
	 */
	private static int PAGE_SIZE = 10;
	/**
	 * Page that the next load-more will request; after any successful response it points one past
	 * the page just loaded.
	 */
	private int nextPage = 1;
	/**
	 * The list handed to the adapter; searchOrders clears and appends to it in place, and
	 * openOrderDetail indexes it.
	 */
	private List<YJLModelOrderItem> orders = new ArrayList<>();
	/**
	 * Set from the search box only when a search starts, so refresh and load-more reuse the last
	 * submitted keyword.
	 */
	private String keyword = "";

	/**
	 * With no orders, the empty view replaces the refresh layout, so pull-to-refresh is hidden too
	 * until a search finds something.
	 */
	private void refreshEmptyState() {
		if(orders == null || orders.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	private void searchOrders(int page) {
		// Cancelling the earlier call lets a new search or refresh replace a pending load-more.
		if(searchCall != null) {
			searchCall.cancel();
		}
		searchCall = RouteRetrofitClient.getInstance(context)
				.create(OrderPayApi.class)
				.searchOrders(
						(String) UserPrefs.getValue(context, "SP_Token", ""),
						keyword, page, PAGE_SIZE);
		searchCall.enqueue(new Callback<WrapperRspEntity<YJLModelOrderBean>>() {

			@Override
			public  void onResponse(
					Call<WrapperRspEntity<YJLModelOrderBean>> call,
					Response<WrapperRspEntity<YJLModelOrderBean>> response) {
				dismissProgressDialog();
				// Both the refresh and the load-more indicators are stopped, since either gesture
				// may have started this request.
				refreshLayout.finishRefresh(0);
				refreshLayout.finishLoadMore(0);
				if(NetworkHelper.hasData(context, response.body())) {
					YJLModelOrderBean orderBean = response.body().getData();
					// Load-more is turned off once the requested page reaches the total: with
					// totalPage 3, page 3 turns it off, while page 2 turns it back on.
					if(page >= orderBean.getTotalPage()) {
						refreshLayout.finishLoadMoreWithNoMoreData();
					}
					else {
						refreshLayout.setNoMoreData(false);
					}
					List<YJLModelOrderItem> orderItemList = orderBean.getRows();

					// A page-1 response clears the list and resets nextPage, so the increment
					// below leaves it at 2; a following load-more of page 2 then moves it to 3.
					if(page == 1) {
						orders.clear();
						nextPage = 1;
					}
					nextPage++;

					if(orderItemList != null && orderItemList.size()>0) {
						orders.addAll(orderItemList);
					}
					adapter.notifyDataSetChanged();
				}
				// Runs even when hasData rejects the body, so a failed first search over an empty
				// list shows the empty view.
				refreshEmptyState();
			}
			@Override
			public void onFailure(Call<WrapperRspEntity<YJLModelOrderBean>> call, Throwable t) {
				// Failures from a call already replaced by a newer search are ignored, and
				// cancelled calls are not reported as errors.
				if(call != searchCall) {
					return;
				}
				if(!call.isCanceled()) {
					NetworkHelper.handleError(context, t);
				}
				dismissProgressDialog();
				refreshLayout.finishRefresh(0);
				refreshLayout.finishLoadMore(0);
			}
		});
	}

	private void initEmptyView() {
		emptyView = findViewById(R.id.empty_view);
		TextView textView = (TextView)findViewById(R.id.tv_content);
		textView.setText("暂无搜索的订单~");
		emptyView.setVisibility(View.GONE);
		// The list stays visible until the first response calls refreshEmptyState.
		refreshLayout.setVisibility(View.VISIBLE);
	}

	private void initList() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(
				new SpaceItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
		adapter = new YJLOrderSearchAdapter(context, orders);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(this::openOrderDetail);

		//下拉刷新，上拉加载
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout)
			{
				searchOrders(1);
			}

			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout)
			{
				searchOrders(nextPage);
			}
		});

	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.iv_order_back);
		backButton.setOnClickListener(this);
		searchEdit = (EditText)findViewById(R.id.et_order_search_content);
		searchButton = (TextView)findViewById(R.id.tv_order_search);
		searchButton.setOnClickListener(this);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.smartRefreshLayout);
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		searchEdit.setOnKeyListener(this::onSearchKey);
	}

	private void openOrderDetail(int position) {
		Intent jumpIntent = new Intent(context, YJLOrderDetailActivity.class);
		// position indexes orders, the same list the adapter was built with.
		jumpIntent.putExtra("intent_orderid", orders.get(position).getId());
		this.startActivity(jumpIntent);
	}

	private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			// Only ACTION_DOWN starts a search; the matching key-up is consumed as well, so one
			// press searches once.
			if(event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			keyword = searchEdit.getText().toString().trim();
			if(TextUtils.isEmpty(keyword)) {
				showToast("输入框为空，请输入");
				return true;
			}
			else {
				AndroidUtils.hideActivityKeyboard(this);
				showProgressDialog();
				searchOrders(1);
				return true;
			}
		}
		return false;
	}

	private void showKeyboardDelayed() {
		// The keyboard is shown after 333 ms so the EditText is laid out before focus is
		// requested; the Timer thread hands the focus change to the main thread, the only one that
		// may touch the views.
		keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(() -> AndroidUtils.showKeyboard(context, searchEdit));
			}
		}, 333);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
			case R.id.iv_order_back:
				AndroidUtils.hideActivityKeyboard(this);
				finish();
				break;
			case R.id.tv_order_search:
				// Unlike the Enter key path, the button searches with whatever was typed,
				// including an empty keyword.
				keyword = searchEdit.getText().toString().trim();
				showProgressDialog();
				searchOrders(1);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjl_order_search);
		// initViews must run first, because initEmptyView and initList use the refreshLayout and
		// recyclerView bound there.
		initViews();
		showKeyboardDelayed();
		initEmptyView();
		initList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling the timer keeps a pending keyboard request from running after the screen is
		// gone.
		if(keyboardTimer != null) {
			keyboardTimer.cancel();
		}
		if(searchCall != null) {
			searchCall.cancel();
		}
	}
}
