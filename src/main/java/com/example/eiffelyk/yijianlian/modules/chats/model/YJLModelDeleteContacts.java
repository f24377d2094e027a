/*
 * Pairs a contact value with a time value, both longs, exposed through plain getters and setters.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

public class YJLModelDeleteContacts {
    private long contact;
    private long time;

    public long getContact() {
        return contact;
    }

    public long getTime() {
        return time;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
