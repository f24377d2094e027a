/*
 * Lists orders as rows that show the seller name and a formatted order code, each with a button
 * that opens the order detail screen. getView reuses or inflates a row with its ViewHolder.
 * bindOrder fills the text and attaches a click handler that carries the row's order id in an
 * Intent extra.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;

import java.util.ArrayList;
import java.util.List;

public class PartsOrderSuccessAdapter extends BaseListAdapter {

    private ArrayList<YJLModelPartsOrderSuccess> orders;

    public PartsOrderSuccessAdapter(Context context, List items) {
        super(context, items);
        this.orders = (ArrayList<YJLModelPartsOrderSuccess>) items;
    }

    /**
     * order is final so the click handler can capture it; the handler reads the order's id only
     * when the button is clicked.
     */
    private void bindOrder(ViewHolder viewHolder, final YJLModelPartsOrderSuccess order){

        viewHolder.shopNameText.setText(order.sellerName);
        viewHolder.orderNumText.setText(context.getResources().getString(R.string.item_act_yjl_part_order_success_list_text_orderNum,order.orderCode));

        // The new listener replaces the one a recycled row had, so the button opens the order
        // currently bound to that row.
        viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YJLOrderDetailActivity.class);
                // The id is passed under the extra key "intent_orderid", which the receiving
                // activity has to read with the same key.
                intent.putExtra("intent_orderid", order.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_act_yjl_part_order_success_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindOrder(viewHolder, orders.get(position));
        return convertView;
    }

    private class ViewHolder{

        private TextView shopNameText, orderNumText;
        private Button orderButton;

        private ViewHolder(View view){


            shopNameText = view.findViewById(R.id.item_act_yjl_part_order_success_list_text_shopName);
            orderNumText = view.findViewById(R.id.item_act_yjl_part_order_success_list_text_orderNum);
            orderButton = view.findViewById(R.id.item_act_yjl_part_order_success_list_btn);
        }
    }
}
