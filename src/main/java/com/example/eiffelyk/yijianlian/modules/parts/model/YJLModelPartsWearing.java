/*
 * A Serializable node describing one wearing-part item: a name, intro, image, value and a colspan
 * number. It also holds a list of child entries. It has only getters and setters and no logic of
 * its own.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;
import java.util.List;

public class YJLModelPartsWearing implements Serializable{
    private int colspan;
    private String intro;
    private String name;
    private String image;
    private String value;
    /**
     * This list is null until setChildren is called. The setter stores the caller's list reference
     * directly, so later changes to that list show through this object.
     */
    private List<YJLModelPartsWearingChild> children;

    public List<YJLModelPartsWearingChild> getChildren() {
        return children;
    }

    public int getColspan() {
        return colspan;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setChildren(List<YJLModelPartsWearingChild> children) {
        this.children = children;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
