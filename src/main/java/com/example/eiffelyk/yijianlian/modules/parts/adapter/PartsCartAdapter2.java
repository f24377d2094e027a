/*
 * Renders the shopping-cart rows of an order check list, choosing one of four row layouts from
 * each item's showType. Type 0 shows a seller on one row; otherwise a seller's items run from a
 * header row (1) through middle rows (2) to a footer row (3). Only and footer rows total the
 * seller's items and hold the buyer's note field and the payment, invoice, delivery and transport
 * pickers, whose options come from supplierDicts keyed by seller id. Once setOrderSuccesses
 * supplies per-seller submission results, each bind matches them to its row by seller id and shows
 * status texts plus submit and cancel buttons that report to OrderActionListener. Typed notes
 * reach the cart model through one shared TextWatcher tied to focusedPosition, which the touch and
 * focus listeners keep current.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCreateOrderDetails;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDict;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersDictType;
import com.example.eiffelyk.yijianlian.view.popup.TypePickerPopup;
import com.example.eiffelyk.yijianlian.view.widget.TipTextView;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 购物车条目的适配器
 * 判断显示item的类型
 * 处理ListView条目布局
 **/

public class PartsCartAdapter2  extends BaseListAdapter<YJLModelPartsCart> {

    /**
     * Used for resources, the phone dialer and picker popups; inflation uses the inflater and
     * context held by BaseListAdapter.
     */
    private Context mContext;
    /**
     * The same list handed to the base class, so rows and totals see one data set; the cast means
     * callers must pass an ArrayList or the constructor throws ClassCastException.
     */
    private ArrayList<YJLModelPartsCart> cartItems;
    /**
     * Supplier option dictionaries keyed by seller id; when null or empty, no picker setup is done
     * and the picker rows keep whatever the recycled view last showed.
     */
    private Map<Integer, YJLModelSuppliersDict> supplierDicts;
    /**
     * Per-seller results of an order submission; while null or empty, rows show no status area and
     * no submit or cancel buttons.
     */
    private ArrayList<YJLModelPartsOrderSuccess> orderSuccesses;
    /**
     * Receives row taps with the adapter position; may stay null, in which case taps are ignored.
     */
    private ItemClickListener itemClickListener;
    /**
     * Position of the row whose note EditText was last touched; -1 means none, and it is read both
     * to restore focus after a rebind and by textWatcher to pick which cart item gets typed text.
     */
    private int focusedPosition = -1;
    /**
     * Receives submit and cancel taps with the result code and seller company id; may stay null.
     */
    private OrderActionListener orderActionListener;

    public ArrayList<YJLModelPartsOrderSuccess> getOrderSuccesses() {
        // Returns the stored list itself, so changes made through it show on the next rebind.
        return orderSuccesses;
    }

    public void setOrderSuccesses(ArrayList<YJLModelPartsOrderSuccess> orderSuccesses) {
        // Only stores the list; rows pick up the new results when the ListView next calls getView,
        // so callers refresh the adapter after setting it.
        this.orderSuccesses = orderSuccesses;
    }

    public PartsCartAdapter2(Context context, List<YJLModelPartsCart> cartItems, Map<Integer, YJLModelSuppliersDict> supplierDicts) {
        // The base class keeps its own reference for getItem and getCount, which textWatcher
        // relies on.
        super(context, cartItems);
        mContext = context;
        // Cast rather than copied, so later edits to the caller's list also change the rows and
        // totals here.
        this.cartItems = (ArrayList<YJLModelPartsCart>) cartItems;
        this.supplierDicts = supplierDicts;
    }

    @Override
    public int getItemViewType(int position) {
        // The ListView recycles views per type, so showType must lie in 0..3 to match
        // getViewTypeCount and the switch in getView.
        return cartItems.get(position).getShowType();
    }

    @Override
    public int getViewTypeCount() {
        // One count for each of the only, header, middle and footer layouts.
        return 4;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {
        // The ListView only passes back a convertView that was built for the same view type, which
        // keeps each getTag cast below matched to its holder class.
        final int type = getItemViewType(position);
        switch (type) {
            case 0:
                PartsOnlyHolder only;
                // First use of this view: inflate the layout once and cache its child lookups in a
                // holder stored as the view's tag.
                if (convertView == null) {
                    final int layoutId;
                    layoutId = R.layout.item_act_yjl_part_order_check_type_only;
                    // attachToRoot is false because the ListView adds the returned view itself.
                    convertView = inflater.inflate(layoutId, parent, false);
                    only = new PartsOnlyHolder(convertView);
                    convertView.setTag(only);
                } else {
                    // Recycled view: reuse the cached holder instead of searching the tree again.
                    only = (PartsOnlyHolder) convertView.getTag();
                }
                // Binding runs on every getView call, new or recycled, so each bind method must
                // reset every view it may have changed for an earlier row.
                bindOnly(only, position, cartItems.get(position));
                break;
            case 1:
                PartsHeaderHolder header;
                if (convertView == null) {
                    final int layoutId;
                    layoutId = R.layout.item_act_yjl_part_order_check_type_header;
                    convertView = inflater.inflate(layoutId, parent, false);
                    header = new PartsHeaderHolder(convertView);
                    convertView.setTag(header);
                } else {
                    header = (PartsHeaderHolder) convertView.getTag();
                }
                bindHeader(header, position, cartItems.get(position));
                break;
            case 2:
                PartsMidHolder mid;
                if (convertView == null) {
                    final int layoutId;
                    layoutId = R.layout.item_act_yjl_part_order_check_type_mid;
                    convertView = inflater.inflate(layoutId, parent, false);
                    mid = new PartsMidHolder(convertView);
                    convertView.setTag(mid);
                } else {
                    mid = (PartsMidHolder) convertView.getTag();
                }
                bindMid(mid, position, cartItems.get(position));
                break;
            case 3:
                PartsFooterHolder footer;
                if (convertView == null) {
                    final int layoutId;
                    layoutId = R.layout.item_act_yjl_part_order_check_type_fooder;
                    convertView = inflater.inflate(layoutId, parent, false);
                    footer = new PartsFooterHolder(convertView);
                    convertView.setTag(footer);
                } else {
                    footer = (PartsFooterHolder) convertView.getTag();
                }
                bindFooter(footer, position, cartItems.get(position));
                break;
        }

        // Returns the inflated or recycled view, now filled for this position.
        return convertView;
    }

    /**
     * Fills a type-0 row: seller header, item fields, seller totals, note field, the four pickers
     * and, when results exist, the status area with submit and cancel buttons.
     */
    private void bindOnly(PartsOnlyHolder holder, final int position, final YJLModelPartsCart cart) {
        // 点击电话
        holder.phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the seller phone of the cart captured when this row was bound, not the
                // item later shown in the recycled view.
                AndroidUtils.dialPhone(mContext, cart.sellerPhone);
            }
        });

        // 设置商家名称
        holder.shopNameText.setText(cart.sellerName);

        // 设置OE码
        holder.oeText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, cart.stdOeCode));

        // 设置名称
        holder.nameText.setText(cart.stdName);

        // 设置价格
        holder.priceText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, cart.rtPrice));

        // 设置数量
        holder.numText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, cart.qty));

        // 设置成色
        if (!"".equals(cart.getProperty()) && !"完好".equals(cart.getProperty())) {
            // The property text shows only when it is neither the empty string nor "完好"; in every
            // other case the view is hidden so a recycled row does not keep an older value.
            holder.propertyText.setText(cart.getProperty());
            holder.propertyText.setVisibility(View.VISIBLE);
        } else {
            holder.propertyText.setVisibility(View.GONE);
        }

        //设置品牌产地
        if (TextUtils.isEmpty(cart.getSwBrand()) && TextUtils.isEmpty(cart.getSwProductionPlace())) {
            // Hidden only when brand and production place are both empty; otherwise both are
            // formatted into one string, with an empty place passed as "".
            holder.brandPlaceText.setVisibility(View.GONE);
        } else {
            holder.brandPlaceText.setVisibility(View.VISIBLE);
            String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, cart.getSwBrand(),
                    TextUtils.isEmpty(cart.getSwProductionPlace()) ? "" : cart.getSwProductionPlace());
            holder.brandPlaceText.setText(brandPlaceStr);
            // With no brand, the formatted text is replaced by the production place alone, so no
            // brand slot is left blank in the string.
            if (TextUtils.isEmpty(cart.getSwBrand())) holder.brandPlaceText.setText(cart.getSwProductionPlace());
        }

        // otherInfo
        holder.editText.setText(cart.otherInfo);

        // 总价格
        float priceAll = 0;
        // 商品总数量
        int allNum = 0;
        // Sums value and quantity over every cart item of this seller: the parsed newPrice when it
        // is not empty, else rtPrice, times qty; it stops at the first such item whose showType is
        // 0 or 3. Example: a header at rtPrice 10, qty 2, and a footer with newPrice "12.5", qty
        // 1, give 20 + 12.5 = 32.5 and a count of 3. A non-numeric newPrice makes
        // Double.parseDouble throw.
        for(YJLModelPartsCart item: cartItems){
            if (item.getSellerId() == cart.sellerId) {
                // Compound assignment narrows the double product back into the float total without
                // a cast.
                priceAll += (TextUtils.isEmpty(item.getNewPrice())?item.rtPrice:Double.parseDouble(item.getNewPrice())) * item.qty;
                allNum += item.qty;
                if(item.showType == 0 || item.showType == 3) break;
            }
        }

        // Setting text from the model resets the cursor, so it is moved to the end for the user to
        // keep typing.
        holder.editText.setSelection(holder.editText.length());
        // Concatenation prints the float's toString form, for example 32.5 as "32.5" and 20 as
        // "20.0".
        holder.allPriceText.setText(priceAll+"");
        holder.allNumText.setText(mContext
                .getResources()
                .getString(R.string.item_act_yjl_part_order_check_type_fooder_text_all_num, allNum));

        // 设置editText的tag值
        holder.editText.setTag(position);

        // notifyDataSetChanged rebinds and recycles rows, so focus is given back only to the row
        // last touched; all others clear it so a recycled EditText does not keep focus for a
        // different item.
        if (focusedPosition != -1 && position == focusedPosition) {
            holder.editText.requestFocus();
        } else {
            holder.editText.clearFocus();
        }

        // 设置结算方式下拉框
        if(supplierDicts != null && supplierDicts.values().size() >0) {
            // Looks up this seller's option dictionary by seller id.
            YJLModelSuppliersDict dict = supplierDicts.get(cart.getSellerId());
            if (dict == null) return;
            final List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
            final List<YJLModelSuppliersDictType> invoiceTypes = dict.getInvoiceType();
            final List<YJLModelSuppliersDictType> deliveryTypes = dict.getDeliveryType();
            final List<YJLModelSuppliersDictType> transportTypes = dict.getTransportType();
            // With at least one payment type, the first is written into the cart and the picker is
            // locked: disabled, arrow hidden, dark text. Otherwise the picker is enabled and shows
            // the cart's earlier choice, or the grey hint when none was made.
            if (paymentTypes != null && paymentTypes.size() >= 1) {
                cart.setPaymentType(paymentTypes.get(0));
                holder.paymentTypeLayout.setEnabled(false);
                holder.paymentTypeArrow.setVisibility(View.INVISIBLE);
                holder.paymentTypeText.setText(paymentTypes.get(0).getName());
                holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.paymentTypeLayout.setEnabled(true);
                holder.paymentTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getPaymentType() != null) {
                    holder.paymentTypeText.setText(cart.getPaymentType().getName());
                    holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.paymentTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_tip));
                    holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            // The listener is set either way; Android does not deliver clicks to a disabled view,
            // so a locked picker never opens the popup.
            holder.paymentTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, paymentTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                // 将结算方式设置到cart对象中
                                cart.setPaymentType(type);
                                // Rebinding every row makes the label show the picked name and
                                // recomputes anything that depends on the cart state.
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });
            // 设置发票类型下拉框
            if (invoiceTypes != null && invoiceTypes.size() == 1) {
                // Only when the seller offers exactly one invoice type is it forced into the cart
                // and the picker locked; zero or several types leave it selectable.
                cart.setInvoiceType(invoiceTypes.get(0));
                holder.invoiceTypeLayout.setEnabled(false);
                holder.invoiceTypeArrow.setVisibility(View.INVISIBLE);
                holder.invoiceTypeText.setText(invoiceTypes.get(0).getName());
                holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.invoiceTypeLayout.setEnabled(true);
                holder.invoiceTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getInvoiceType() != null) {
                    holder.invoiceTypeText.setText(cart.getInvoiceType().getName());
                    holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.invoiceTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_tip));
                    holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.invoiceTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (invoiceTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, invoiceTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setInvoiceType(type);
                            }
                        });
                        popup.show(v);
                    }
                }
            });

            // 设置物流下拉框
            if (deliveryTypes != null && deliveryTypes.size() == 1) {
                // Exactly one delivery type is forced into the cart and locks the picker;
                // otherwise the cart's earlier choice or the hint is shown.
                cart.setDeliveryType(deliveryTypes.get(0));
                holder.deliveryTypeLayout.setEnabled(false);
                holder.deliveryTypeArrow.setVisibility(View.INVISIBLE);
                holder.deliveryTypeText.setText(deliveryTypes.get(0).getName());
                holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.deliveryTypeLayout.setEnabled(true);
                holder.deliveryTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getDeliveryType() != null) {
                    holder.deliveryTypeText.setText(cart.getDeliveryType().getName());
                    holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.deliveryTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_tip));
                    holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.deliveryTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (deliveryTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, deliveryTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setDeliveryType(type);
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });

            // 设置运输方式下拉框
            if (transportTypes != null && transportTypes.size() == 1) {
                // Exactly one transport type is forced into the cart and locks the picker;
                // otherwise the cart's earlier choice or the hint is shown.
                cart.setTransportType(transportTypes.get(0));
                holder.transportTypeLayout.setEnabled(false);
                holder.transportTypeArrow.setVisibility(View.INVISIBLE);
                holder.transportTypeText.setText(transportTypes.get(0).getName());
                holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.transportTypeLayout.setEnabled(true);
                holder.transportTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getTransportType() != null) {
                    holder.transportTypeText.setText(cart.getTransportType().getName());
                    holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.transportTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_tip));
                    holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.transportTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (transportTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, transportTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setTransportType(type);
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });
        }
        // On finger-up, records the row position stored in the field's tag as focusedPosition, so
        // textWatcher knows which cart item to update and a rebind can restore focus.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        EditText et = (EditText) v;
                        focusedPosition = (Integer) et.getTag();
                        break;
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // places the cursor.
                return false;
            }
        });
        // The shared textWatcher is attached only while a field has focus and removed when it
        // loses it, so text set from code into an unfocused field does not reach the model and
        // only one field writes through the watcher at a time.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final EditText et = (EditText) v;
                if (hasFocus) {
                    et.addTextChangedListener(textWatcher);
                } else {
                    et.removeTextChangedListener(textWatcher);
                }
            }
        });
        // Reports the tap with the position captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // 恢复隐藏UI
        holder.bottomLayout.setVisibility(View.GONE);
        // Every status view starts hidden on each bind because the view may be recycled from a row
        // with another result; the branches below show only what applies.
        holder.newPriceText.setVisibility(View.GONE);
        holder.methodNewText.setVisibility(View.GONE);
        holder.tipText.setVisibility(View.GONE);
        holder.invoiceNewText.setVisibility(View.GONE);

        // 处理接口返回的购物单状态
        if (orderSuccesses != null && orderSuccesses.size() > 0) {

            // Results exist, so the bottom bar is shown and both buttons get their default labels
            // before any result changes them.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.cancelButton.setText("取消");
            holder.submitButton.setText("提交");

            // Each result whose seller company id equals this cart's seller id updates the row; if
            // several match, later ones overwrite the earlier texts and button listeners. The
            // String switch throws NullPointerException on a null code.
            for (YJLModelPartsOrderSuccess item : orderSuccesses) {
                if (item.getSellerCompanyId() == cart.getSellerId()) {
                    switch (item.getCode()) {
                        case "ok":
                            // An ok result changes the row only when its status is "8": the submit
                            // button becomes a confirm button, and the delivery picker, transport
                            // picker and note field are locked.
                            if ("8".equals(item.getStatus())) {
                                holder.submitButton.setVisibility(View.VISIBLE);
                                holder.submitButton.setText("金融确认");
                                holder.deliveryTypeLayout.setEnabled(false);
                                holder.transportTypeLayout.setEnabled(false);
                                holder.editText.setEnabled(false);
                            }
                            break;
                        case "args-error":
                        case "invalid-partner":
                        case "no-carts":
                        case "no-seller":
                        case "server-error":
                            // These server-side error codes all hide submit and show the server's
                            // message in the tip view.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(item.getMessage());
                            break;
                        case "financial-lack":
                            // Shows a credit-limit notice and keeps submit; when the seller has
                            // more than one payment type, the button is relabelled with the second
                            // type's name, so types A and B give "按B提交".
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("卖家/买家额度不足");
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            break;
                        case "no-payment":
                            // No payment method: submit is hidden and a notice is shown under the
                            // payment area.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("无结算方式");
                            break;
                        case "no-invoice":
                            // No invoice type: submit is hidden and a notice is shown under the
                            // invoice area.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.invoiceNewText.setVisibility(View.VISIBLE);
                            holder.invoiceNewText.setText("无发票类型");
                            break;
                        case "stocks-lack":
                            holder.submitButton.setVisibility(View.GONE);
                            // Shows the latest stock from the first detail entry, or "0" when the
                            // result has no details.
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                holder.newPriceText.setText("最新库存：" + item.getDetails().get(0).getRtQty());
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            holder.allNumText.setText(String.format(Locale.getDefault(), "共%s件", item.getDetails().get(0).getRtQty()));
                            break;
                        case "sku-out":
                            // The item is off the shelf, so submit is hidden.
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            holder.newPriceText.setText("已下架");
                            holder.submitButton.setVisibility(View.GONE);
                            break;
                        case "sku-no-auth":
                            // Shows that the item is not listed for online sale, yet keeps submit,
                            // relabelled with the second payment type when the seller offers more
                            // than one.
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            holder.newPriceText.setText("未上架到电商");
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            break;
                        case "price-zero":
                            // A zero-priced item cannot be bought, so submit is hidden.
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            holder.newPriceText.setText("不能购买价格为0的商品");
                            holder.submitButton.setVisibility(View.GONE);
                            break;
                        case "price-change":
                            // Offers submission at the new price and shows the first detail's
                            // latest price, or "0" when there are no details.
                            holder.submitButton.setText("按最新价提交");
                            holder.submitButton.setVisibility(View.VISIBLE);
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                holder.newPriceText.setText("最新价格：" + "¥" + item.getDetails().get(0).getRtPrice());
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            holder.allPriceText.setText(item.getDetails().get(0).getRtPrice());
                            break;
                        case "stopped-finance":
                            // Finance payment is stopped: submit stays, relabelled with the second
                            // payment type when there is one, and a notice explains why.
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("不能使用金融支付");
                            break;
                        case "not-enough":
                            // Shows the item's minimum purchase quantity from the cart and hides
                            // submit.
                            holder.newPriceText.setVisibility(View.VISIBLE);
                            holder.newPriceText.setText(String.format(Locale.getDefault(), "至少购买%s个", cart.getSwMinBuyQty()));
                            holder.submitButton.setVisibility(View.GONE);
                            break;
                        default:
                            // Unknown codes are treated like the server errors: submit hidden,
                            // server message shown.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(item.getMessage());
                            break;
                    }
                    // Bound inside the match so the buttons carry this result's code and seller
                    // id; the loop variable may be captured because each pass declares it anew.
                    holder.submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOnlySubmit(item,v);
                        }
                    });

                    holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOnlyCancel(item,v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills a header row: seller phone and name plus item fields, and when results exist, a
     * per-item status line; it has no buttons, totals or pickers.
     */
    private void bindHeader(PartsHeaderHolder holder, final int position, final YJLModelPartsCart cart) {
        holder.phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the seller of the cart captured at bind time.
                AndroidUtils.dialPhone(mContext, cart.sellerPhone);
            }
        });

        // 设置商家名称
        holder.shopNameText.setText(cart.sellerName);

        // 设置OE码
        holder.oeText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, cart.stdOeCode));

        // 设置名称
        holder.nameText.setText(cart.stdName);

        // 设置价格
        holder.priceText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, cart.rtPrice));

        // 设置数量
        holder.numText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, cart.qty));

        // 设置成色
        if (!"".equals(cart.getProperty()) && !"完好".equals(cart.getProperty())) {
            // Shown only when the property is neither empty nor "完好", as in the other row types.
            holder.propertyText.setText(cart.getProperty());
            holder.propertyText.setVisibility(View.VISIBLE);
        } else {
            holder.propertyText.setVisibility(View.GONE);
        }

        // 设置品牌产地
        if (TextUtils.isEmpty(cart.getSwBrand()) && TextUtils.isEmpty(cart.getSwProductionPlace())) {
            // Same brand and production-place rule as the only row: hidden when both are empty,
            // place alone when the brand is empty.
            holder.brandPlaceText.setVisibility(View.GONE);
        } else {
            holder.brandPlaceText.setVisibility(View.VISIBLE);
            String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, cart.getSwBrand(),
                    TextUtils.isEmpty(cart.getSwProductionPlace()) ? "" : cart.getSwProductionPlace());
            holder.brandPlaceText.setText(brandPlaceStr);
            if (TextUtils.isEmpty(cart.getSwBrand())) holder.brandPlaceText.setText(cart.getSwProductionPlace());
        }

        // Reports the tap with the position captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // 恢复隐藏UI
        holder.newPriceText.setVisibility(View.GONE);

        // 处理接口返回的购物单状态
        if (orderSuccesses != null && orderSuccesses.size() > 0) {
            // Only newPriceText is reset before this, so it is the only view these results touch.
            // For a result of this seller, the row scans the result's details for an entry with
            // the same skuId and shows a message only on the first match; items with no matching
            // detail keep the line hidden, and codes not listed here change nothing.
            for (YJLModelPartsOrderSuccess item : orderSuccesses) {
                if (item.getSellerCompanyId() == cart.getSellerId()) {
                    switch (item.getCode()) {
                        case "price-change":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        // The price comes from the matching detail at index k, so
                                        // each item in the group shows its own new price.
                                        holder.newPriceText.setText("最新价格：" + "¥" + item.getDetails().get(k).getRtPrice());
                                        break;
                                    }
                                }
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            break;
                        case "stocks-lack":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        // The stock comes from the matching detail, so each item
                                        // shows its own remaining quantity.
                                        holder.newPriceText.setText("最新库存：" + item.getDetails().get(k).getRtQty());
                                        break;
                                    }
                                }
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            break;
                        case "sku-out":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("已下架");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "sku-no-auth":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("未上架到电商");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "price-zero":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("不能购买价格为0的商品");
                                        break;
                                    }
                                }
                            }break;
                        case "not-enough":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        // The minimum quantity is read from the cart item, not
                                        // from the result detail.
                                        holder.newPriceText.setText(String.format(Locale.getDefault(), "至少购买%s个", cart.getSwMinBuyQty()));
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills a middle row: item fields and the per-item status line only, with no seller header,
     * buttons, totals or pickers.
     */
    private void bindMid(PartsMidHolder holder,final int position, final YJLModelPartsCart cart) {
        // 设置OE码
        holder.oeText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, cart.stdOeCode));

        // 设置名称
        holder.nameText.setText(cart.stdName);

        // 设置价格
        holder.priceText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, cart.rtPrice));

        // 设置数量
        holder.numText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, cart.qty));

        // 设置成色
        if (!"".equals(cart.getProperty()) && !"完好".equals(cart.getProperty())) {
            holder.propertyText.setText(cart.getProperty());
            holder.propertyText.setVisibility(View.VISIBLE);
        } else {
            holder.propertyText.setVisibility(View.GONE);
        }

        //设置品牌产地
        if (TextUtils.isEmpty(cart.getSwBrand()) && TextUtils.isEmpty(cart.getSwProductionPlace())) {
            holder.brandPlaceText.setVisibility(View.GONE);
        } else {
            holder.brandPlaceText.setVisibility(View.VISIBLE);
            String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, cart.getSwBrand(),
                    TextUtils.isEmpty(cart.getSwProductionPlace()) ? "" : cart.getSwProductionPlace());
            holder.brandPlaceText.setText(brandPlaceStr);
            if (TextUtils.isEmpty(cart.getSwBrand())) holder.brandPlaceText.setText(cart.getSwProductionPlace());
        }

        // Reports the tap with the position captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // 恢复隐藏UI
        holder.newPriceText.setVisibility(View.GONE);

        // 处理接口返回的购物单状态
        if (orderSuccesses != null && orderSuccesses.size() > 0) {
            // Same per-item matching as the header row: a result for this seller shows a message
            // only when one of its details has this row's skuId, and only the first such detail is
            // used.
            for (YJLModelPartsOrderSuccess item : orderSuccesses) {
                if (item.getSellerCompanyId() == cart.getSellerId()) {
                    switch (item.getCode()) {
                        case "price-change":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        // Reads the price from the matching detail, so each middle
                                        // row shows its own item's price.
                                        holder.newPriceText.setText("最新价格：" + "¥" + item.getDetails().get(k).getRtPrice());
                                        break;
                                    }
                                }
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            break;
                        case "stocks-lack":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("最新库存：" + item.getDetails().get(k).getRtQty());
                                        break;
                                    }
                                }
                            }else{
                                holder.newPriceText.setText("0");
                            }
                            break;
                        case "sku-out":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("已下架");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "sku-no-auth":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("未上架到电商");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "price-zero":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("不能购买价格为0的商品");
                                        break;
                                    }
                                }
                            }break;
                        case "not-enough":
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText(String.format(Locale.getDefault(), "至少购买%s个", cart.getSwMinBuyQty()));
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills a footer row: item fields, the seller's pickers, note field, totals and, when results
     * exist, the status area with submit and cancel buttons for the whole seller group.
     */
    private void bindFooter(PartsFooterHolder holder, final int position, final YJLModelPartsCart cart) {
        // 设置OE码
        holder.oeText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_supp_list_header_text_OE, cart.stdOeCode));

        // 设置名称
        holder.nameText.setText(cart.stdName);

        // 设置价格
        holder.priceText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_price, cart.rtPrice));

        // 设置数量
        holder.numText.setText(mContext.getResources().getString(R.string.item_activity_yjl_part_cart_text_amount, cart.qty));

        // 设置成色
        if (!"".equals(cart.getProperty()) && !"完好".equals(cart.getProperty())) {
            holder.propertyText.setText(cart.getProperty());
            holder.propertyText.setVisibility(View.VISIBLE);
        } else {
            holder.propertyText.setVisibility(View.GONE);
        }

        //设置品牌产地
        if (TextUtils.isEmpty(cart.getSwBrand()) && TextUtils.isEmpty(cart.getSwProductionPlace())) {
            holder.brandPlaceText.setVisibility(View.GONE);
        } else {
            holder.brandPlaceText.setVisibility(View.VISIBLE);
            String brandPlaceStr = context.getResources().getString(R.string.item_activity_yjl_part_supp_list_kongge, cart.getSwBrand(),
                    TextUtils.isEmpty(cart.getSwProductionPlace()) ? "" : cart.getSwProductionPlace());
            holder.brandPlaceText.setText(brandPlaceStr);
            if (TextUtils.isEmpty(cart.getSwBrand())) holder.brandPlaceText.setText(cart.getSwProductionPlace());
        }

        // 设置结算方式下拉框
        if(supplierDicts != null && supplierDicts.values().size() >0) {
            // Looks up this seller's option dictionary by seller id.
            YJLModelSuppliersDict dict = supplierDicts.get(cart.getSellerId());
            if (dict == null) return;
            final List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
            final List<YJLModelSuppliersDictType> invoiceTypes = dict.getInvoiceType();
            final List<YJLModelSuppliersDictType> deliveryTypes = dict.getDeliveryType();
            final List<YJLModelSuppliersDictType> transportTypes = dict.getTransportType();
            // With at least one payment type, the first is written into the cart and the picker is
            // locked; otherwise the label shows the cart's earlier choice or the grey hint.
            if (paymentTypes != null && paymentTypes.size() >= 1) {
                cart.setPaymentType(paymentTypes.get(0));
                holder.paymentTypeLayout.setEnabled(false);
                holder.paymentTypeArrow.setVisibility(View.INVISIBLE);
                holder.paymentTypeText.setText(paymentTypes.get(0).getName());
                holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                if (cart.getPaymentType() != null) {
                    holder.paymentTypeText.setText(cart.getPaymentType().getName());
                    holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.paymentTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_tip));
                    holder.paymentTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.paymentTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, paymentTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                // 将结算方式设置到cart对象中
                                cart.setPaymentType(type);
                                // Rebinding every row shows the picked name and keeps the
                                // header-to-footer group consistent.
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });
            // 设置发票类型下拉框
            if (invoiceTypes != null && invoiceTypes.size() == 1) {
                // Exactly one invoice type is forced into the cart and locks the picker; otherwise
                // the earlier choice or the hint is shown.
                cart.setInvoiceType(invoiceTypes.get(0));
                holder.invoiceTypeLayout.setEnabled(false);
                holder.invoiceTypeArrow.setVisibility(View.INVISIBLE);
                holder.invoiceTypeText.setText(invoiceTypes.get(0).getName());
                holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.invoiceTypeLayout.setEnabled(true);
                holder.invoiceTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getInvoiceType() != null) {
                    holder.invoiceTypeText.setText(cart.getInvoiceType().getName());
                    holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.invoiceTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_tip));
                    holder.invoiceTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.invoiceTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (invoiceTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, invoiceTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setInvoiceType(type);
                            }
                        });
                        popup.show(v);
                    }
                }
            });

            // 设置物流下拉框
            if (deliveryTypes != null && deliveryTypes.size() == 1) {
                // Exactly one delivery type is forced into the cart and locks the picker;
                // otherwise the earlier choice or the hint is shown.
                cart.setDeliveryType(deliveryTypes.get(0));
                holder.deliveryTypeLayout.setEnabled(false);
                holder.deliveryTypeArrow.setVisibility(View.INVISIBLE);
                holder.deliveryTypeText.setText(deliveryTypes.get(0).getName());
                holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.deliveryTypeLayout.setEnabled(true);
                holder.deliveryTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getDeliveryType() != null) {
                    holder.deliveryTypeText.setText(cart.getDeliveryType().getName());
                    holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.deliveryTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_tip));
                    holder.deliveryTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.deliveryTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (deliveryTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, deliveryTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setDeliveryType(type);
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });

            // 设置运输方式下拉框
            if (transportTypes != null && transportTypes.size() == 1) {
                // Exactly one transport type is forced into the cart and locks the picker;
                // otherwise the earlier choice or the hint is shown.
                cart.setTransportType(transportTypes.get(0));
                holder.transportTypeLayout.setEnabled(false);
                holder.transportTypeArrow.setVisibility(View.INVISIBLE);
                holder.transportTypeText.setText(transportTypes.get(0).getName());
                holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
            } else {
                holder.transportTypeLayout.setEnabled(true);
                holder.transportTypeArrow.setVisibility(View.VISIBLE);
                if (cart.getTransportType() != null) {
                    holder.transportTypeText.setText(cart.getTransportType().getName());
                    holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_616366));
                } else {
                    holder.transportTypeText.setText(mContext.getResources()
                            .getString(R.string.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_tip));
                    holder.transportTypeText.setTextColor(mContext.getResources().getColor(R.color.COLOR_CCCCCC));
                }
            }
            holder.transportTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (transportTypes != null) {
                        TypePickerPopup popup = new TypePickerPopup(mContext, transportTypes);
                        popup.setOnTypePickedListener(new TypePickerPopup.OnTypePickedListener() {
                            @Override
                            public void onTypePicked(int position, YJLModelSuppliersDictType type) {
                                cart.setTransportType(type);
                                notifyDataSetChanged();
                            }
                        });
                        popup.show(v);
                    }
                }
            });
        }
        // On finger-up, records this row's position from the tag, so typed notes go to the footer
        // item and focus comes back after a rebind.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        EditText et = (EditText) v;
                        focusedPosition = (Integer) et.getTag();
                        break;
                }
                return false;
            }
        });
        // Attaches the shared watcher only while focused, so text set from code into an unfocused
        // field does not reach the model.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final EditText et = (EditText) v;
                if (hasFocus) {
                    et.addTextChangedListener(textWatcher);
                } else {
                    et.removeTextChangedListener(textWatcher);
                }
            }
        });

        // otherInfo
        holder.editText.setText(cart.otherInfo);
        // The note is restored from the model and the cursor moved to its end, so text typed
        // earlier survives recycling.
        holder.editText.setSelection(holder.editText.length());

        // 总价格
        float priceAll = 0;
        // 商品总数量
        int allNum = 0;
        // Starts at the head of the list and stops at the first row of this seller typed 0 or 3,
        // so a footer's totals cover the header, middle rows and itself. Example: header qty 1 at
        // 8, middle qty 2 at 5, footer qty 1 with newPrice "3" give 8 + 10 + 3 = 21.0 and a count
        // of 4.
        for(YJLModelPartsCart item: cartItems){
            if (item.getSellerId() == cart.sellerId) {
                priceAll += (TextUtils.isEmpty(item.getNewPrice())?item.rtPrice:Double.parseDouble(item.getNewPrice())) * item.qty;
                allNum += item.qty;
                if(item.showType == 0 || item.showType == 3) break;
            }
        }

        // Prints the float form, for example "21.0".
        holder.allPriceText.setText(priceAll+"");
        holder.allNumText.setText(mContext
                .getResources()
                .getString(R.string.item_act_yjl_part_order_check_type_fooder_text_all_num, allNum));

        // 设置editText的tag值
        holder.editText.setTag(position);

        // Only the last touched row takes focus back after a rebind; the others clear it.
        if (focusedPosition != -1 && position == focusedPosition) {
            holder.editText.requestFocus();
        } else {
            holder.editText.clearFocus();
        }

        // Reports the tap with the position captured at bind time.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // 恢复隐藏UI
        holder.bottomLayout.setVisibility(View.GONE);
        // Every status view starts hidden because the view may be recycled from another seller's
        // footer.
        holder.newPriceText.setVisibility(View.GONE);
        holder.methodNewText.setVisibility(View.GONE);
        holder.tipText.setVisibility(View.GONE);
        holder.invoiceNewText.setVisibility(View.GONE);

        // 处理接口返回的购物单状态
        if (orderSuccesses != null && orderSuccesses.size() > 0) {

            // Results exist, so the bottom bar and default button labels are shown before any
            // result changes them.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.cancelButton.setText("取消");
            holder.submitButton.setText("提交");

            for (YJLModelPartsOrderSuccess item : orderSuccesses) {
                // Matches results to this footer by seller id; any later matching result
                // overwrites texts and button listeners. A null code makes the String switch
                // throw.
                if (item.getSellerCompanyId() == cart.getSellerId()) {
                    switch (item.getCode()) {
                        case "ok":
                            // Only status "8" of an ok result changes the row: a confirm label,
                            // and locked delivery, transport and note fields.
                            if ("8".equals(item.getStatus())) {
                                holder.submitButton.setVisibility(View.VISIBLE);
                                holder.submitButton.setText("金融确认");
                                holder.deliveryTypeLayout.setEnabled(false);
                                holder.transportTypeLayout.setEnabled(false);
                                holder.editText.setEnabled(false);
                            }
                            break;
                        case "args-error":
                        case "invalid-partner":
                        case "no-carts":
                        case "no-seller":
                        case "server-error":
                            // These error codes hide submit and show the server's message.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(item.getMessage());
                            break;
                        case "financial-lack":
                            // Credit-limit notice; submit stays and is relabelled with the second
                            // payment type's name when the seller has more than one, for example
                            // "按B提交".
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("卖家/买家额度不足");
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            break;
                        case "no-payment":
                            // No payment method: submit hidden, notice under the payment area.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("无结算方式");
                            break;
                        case "no-invoice":
                            // No invoice type: submit hidden, notice under the invoice area.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.invoiceNewText.setVisibility(View.VISIBLE);
                            holder.invoiceNewText.setText("无发票类型");
                            break;
                        case "stocks-lack":
                            holder.allNumText.setText(String.format(Locale.getDefault(), "共%s件", item.getDetails().get(0).getRtQty()));

                            holder.submitButton.setVisibility(View.GONE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("最新库存：" + item.getDetails().get(0).getRtQty());
                                        break;
                                    }
                                }
                            }
                            break;
                        case "sku-out":
                            // Submit is hidden; the off-shelf text appears only when a detail
                            // matches this footer's skuId.
                            holder.submitButton.setVisibility(View.GONE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("已下架");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "sku-no-auth":
                            // Submit stays, relabelled with the second payment type when there is
                            // one; the unlisted text appears only when a detail matches this
                            // footer's skuId.
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("未上架到电商");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "price-zero":
                            // Submit is hidden; the zero-price text appears only for a detail with
                            // this footer's skuId.
                            holder.submitButton.setVisibility(View.GONE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("不能购买价格为0的商品");
                                        break;
                                    }
                                }
                            }
                            break;
                        case "price-change":
                            holder.allPriceText.setText(item.getDetails().get(0).getRtPrice());
                            holder.submitButton.setText("按最新价提交");
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText("最新价格：" + "¥" + item.getDetails().get(0).getRtPrice());
                                        break;
                                    }
                                }
                            }
                            break;
                        case "stopped-finance":
                            // Finance payment stopped: submit stays, relabelled with the second
                            // payment type when there is one, and a notice explains why.
                            holder.submitButton.setVisibility(View.VISIBLE);
                            if(supplierDicts != null && supplierDicts.values().size() >0) {
                                YJLModelSuppliersDict dict = supplierDicts.get(item.getSellerCompanyId());
                                if (dict == null) return;
                                List<YJLModelSuppliersDictType> paymentTypes = dict.getPaymentType();
                                if (paymentTypes != null && paymentTypes.size() > 1) {
                                    String paytypeName = paymentTypes.get(1).getName();
                                    holder.submitButton.setText(String.format(Locale.getDefault(), "按%s提交", paytypeName));
                                }
                            }
                            holder.methodNewText.setVisibility(View.VISIBLE);
                            holder.methodNewText.setText("不能使用金融支付");
                            break;
                        case "not-enough":
                            // Submit is hidden; the minimum quantity, taken from the cart, appears
                            // only for a detail with this footer's skuId.
                            holder.submitButton.setVisibility(View.GONE);
                            if(item.getDetails()!=null && item.getDetails().size()>0) {
                                int len = item.getDetails().size();
                                for (int k=0;k<len;k++){
                                    YJLModelPartsCreateOrderDetails detail = item.getDetails().get(k);
                                    if(cart.getSkuId() == detail.getSkuId()){
                                        holder.newPriceText.setVisibility(View.VISIBLE);
                                        holder.newPriceText.setText(String.format(Locale.getDefault(), "至少购买%s个", cart.getSwMinBuyQty()));
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            // Unknown codes hide submit and show the server's message, as for the
                            // listed errors.
                            holder.submitButton.setVisibility(View.GONE);
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(item.getMessage());
                            break;
                    }
                    // Each button captures the result that matched, so a tap reports that result's
                    // code and seller id.
                    holder.submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFooterSubmit(item,v);
                        }
                    });

                    holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFooterCancel(item,v);
                        }
                    });
                }
            }
        }
    }

    private void onFooterSubmit(YJLModelPartsOrderSuccess item,View v) {
        // Forwards the result code and seller company id; when no listener is set the tap does
        // nothing.
        if (orderActionListener != null) orderActionListener.onSubmit(item.getCode(),item.getSellerCompanyId());
    }

    private void onFooterCancel(YJLModelPartsOrderSuccess item,View v) {
        // Forwards the result code and seller company id as a cancel; ignored when no listener is
        // set.
        if (orderActionListener != null) orderActionListener.onCancel(item.getCode(),item.getSellerCompanyId());
    }

    private void onOnlySubmit(YJLModelPartsOrderSuccess item,View v) {
        // Same forwarding as the footer submit, for the one-row layout.
        if (orderActionListener != null) orderActionListener.onSubmit(item.getCode(),item.getSellerCompanyId());
    }

    private void onOnlyCancel(YJLModelPartsOrderSuccess item,View v) {
        // Same forwarding as the footer cancel, for the one-row layout.
        if (orderActionListener != null) orderActionListener.onCancel(item.getCode(),item.getSellerCompanyId());
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; pass null to stop row-tap reports.
        this.itemClickListener = itemClickListener;
    }

    public void setOrderActionListener(OrderActionListener orderActionListener){
        // Replaces any earlier listener; submit and cancel taps are dropped while it is null.
        this.orderActionListener = orderActionListener;
    }

    /**
     * Caches the child views of one inflated only-row layout; it is created once per inflation and
     * kept as the view's tag, so recycled rows skip findViewById.
     */
    private class PartsOnlyHolder {
        private TextView brandPlaceText;
        private TextView propertyText;
        private RelativeLayout itemLayout;
        private ImageView phoneImage;
        private TextView shopNameText;
        private TextView oeText;
        private TextView nameText;
        private TextView priceText;
        private TextView numText;
        private EditText editText;
        private TextView allPriceText;
        private TextView allNumText;
        private RelativeLayout paymentTypeLayout;
        private TextView paymentTypeText;
        private ImageView paymentTypeArrow;
        private RelativeLayout invoiceTypeLayout;
        private TextView invoiceTypeText;
        private ImageView invoiceTypeArrow;
        private LinearLayout deliveryTypeLayout;
        private TextView deliveryTypeText;
        private ImageView deliveryTypeArrow;
        private LinearLayout transportTypeLayout;
        private TextView transportTypeText;
        private ImageView transportTypeArrow;
        private LinearLayout bottomLayout;
        private Button cancelButton;
        private Button submitButton;
        private TextView newPriceText;
        private TextView methodNewText;
        private TipTextView tipText;
        private TextView invoiceNewText;

        /**
         * findViewById searches only within this inflated row, so ids that also appear in the
         * footer layout cannot pick up another row's views.
         */
        private PartsOnlyHolder(View view) {
            brandPlaceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_swBrand_swProductionPlace);
            propertyText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_item);
            phoneImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_image_phone);
            shopNameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_shopName);
            oeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_OE);
            nameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_name);
            priceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_price);
            numText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_num);
            editText = (EditText) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_edit);
            allPriceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_all_price);
            allNumText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_text_all_num);
            paymentTypeLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_paymentType);
            paymentTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_tip);
            paymentTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_right);
            invoiceTypeLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_invoiceType);
            invoiceTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_tip);
            invoiceTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_right);
            deliveryTypeLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_deliveryType);
            deliveryTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_tip);
            deliveryTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_right);
            transportTypeLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_transportType);
            transportTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_tip);
            transportTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_right);
            // These generic ids are shared with the footer layout; each lookup still stays inside
            // this row.
            bottomLayout = (LinearLayout) view.findViewById(R.id.rl_bottom_btn);
            cancelButton = (Button) view.findViewById(R.id.bt_bottom_left);
            submitButton = (Button) view.findViewById(R.id.bt_bottom_right);
            newPriceText = (TextView) view.findViewById(R.id.tv_price_new);
            methodNewText = (TextView) view.findViewById(R.id.tv_method_new);
            tipText = (TipTextView) view.findViewById(R.id.tipTextView);
            invoiceNewText = (TextView) view.findViewById(R.id.tv_invoice_new);
        }
    }

    /**
     * Caches the child views of one header-row layout, kept as the view's tag.
     */
    private class PartsHeaderHolder {
        private TextView brandPlaceText;
        private TextView propertyText;
        private RelativeLayout itemLayout;
        private ImageView phoneImage;
        private TextView shopNameText;
        private TextView oeText;
        private TextView nameText;
        private TextView priceText;
        private TextView numText;
        private TextView newPriceText;

        /**
         * The status line uses the same generic id as the other layouts, resolved inside this row
         * only.
         */
        private PartsHeaderHolder(View view) {
            propertyText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_property);
            brandPlaceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_swBrand_swProductionPlace);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_item);
            phoneImage = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_image_phone);
            shopNameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_shopName);
            oeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_OE);
            nameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_name);
            priceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_price);
            numText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_header_text_num);
            newPriceText = (TextView) view.findViewById(R.id.tv_price_new);
        }
    }

    /**
     * Caches the child views of one middle-row layout; it has no phone or seller name views
     * because bindMid does not set them.
     */
    private class PartsMidHolder {
        private TextView propertyText;
        private TextView brandPlaceText;
        private RelativeLayout itemLayout;
        private TextView oeText;
        private TextView nameText;
        private TextView priceText;
        private TextView numText;
        private TextView newPriceText;

        private PartsMidHolder(View view) {
            brandPlaceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_swBrand_swProductionPlace);
            propertyText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_item);
            oeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_OE);
            nameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_name);
            priceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_price);
            numText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_mid_text_num);
            newPriceText = (TextView) view.findViewById(R.id.tv_price_new);
        }
    }

    /**
     * Caches the child views of one footer-row layout, which carries the pickers, note, totals and
     * bottom buttons.
     */
    private class PartsFooterHolder {
        private TextView brandPlaceText;
        private TextView propertyText;
        private RelativeLayout itemLayout;
        private TextView oeText;
        private TextView nameText;
        private TextView priceText;
        private TextView numText;
        private EditText editText;
        private TextView allPriceText;
        private TextView allNumText;
        private RelativeLayout paymentTypeLayout;
        private TextView paymentTypeText;
        private ImageView paymentTypeArrow;
        private RelativeLayout invoiceTypeLayout;
        private TextView invoiceTypeText;
        private ImageView invoiceTypeArrow;
        private LinearLayout deliveryTypeLayout;
        private TextView deliveryTypeText;
        private ImageView deliveryTypeArrow;
        private LinearLayout transportTypeLayout;
        private TextView transportTypeText;
        private ImageView transportTypeArrow;
        private LinearLayout bottomLayout;
        private Button cancelButton;
        private Button submitButton;
        private TextView newPriceText;
        private TextView methodNewText;
        private TipTextView tipText;
        private TextView invoiceNewText;

        /**
         * Several ids below are named after the only layout; the footer layout is expected to
         * contain them, as the casts and later bind calls depend on each lookup finding a view.
         */
        private PartsFooterHolder(View view) {
            brandPlaceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_swBrand_swProductionPlace);
            propertyText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_property);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_item);
            oeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_OE);
            nameText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_name);
            priceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_price);
            numText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_num);
            editText = (EditText) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_edit);
            allPriceText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_all_price);
            allNumText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_text_all_num);
            paymentTypeLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_paymentType);
            paymentTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_tip);
            paymentTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_paymentType_right);
            invoiceTypeLayout = (RelativeLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_invoiceType);
            invoiceTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_tip);
            invoiceTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_invoiceType_right);
            deliveryTypeLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_deliveryType);
            deliveryTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_tip);
            deliveryTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_deliveryType_right);
            transportTypeLayout = (LinearLayout) view.findViewById(R.id.item_act_yjl_part_order_check_type_only_linear_other_transportType);
            transportTypeText = (TextView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_tip);
            transportTypeArrow = (ImageView) view.findViewById(R.id.item_act_yjl_part_order_check_type_fooder_linear_other_transportType_right);
            bottomLayout = (LinearLayout) view.findViewById(R.id.rl_bottom_btn);
            cancelButton = (Button) view.findViewById(R.id.bt_bottom_left);
            submitButton = (Button) view.findViewById(R.id.bt_bottom_right);
            newPriceText = (TextView) view.findViewById(R.id.tv_price_new);
            methodNewText = (TextView) view.findViewById(R.id.tv_method_new);
            tipText = (TipTextView) view.findViewById(R.id.tipTextView);
            invoiceNewText = (TextView) view.findViewById(R.id.tv_invoice_new);
        }
    }

    /**
     * Row tap callback; the position is the adapter position captured when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Callbacks for the bottom-bar buttons; code is the result's code string and companyId is the
     * seller company id it was matched on.
     */
    public interface OrderActionListener {
        void onSubmit(String code,int companyId);
        void onCancel(String code,int companyId);
    }

    /********************** 文本变动的Watcher ****************************/
    private TextWatcher textWatcher = new TextWatcher() {
        // Only onTextChanged does any work; the other two callbacks are required by the interface.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes the whole current text into the otherInfo of the cart item at
            // focusedPosition, fetched through the base class's getItem, so the note survives
            // recycling; with no recorded position, typing is not saved. Every change is also
            // logged.
            if(focusedPosition!=-1){
                Log.w("MyAdapter", "onTextCha " + focusedPosition);
                YJLModelPartsCart item = (YJLModelPartsCart) getItem(focusedPosition);
                item.otherInfo = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
