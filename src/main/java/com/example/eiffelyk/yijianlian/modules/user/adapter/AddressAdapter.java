/*
 * Shows a list of user addresses in a list view, one row per address with receiver, phone and a
 * single combined address line. getView inflates a row once, keeps its views in a holder stored as
 * the view's tag, and reuses that holder when the list recycles the row. bind then fills the
 * holder for the address at that position. A default address gets a four-character tag at the
 * front of its address line, drawn as white text on a red background.
 */
package com.example.eiffelyk.yijianlian.modules.user.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseListAdapter {

	private ArrayList<YJLModelUserAddressList> addresses;

	public AddressAdapter(Context context, List list) {
		super(context, list);
		// The cast requires an ArrayList of addresses: any other List type fails here with a
		// ClassCastException.
		addresses = (ArrayList<YJLModelUserAddressList>) list;
	}

	private void bind(AddressHolder holder, YJLModelUserAddressList address) {

		holder.name.setText(address.getReceiver());
		holder.phone.setText(address.getPhone());

		String detail;
		// When province and city match, the province is left out so the name is not shown twice.
		// For example, province "A", city "A", area "B", address "C" gives "ABC" rather than
		// "AABC".
		if (address.getProvinceName().equals(address.getCityName())) {
			detail = address.getCityName() + address.getAreaName() + address.getAddress();
		} else {
			detail = address.getProvinceName() + address.getCityName() + address.getAreaName() + address.getAddress();
		}
		if (address.isIsDefault()) {
			detail = " 默认 " + detail;
		}
		// For a default address the tag was just added at index 0, so index is 0 and len is 4,
		// covering space, two characters and space. The spans colour characters 0 to 3.
		if (detail.startsWith(" 默认 ")) {

			int index = detail.indexOf(" 默认 ");
			int len = index + 4;

			SpannableStringBuilder style = new SpannableStringBuilder(detail);
			style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.COLOR_FF2020)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_FFFFFF)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.detail.setText(style);
		} else {
			holder.detail.setText(detail);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressHolder holder;

		// A recycled row already carries its holder in the tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_act_yjl_user_address_list, parent, false);
			holder = new AddressHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddressHolder) convertView.getTag();
		}

		bind(holder, addresses.get(position));

		return convertView;
	}

	private class AddressHolder {
		private TextView name;
		private TextView phone;
		private TextView detail;

		private AddressHolder(View v) {
			name = v.findViewById(R.id.item_act_yjl_user_address_list_text_name);
			phone = v.findViewById(R.id.item_act_yjl_user_address_list_text_phone);
			detail = v.findViewById(R.id.item_act_yjl_user_address_list_text_detial);
		}
	}

}
