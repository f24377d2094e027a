/*
 * Holds one page of order-list results: totals for the whole result set plus the YJLModelOrderItem
 * rows of this page, filled and read only through its getters and setters.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import java.util.List;

public class YJLModelOrderBean {

    private int totalSize;
    private int totalPage;
    private List<YJLModelOrderItem> rows;

    /**
     * Returns the stored list itself rather than a copy, so edits through it change this bean; the
     * list is null until setRows is called.
     */
    public List<YJLModelOrderItem> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setRows(List<YJLModelOrderItem> rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
