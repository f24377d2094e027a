/*
 * Holds a list of YJLModelChatContacts in a single field, with a getter and a setter and no other
 * logic.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

import java.util.ArrayList;

public class YJLModelChatCont {

    private ArrayList<YJLModelChatContacts> contacts;

    public ArrayList<YJLModelChatContacts> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<YJLModelChatContacts> contacts) {
        this.contacts = contacts;
    }
}
