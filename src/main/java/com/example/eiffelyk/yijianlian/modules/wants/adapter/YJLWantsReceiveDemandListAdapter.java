/*
 * Shows received demands as a scrolling list, each row with publisher, description, date, brand,
 * quantity and shipping city, plus phone and chat buttons. Pixel sizes are worked out once in the
 * constructor and reused by every bind to decide whether the address fits beside brand and
 * quantity. Button taps are forwarded to optional listeners set through the two setters; with no
 * listener set, a tap does nothing.
 */
package com.example.eiffelyk.yijianlian.modules.wants.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;

import app.util.DensityUtils;
import app.util.ScreenUtils;

import java.util.List;
import java.util.Locale;

public class YJLWantsReceiveDemandListAdapter extends RecyclerView.Adapter<YJLWantsReceiveDemandListAdapter.ReceiveDemandViewHolder> {

    /**
     * Held by reference; the adapter never copies or changes it, and a null list shows no rows.
     */
    private List<YJLModelWantsReleaseDemandListItem> items;

    private Context context;

    private LayoutInflater inflater;

    private ChatClickListener chatClickListener;
    private PhoneClickListener phoneClickListener;


    private void onPhoneClick(int positon, final View view) {
        if (phoneClickListener == null) return;
        // Passes the position captured when the row was bound, not one read at click time.
        phoneClickListener.onPhoneClick(positon);
    }

    // Chat target is the company id when present, otherwise the user id
    private void onChatClick(YJLModelWantsReleaseDemandListItem item, final View view) {
        if (chatClickListener == null) return;
        // For example company 0 and user id 57 gives 57; company 12 gives 12 whatever the user id.
        int reference = item.getCompany() > 0 ? item.getCompany() : item.getUserid();
        chatClickListener.onChatClick(reference);
    }



    private final int horizontalGap;
    private final int spacing;
    private final int maxContentWidth;

    public YJLWantsReceiveDemandListAdapter(Context context, List<YJLModelWantsReleaseDemandListItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Pixel values are fixed at construction, so a change of screen width while this adapter
        // lives is not picked up.
        horizontalGap = DensityUtils.dp2px(context, 16f);
        spacing = DensityUtils.dp2px(context, 18f);
        // The limit is the screen width less 16 dp on each side.
        maxContentWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 16f + 16f);
    }


    @Override
    public void onBindViewHolder(@NonNull ReceiveDemandViewHolder viewHolder, int position) {

        YJLModelWantsReleaseDemandListItem item = items.get(position);
        if (item == null) return;

        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // phone number.
        String publisher = !TextUtils.isEmpty(item.getPublisher()) ? item.getPublisher() : item.getTel();
        viewHolder.nameView.setText(publisher);
        viewHolder.contentView.setText(item.getDescription());


        viewHolder.dateView.setText(item.getPublishedAt());

        bindDemandInfo(viewHolder, item);

        viewHolder.phoneButton.setOnClickListener(view -> onPhoneClick(position, view));
        viewHolder.chatButton.setOnClickListener(view -> onChatClick(item, view));
    }

    // Puts the address on its own line when brand, quantity and address don't fit in one row
    private void bindDemandInfo(ReceiveDemandViewHolder viewHolder, YJLModelWantsReleaseDemandListItem item) {

        float carBrandWidth = viewHolder.brandView.getPaint().measureText(item.getBrand());
        float carNumberWidth =
                viewHolder.quantityView.getPaint().measureText(String.format(Locale.getDefault(), "%d 件", item.getQuantity()));
        float carAddressWidth = viewHolder.addressView.getPaint().measureText(item.getShippingCity());

        RelativeLayout.LayoutParams addressLayoutParams =
                (RelativeLayout.LayoutParams) viewHolder.addressView.getLayoutParams();
        // Four gaps and three spacings are added to the measured text. With a 48 px gap and 54 px
        // spacing that is 4*48 + 3*54 = 354 px; against a limit of 984 px, the three texts may
        // total 630 px before the address moves below the brand.
        float contentWidth = carBrandWidth + carNumberWidth + carAddressWidth + horizontalGap * 4 + spacing * 3;
        if (contentWidth > maxContentWidth) {
            // Each branch removes the other branch's rule because rows are recycled, and a view
            // could otherwise keep both RIGHT_OF and BELOW from earlier binds; removeRule needs
            // API level 17 or later.
            addressLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
            addressLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_demand_car_brand);
            addressLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            addressLayoutParams.removeRule(RelativeLayout.BELOW);
            addressLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_demand_number);
            addressLayoutParams.setMargins(horizontalGap, 0, 0, 0);
        }
        // Setting the params again makes the view lay itself out with the changed rules.
        viewHolder.addressView.setLayoutParams(addressLayoutParams);

        viewHolder.brandView.setText(item.getBrand());
        // Built with the same format as the measured string, so the width check matches what is
        // shown.
        viewHolder.quantityView.setText(String.format(Locale.getDefault(), "%d 件", item.getQuantity()));
        viewHolder.addressView.setText(item.getShippingCity());
    }

    @NonNull
    @Override
    public ReceiveDemandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiveDemandViewHolder(inflater.inflate(R.layout.item_yjl_part_receive_demand_list, parent, false));
    }

    class ReceiveDemandViewHolder extends RecyclerView.ViewHolder {

        // 人名
        TextView nameView;
        // 需求内容
        TextView contentView;
        // 汽车品牌
        TextView brandView;
        // 地址
        TextView addressView;
        // 数量
        TextView quantityView;
        // 日期
        TextView dateView;

        // 电话
        ImageButton phoneButton;
        // 聊天
        ImageButton chatButton;

        public ReceiveDemandViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_demand_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_demand_content);
            brandView = (TextView) itemView.findViewById(R.id.tv_demand_car_brand);
            addressView = (TextView) itemView.findViewById(R.id.tv_demand_address);
            quantityView = (TextView) itemView.findViewById(R.id.tv_demand_number);
            dateView = (TextView) itemView.findViewById(R.id.tv_demand_date);

            phoneButton = (ImageButton) itemView.findViewById(R.id.tv_demand_phone);
            chatButton = (ImageButton) itemView.findViewById(R.id.ib_chat);
        }
    }




    public interface ChatClickListener {
        /**
         * Receives a company or user id chosen by onChatClick, not a row position.
         */
        void onChatClick(int position);

    }

    public interface PhoneClickListener {
        void onPhoneClick(int position);

    }


    public void setChatClickListener(ChatClickListener listener) {
        this.chatClickListener = listener;
    }

    public void setPhoneClickListener(PhoneClickListener listener) {
        this.phoneClickListener = listener;
    }




    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
