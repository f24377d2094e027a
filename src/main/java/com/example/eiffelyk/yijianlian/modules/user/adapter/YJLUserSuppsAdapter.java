/*
 * Shows suppliers on the shared recycler base adapter, with an optional selection mode and a chat
 * button on each row. Selection state lives in a separate list of Boolean flags with one flag per
 * item. convert reads that list to pick each row's check icon. toggle, selectAll and setSelected
 * only change the flags, so callers must refresh the adapter to redraw. mode sets the same status
 * label on every row. Tapping the chat icon sends that row's supplier id to the optional chat
 * listener.
 */
package com.example.eiffelyk.yijianlian.modules.user.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;

import java.util.ArrayList;
import java.util.List;

public class YJLUserSuppsAdapter extends BaseRecyclerViewAdapter<YJLModelSuppliersItem> {
	/**
	 * When this is false, every row hides its check icon, whatever the flags hold.
	 */
	private boolean selectable = false;
	private YJLUserSuppsAdapter.OnChatClickListener chatListener;
	private int mode;
	/**
	 * The selected flags must stay the same length as the items and line up with them by index,
	 * because convert reads the flag at the item position.
	 */
	private List<Boolean> selected = new ArrayList<>();

	/**
	 * Flags are created only here, one false for each item present at construction.
	 */
	public YJLUserSuppsAdapter(int layoutResId, @Nullable List<YJLModelSuppliersItem> data) {
		super(layoutResId, data);
		for (YJLModelSuppliersItem i : getItems()) {
			selected.add(false);
		}
	}

	/**
	 * This returns the live list, not a copy, so changes made by a caller affect what convert
	 * reads.
	 */
	public List<Boolean> getSelected() {
		return selected;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * A position at or beyond the number of flags is ignored. With three flags, toggle(1) flips
	 * index 1 and toggle(3) does nothing.
	 */
	public void toggle(int position) {
		if (getSelected().size() > position) {
			getSelected().set(position, !getSelected().get(position));
		}
	}

	public void setSelected(List<Boolean> selected) {
		// Unless the same list is passed back, this clears the old list before the field is
		// replaced, which also empties any reference a caller got from getSelected.
		if (selected != getSelected() && getSelected().size() > 0) {
			getSelected().clear();
		}
		this.selected = selected;
	}

	/**
	 * Every existing flag is overwritten, and the number of flags stays the same.
	 */
	public void selectAll(boolean sel) {
		for (int i = 0; i < getSelected().size(); i++) {
			getSelected().set(i, sel);
		}
	}

	public void setOnChatClickListener(YJLUserSuppsAdapter.OnChatClickListener chatListener) {
		this.chatListener = chatListener;
	}


	public void setMode(int mode) {
		this.mode = mode;
	}


	@Override
	protected void convert(BaseViewHolder helper, YJLModelSuppliersItem item) {
		final TextView supplierName = (TextView) helper.findView(R.id.tv_supplier_name);
		final TextView status = (TextView) helper.findView(R.id.tv_status);
		final TextView paymentDays = (TextView) helper.findView(R.id.tv_payment_days);
		final TextView lineCredit = (TextView) helper.findView(R.id.tv_line_credit);
		final TextView reconciliation = (TextView) helper.findView(R.id.tv_reconciliation);
		final TextView paymentType = (TextView) helper.findView(R.id.tv_payment_type);
		final TextView invoiceType = (TextView) helper.findView(R.id.tv_invoice_type);
		final TextView date = (TextView) helper.findView(R.id.tv_date);
		ImageView ivSelect = (ImageView) helper.findView(R.id.iv_choose);
		ImageView ivChat = (ImageView) helper.findView(R.id.iv_chat);
		// The lambda captures this bind's item, and the chat listener is checked only when the
		// icon is tapped.
		ivChat.setOnClickListener(v -> onChat(item, v));
		supplierName.setText(item.getSupplierName());
		// Only modes 0 and 1 set a label. For any other mode the status view keeps whatever text
		// and colour it last had, which may come from a recycled row.
		switch (mode) {
			case 0:
				status.setText("审核中");
				status.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
				break;
			case 1:
				status.setText("合作中");
				status.setTextColor(context.getResources().getColor(R.color.COLOR_00C9B7));
				break;
		}

		paymentDays.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_paymentDays, item.getPaymentDays()));
		lineCredit.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_lineCredit, item.getLineCredit()));
		reconciliation.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_reconciliation, item.getReconciliation()));
		paymentType.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_paymentType, item.getPaymentType()));
		invoiceType.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_invoiceType, item.getInvoiceType()));
		date.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_date, item.getAddTime()));

		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
		// selection mode is switched.
		if (selectable) {
			ivSelect.setVisibility(View.VISIBLE);
			// The flag is read at the row's position, so the selected list needs an entry there,
			// or get throws IndexOutOfBoundsException.
			if (selected.get(helper.getItemPosition())) {
				ivSelect.setImageResource(R.mipmap.b_shopping_choose);
			} else {
				ivSelect.setImageResource(R.mipmap.b_shopping_choose_nor);
			}
		} else {
			ivSelect.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The listener receives the supplier id, not the row position. Taps are ignored while no
	 * listener is set.
	 */
	private void onChat(YJLModelSuppliersItem item, View v) {
		if (chatListener != null)
			chatListener.onChatClick(item.getSupplierId());
	}

	public interface OnChatClickListener {
		void onChatClick(int suppId);
	}

}
