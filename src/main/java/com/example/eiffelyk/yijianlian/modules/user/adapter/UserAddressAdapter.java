/*
 * Shows the user's addresses in an editable list, where each row has receiver, phone, the combined
 * address, a default marker, an edit button and a delete button. getView inflates a row or reuses
 * a recycled one through the holder kept in its tag, and bind fills it. bind also attaches new
 * click handlers that pass the row position and the address id to the delete, edit or set-default
 * listener. Each listener is optional and registered through its setter. A click is ignored when
 * its listener is null.
 */
package com.example.eiffelyk.yijianlian.modules.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;

import java.util.ArrayList;
import java.util.List;

public class UserAddressAdapter extends BaseListAdapter {

	private ArrayList<YJLModelUserAddressList> addresses;
	/**
	 * Drawables are loaded through this copy of the constructor's context. Colours use the
	 * inherited context.
	 */
	private Context itemContext;

	public UserAddressAdapter(Context context, List list) {
		super(context, list);
		addresses = (ArrayList<YJLModelUserAddressList>) list;
		this.itemContext = context;
	}

	/**
	 * All three listeners may be set before or after rows are bound, because the click handlers
	 * read the field at click time.
	 */
	private OnDeleteListener deleteListener;
	private OnEditListener editListener;
	private OnDefaultListener defaultListener;

	public interface OnDeleteListener {
		void onDelete(View v, int position, int addrId);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}

	public interface OnEditListener {
		void onEdit(View v, int position, int addrId);
	}

	public void setOnEditListener(OnEditListener listener) {
		this.editListener = listener;
	}

	public interface OnDefaultListener {
		void onSetDefault(View v, int position, int addrId);
	}

	public void setOnDefaultListener(OnDefaultListener listener) {
		this.defaultListener = listener;
	}

	/**
	 * Listeners are attached on every bind because rows are recycled. Each handler captures the
	 * position and the address of the current bind, so a reused row reports its new item.
	 */
	private void bind(AddressEditHolder holder, final int position, final YJLModelUserAddressList address) {

		holder.name.setText(address.getReceiver());
		holder.phone.setText(address.getPhone());

		// Both branches set the icon, text and colour, so a recycled row never keeps the previous
		// address's default state.
		if (address.isIsDefault()) {
			Drawable isCheck = itemContext.getResources().getDrawable(R.mipmap.b_shopping_choose);
			// setCompoundDrawables draws with the bounds already on the drawable, so they are set
			// to its minimum size here. Without this the icon would have empty bounds.
			isCheck.setBounds(0, 0, isCheck.getMinimumWidth(), isCheck.getMinimumHeight());
			holder.isDefault.setCompoundDrawables(isCheck, null, null, null);
			holder.isDefault.setText("默认地址");
			holder.isDefault.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
		} else {
			Drawable isCheck = itemContext.getResources().getDrawable(R.mipmap.b_shopping_choose_nor);
			isCheck.setBounds(0, 0, isCheck.getMinimumWidth(), isCheck.getMinimumHeight());
			holder.isDefault.setCompoundDrawables(isCheck, null, null, null);
			holder.isDefault.setText("设为默认");
			holder.isDefault.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
		}

		// Same rule as the plain address list: a province equal to its city is written once.
		if (address.getProvinceName().equals(address.getCityName())) {
			holder.detail.setText(address.getCityName() + address.getAreaName() + address.getAddress());
		} else {
			holder.detail.setText(address.getProvinceName() + address.getCityName() + address.getAreaName() + address.getAddress());
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deleteListener != null) {
					deleteListener.onDelete(view, position, address.getId());
				}
			}
		});

		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (editListener != null) {
					editListener.onEdit(view, position, address.getId());
				}
			}
		});

		holder.isDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (defaultListener != null) {
					defaultListener.onSetDefault(view, position, address.getId());
				}
			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressEditHolder holder;

		// Only a newly inflated row needs a holder. A recycled row brings its own in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_act_yjl_user_address_editlist, parent, false);
			holder = new AddressEditHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddressEditHolder) convertView.getTag();
		}

		bind(holder, position, addresses.get(position));

		return convertView;
	}

	private class AddressEditHolder {

		private TextView edit;
		private TextView name;
		private TextView phone;
		private TextView detail;
		private TextView isDefault;
		private TextView delete;

		private AddressEditHolder(View v) {
			edit = v.findViewById(R.id.item_act_yjl_user_address_list_edit_text_edit);
			name = v.findViewById(R.id.item_act_yjl_user_address_list_edit_text_name);
			phone = v.findViewById(R.id.item_act_yjl_user_address_list_edit_text_phone);
			detail = v.findViewById(R.id.item_act_yjl_user_address_list_edit_text_detial);
			isDefault = v.findViewById(R.id.item_act_yjl_user_address_list_edit_text_isDefault);
			delete = v.findViewById(R.id.item_act_yjl_user_address_list_edit_delete);
		}
	}

}
