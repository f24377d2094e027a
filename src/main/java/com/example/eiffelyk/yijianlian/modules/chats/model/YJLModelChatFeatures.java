/*
 * Pairs a title string with an int value named url, and only stores and returns them, with no
 * checks.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

public class YJLModelChatFeatures {
    private String title;
    private int url;

    public String getTitle() {
        return title;
    }

    public int getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
