/*
 * Base list adapter that keeps a context, a layout inflater and a backing list; subclasses still
 * supply getView, and a null list is treated as empty.
 */
package com.example.eiffelyk.yijianlian.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;

    protected List<T> items;

    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the adapter reports zero rows, and getItem returns null; a position
        // past the end of a real list still throws from List.get.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : position;
    }
}
