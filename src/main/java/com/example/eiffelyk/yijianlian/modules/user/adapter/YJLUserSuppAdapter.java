/*
 * Shows suppliers in a RecyclerView where each row sits inside a swipe-menu layout with a delete
 * icon. Each row shows the supplier name, a status label and six formatted detail lines. The
 * status code picks both the label and a colour scheme for the whole row. onCreateViewHolder
 * inflates the row and looks up its views once in a SuppHolder. onBindViewHolder fills the row and
 * wires its touch handlers. Tapping the delete icon reports the row's current adapter position to
 * the optional delete listener.
 */
package com.example.eiffelyk.yijianlian.modules.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;
import com.example.eiffelyk.yijianlian.view.YJLSwipeMenuLayout;

import java.util.List;

public class YJLUserSuppAdapter extends RecyclerView.Adapter<YJLUserSuppAdapter.SuppHolder> {

	private LayoutInflater inflater;
	/**
	 * The list is held as given, not copied, so callers that change it must notify the adapter. A
	 * null list counts as empty in getItemCount.
	 */
	private List<YJLModelSuppliersItem> suppliers;
	private Context context;
	private OnDeleteListener deleteListener;

	public YJLUserSuppAdapter(Context context, List<YJLModelSuppliersItem> suppliers) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.suppliers = suppliers;
	}

	@Override
	public SuppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_act_yjl_user_supp, parent, false);
		return new SuppHolder(view);
	}

	@Override
	public void onBindViewHolder(final SuppHolder holder, int position) {
		// The row layout's root must be a YJLSwipeMenuLayout, or this cast throws. Both swipe
		// settings are applied on every bind, so each recycled row is set up the same way.
		final YJLSwipeMenuLayout swipeMenuLayout = (YJLSwipeMenuLayout) holder.itemView;
		swipeMenuLayout.setSwipeEnable(true);
		swipeMenuLayout.setMenuOnRight(true);
		// The select image is hidden on every bind, so no row in this adapter ever shows it.
		holder.selectImage.setVisibility(View.GONE);
		holder.supplierName.setText(suppliers.get(position).getSupplierName());

		// Status 0 and 1 get their own labels. Any other value, such as 2 or -1, falls into the
		// greyed-out stopped state. Each branch sets the colour of all eight text views, so a
		// recycled row never keeps an earlier row's colours. Branches 0 and 1 differ only in the
		// status text and its colour.
		if (suppliers.get(position).getStatus() == 0) {
			holder.status.setText("待审核");
			holder.status.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
			holder.supplierName.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
			holder.paymentDays.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.lineCredit.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.reconciliation.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.paymentType.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.invoiceType.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.date.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
		} else if (suppliers.get(position).getStatus() == 1) {
			holder.status.setText("合作中");
			holder.status.setTextColor(context.getResources().getColor(R.color.COLOR_00C9B7));
			holder.supplierName.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
			holder.paymentDays.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.lineCredit.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.reconciliation.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.paymentType.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.invoiceType.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
			holder.date.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
		} else {
			holder.status.setText("已停用");
			holder.status.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.supplierName.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.paymentDays.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.lineCredit.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.reconciliation.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.paymentType.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.invoiceType.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
			holder.date.setTextColor(context.getResources().getColor(R.color.COLOR_CCCCCC));
		}

		// Each line uses a string resource with a format argument, and getString fills that
		// argument with the supplier's value.
		holder.paymentDays.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_paymentDays, suppliers.get(position).getPaymentDays()));
		holder.lineCredit.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_lineCredit, suppliers.get(position).getLineCredit()));
		holder.reconciliation.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_reconciliation, suppliers.get(position).getReconciliation()));
		holder.paymentType.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_paymentType, suppliers.get(position).getPaymentType()));
		holder.invoiceType.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_invoiceType, suppliers.get(position).getInvoiceType()));
		holder.date.setText(context.getResources().getString(R.string.item_act_yjl_user_supp_date, suppliers.get(position).getAddTime()));

		// Returning false leaves the long press unconsumed, so the view's normal click handling
		// can still run when the touch ends.
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, "longclig", Toast.LENGTH_SHORT).show();
				Log.d("TAG", "onLongClick() called with: v = [" + v + "]");
				return false;
			}
		});

		// The position is read from the holder at click time rather than captured at bind. This
		// gives the row's current index after inserts or removals. If the holder is no longer part
		// of the adapter, getAdapterPosition returns RecyclerView.NO_POSITION (-1), and that value
		// is passed on.
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDelete(holder.getAdapterPosition());
				}

			}
		});

		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TAG", "onClick() called with: v = [" + v + "]");
			}
		});

	}

	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return suppliers == null ? 0 : suppliers.size();
	}

	/**
	 * Views are looked up once per inflated row, and every later bind reuses these references.
	 */
	class SuppHolder extends RecyclerView.ViewHolder {

		private LinearLayout content;
		private ImageView selectImage;
		private TextView supplierName;
		private TextView status;
		private TextView paymentDays;
		private TextView lineCredit;
		private TextView reconciliation;
		private TextView paymentType;
		private TextView invoiceType;
		private TextView date;
		private ImageView deleteImage;

		public SuppHolder(View itemView) {
			super(itemView);
			content = itemView.findViewById(R.id.item_act_yjl_user_supp_content);
			selectImage = itemView.findViewById(R.id.item_act_yjl_user_supp_image_select);
			supplierName = itemView.findViewById(R.id.item_act_yjl_user_supp_text_supplierName);
			status = itemView.findViewById(R.id.item_act_yjl_user_supp_status);
			paymentDays = itemView.findViewById(R.id.item_act_yjl_user_supp_paymentDays);
			lineCredit = itemView.findViewById(R.id.item_act_yjl_user_supp_lineCredit);
			reconciliation = itemView.findViewById(R.id.item_act_yjl_user_supp_reconciliation);
			paymentType = itemView.findViewById(R.id.item_act_yjl_user_supp_paymentType);
			invoiceType = itemView.findViewById(R.id.item_act_yjl_user_supp_invoiceType);
			date = itemView.findViewById(R.id.item_act_yjl_user_supp_date);
			deleteImage = itemView.findViewById(R.id.item_act_yjl_user_supp_image_Delete);
		}
	}

	/**
	 * The position passed in is the holder's adapter position at the moment of the tap.
	 */
	public interface OnDeleteListener {
		void onDelete(int position);
	}

}
