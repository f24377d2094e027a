/*
 * Carries the outcome of a payment: amount, name, paid time and a numeric status.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

public class YJLModelOrderPayResult {

    /**
     * A double, while YJLModelOrderItem keeps finalPrice as a String, so the two need converting
     * before comparison.
     */
    private double finalPrice;
    private String name;
    private String paidTime;
    private int status;//状态值

    public double getFinalPrice() {
        return finalPrice;
    }

    public String getName() {
        return name;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public int getStatus() {
        return status;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
