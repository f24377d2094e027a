/*
 * Prepares lists of cart rows for display. getMaxQty gives the largest quantity a row may take,
 * and setFirstFlags marks where each seller run starts. refreshSelectionWithFlag uses both to
 * uncheck rows over the limit and to set the shop selection on first rows. assignShowType gives
 * each row a position within its seller block by comparing it with its neighbours.
 * CartCache.regroupCarts calls these last three, in that order, on a list already grouped by
 * seller.
 */
package com.example.eiffelyk.yijianlian.modules.cart;

import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;

import java.util.List;

public class CartUtils {
    public static int getMaxQty(YJLModelPartsCart cart) {
        if (cart == null) return 0;
        String qtyStr1 = cart.getBookQty();//预订数量
        String qtyStr2 = cart.getSpotQty();//现货数量
        int qty1 = 0;
        int qty2 = 0;
        // Quantities arrive as decimal text and are floored, so spot "2.7" and book "1" give 2 + 1
        // = 3; empty text counts as 0, and non-numeric text makes Double.parseDouble throw.
        qty2 = TextUtils.isEmpty(qtyStr2) ? qty2 : (int)Math.floor(Double.parseDouble(qtyStr2));//现货
        qty1 = TextUtils.isEmpty(qtyStr1) ? qty1 : (int)Math.floor(Double.parseDouble(qtyStr1));//预订
        // Integer.MAX_VALUE stands for no limit, so no quantity can exceed it.
        return cart.isStockEnough()/*现货充足*/? Integer.MAX_VALUE : qty2 + qty1;
    }

    public static void setFirstFlags(List<YJLModelPartsCart> data) {
        // Rows must already be grouped by seller, and data must not be null: sellers A, A, B are
        // flagged 1, 2, 1.
        if (data.size() > 0) {
            data.get(0).setIsFirst(1);
        }
        for (int i = 1; i < data.size(); i++) {
            if (data.get(i).getSellerId() == data.get(i - 1).getSellerId()) {
                data.get(i).setIsFirst(2);
            } else {
                data.get(i).setIsFirst(1);
            }
        }
    }

    /**
     * 长度超过6位时，将第4至第7位替换为*
     * @param num   数字字符串
     */
    public static String maskMiddle(String num) {
        if (TextUtils.isEmpty(num)) return num;
        if (num.length() <= 6) return num;
        StringBuilder sb = new StringBuilder();
        char[] arr = num.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            char v = arr[i];
            // Indices 3 to 6 are the 4th to 7th characters, so "123456789" becomes "123****89".
            if (i >= 3 && i <= 6) {
                sb.append('*');
            } else {
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * 刷新店铺/商品选中状态（不可购买或数量超限取消勾选）
     */
    public static void refreshSelection(List<YJLModelPartsCart> data) {
        refreshSelectionWithFlag(data, false);
    }

    /**
     * 按店铺重新汇总店铺勾选状态；skipStockGuard 为 true 时不因库存上限取消商品勾选。
     */
    public static void refreshSelectionWithFlag(List<YJLModelPartsCart> data, boolean skipStockGuard) {
        for (int i = 0; i < data.size(); i++) {
            if (!skipStockGuard) {
                // Unchecks rows whose limit is 0 or whose quantity exceeds the limit; this pass
                // never sets a row checked.
                if (getMaxQty(data.get(i)) <= 0 || data.get(i).getQty() > getMaxQty(data.get(i))) {
                    data.get(i).setChecked(false);
                }
            }
        }
        for (int i = 0; i < data.size(); i++) {
            // The inner scan covers the whole list, so every row of the seller counts: one
            // unchecked row of seller A makes shopSelect false on A's first row.
            if (data.get(i).getIsFirst() == 1) {
                boolean isSelect = true;
                int sellerId = data.get(i).getSellerId();
                for (int j = 0; j < data.size(); j++) {
                    if (sellerId == data.get(j).getSellerId()) {
                        if (data.get(j).checked) {
                        } else { //如果任意一个商品不是选中状态，则店铺不选中
                            isSelect = false;
                            break;
                        }
                    }
                }
                data.get(i).setShopSelect(isSelect);  //给商铺设置是否选中状态
            }
        }
    }

    /**
     * 处理分行逻辑（按店铺设置 showType）
     */
    public static void assignShowType(List<YJLModelPartsCart> list) {
        //showType (0-承接类型，1-承头类型，2-中间类型，3-结尾类型)
        if (list == null || list.size() <=0) return;
        int size = list.size();
        if (size > 2) {
            // Each interior row meets exactly one of the four cases below, while the first and
            // last rows are set only from i == 1 and i == size - 2. Example: sellers A, A, B give
            // 1, 3, 0, and A, B, B give 0, 1, 3.
            for (int i = 1; i <= size -2; i++) { //中间
                if (list.get(i).getSellerId() != list.get(i-1).getSellerId() && list.get(i).getSellerId() != list.get(i+1).getSellerId()) {    //如果与他前后仲家都不同（承接）
                    list.get(i).setShowType(0);
                    if (i == 1) { //如果某商品是第二个元素，他的第一个元素跟随其变化
                        list.get(i-1).setShowType(0);
                    }
                    if (i == size -2) {
                        list.get(i+1).setShowType(0);
                    }
                }
                if (list.get(i).getSellerId() != list.get(i-1).getSellerId() && list.get(i).getSellerId() == list.get(i+1).getSellerId()) {    //前后仲家如果与他上不同，与他下相同（承头）
                    list.get(i).setShowType(1);
                    if (i == 1) { //如果某商品是第二个元素，他的第一个元素跟随其变化
                        list.get(i-1).setShowType(0);
                    }
                    if (i == size -2) {
                        list.get(i+1).setShowType(3);
                    }
                }
                if (list.get(i).getSellerId() == list.get(i-1).getSellerId() && list.get(i).getSellerId() == list.get(i+1).getSellerId()) {    //前后仲家如果与他上相同，与他下相同（中间）
                    list.get(i).setShowType(2);
                    if (i == 1) { //如果某商品是第二个元素，他的第一个元素跟随其变化
                        list.get(i-1).setShowType(1);
                    }
                    if (i == size -2) {
                        list.get(i+1).setShowType(3);
                    }
                }
                if (list.get(i).getSellerId() == list.get(i-1).getSellerId() && list.get(i).getSellerId() != list.get(i+1).getSellerId()) {    //前后仲家如果与他上相同，与他下不同
                    list.get(i).setShowType(3);
                    if (i == 1) { //如果某商品是第二个元素，他的第一个元素跟随其变化
                        list.get(i-1).setShowType(1);
                    }
                    if (i == size -2) {
                        list.get(i+1).setShowType(0);
                    }
                }
            }
            return;
        }
        // With two rows from different sellers both rows get showType 0.
        if (size == 2) { //长度为2
            if (list.get(0).getSellerId() == list.get(1).getSellerId()) { //如果是同一个店铺
                list.get(0).setShowType(1);
                list.get(1).setShowType(3);
            } else {
                list.get(0).setShowType(0);
                list.get(1).setShowType(0);
            }
        } else { //长度为1
            // A single row is its own block and gets 0.
            list.get(0).setShowType(0);
        }
    }
}
