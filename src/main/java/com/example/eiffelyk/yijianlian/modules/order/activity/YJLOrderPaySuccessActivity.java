/*
 * Shows a paid order, read from the "intent_pay_success" extra, as a read-only receipt. onCreate
 * reads the order, binds the views and then fills them, so fillData relies on initViews having run
 * first. The title bar back icon, the back-home button and the system back key each open the main
 * screen and then close this one. The check-order button instead opens the order detail on top and
 * leaves this screen in place.
 */
package com.example.eiffelyk.yijianlian.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

import java.util.Locale;

/**
 * 支付成功界面
 */
public class YJLOrderPaySuccessActivity extends YJLBaseActivity implements View.OnClickListener
{
	private TextView priceText;
	private TextView orderCodeText;
	private TextView accountInfoText;
	private TextView createTimeText;
	private TextView payTimeText;
	private TextView payModeText;
	private TextView payModeTitleText;
	private TextView deliveryTypeText;
	private TextView transportTypeText;
	private TextView remarksText;
	private Button backHomeButton;
	private Button checkOrderButton;

	/**
	 * Set once in onCreate from the intent extra and read by fillData and the check-order click;
	 * both dereference it, so the extra must hold an order.
	 */
	private YJLModelOrderItem order;
	private YJLTitleBar titleBar;

	@Override
	protected int getStatusBarColor()
	{
		return R.color.colorPrimary2;
	}

	private void fillData() {
		// The final price arrives as a string, is parsed as a double and shown with two decimals,
		// so "12.5" becomes "12.50"; a null or non-numeric price makes the parse throw.
		priceText.setText(String.format(Locale.getDefault(), "%.2f",
				Double.parseDouble(order.getFinalPrice())));

		orderCodeText.setText(order.getOrderCode());

		// A payment type is followed by four spaces before the invoice type, so "A" and "B" give
		// "A    B"; with no payment type only the invoice type is shown.
		String str = TextUtils.isEmpty(order.getPaymentType())?"":order.getPaymentType()+"    ";
		//设置支付方式发票类型
		accountInfoText.setText(String.format(Locale.getDefault(),
				"%s%s", str, order.getInvoiceType()));
		//购买时间和付款时间
		createTimeText.setText(order.getCreatedAt());
		payTimeText.setText(order.getPaidTime());
		//隐藏付款方式
		payModeText.setVisibility(View.GONE);
		payModeTitleText.setVisibility(View.GONE);
		deliveryTypeText.setText(order.getDeliveryType());
		transportTypeText.setText(order.getTransportType());
		remarksText.setText(order.getRemarks());
	}
	private void initViews() {
		titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
		//绑定视图
		priceText = (TextView) findViewById(R.id.tv_price);
		orderCodeText = (TextView) findViewById(R.id.tv_order_code);
		accountInfoText = (TextView) findViewById(R.id.tv_account_info);
		createTimeText = (TextView) findViewById(R.id.tv_create_time);
		payTimeText = (TextView) findViewById(R.id.tv_pay_time);
		payModeText = (TextView) findViewById(R.id.tv_pay_mode);
		payModeTitleText = (TextView) findViewById(R.id.tv_pay_mode_title);
		deliveryTypeText = (TextView) findViewById(R.id.tv_delivery_type);
		transportTypeText = (TextView) findViewById(R.id.tv_transport_type);
		remarksText = (TextView) findViewById(R.id.tv_remarks);
		backHomeButton = (Button) findViewById(R.id.bt_back_home);
		backHomeButton.setOnClickListener(this);
		checkOrderButton = (Button) findViewById(R.id.bt_check_order);
		checkOrderButton.setOnClickListener(this);
		titleBar.setLeftImageOnClickListener(this::goHome);
	}

	/**
	 * Back action of the title bar: opens the main screen, then finishes this one.
	 */
	private void goHome(View view)
	{
		startTargetActivity(YJLMainActivity.class);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// The main screen is started before super.onBackPressed finishes this activity, so back
		// always leads to the main screen rather than whatever lies below it in the task.
		startTargetActivity(YJLMainActivity.class);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
			case R.id.bt_back_home :
				startTargetActivity(YJLMainActivity.class);
				finish();
				break;
			case R.id.bt_check_order :
				// The detail screen gets only the order id, and this screen is not finished, so
				// returning from the detail comes back to this receipt.
				Intent jumpIntent = new Intent(context, YJLOrderDetailActivity.class);
				jumpIntent.putExtra("intent_orderid", order.getId());
				startActivity(jumpIntent);
				break;
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The order is read before setContentView; initViews and fillData come after because
		// fillData needs both the order and the bound views.
		order = (YJLModelOrderItem)getIntent().
				getSerializableExtra(
						"intent_pay_success");
		setContentView(R.layout.activity_yjl_order_pay_success);
		initViews();
		fillData();
	}
}
