/*
 * Holds a list of YJLModelWantsReleaseDemandListItem rows together with a separate totalSize
 * count.
 */
package com.example.eiffelyk.yijianlian.modules.wants.model;

import java.util.List;

public class YJLModelWantsReleaseDemandList {
    private List<YJLModelWantsReleaseDemandListItem> rows;
    /**
     * Set on its own; nothing here ties it to rows.size(), so the two can differ.
     */
    private int totalSize;

    public List<YJLModelWantsReleaseDemandListItem> getRows() {
        return rows;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setRows(List<YJLModelWantsReleaseDemandListItem> rows) {
        this.rows = rows;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
