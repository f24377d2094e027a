/*
 * Holds one page of order search results: overall totals plus the YJLModelOrderSearchRows for this
 * page, exposed through plain accessors.
 */
package com.example.eiffelyk.yijianlian.modules.order.model;

import java.util.List;

public class YJLModelOrderSearch {

    private int totalSize;
    private int totalPage;
    private List<YJLModelOrderSearchRows> rows;

    /**
     * Returns the stored list reference, not a copy, and null until setRows is called.
     */
    public List<YJLModelOrderSearchRows> getRows() {
        return rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setRows(List<YJLModelOrderSearchRows> rows) {
        this.rows = rows;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
