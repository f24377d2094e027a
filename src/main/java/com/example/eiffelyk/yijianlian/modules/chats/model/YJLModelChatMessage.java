/*
 * Represents one chat message and copies it across an Android Parcel. Seven fields (id, content,
 * from, type, createdAt, talker and localMsgStatus) are written by writeToParcel and read back by
 * the parcel constructor in that exact order. isRead, avatar and nickname are set only through
 * setters, so after a parcel round trip they hold 0 and null.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YJLModelChatMessage implements Parcelable{

    private long id;
    private String content;
    private long from;
    private int type;
    private long createdAt;
    private int talker;
    private int localMsgStatus;

    /**
     * Public empty constructor for building a message in code; the parcel constructor is reached
     * through CREATOR.
     */
    public YJLModelChatMessage() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getLocalMsgStatus() {
        return localMsgStatus;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTalker() {
        return talker;
    }

    public int getType() {
        return type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setLocalMsgStatus(int localMsgStatus) {
        this.localMsgStatus = localMsgStatus;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTalker(int talker) {
        this.talker = talker;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Not written to the parcel
    private int isRead;
    private String avatar;
    private String nickname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the parcel constructor. Longs and ints take different
        // widths, so a swap would misread every field after it.
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(from);
        dest.writeInt(type);
        dest.writeLong(createdAt);
        dest.writeInt(talker);
        dest.writeInt(localMsgStatus);
    }
    /**
     * CREATOR is the static field the Parcel API uses to rebuild this type, for example through
     * createTypedArrayList in YJLModelChatMessages.
     */
    public static final Creator<YJLModelChatMessage> CREATOR = new Creator<YJLModelChatMessage>() {

        @Override
        public YJLModelChatMessage createFromParcel(Parcel source) {
            return new YJLModelChatMessage(source);
        }

        @Override
        public YJLModelChatMessage[] newArray(int size) {
            return new YJLModelChatMessage[size];
        }
    };

    /**
     * Reads the seven fields in the order writeToParcel wrote them; the other three keep their
     * Java defaults.
     */
    protected YJLModelChatMessage(Parcel in) {
        id = in.readLong();
        content = in.readString();
        from = in.readLong();
        type = in.readInt();
        createdAt = in.readLong();
        talker = in.readInt();
        localMsgStatus = in.readInt();
    }

}
