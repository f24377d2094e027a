/*
 * Lists the outcome of an order submission in a dialog as sections: header rows carry a result
 * code and item rows carry an affected seller. Each entry is a YJLModelResultData. Its isHeader
 * flag picks the row type, its header string holds the code, and its t payload is cast to
 * YJLModelPartsOrderSuccess. onCreateViewHolder inflates the header or item layout for that type.
 * onBindViewHolder either turns the header code into display text or writes the seller name.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.model.SectionEntity;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelResultData;

import java.util.List;

public class YJLPartsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<YJLModelResultData> results;

    public YJLPartsDialogAdapter(List<YJLModelResultData> results) {
        this.results = results;
    }

    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get the HEADER constant. Other rows take the RecyclerView default of 0, so
        // the two types never collide.
        return results.get(position).isHeader ? SubmitResultEnum.HEADER : super.getItemViewType(position);
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionEntity results = this.results.get(position);
        // Item rows show only the seller name from the payload, and that payload must be a
        // YJLModelPartsOrderSuccess or the cast fails.
        if (holder.getItemViewType() != SubmitResultEnum.HEADER) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            YJLModelPartsOrderSuccess model = (YJLModelPartsOrderSuccess) results.t;
            viewHolder.nameView.setText(model.getSellerName());
        } else {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            String header = results.header;
            String result = "";
            // The codes fall into two groups. invalid-partner, no-seller, no-carts, price-zero,
            // not-enough, args-error, server-error and any unknown code show the message from the
            // payload. The remaining codes each map to a fixed Chinese label, and ok maps to the
            // submitted-successfully label.
            switch (header) {
                case "invalid-partner":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "no-seller":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "no-carts":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "price-zero":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "price-change":
                    result = "价格有变";
                    break;
                case "sku-out":
                    result = "已下架";
                    break;
                case "stocks-lack":
                    result = "库存不足";
                    break;
                case "ok":
                    result = "提交成功";
                    break;
                case "not-enough":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "financial-lack":
                    result = "卖家/买家额度不足";
                    break;
                case "no-payment":
                    result = "无结算方式";
                    break;
                case "args-error":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                case "no-invoice":
                    result = "无发票类型";
                    break;
                case "stopped-finance":
                    result = "不能使用金融支付";
                    break;
                case "sku-no-auth":
                    result = "未上架到电商";
                    break;
                case "server-error":
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
                default:
                    result = ((YJLModelPartsOrderSuccess)results.t).getMessage();
                    break;
            }
            // A full-width colon is appended so the header text reads as a label.
            viewHolder.headerNameView.setText(result + "：");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Header rows use their own layout holding tv_name_header; every other view type gets the
        // item layout holding tv_name.
        if (viewType == SubmitResultEnum.HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_dialog_submit_result_header, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_dialog_submit_result, parent, false));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerNameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerNameView = itemView.findViewById(R.id.tv_name_header);
        }
    }

    /**
     * The view type value for header rows only has to differ from the default type 0.
     */
    interface SubmitResultEnum {
        int HEADER = 0x444;
    }
}
