/*
 * Holds an order-creation payload made of one delivery address id and a list of per-seller
 * entries, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: the int first, then the typed list, which is rebuilt
 * through the element type's CREATOR.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelHttpCreateOrderBase  implements Parcelable {
    private int addressId;
    private ArrayList<YJLModelHttpCreateOrder> sellers;

    public int getAddressId() {
        return addressId;
    }

    public ArrayList<YJLModelHttpCreateOrder> getSellers() {
        return sellers;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setSellers(ArrayList<YJLModelHttpCreateOrder> sellers) {
        this.sellers = sellers;
    }

    @Override
    public String toString() {
        return "YJLModelHttpCreateOrderBase{" +
                "addressId=" + addressId +
                ", sellers=" + sellers +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.addressId);
        // writeTypedList records a null list as a marker, so a null sellers field comes back null
        // from createTypedArrayList, not as an empty list.
        dest.writeTypedList(this.sellers);
    }

    public YJLModelHttpCreateOrderBase() {
    }

    protected YJLModelHttpCreateOrderBase(Parcel in) {
        this.addressId = in.readInt();
        // Reads in the order writeToParcel wrote; reading the list before the int would misalign
        // every value after it.
        this.sellers = in.createTypedArrayList(YJLModelHttpCreateOrder.CREATOR);
    }

    public static final Parcelable.Creator<YJLModelHttpCreateOrderBase> CREATOR = new Parcelable.Creator<YJLModelHttpCreateOrderBase>() {
        @Override
        public YJLModelHttpCreateOrderBase createFromParcel(Parcel source) {
            return new YJLModelHttpCreateOrderBase(source);
        }

        @Override
        public YJLModelHttpCreateOrderBase[] newArray(int size) {
            return new YJLModelHttpCreateOrderBase[size];
        }
    };

    public YJLModelHttpCreateOrderBase(int addressId, ArrayList<YJLModelHttpCreateOrder> sellers) {
        this.addressId = addressId;
        // Keeps the caller's list reference, so later changes to that list show up in this object
        // and in what it parcels.
        this.sellers = sellers;
    }
}
