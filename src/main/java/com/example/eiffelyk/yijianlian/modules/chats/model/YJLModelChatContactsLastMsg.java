/*
 * Carries a conversation's last message and can be passed in Intent extras as a Parcelable.
 * writeToParcel writes type, content and time in that order, and the Parcel constructor reads them
 * back in the same order, so the two must always change together. CREATOR is what Android uses to
 * rebuild the object from a Parcel.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Last message of a conversation: type 1 = text, 2 = image; time in epoch milliseconds.
 */
public class YJLModelChatContactsLastMsg implements Parcelable {
    private int type;
    private String content;
    private long time;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    /**
     * YJLMsgFragment builds it from a chat message's type, content and creation time.
     */
    public YJLModelChatContactsLastMsg(int type, String content, long time) {
        this.type = type;
        this.content = content;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // content may be null; writeString and readString carry a null through.
        dest.writeString(this.content);
        dest.writeLong(this.time);
    }

    protected YJLModelChatContactsLastMsg(Parcel in) {
        this.type = in.readInt();
        this.content = in.readString();
        this.time = in.readLong();
    }

    public static final Creator<YJLModelChatContactsLastMsg> CREATOR = new Creator<YJLModelChatContactsLastMsg>() {
        @Override
        public YJLModelChatContactsLastMsg createFromParcel(Parcel source) {
            return new YJLModelChatContactsLastMsg(source);
        }

        @Override
        public YJLModelChatContactsLastMsg[] newArray(int size) {
            return new YJLModelChatContactsLastMsg[size];
        }
    };
}
