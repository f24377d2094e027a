/*
 * Holds one conversation's message list, with an unread count and a last-read id, and copies those
 * three across an Android Parcel. The messages are written as a typed list and rebuilt with
 * YJLModelChatMessage.CREATOR, so every element comes back as that exact class.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class YJLModelChatMessages implements Parcelable{
    private List<YJLModelChatMessage> messages;


    private int lastReadMaxId;
    private int unreadCount;
    // The other side of the conversation (conversation list); not written to the parcel
    private String nickname;
    private String avatar;
    private String tel;
    private long companyId;
    private String companyName;


    /**
     * The only constructor reads from a parcel, in the same order writeToParcel writes: list,
     * lastReadMaxId, unreadCount.
     */
    protected YJLModelChatMessages(Parcel in) {
        // If writeTypedList wrote a null list, createTypedArrayList returns null here rather than
        // an empty list.
        messages = in.createTypedArrayList(YJLModelChatMessage.CREATOR);
        lastReadMaxId = in.readInt();
        unreadCount = in.readInt();
    }



    public static final Creator<YJLModelChatMessages> CREATOR = new Creator<YJLModelChatMessages>() {
        @Override
        public YJLModelChatMessages createFromParcel(Parcel in) {
            return new YJLModelChatMessages(in);
        }

        @Override
        public YJLModelChatMessages[] newArray(int size) {
            return new YJLModelChatMessages[size];
        }
    };

    public int getLastReadMaxId() {
        return lastReadMaxId;
    }

    public List<YJLModelChatMessage> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTel() {
        return tel;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setLastReadMaxId(int lastReadMaxId) {
        this.lastReadMaxId = lastReadMaxId;
    }

    public void setMessages(List<YJLModelChatMessage> messages) {
        this.messages = messages;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element without its class name, which is why the reader must
        // supply the CREATOR.
        dest.writeTypedList(messages);
        dest.writeInt(lastReadMaxId);
        dest.writeInt(unreadCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
