/*
 * Holds one node of a region tree for address picking: an id, a display name, a numeric type, a
 * parent id and a list of child nodes of the same class. A picker reads the node's name through
 * getPickerViewText and can step down through the children. Nodes pass between Android components
 * as Parcels, and the children are flattened recursively with them. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order.
 */
package com.example.eiffelyk.yijianlian.modules.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

public class YJLModelAddress implements IPickerViewData, Parcelable {
    private int id;

    /**
     * Starts as an empty string, so the picker has text to show for a node whose name was never
     * set.
     */
    private String name = "";
    private int type;
    private int parenId;
    /**
     * Child nodes one level down. This stays null until setChild is called, but the Parcel
     * constructor always gives a list.
     */
    private ArrayList<YJLModelAddress> child;

    public ArrayList<YJLModelAddress> getChild() {
        return child;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParenId() {
        return parenId;
    }

    /**
     * The picker shows the plain name for this node and adds no id or type.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setChild(ArrayList<YJLModelAddress> child) {
        this.child = child;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParenId(int parenId) {
        this.parenId = parenId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "YJLModelAddress{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", parenId=" + parenId +
                ", child=" + child +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.parenId);
        // writeList stores each child with its class name, and each child writes its own children
        // in turn, so the whole subtree goes into the Parcel.
        dest.writeList(this.child);
    }

    public YJLModelAddress() {
    }

    protected YJLModelAddress(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.parenId = in.readInt();
        this.child = new ArrayList<YJLModelAddress>();
        // readList appends into the fresh list using this class's loader. A null child list was
        // written as a negative count and so comes back as an empty list, not null.
        in.readList(this.child, YJLModelAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<YJLModelAddress> CREATOR = new Parcelable.Creator<YJLModelAddress>() {
        @Override
        public YJLModelAddress createFromParcel(Parcel source) {
            return new YJLModelAddress(source);
        }

        @Override
        public YJLModelAddress[] newArray(int size) {
            return new YJLModelAddress[size];
        }
    };
}
