/*
 * Holds six int values for order actions, with plain getters and setters and no other logic. Unset
 * fields read as 0 because they are primitive ints.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

public class YJLModePermissionOrders {

    private int alterMine;
    private int alterOthers;
    /**
     * cancelOthers has no Mine counterpart, and deleteMine below has no Others counterpart.
     */
    private int cancelOthers;
    private int deleteMine;
    private int seeMine;
    private int seeOthers;

    public int getAlterMine() {
        return alterMine;
    }

    public int getAlterOthers() {
        return alterOthers;
    }

    public int getCancelOthers() {
        return cancelOthers;
    }

    public int getDeleteMine() {
        return deleteMine;
    }

    public int getSeeMine() {
        return seeMine;
    }

    public int getSeeOthers() {
        return seeOthers;
    }

    public void setAlterMine(int alterMine) {
        this.alterMine = alterMine;
    }

    public void setAlterOthers(int alterOthers) {
        this.alterOthers = alterOthers;
    }

    public void setCancelOthers(int cancelOthers) {
        this.cancelOthers = cancelOthers;
    }

    public void setDeleteMine(int deleteMine) {
        this.deleteMine = deleteMine;
    }

    public void setSeeMine(int seeMine) {
        this.seeMine = seeMine;
    }

    public void setSeeOthers(int seeOthers) {
        this.seeOthers = seeOthers;
    }
}
