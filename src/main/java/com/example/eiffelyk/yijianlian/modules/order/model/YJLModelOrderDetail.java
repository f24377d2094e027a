/*
 * Holds the full record of one order as a Parcelable, so it can be flattened into an Android
 * Parcel and rebuilt from one. It carries the receiver, seller, payment, delivery and transport
 * fields, the totals, and a list of YJLModelOrderDetailItem lines. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, because a Parcel stores values by position,
 * not by name. The nested line items go through their own CREATOR, so that class's parcel order
 * matters too. Every field is also open to plain getters and setters, and the class applies no
 * checks to what is stored.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelOrderDetail implements Parcelable {

    /**
     * Numeric fields default to 0 when never set, and a 0 is parcelled like any other value.
     */
    private int orderId;
    /**
     * status and statusName are set and parcelled separately; nothing here keeps the code and its
     * name in step.
     */
    private int status;
    private String statusName;
    private String createdAt;//订单创建时间
    private String receiver;//收货人
    private String receiverPhone;//收货人手机
    private String receiverAddress;//收货地址
    private String receiverAreaName;//收货地区

    private int sellerId;//零售商id
    private String sellerPhone;//零售商手机
    private String sellerName;//零售商名称
    private String remarks;//备注

    private String paymentType;//支付方式
    private String invoiceType;//发票类型
    private String deliveryType;//配送
    private String transportType;//装运方式

    private String deliverMan;//配送员姓名
    private String deliverPhone;//配送员手机
    private String transportCompany;//运输公司
    private String transportNo;//运单号

    private String orderCode;//零售商-订单编号
    /**
     * Kept as a String and parcelled with writeString, so no number parsing or rounding happens in
     * this class; callers must parse it before doing arithmetic.
     */
    private String totalPrice;//零售商-总价
    private int totalQty;//零售商-购买总数量
    private int categories;//零售商-购买总品种数
    /**
     * Declared as ArrayList to match createTypedArrayList, which returns an ArrayList when the
     * object is rebuilt from a Parcel.
     */
    private ArrayList<YJLModelOrderDetailItem> details;//配件明细
    private String partnerKey;//厂商编码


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

    public String getDeliveryType() {
        return deliveryType;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in this object and in
     * anything parcelled afterwards.
     */
    public ArrayList<YJLModelOrderDetailItem> getDetails() {
        return details;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverAddress() {
        return receiverAddress;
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

    public int getTotalQty() {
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

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list are seen here.
     */
    public void setDetails(ArrayList<YJLModelOrderDetailItem> details) {
        this.details = details;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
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

    public void setTotalQty(int totalQty) {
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

    /**
     * Returns 0, meaning no file descriptors are among the parcelled contents; the nested items
     * report 0 as well.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a field here without the same change there shifts every later value.
     * deliverMan, deliverPhone, transportCompany and transportNo are written right after
     * transportType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With the order fixed, e.g. orderId 12 then status 3, the constructor reads 12 back into
        // orderId only because it calls readInt first for that field.
        dest.writeInt(this.orderId);
        dest.writeInt(this.status);
        // writeString accepts null, and readString returns null for it, so unset text fields
        // survive the round trip as null rather than empty.
        dest.writeString(this.statusName);
        dest.writeString(this.createdAt);
        dest.writeString(this.receiver);
        dest.writeString(this.receiverPhone);
        dest.writeString(this.receiverAddress);
        dest.writeString(this.receiverAreaName);
        dest.writeInt(this.sellerId);
        dest.writeString(this.sellerPhone);
        dest.writeString(this.sellerName);
        dest.writeString(this.remarks);
        dest.writeString(this.paymentType);
        dest.writeString(this.invoiceType);
        dest.writeString(this.deliveryType);
        dest.writeString(this.transportType);
        dest.writeString(this.deliverMan);
        dest.writeString(this.deliverPhone);
        dest.writeString(this.transportCompany);
        dest.writeString(this.transportNo);
        dest.writeString(this.orderCode);
        dest.writeString(this.totalPrice);
        dest.writeInt(this.totalQty);
        dest.writeInt(this.categories);
        // Writes the element count followed by each item's own writeToParcel output; a null list
        // is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.details);
        dest.writeString(this.partnerKey);
    }

    /**
     * Leaves every field at its default (0 or null) for code that fills the object through the
     * setters.
     */
    public YJLModelOrderDetail() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel wrote them; the only caller shown is
     * CREATOR, which hands it the Parcel being unpacked.
     */
    protected YJLModelOrderDetail(Parcel in) {
        this.orderId = in.readInt();
        this.status = in.readInt();
        this.statusName = in.readString();
        this.createdAt = in.readString();
        this.receiver = in.readString();
        this.receiverPhone = in.readString();
        this.receiverAddress = in.readString();
        this.receiverAreaName = in.readString();
        this.sellerId = in.readInt();
        this.sellerPhone = in.readString();
        this.sellerName = in.readString();
        this.remarks = in.readString();
        this.paymentType = in.readString();
        this.invoiceType = in.readString();
        this.deliveryType = in.readString();
        this.transportType = in.readString();
        this.deliverMan = in.readString();
        this.deliverPhone = in.readString();
        this.transportCompany = in.readString();
        this.transportNo = in.readString();
        this.orderCode = in.readString();
        this.totalPrice = in.readString();
        this.totalQty = in.readInt();
        this.categories = in.readInt();
        // Uses the item class's CREATOR, which pairs with writeTypedList above; a different read
        // call here would misalign partnerKey and every value that follows.
        this.details = in.createTypedArrayList(YJLModelOrderDetailItem.CREATOR);
        this.partnerKey = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
     * it or changing its type breaks rebuilding the object.
     */
    public static final Parcelable.Creator<YJLModelOrderDetail> CREATOR = new Parcelable.Creator<YJLModelOrderDetail>() {
        @Override
        public YJLModelOrderDetail createFromParcel(Parcel source) {
            return new YJLModelOrderDetail(source);
        }

        @Override
        public YJLModelOrderDetail[] newArray(int size) {
            // Returns an array of the given size with every slot null; Android uses it when a
            // whole array of these objects is unparcelled.
            return new YJLModelOrderDetail[size];
        }
    };
}
