/*
 * Lists the demands a user has released, binding the same fields and address wrapping as the
 * received list, but with a delete action instead of phone and chat. Whether delete is shown comes
 * from deleteVisible, which is read on every bind, so setDeleteVisible affects rows bound after
 * the call. Deletes reach the listener with the row's current adapter position; if no listener is
 * set when a row binds, its delete view gets no click handler from that bind.
 */
package com.example.eiffelyk.yijianlian.modules.wants.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;

import app.util.DensityUtils;
import app.util.ScreenUtils;

import java.util.List;
import java.util.Locale;

public class YJLWantsReleaseDemandListAdapter extends RecyclerView.Adapter<YJLWantsReleaseDemandListAdapter.ReleaseDemandViewHolder> {

    private List<YJLModelWantsReleaseDemandListItem> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Defaults to showing delete; setDeleteVisible does not notify, so call it before rows bind or
     * refresh the adapter afterwards.
     */
    private boolean deleteVisible = true;

    private DeleteClickListener deleteClickListener;

    private final int horizontalGap;
    private final int spacing;
    private final int maxContentWidth;

    private void onDeleteClick(int position, final View view) {
        // Only reached from the click handler set in onBindViewHolder, which is attached only when
        // the listener is non-null.
        deleteClickListener.onDeleteClick(position);
    }

    public YJLWantsReleaseDemandListAdapter(Context context, List<YJLModelWantsReleaseDemandListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.inflater = LayoutInflater.from(context);
        horizontalGap = DensityUtils.dp2px(context, 16f);
        spacing = DensityUtils.dp2px(context, 18f);
        // For example a 1080 px screen with 16 dp converting to 48 px gives a limit of 1080 - 96 =
        // 984 px.
        maxContentWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 16f + 16f);
    }

    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
    }


    @Override
    public void onBindViewHolder(@NonNull ReleaseDemandViewHolder viewHolder, int position) {

        YJLModelWantsReleaseDemandListItem item = items.get(position);
        if (item == null) return;

        // A null or empty publisher name shows the phone number instead.
        String publisher = !TextUtils.isEmpty(item.getPublisher()) ? item.getPublisher() : item.getTel();
        viewHolder.nameView.setText(publisher);
        viewHolder.contentView.setText(item.getDescription());

        viewHolder.dateView.setText(item.getPublishedAt());

        bindDemandInfo(viewHolder, item);

        // 如果该页面允许删除，监听删除点击事件
        if (deleteVisible) {
            viewHolder.separatorView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            if (deleteClickListener != null) {
                // The position is read at click time so it stays current after inserts or removals
                // without rebinding.
                viewHolder.deleteView.setOnClickListener(view -> {
                    int current = viewHolder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data changed and layout
                    // has not run yet, so the click is dropped.
                    if (current != RecyclerView.NO_POSITION) {
                        onDeleteClick(current, view);
                    }
                });
            }

        } else {
            // 隐藏删除按钮
            viewHolder.deleteView.setVisibility(View.GONE);
            // The separator stays INVISIBLE so it still takes up space, while the delete view is
            // GONE and takes none.
            viewHolder.separatorView.setVisibility(View.INVISIBLE);
        }
    }



    // Puts the address on its own line when brand, quantity and address don't fit in one row
    private void bindDemandInfo(ReleaseDemandViewHolder viewHolder, YJLModelWantsReleaseDemandListItem item) {

        float carBrandWidth = viewHolder.brandView.getPaint().measureText(item.getBrand());
        float carNumberWidth =
                viewHolder.quantityView.getPaint().measureText(String.format(Locale.getDefault(), "%d 件", item.getQuantity()));
        float carAddressWidth = viewHolder.addressView.getPaint().measureText(item.getShippingCity());

        RelativeLayout.LayoutParams addressLayoutParams =
                (RelativeLayout.LayoutParams) viewHolder.addressView.getLayoutParams();
        // Same rule as the received list: measured text plus 4 gaps and 3 spacings; with a 48 px
        // gap, 54 px spacing and a 984 px limit, brand, quantity and city text may total 630 px
        // before the address wraps.
        float contentWidth = carBrandWidth + carNumberWidth + carAddressWidth + horizontalGap * 4 + spacing * 3;
        if (contentWidth > maxContentWidth) {
            // Both branches clear the opposite rule because recycled rows keep the params from
            // their previous bind.
            addressLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
            addressLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_demand_car_brand);
            addressLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            addressLayoutParams.removeRule(RelativeLayout.BELOW);
            addressLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_demand_number);
            addressLayoutParams.setMargins(horizontalGap, 0, 0, 0);
        }
        // Reassigning the params triggers a new layout pass with the changed rules.
        viewHolder.addressView.setLayoutParams(addressLayoutParams);

        viewHolder.brandView.setText(item.getBrand());
        // Uses the same format string as the measurement above, so the check reflects the text
        // shown.
        viewHolder.quantityView.setText(String.format(Locale.getDefault(), "%d 件", item.getQuantity()));
        viewHolder.addressView.setText(item.getShippingCity());
    }

    @NonNull
    @Override
    public ReleaseDemandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReleaseDemandViewHolder(inflater.inflate(R.layout.item_yjl_part_release_demand_list, parent, false));
    }


    /**
     * Rows already bound keep whatever handler they had; new binds pick up the listener.
     */
    public void setDeleteClickListener(DeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    class ReleaseDemandViewHolder extends RecyclerView.ViewHolder {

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
        // 删除
        TextView deleteView;

        View separatorView;

        public ReleaseDemandViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_demand_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_demand_content);
            brandView = (TextView) itemView.findViewById(R.id.tv_demand_car_brand);
            addressView = (TextView) itemView.findViewById(R.id.tv_demand_address);
            quantityView = (TextView) itemView.findViewById(R.id.tv_demand_number);
            dateView = (TextView) itemView.findViewById(R.id.tv_demand_date);

            deleteView = (TextView) itemView.findViewById(R.id.tv_demand_delete);
            separatorView = itemView.findViewById(R.id.view);
        }
    }

    public interface DeleteClickListener {
        /**
         * Receives the adapter position read at click time.
         */
        void onDeleteClick(int position);
    }
}
