package com.mj.sdk.bean;

/**
 * A part name already shown, sent with the recommended-parts request.
 */
public class SelectionInfo {
    private String name;

    public String getPartName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No caller sets positions; null leaves the key out of the request.
     */
    public String getPositions() {
        return null;
    }
}
