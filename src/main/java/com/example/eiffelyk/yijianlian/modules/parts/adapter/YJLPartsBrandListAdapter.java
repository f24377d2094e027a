/*
 * Shows a list of OE brand entries, each row with a brand logo and the brand name, and reports row
 * taps as a bare position to one OnBrandClickListener. The logo address is built from the brand
 * field, so the logo and the text come from the same value. The list passed in is kept by
 * reference, and a null list shows no rows.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOEBrandList;

import java.util.ArrayList;

public class YJLPartsBrandListAdapter extends RecyclerView.Adapter<YJLPartsBrandListAdapter.BrandViewHolder>{
    private Context context;
    private ArrayList<YJLModelPartsQueryOEBrandList> brands;
    private OnBrandClickListener listener;

    public YJLPartsBrandListAdapter(ArrayList<YJLModelPartsQueryOEBrandList> brands) {
        this.brands = brands;
    }

    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public void setOnBrandClickListener(OnBrandClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is stored when a holder is created and is used later by onBindViewHolder for
        // Glide, so binding relies on creation having run first.
        this.context = parent.getContext();
        return new BrandViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_act_yjl_part_brand_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        YJLModelPartsQueryOEBrandList mBrand = brands.get(position);
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(buildImageUrl(mBrand.getBrand()));
        requestBuilder.placeholder(R.mipmap.ic_launcher);
        requestBuilder.into(holder.imageView);
        holder.nameView.setText(mBrand.getBrand());
        // A tap anywhere on the ll_item layout reports the position this row was bound for.
        holder.itemLayout.setOnClickListener((view -> onItemClick(position, view)));
    }

    @Override
    public int getItemCount() {
        return brands == null ? 0 : brands.size();
    }

    class BrandViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView imageView;
        TextView nameView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            imageView = itemView.findViewById(R.id.iv_brand_image);
            nameView = itemView.findViewById(R.id.tv_brand_name);
        }
    }

    private String buildImageUrl(String imageName) {
        // The base prefix is read from a JVM system property, with a fixed fallback. The brand
        // name and a .png suffix are appended to it, so a brand named X gives the prefix followed
        // by X.png.
        return System.getProperty("standin.url", "http://brand-images.example/")
                + imageName
                + ".png";
    }

    /**
     * Row taps carry only the adapter position, so the receiver maps it back to its brand list.
     */
    public interface OnBrandClickListener {
        void onItemClick(int position);
    }
}
