package com.example.eiffelyk.yijianlian.modules.wants.model;

/**
 * Area of a new demand: parent = province id, id = city id.
 */
public class YJLModelHttpWantsArea {
    private int parent;
    private int id;

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setId(int id) {
        this.id = id;
    }
}
