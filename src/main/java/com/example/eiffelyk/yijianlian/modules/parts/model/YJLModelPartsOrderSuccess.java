/*
 * Holds one order's data and moves it through an Android Parcel. The data covers a code and
 * message, seller ids and name, the order code, id, status, partner key and total price. It also
 * keeps a list of YJLModelPartsCreateOrderDetails. writeToParcel and the Parcel constructor both
 * follow the field declaration order exactly, and must stay in step when fields change.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YJLModelPartsOrderSuccess implements Parcelable {

    private String code;
    private String message;
    private int sellerCompanyId;
    private List<YJLModelPartsCreateOrderDetails> details;
    /**
     * Public, unlike the neighbouring fields, so direct writes to sellerName and orderCode bypass
     * their setters.
     */
    public String sellerName;
    public String orderCode;
    private int id;
    private int sellerId;
    private String status;
    private String partnerKey;
    private String totalPrice;

    public String getCode() {
        return code;
    }

    public List<YJLModelPartsCreateOrderDetails> getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public int getSellerCompanyId() {
        return sellerCompanyId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetails(List<YJLModelPartsCreateOrderDetails> details) {
        this.details = details;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public void setSellerCompanyId(int sellerCompanyId) {
        this.sellerCompanyId = sellerCompanyId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.message);
        dest.writeInt(this.sellerCompanyId);
        // writeList tags each detail element with its type, so the reader needs the
        // YJLModelPartsCreateOrderDetails class loader to rebuild them; a null list is written as
        // a -1 count.
        dest.writeList(this.details);
        dest.writeString(this.sellerName);
        dest.writeString(this.orderCode);
        dest.writeInt(this.id);
        dest.writeInt(this.sellerId);
        dest.writeString(this.status);
        dest.writeString(this.partnerKey);
        dest.writeString(this.totalPrice);
    }

    /**
     * All fields stay null or 0 until set.
     */
    public YJLModelPartsOrderSuccess() {
    }

    /**
     * Fills six fields only. code, message, sellerCompanyId, details and totalPrice stay null or
     * 0, so getDetails returns null on an object built this way.
     */
    public YJLModelPartsOrderSuccess(String sellerName, String orderCode, int id, int sellerId, String status, String partnerKey) {
        this.sellerName = sellerName;
        this.orderCode = orderCode;
        this.id = id;
        this.sellerId = sellerId;
        this.status = status;
        this.partnerKey = partnerKey;
    }

    protected YJLModelPartsOrderSuccess(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
        this.sellerCompanyId = in.readInt();
        // Allocating the list before readList means details is never null after unparcelling; a
        // list written as null reads back as an empty list.
        this.details = new ArrayList<YJLModelPartsCreateOrderDetails>();
        in.readList(this.details, YJLModelPartsCreateOrderDetails.class.getClassLoader());
        this.sellerName = in.readString();
        this.orderCode = in.readString();
        this.id = in.readInt();
        this.sellerId = in.readInt();
        this.status = in.readString();
        this.partnerKey = in.readString();
        this.totalPrice = in.readString();
    }

    /**
     * Creates instances from a Parcel through the protected constructor; newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<YJLModelPartsOrderSuccess> CREATOR = new Parcelable.Creator<YJLModelPartsOrderSuccess>() {
        @Override
        public YJLModelPartsOrderSuccess createFromParcel(Parcel source) {
            return new YJLModelPartsOrderSuccess(source);
        }

        @Override
        public YJLModelPartsOrderSuccess[] newArray(int size) {
            return new YJLModelPartsOrderSuccess[size];
        }
    };
}
