/*
 * Bean for one area entry: an int id and int parent beside the strings childName and parentName.
 * The ints read 0 and the strings null until set, and nothing here links parent to another
 * instance.
 */
package com.example.eiffelyk.yijianlian.modules.wants.model;

public class YJLModelWantsLastArea {
    private String childName;
    private int id;
    private int parent;
    private String parentName;

    public String getChildName() {
        return childName;
    }

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getParentName() {
        return parentName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
