package com.example.eiffelyk.yijianlian.modules.parts.model;

/**
 * One entry of the bulk cart update body: cart id and new quantity.
 */
public class YJLModelHttpUpdateBulkCart {
    private int id;
    private int qty;

    public YJLModelHttpUpdateBulkCart(int id, int qty) {
        this.id = id;
        this.qty = qty;
    }
}
