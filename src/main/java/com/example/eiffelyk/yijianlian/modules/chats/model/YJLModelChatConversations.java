/*
 * Wraps a map from string keys to YJLModelChatMessages in a single field, with a getter and a
 * setter.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import java.util.Map;

public class YJLModelChatConversations {
    private Map<String,YJLModelChatMessages> messages;

    public Map<String, YJLModelChatMessages> getMessages() {
        return messages;
    }

    public void setMessages(Map<String, YJLModelChatMessages> messages) {
        this.messages = messages;
    }
}
