/*
 * Holds one order as it appears in a list page (see YJLModelOrderBean), with receiver, seller,
 * partner, payment, delivery and transport fields plus a list of YJLModelOrderItemDetails lines.
 * It implements java.io.Serializable, so it can be passed wherever that interface is accepted, and
 * default Java serialization writes every field, including the details list. Quantities, prices
 * and times are kept as Strings and stored without parsing or checks. The setters and getters only
 * store and return values; no field is derived from another inside this class.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import java.io.Serializable;
import java.util.List;

public class YJLModelOrderItem implements Serializable {

    private int id;
    private String orderCode;//订单号
    private String invoiceType;//发票类型
    private String paymentType;//服务类型(支付类型)
    private String receiverAreaName;//省-市-区
    /**
     * The area id and the area name are set on their own; nothing here checks that they describe
     * the same area.
     */
    private int receiverAreaId;//地区id
    private String sellerPhone;//零售商电话
    private String receiver;//收货人
    private String receiverAddress;//收货人地址
    private String receiverPhone;//收货人电话
    private int status;//状态
    /**
     * Held apart from status; neither value is derived from the other in this class.
     */
    private int prevStatus;//订单前台状态
    private String statusName;//状态名称
    private String remarks;//备注
    /**
     * A String here, unlike the int totalQty in YJLModelOrderDetail; code that sums it must parse
     * it first, and Integer.parseInt throws NumberFormatException on null or non-numeric text.
     */
    private String totalQty;//商品数量
    private String totalPrice;//总金额
    /**
     * totalPrice and finalPrice, like totalQty and finalQty, are separate fields; this class does
     * not compute one pair from the other.
     */
    private String finalPrice;//订单总金额
    private String finalQty;//订单商品总数量
    private String transportCompany;//物流公司
    private String transportType;//装运方式
    private String transportNo;//运单号
    private String deliverMan;//配送员
    private String deliverPhone;//配送员电话
    /**
     * Times are plain Strings with no format enforced, so any parsing depends on what the data
     * source sends.
     */
    private String paidTime;//支付时间
    private String deliveryTime;//发货时间
    private String deliveryType;//配送方式
    private String partnerKey;//厂商的标识Key
    private String createdAt;//订单创建时间
    private String sellerName;
    private int sellerId;
    private String partnerName;
    private int categories;
    /**
     * Serialized together with the order; this works when the list implementation is serializable,
     * such as ArrayList, because the element type implements Serializable.
     */
    private List<YJLModelOrderItemDetails> details;

    public int getCategories() {
        return categories;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeliverMan() {
        return deliverMan;
    }

    public String getDeliverPhone() {
        return deliverPhone;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    /**
     * Returns the stored list itself, so callers modifying it change this order, and it is null if
     * setDetails was never called.
     */
    public List<YJLModelOrderItemDetails> getDetails() {
        return details;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getFinalQty() {
        return finalQty;
    }

    public int getId() {
        return id;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getPrevStatus() {
        return prevStatus;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public int getReceiverAreaId() {
        return receiverAreaId;
    }

    public String getReceiverAreaName() {
        return receiverAreaName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public String getTransportNo() {
        return transportNo;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setCategories(int categories) {
        this.categories = categories;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeliverMan(String deliverMan) {
        this.deliverMan = deliverMan;
    }

    public void setDeliverPhone(String deliverPhone) {
        this.deliverPhone = deliverPhone;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setDetails(List<YJLModelOrderItemDetails> details) {
        this.details = details;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setFinalQty(String finalQty) {
        this.finalQty = finalQty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPrevStatus(int prevStatus) {
        this.prevStatus = prevStatus;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public void setReceiverAreaId(int receiverAreaId) {
        this.receiverAreaId = receiverAreaId;
    }

    public void setReceiverAreaName(String receiverAreaName) {
        this.receiverAreaName = receiverAreaName;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Takes a String to match the field; no numeric check is applied here.
     */
    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    public void setTransportNo(String transportNo) {
        this.transportNo = transportNo;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }
}
