package com.example.eiffelyk.yijianlian.base.model;

/**
 * Row of a sectioned list: either a header (isHeader, header text) or a content row holding t.
 */
public abstract class SectionEntity<T> {

    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(boolean isHeader, String header, T t) {
        this(isHeader, header);
        this.t = t;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
