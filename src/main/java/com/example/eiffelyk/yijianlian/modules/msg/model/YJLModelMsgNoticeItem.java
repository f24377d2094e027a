/*
 * Holds one system notice loaded from the server and makes it Parcelable so it can travel between
 * Android components in an Intent or Bundle. Only status has a setter, so a notice can be marked
 * read in place while every other field stays as it was created. writeToParcel and the Parcel
 * constructor handle the same eight fields in one fixed order: int id, four strings, int status, a
 * string, then int associationId. CREATOR is the hook the platform calls to rebuild instances from
 * that stream.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One system notice (GET notices rows). status 0 = unread, 1 = read; associationType is
 * "customer" or "order", associationId the order id for "order".
 */
public class YJLModelMsgNoticeItem implements Parcelable {
    private int id;
    private String title;
    private String subtitle;
    private String content;
    private String noticeTime;
    private int status;
    private String associationType;
    private int associationId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only mutator on the class; the other fields can change only by building a new instance.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAssociationType() {
        return associationType;
    }

    public int getAssociationId() {
        return associationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so the write order here is the contract the protected
        // constructor follows.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.content);
        dest.writeString(this.noticeTime);
        dest.writeInt(this.status);
        dest.writeString(this.associationType);
        dest.writeInt(this.associationId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other, or every later value is read into the wrong
     * field.
     */
    protected YJLModelMsgNoticeItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.content = in.readString();
        this.noticeTime = in.readString();
        this.status = in.readInt();
        this.associationType = in.readString();
        this.associationId = in.readInt();
    }

    public static final Creator<YJLModelMsgNoticeItem> CREATOR = new Creator<YJLModelMsgNoticeItem>() {
        @Override
        public YJLModelMsgNoticeItem createFromParcel(Parcel source) {
            return new YJLModelMsgNoticeItem(source);
        }

        @Override
        public YJLModelMsgNoticeItem[] newArray(int size) {
            return new YJLModelMsgNoticeItem[size];
        }
    };
}
