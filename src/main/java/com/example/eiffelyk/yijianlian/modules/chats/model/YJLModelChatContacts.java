/*
 * Carries one chat contact's display data, last message and count, and copies it across an Android
 * Parcel. writeToParcel and the parcel constructor handle the eight fields in the same fixed
 * order: avatar, contact, nickname, lastMsg, tel, count, companyId, companyName. Adding or
 * reordering a field means editing both methods, or every later value will be read from the wrong
 * bytes.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelChatContacts implements Parcelable {
    /**
     * Empty constructor for building an instance in code and filling it through the setters.
     */
    public YJLModelChatContacts() {
    }
    protected YJLModelChatContacts(Parcel in) {
        avatar = in.readString();
        contact = in.readLong();
        nickname = in.readString();
        // The class loader lets readParcelable create the YJLModelChatContactsLastMsg instance
        // named in the parcel; a lastMsg that was written as null comes back as null.
        lastMsg = in.readParcelable(YJLModelChatContactsLastMsg.class.getClassLoader());
        tel = in.readString();
        count = in.readInt();
        companyId = in.readLong();
        companyName = in.readString();
    }

    public static final Creator<YJLModelChatContacts> CREATOR = new Creator<YJLModelChatContacts>() {
        @Override
        public YJLModelChatContacts createFromParcel(Parcel in) {
            return new YJLModelChatContacts(in);
        }

        @Override
        public YJLModelChatContacts[] newArray(int size) {
            return new YJLModelChatContacts[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getContact() {
        return contact;
    }

    public int getCount() {
        return count;
    }

    public YJLModelChatContactsLastMsg getLastMsg() {
        return lastMsg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastMsg(YJLModelChatContactsLastMsg lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeLong(contact);
        dest.writeString(nickname);
        // writeParcelable records the class name ahead of the object's data, which is what
        // readParcelable needs on the other side.
        dest.writeParcelable(lastMsg, flags);
        dest.writeString(tel);
        dest.writeInt(count);
        dest.writeLong(companyId);
        dest.writeString(companyName);
    }



    /**
     * Declared in the same order the parcel methods write and read them.
     */
    private String avatar;
    private long contact;
    private String nickname;
    private YJLModelChatContactsLastMsg lastMsg;
    private String tel;
    private int count;
    private long companyId;
    private String companyName;


}
