/*
 * Paging state for list requests: an offset starting at 0, a page number starting at 1, and a
 * total count that callers set.
 */
package com.example.eiffelyk.yijianlian.base.model;

public class PageModel {
    private int offset = 0;
    private int pageNum = 1;
    private int total;

    public int getTotal() {
        return total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
