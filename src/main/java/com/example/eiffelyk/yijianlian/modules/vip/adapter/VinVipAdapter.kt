/*
 * Binds VIN service plans into cards showing name, formatted price and description, and highlights
 * the card at selectedPosition. Each bind sets margins and colors again, so recycled views never
 * keep another row's state.
 */
package com.example.eiffelyk.yijianlian.modules.vip.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.example.eiffelyk.yijianlian.R
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter
import com.example.eiffelyk.yijianlian.base.BaseViewHolder
import com.example.eiffelyk.yijianlian.modules.vip.model.VinServices
import app.util.DensityUtils
import app.util.StorageUtils
import app.widget.util.CartHelper

class VinVipAdapter : BaseRecyclerViewAdapter<VinServices>(R.layout.item_vin_vip, null) {
    /**
     * -1 means no card is selected. Changing this value does not redraw anything by itself; the
     * new highlight appears only when the rows are bound again.
     */
    var selectedPosition = -1
    /**
     * 12dp converted to pixels once, using the application context, and reused for every row.
     */
    private val horizontalMarginPx = DensityUtils.dp2px(StorageUtils.getAppContext(), 12f)

    override fun convert(helper: BaseViewHolder, item: VinServices) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_name)!!
                .setText(item.name)
        itemView.findViewById<TextView>(R.id.tv_price)!!
                .setText(CartHelper.formatPrice(item.price))
        itemView.findViewById<TextView>(R.id.tv_desc)!!
                .setText(item.desc)
        // The first item also gets a left margin
        if (helper.itemPosition == 0) {
            (itemView.getLayoutParams() as RecyclerView.LayoutParams).setMargins(horizontalMarginPx, 0, horizontalMarginPx, 0)
        } else {
            (itemView.getLayoutParams() as RecyclerView.LayoutParams).setMargins(0, 0, horizontalMarginPx, 0)
        }
        // Example: with selectedPosition 2, the row at position 2 is marked selected and its name
        // and description get COLOR_FF6700, while all other rows get COLOR_333333.
        val isSelected = selectedPosition == helper.itemPosition
        itemView.setSelected(isSelected)
        val colorId = if (isSelected) R.color.COLOR_FF6700 else R.color.COLOR_333333
        itemView.findViewById<TextView>(R.id.tv_name)!!
                .setTextColor(ContextCompat.getColor(context, colorId))
        itemView.findViewById<TextView>(R.id.tv_desc)!!
                .setTextColor(ContextCompat.getColor(context, colorId))
    }
}
