/*
 * Holds a map of conversations keyed by string, along with an unread total, and moves both through
 * an Android Parcel. writeToParcel writes the map first and then the count, and the parcel
 * constructor reads them back in that same order, so the two methods must change together.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class YJLModelChatBean  implements Parcelable{
    private Map<String,YJLModelChatMessages> conversations;
    private int totalUnreadCount;
    /**
     * The only constructor rebuilds from a parcel. readMap fills a fresh HashMap and needs the
     * YJLModelChatMessages class loader to create each value.
     */
    protected YJLModelChatBean(Parcel in) {
        conversations = new HashMap<>();
        in.readMap(conversations,YJLModelChatMessages.class.getClassLoader());
        totalUnreadCount = in.readInt();
    }

    public Map<String, YJLModelChatMessages> getConversations() {
        return conversations;
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public void setConversations(Map<String, YJLModelChatMessages> conversations) {
        this.conversations = conversations;
    }


    public void setTotalUnreadCount(int totalUnreadCount) {
        this.totalUnreadCount = totalUnreadCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeMap stores each value with writeValue, which handles YJLModelChatMessages as a
        // Parcelable.
        dest.writeMap(conversations);
        dest.writeInt(totalUnreadCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<YJLModelChatBean> CREATOR = new Creator<YJLModelChatBean>() {
        @Override
        public YJLModelChatBean createFromParcel(Parcel in) {
            return new YJLModelChatBean(in);
        }

        @Override
        public YJLModelChatBean[] newArray(int size) {
            return new YJLModelChatBean[size];
        }
    };


}
