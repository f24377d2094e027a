/*
 * Holds the parts cart in static fields shared by the whole process. replaceCarts, or setCarts,
 * copies the given rows into carts and calls regroupCarts. regroupCarts reorders the rows seller
 * by seller, counts the seller groups, runs CartUtils.setFirstFlags, refreshSelectionWithFlag and
 * assignShowType in that order, and rebuilds a lookup by row id and one by "skuId_sellerId".
 * getCheckedCarts fills checkedCarts and checkedSellerIds, which getCheckedSellerIdsText reads, so
 * it must run first for that text to be current.
 */
package com.example.eiffelyk.yijianlian.modules.api2;

import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 购物车缓存
 */
public class CartCache {
    private static String TAG = "\u998b\u732b";
    /**
     * After the first load, replaceCarts clears and refills this same list instance, so any
     * reference held elsewhere sees each new cart.
     */
    public static ArrayList<YJLModelPartsCart> carts;

    /**
     * Counts rows, not the sum of their quantities, and returns 0 before any cart is loaded.
     */
    public static int getCartCount() {
        if (carts == null) return 0;
        return carts.size();
    }

    private static LinkedHashMap<Integer, YJLModelPartsCart> cartsById;
    /**
     * Keys are "skuId_sellerId", so SKU 12 from seller 5 is "12_5"; when two rows share a key, the
     * later row wins.
     */
    private static LinkedHashMap<String, YJLModelPartsCart> cartsByKey;
    public static int sellerGroupCount;

    /**
     * 通过skuId和sellerId查找购物车id（行id）
     */
    public static int findCartId(int skuId, int sellerId) {
        // Returns the first matching row in list order, or -1 when there is none or no cart is
        // loaded.
        if (carts != null && carts.size() > 0) {
            for (YJLModelPartsCart data : carts) {
                if (data.getSkuId() == skuId && data.getSellerId() == sellerId) {
                    return data.getId();
                }
            }
        }
        return -1;
    }

    /**
     * 以店铺id作为key 返回Map
    */
    public static LinkedHashMap<Integer, ArrayList<YJLModelPartsCart>> groupBySeller(ArrayList<YJLModelPartsCart> carts) {
        // Returns null rather than an empty map for a null or empty list, and groups only the list
        // passed in, leaving the cache untouched.
        if (carts == null || carts.size() < 1) return null;
        LinkedHashMap<Integer, ArrayList<YJLModelPartsCart>> map = new LinkedHashMap<>();
        for (YJLModelPartsCart cart : carts) {
            ArrayList<YJLModelPartsCart> cartsForSeller = map.get(cart.getSellerId());
            if (cartsForSeller == null) {
                cartsForSeller = new ArrayList<>();
                cartsForSeller.add(cart);
                map.put(cart.getSellerId(), cartsForSeller);
                continue;
            }
            cartsForSeller.add(cart);
        }
        return map;
    }

    private static void regroupCarts(boolean skipStockGuard) {
        LogUtil.printInfo(TAG, "cartsGroup,开始=="+System.currentTimeMillis());
        // Rows are regrouped so each seller's rows are contiguous, in first-seen seller order;
        // setFirstFlags depends on this. sellerGroupCount is recounted on every call.
        sellerGroupCount = 0;
        // Example: rows from sellers A, B, A, C are rebuilt as A, A, B, C, and sellerGroupCount
        // ends at 3.
        if (carts != null && carts.size() > 0) {
            Map<Integer, ArrayList<YJLModelPartsCart>> map = new LinkedHashMap<>();
            for (YJLModelPartsCart cart : carts) {
                ArrayList<YJLModelPartsCart> cartsForSeller = map.get(cart.getSellerId());
                if (cartsForSeller == null) {
                    cartsForSeller = new ArrayList<>();
                    cartsForSeller.add(cart);
                    map.put(cart.getSellerId(), cartsForSeller);
                    continue;
                }
                cartsForSeller.add(cart);
            }
            sellerGroupCount = 0;
            carts.clear();
            for (Integer key : map.keySet()) {
                carts.addAll(map.get(key));
                sellerGroupCount++;
            }
        }
        // The lookups are rebuilt only when rows exist; with an empty cart they keep their earlier
        // entries, which getQtyBySkuAndSeller avoids by returning 0 before reading them.
        if (carts != null && carts.size() > 0) {
            if (cartsById == null) {
                cartsById = new LinkedHashMap<>();
            } else {
                cartsById.clear();
            }
            if (cartsByKey == null) {
                cartsByKey = new LinkedHashMap<>();
            } else {
                cartsByKey.clear();
            }
            // setFirstFlags must come before refreshSelectionWithFlag, because its shop-level pass
            // visits only rows flagged 1; assignShowType compares neighbours, which needs the
            // seller runs built above.
            CartUtils.setFirstFlags(carts);
            CartUtils.refreshSelectionWithFlag(carts, skipStockGuard);
            CartUtils.assignShowType(carts);
            for (YJLModelPartsCart data : carts) {
                cartsById.put(data.getId(), data);
                cartsByKey.put(data.getSkuId()+"_"+data.getSellerId(), data);
            }
        }
        LogUtil.printInfo(TAG, "cartsGroup,结束=="+System.currentTimeMillis());
    }

    public static void setCarts(ArrayList<YJLModelPartsCart> partsCarts) {
        replaceCarts(partsCarts, false);
    }

    /**
     * A skipStockGuard of false, which setCarts passes, lets refreshSelectionWithFlag uncheck rows
     * whose quantity exceeds their stock limit.
     */
    public static void replaceCarts(ArrayList<YJLModelPartsCart> partsCarts, boolean skipStockGuard) {
        if (carts == null) {
            carts = new ArrayList<>();
        } else {
            carts.clear();
        }
        if (partsCarts != null && partsCarts.size() > 0) {
            carts.addAll(partsCarts);
        }
        regroupCarts(skipStockGuard);
    }

    /**
     * Expects a loaded cart. Only the first row with this id changes, and an unknown id changes
     * nothing. The remove-then-put moves both lookup entries to the end of their insertion order.
     */
    public static void updateQty(int id, int qty) {
        for (int i = 0; i < carts.size(); i++) {
            if (carts.get(i).getId() != id) continue;
            carts.get(i).setQty(qty);
            cartsByKey.remove(carts.get(i).getSkuId()+"_"+carts.get(i).getSellerId());
            cartsByKey.put(carts.get(i).getSkuId()+"_"+carts.get(i).getSellerId(), carts.get(i));
            cartsById.remove(id);
            cartsById.put(id, carts.get(i));
            break;
        }
    }

    public static int getQtyBySkuAndSeller(int skuId, int sellerId) {
        if (carts == null || carts.size() == 0 || cartsByKey == null || cartsByKey.get(skuId+"_"+sellerId) == null) return 0;
        return cartsByKey.get(skuId+"_"+sellerId).getQty();
    }

    public static ArrayList<YJLModelPartsCart> checkedCarts; //实际选中的购物车数据
    public static ArrayList<Integer> checkedSellerIds;
    /**
     * Reuses one list instance, so an earlier returned reference changes too. The rows are the
     * same objects as in carts, so after assignShowType runs on this subset their showType
     * reflects the checked-only layout.
     */
    public static ArrayList<YJLModelPartsCart> getCheckedCarts() {
        if (checkedCarts == null) {
            checkedCarts = new ArrayList<>();
        } else {
            checkedCarts.clear();
        }
        for (YJLModelPartsCart data: carts) {
            if (data.isChecked()) {
                checkedCarts.add(data);
            }
        }
        CartUtils.assignShowType(checkedCarts);
        collectSellerIds(checkedCarts);
        return checkedCarts;
    }

    /**
     * Example: seller ids 3 and 7 build ",3,7", and cutting the leading comma gives "3,7".
     */
    public static String getCheckedSellerIdsText() {
        if (checkedSellerIds == null || checkedSellerIds.size() <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (Integer sellerId : checkedSellerIds) {
            sb.append(",");
            sb.append(sellerId);
        }
        return sb.toString().substring(1);
    }

    private static void collectSellerIds(ArrayList<YJLModelPartsCart> carts) {
        if (checkedSellerIds == null) {
            checkedSellerIds = new ArrayList<>();
        } else {
            checkedSellerIds.clear();
        }
        for (YJLModelPartsCart data : carts) {
            if (!checkedSellerIds.contains(data.getSellerId())) {
                checkedSellerIds.add(data.getSellerId());
            }
        }
    }

    public static boolean containsOeCode(String oeCode) {
        if (carts == null || carts.size() == 0) return false;
        for (YJLModelPartsCart partsCart : carts) {
            // Rows without an OE code are skipped, and the match is exact and case-sensitive.
            if (TextUtils.isEmpty(partsCart.getOeCode())) {
                continue;
            }
            if (partsCart.getOeCode().equals(oeCode)) {
                return true;
            }
        }
        return false;
    }
}
