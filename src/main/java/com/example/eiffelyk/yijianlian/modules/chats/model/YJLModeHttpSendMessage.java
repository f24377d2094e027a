package com.example.eiffelyk.yijianlian.modules.chats.model;

/**
 * JSON body of a sent chat message: type 1 = text, 2 = image URL; to = contact id.
 */
public class YJLModeHttpSendMessage {
    private String content;
    private int type;
    private long to;

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTo(long to) {
        this.to = to;
    }
}
