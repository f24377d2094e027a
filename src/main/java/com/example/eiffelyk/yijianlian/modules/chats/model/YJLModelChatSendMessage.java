package com.example.eiffelyk.yijianlian.modules.chats.model;

/**
 * Reply to a sent chat message: the id the server gave it.
 */
public class YJLModelChatSendMessage {
    private long id;

    public long getId() {
        return id;
    }
}
