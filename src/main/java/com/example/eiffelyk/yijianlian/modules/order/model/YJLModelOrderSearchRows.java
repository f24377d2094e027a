package com.example.eiffelyk.yijianlian.modules.order.model;

/**
 * Row of an order search; the same thing as YJLModelOrderItem.
 */
public class YJLModelOrderSearchRows extends YJLModelOrderItem {
}
