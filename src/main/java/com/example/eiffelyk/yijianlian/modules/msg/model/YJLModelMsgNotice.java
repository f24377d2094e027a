/*
 * Carries one page of message notice items together with page count, total size and unread count.
 * It can cross process or component boundaries as a Parcelable. Android rebuilds it through
 * CREATOR, which calls the protected Parcel constructor.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class YJLModelMsgNotice implements Parcelable
{

    /**
     * Android uses this static CREATOR to unmarshal instances. newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<YJLModelMsgNotice> CREATOR = new Creator<YJLModelMsgNotice>() {
        @Override
        public YJLModelMsgNotice createFromParcel(Parcel in) {
            return new YJLModelMsgNotice(in);
        }

        @Override
        public YJLModelMsgNotice[] newArray(int size) {
            return new YJLModelMsgNotice[size];
        }
    };
    /**
     * Null until set. writeTypedList writes a null list as a negative length, and
     * createTypedArrayList reads that back as null, so null survives a round trip.
     */
    private ArrayList<YJLModelMsgNoticeItem> rows;
    private int totalPage;
    private int totalSize;
    private int unreadCount;
    /**
     * Leaves rows null and all counts at 0.
     */
    public YJLModelMsgNotice()
    {

    }


    public ArrayList<YJLModelMsgNoticeItem> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setRows(ArrayList<YJLModelMsgNoticeItem> rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor: rows, then totalPage,
     * then totalSize, then unreadCount.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rows);
        dest.writeInt(totalPage);
        dest.writeInt(totalSize);
        dest.writeInt(unreadCount);
    }
    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected YJLModelMsgNotice(Parcel in){
        // Each element is built with YJLModelMsgNoticeItem's own CREATOR, so that type must
        // implement Parcelable compatibly.
        this.rows=in.createTypedArrayList(YJLModelMsgNoticeItem.CREATOR);
        this.totalPage=in.readInt();
        this.totalSize=in.readInt();
        this.unreadCount=in.readInt();
    }
}
