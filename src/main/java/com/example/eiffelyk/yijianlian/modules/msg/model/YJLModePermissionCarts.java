/*
 * Holds nine int values for cart actions, with getters and setters and no other logic. Most
 * actions come as a pair, one field suffixed Mine and one suffixed Others, read and written
 * independently.
 */
package com.example.eiffelyk.yijianlian.modules.msg.model;

public class YJLModePermissionCarts {
    /**
     * All fields are primitive ints, so any value never set reads as 0. addMine has no Others
     * counterpart, unlike the alter, commit, delete and see pairs.
     */
    private int addMine;
    private int alterMine;
    private int alterOthers;
    private int commitMine;
    private int commitOthers;
    private int deleteMine;
    private int deleteOthers;
    private int seeMine;
    private int seeOthers;

    public int getAddMine() {
        return addMine;
    }

    public int getAlterMine() {
        return alterMine;
    }

    public int getAlterOthers() {
        return alterOthers;
    }

    public int getCommitMine() {
        return commitMine;
    }

    public int getCommitOthers() {
        return commitOthers;
    }

    public int getDeleteMine() {
        return deleteMine;
    }

    public int getDeleteOthers() {
        return deleteOthers;
    }

    public int getSeeMine() {
        return seeMine;
    }

    public int getSeeOthers() {
        return seeOthers;
    }

    public void setAddMine(int addMine) {
        this.addMine = addMine;
    }

    public void setAlterMine(int alterMine) {
        this.alterMine = alterMine;
    }

    public void setAlterOthers(int alterOthers) {
        this.alterOthers = alterOthers;
    }

    public void setCommitMine(int commitMine) {
        this.commitMine = commitMine;
    }

    public void setCommitOthers(int commitOthers) {
        this.commitOthers = commitOthers;
    }

    public void setDeleteMine(int deleteMine) {
        this.deleteMine = deleteMine;
    }

    public void setDeleteOthers(int deleteOthers) {
        this.deleteOthers = deleteOthers;
    }

    public void setSeeMine(int seeMine) {
        this.seeMine = seeMine;
    }

    public void setSeeOthers(int seeOthers) {
        this.seeOthers = seeOthers;
    }
}
