/*
 * Holds three notification values as strings; Gson fills shopCard and wantsUnread from the keys
 * named in their annotations, not from the field names.
 */
package com.example.eiffelyk.yijianlian.modules.im.model;

import com.google.gson.annotations.SerializedName;

public class YJLModelNotifications {
    private String chats;
    /**
     * The hyphenated key cannot be a Java identifier, so the annotation maps it onto this field.
     */
    @SerializedName("carts-qty-change")
    private String shopCard;
    @SerializedName("wants-unread")
    private String wantsUnread;

    public String getChats() {
        return chats;
    }

    public String getShopCard() {
        return shopCard;
    }

    public String getWantsUnread() {
        return wantsUnread;
    }

    public void setChats(String chats) {
        this.chats = chats;
    }

    public void setShopCard(String shopCard) {
        this.shopCard = shopCard;
    }

    public void setWantsUnread(String wantsUnread) {
        this.wantsUnread = wantsUnread;
    }
}
