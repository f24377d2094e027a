package com.example.eiffelyk.yijianlian.modules.parts.model;

import java.io.Serializable;

/**
 * Child category of a wearing-part entry; value is the search keyword.
 */
public class YJLModelPartsWearingChild implements Serializable {
    private String name;
    private String intro;
    private String image;
    private String value;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }
}
