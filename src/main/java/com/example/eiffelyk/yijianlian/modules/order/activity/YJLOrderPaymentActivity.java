/*
 * Lets the user pick a payment channel for an order passed in the "intent_order_detail" extra,
 * then runs the payment as a chain of three requests. On start both channel rows are hidden and no
 * channel is selected; the server's list of allowed channels then reveals the matching rows.
 * Paying calls requestPay, whose data string feeds submitPayment, whose non-empty answer triggers
 * queryPayResult. Each step runs only when the one before returns data, and a status of 2 hands
 * the order, with its paid time, to the success screen. Each request is kept in a field so
 * onDestroy can cancel whatever is still pending.
 */
package com.example.eiffelyk.yijianlian.modules.order.activity;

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
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPay;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayResult;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayType;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.widget.util.CartHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 支付渠道选择界面
 */
public class YJLOrderPaymentActivity extends YJLBaseActivity implements View.OnClickListener
{
	private YJLTitleBar titleBar;
	private TextView priceText;
	private LinearLayout wxPayLayout;
	private ImageView wxPayCheck;
	private LinearLayout alipayLayout;
	private ImageView alipayCheck;
	private Button payButton;

	/**
	 * Must be set before initViews and selectPayMethod, which both read its final price; onCreate
	 * returns early without laying anything out when the extra is missing.
	 */
	private YJLModelOrderItem order;

	//0 未选择，1 微信，2 支付宝
	private int payMethod = 0;

	/**
	 * Mirrors payMethod as the channel code sent by submitPayment: "" for 0, "wx" for 1, "alipay"
	 * for 2. These are the same codes that updatePayTypeVisibility matches against the server
	 * list.
	 */
	private String payChannel;

	/**
	 * The latest call of each step; held only so onDestroy can cancel it.
	 */
	private Call<WrapperRspEntity<List<YJLModelOrderPayType>>> payTypesCall;
	private Call<WrapperRspEntity<YJLModelOrderPay>> createPayCall;
	private Call<WrapperRspEntity<String>> submitPayCall;
	private Call<WrapperRspEntity<Map<String,YJLModelOrderPayResult>>> payResultCall;

	@Override
	protected int getStatusBarColor()
	{
		return R.color.colorPrimary2;
	}

	/**
	 * Sets the field, both check icons and the pay button label together so they stay in step. For
	 * payMethod 1 and a final price of "12.5", payChannel becomes "wx", only the first icon is
	 * checked and the button reads "微信支付¥12.50". Any value other than 0, 1 or 2 changes only the
	 * field.
	 */
	private void selectPayMethod(int payMethod) {
		this.payMethod = payMethod;
		switch (payMethod) {
			case 0 :
				payChannel = "";
				wxPayCheck.setImageResource(R.mipmap.b_shopping_choose_nor);
				alipayCheck.setImageResource(R.mipmap.b_shopping_choose_nor);
				payButton.setText(String.format(Locale.getDefault(),
						"支付¥%.2f",
						Double.parseDouble(order.getFinalPrice())));
				break;
			case 1 :
				payChannel = "wx";
				wxPayCheck.setImageResource(R.mipmap.b_shopping_choose);
				alipayCheck.setImageResource(R.mipmap.b_shopping_choose_nor);
				payButton.setText(String.format(Locale.getDefault(),
						"微信支付¥%.2f",
						Double.parseDouble(order.getFinalPrice())));
				break;
			case 2 :
				payChannel = "alipay";
				wxPayCheck.setImageResource(R.mipmap.b_shopping_choose_nor);
				alipayCheck.setImageResource(R.mipmap.b_shopping_choose);
				payButton.setText(String.format(Locale.getDefault(),
						"支付宝支付¥%.2f",
						Double.parseDouble(order.getFinalPrice())));
				break;
		}
	}

	private void requestPay() {
		// During the payment steps the user cannot dismiss the dialog; each callback dismisses it
		// before deciding whether to continue.
		showProgressDialog().setCancelable(false);
		// Sends the order id, the stored token ("" when none is saved) and the literal "pingpp";
		// the data string in the response is passed on as is to submitPayment.
		createPayCall = RouteRetrofitClient.getInstance(context)
				.create(OrderPayApi.class)
				.payOrder(order.getId(),
						(String)UserPrefs.getValue(context, "SP_Token", ""),
						"pingpp");
		createPayCall.enqueue(new Callback<WrapperRspEntity<YJLModelOrderPay>>() {
			@Override
			public  void onResponse(
					Call<WrapperRspEntity<YJLModelOrderPay>> call,
					Response<WrapperRspEntity<YJLModelOrderPay>> response) {
				dismissProgressDialog();
				if(NetworkHelper.hasData(context, response.body())) {
					YJLModelOrderPay payModel = response.body().getData();
					// With no model or an empty data string, the chain stops here silently, with
					// the dialog already dismissed.
					if(payModel != null && !TextUtils.isEmpty(payModel.getDataString())){
						//请求支付
						submitPayment(payModel);
					}
				}
			}
			@Override
			 public void onFailure(Call<WrapperRspEntity<YJLModelOrderPay>> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}});
	}

	private void submitPayment(YJLModelOrderPay payModel) {
		showProgressDialog().setCancelable(false);
		// The data string is inserted without quotes, so it must already be a JSON value: with
		// channel "wx" and data {"a":1} the body is {"channel":"wx","payData":{"a":1}}.
		String parameter = "{" +
				"\"channel\":\"" + payChannel + "\"," +
				"\"payData\":" + payModel.getDataString()+
				"}";
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				parameter);
		submitPayCall = RouteRetrofitClient.getInstance(context)
				.create(OrderPayApi.class)
				.payByType("pingpp",
						(String)UserPrefs.getValue(context, "SP_Token", ""),
						requestBody);
		submitPayCall.enqueue(new Callback<WrapperRspEntity<String>>() {
			@Override
			public  void onResponse(
					Call<WrapperRspEntity<String>> call,
					Response<WrapperRspEntity<String>> response) {
				dismissProgressDialog();
				if(NetworkHelper.hasData(context, response.body())) {
					String pingObj = response.body().getData();
					// The returned string itself is not used; a non-empty value only starts the
					// status query.
					if(!TextUtils.isEmpty(pingObj)) {
						queryPayResult();
					}
				}
			}
			@Override
			public void onFailure(Call<WrapperRspEntity<String>> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}});
	}

	/**
	 * Asks for this order's payment result once: status 2 opens the success screen, any other
	 * answer is reported as a failed payment and this screen stays.
	 */
	private void queryPayResult() {
		showProgressDialog().setCancelable(false);
		payResultCall = RouteRetrofitClient.getInstance(context)
				.create(OrderPayApi.class)
				.getPayResult((String)UserPrefs.getValue(context, "SP_Token", ""),
						order.getOrderCode());
		payResultCall.enqueue(new Callback<WrapperRspEntity<Map<String,YJLModelOrderPayResult>>>() {
			@Override
			public  void onResponse(
					Call<WrapperRspEntity<Map<String,YJLModelOrderPayResult>>> call,
					Response<WrapperRspEntity<Map<String,YJLModelOrderPayResult>>> response) {
				dismissProgressDialog();
				// The result map is keyed by order code, the same code sent in the request; a body
				// that hasData rejects, or a missing entry, gives null and is treated as a failed
				// payment.
				YJLModelOrderPayResult result = NetworkHelper.hasData(context, response.body())
						? response.body().getData().get(order.getOrderCode()) : null;
				if(result != null && result.getStatus() == 2) {
					// The paid time is copied onto the order so the success screen can show it.
					order.setPaidTime(result.getPaidTime());
					Intent intent = new Intent(context, YJLOrderPaySuccessActivity.class);
					intent.putExtra("intent_pay_success", order);
					startActivity(intent);
					// Finishing here means that going back from the success screen does not return
					// to this one.
					finish();
				}
				else {
					showToast("支付失败");
				}
			}
			@Override
			public void onFailure(Call<WrapperRspEntity<Map<String,YJLModelOrderPayResult>>> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}});
	}

	private void loadPayTypes() {
		// Unlike the payment steps, this dialog may be cancelled by the user, since the list only
		// decides which rows are shown.
		showProgressDialog().setCancelable(true);
		payTypesCall = RouteRetrofitClient.getInstance(context)
				.create(OrderPayApi.class)
				.listPayTypes(
						(String)UserPrefs.getValue(context, "SP_Token", ""),
						"app");
		payTypesCall.enqueue(new Callback<WrapperRspEntity<List<YJLModelOrderPayType>>>() {
			@Override
			public  void onResponse(
					Call<WrapperRspEntity<List<YJLModelOrderPayType>>> call,
					Response<WrapperRspEntity<List<YJLModelOrderPayType>>> response) {
				dismissProgressDialog();
				if(NetworkHelper.hasData(context, response.body())) {
					List<YJLModelOrderPayType> payTypes = response.body().getData();
					// On failure or with no data, both rows stay hidden from onCreate's earlier
					// call.
					updatePayTypeVisibility(payTypes);
				}
			}
			@Override
			public void onFailure(Call<WrapperRspEntity<List<YJLModelOrderPayType>>> call, Throwable t) {
				dismissProgressDialog();
				NetworkHelper.handleError(context, t);
			}});
	}

	private void onBackClick(View view) {
		finish();
	}

	private void initViews() {

		titleBar = (YJLTitleBar) findViewById(R.id.titleBar);

		titleBar.setLeftImageOnClickListener(this::onBackClick);

		TextView endTimeText = (TextView) findViewById(R.id.tv_time);
		priceText = (TextView) findViewById(R.id.tv_price);
		wxPayLayout = (LinearLayout) findViewById(R.id.ll_select_wxpay);
		wxPayLayout.setOnClickListener(this);
		wxPayCheck = (ImageView) findViewById(R.id.iv_select_wxpay);
		alipayLayout = (LinearLayout) findViewById(R.id.ll_select_alipay);
		alipayLayout.setOnClickListener(this);
		alipayCheck = (ImageView) findViewById(R.id.iv_select_alipay);
		payButton = (Button) findViewById(R.id.bt_payment);
		payButton.setOnClickListener(this);

		// The header price goes through CartHelper.formatPrice, while the button label is
		// formatted with two decimals in selectPayMethod.
		priceText.setText(CartHelper.formatPrice((order.getFinalPrice())));
	}

	/**
	 * The loop only ever makes rows visible, so this relies on an earlier call with null to hide
	 * both first. Codes other than "wx" and "alipay" are ignored, and a null or empty list hides
	 * both rows.
	 */
	private void updatePayTypeVisibility(List<YJLModelOrderPayType> payTypes) {
		if(payTypes == null || payTypes.size() == 0) {
			wxPayLayout.setVisibility(View.GONE);
			alipayLayout.setVisibility(View.GONE);
		}
		else {
			for(YJLModelOrderPayType payType:payTypes) {
				switch (payType.getCode()) {
					case "wx" :
						wxPayLayout.setVisibility(View.VISIBLE);
						break;
					case "alipay" :
						alipayLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
			case R.id.ll_select_wxpay:
				selectPayMethod(1);
				break;
			case R.id.ll_select_alipay:
				selectPayMethod(2);
				break;
			case R.id.bt_payment:
				// With no channel chosen, the pay button only shows a toast; otherwise the request
				// chain starts.
				if(payMethod == 0) {
					showToast("请选择支付方式");
				}
				else {
					requestPay();
				}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		order = (YJLModelOrderItem)this.getIntent().
				getSerializableExtra("intent_order_detail");
		if(order == null) {
			return;
		}
		setContentView(R.layout.activity_yjl_order_payment);
		initViews();
		// Both rows start hidden and nothing is selected; loadPayTypes then shows only the rows
		// whose codes the server returns.
		updatePayTypeVisibility(null);
		selectPayMethod(0);
		loadPayTypes();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels every request that may still be in flight, so no later step of the chain is
		// started after the screen is gone.
		if(payTypesCall != null) {
			payTypesCall.cancel();
		}
		if(createPayCall != null) {
			createPayCall.cancel();
		}
		if(submitPayCall != null) {
			submitPayCall.cancel();
		}
		if(payResultCall != null) {
			payResultCall.cancel();
		}
	}
}
