/*
 * Marks each order item with its place in a run of adjacent items that share a seller id: 0 for an
 * item on its own, 1 for the first item of a run, 2 for a middle item and 3 for the last. It
 * changes the items in place and returns nothing. Only neighbours are compared, so sellers A, B, A
 * give 0, 0, 0.
 */
package com.example.eiffelyk.yijianlian.modules.orderdisplay;

import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderDetailItem;

import java.util.List;

public class ShowTypeAssigner {
    public static void assignShowTypes(List<YJLModelOrderDetailItem> list) {
        if (list == null || list.size() <= 0) return;
        int size = list.size();
        if (size > 2) {
            // Each interior index looks at both neighbours. The four conditions below are mutually
            // exclusive, so exactly one of them sets its type. The two ends have only one
            // neighbour each, so they are set while handling index 1 and index size-2.
            for (int i = 1; i <= size - 2; i++) {
                if (list.get(i).getSellerId() != list.get(i - 1).getSellerId() &&
                        list.get(i).getSellerId() != list.get(i + 1).getSellerId()) {
                    list.get(i).setShowType(0);
                    if (i == 1) {
                        list.get(i - 1).setShowType(0);
                    }
                    if (i == size - 2) {
                        list.get(i + 1).setShowType(0);
                    }
                }
                if (list.get(i).getSellerId() != list.get(i - 1).getSellerId() &&
                        list.get(i).getSellerId() == list.get(i + 1).getSellerId()) {
                    list.get(i).setShowType(1);
                    if (i == 1) {
                        list.get(i - 1).setShowType(0);
                    }
                    if (i == size - 2) {
                        list.get(i + 1).setShowType(3);
                    }
                }
                if (list.get(i).getSellerId() == list.get(i - 1).getSellerId() &&
                        list.get(i).getSellerId() == list.get(i + 1).getSellerId()) {
                    list.get(i).setShowType(2);
                    if (i == 1) {
                        list.get(i - 1).setShowType(1);
                    }
                    if (i == size - 2) {
                        list.get(i + 1).setShowType(3);
                    }
                }
                if (list.get(i).getSellerId() == list.get(i - 1).getSellerId() &&
                        list.get(i).getSellerId() != list.get(i + 1).getSellerId()) {
                    // Example: sellers A, A, B give index 1 type 3, then index 0 type 1 and index
                    // 2 type 0.
                    list.get(i).setShowType(3);
                    if (i == 1) {
                        list.get(i - 1).setShowType(1);
                    }
                    if (i == size - 2) {
                        list.get(i + 1).setShowType(0);
                    }
                }
            }
            return;
        }
        if (size == 2) {
            if (list.get(0).getSellerId() == list.get(1).getSellerId()) {
                list.get(0).setShowType(1);
                list.get(1).setShowType(3);
            }
        } else {
            // A single item has no neighbour, so it is on its own and gets 0.
            list.get(0).setShowType(0);
        }
    }
}
