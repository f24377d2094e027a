/*
 * Groups the cart, order and want permission objects into one holder. Each getter returns the
 * stored reference, which stays null until its setter is called.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

public class YJLModePermissions {
    private YJLModePermissionCarts carts;
    private YJLModePermissionOrders orders;
    private YJLModePermissionWants wants;

    public YJLModePermissionCarts getCarts() {
        return carts;
    }

    public YJLModePermissionOrders getOrders() {
        return orders;
    }

    public YJLModePermissionWants getWants() {
        return wants;
    }

    public void setCarts(YJLModePermissionCarts carts) {
        this.carts = carts;
    }

    public void setOrders(YJLModePermissionOrders orders) {
        this.orders = orders;
    }

    public void setWants(YJLModePermissionWants wants) {
        this.wants = wants;
    }
}
