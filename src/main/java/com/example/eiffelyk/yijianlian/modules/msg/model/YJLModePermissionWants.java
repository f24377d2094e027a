/*
 * Holds six int values for want actions, with plain getters and setters and no other logic. Unset
 * fields read as 0.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

public class YJLModePermissionWants {
    private int deleteMine;
    /**
     * The name is singular, deleteOther, unlike deleteOthers in the cart and order classes. Any
     * code that reads or writes it by name must use this spelling.
     */
    private int deleteOther;
    private int publish;
    private int receive;
    private int see;
    private int subscibe;

    public int getDeleteMine() {
        return deleteMine;
    }

    public int getDeleteOther() {
        return deleteOther;
    }

    public int getPublish() {
        return publish;
    }

    public int getReceive() {
        return receive;
    }

    public int getSee() {
        return see;
    }

    public int getSubscibe() {
        return subscibe;
    }

    public void setDeleteMine(int deleteMine) {
        this.deleteMine = deleteMine;
    }

    public void setDeleteOther(int deleteOther) {
        this.deleteOther = deleteOther;
    }

    public void setPublish(int publish) {
        this.publish = publish;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }

    public void setSee(int see) {
        this.see = see;
    }

    public void setSubscibe(int subscibe) {
        this.subscibe = subscibe;
    }
}
