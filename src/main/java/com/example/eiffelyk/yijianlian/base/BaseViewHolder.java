package com.example.eiffelyk.yijianlian.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder that caches the views it has looked up by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Header rows in front of the data, set by BaseRecyclerViewAdapter when it binds.
     */
    int headerOffset;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public <V extends View> V findView(@IdRes int viewId) {
        return getView(viewId);
    }

    /**
     * Position of the bound item in the adapter's data (the layout position less the header rows).
     */
    public int getItemPosition() {
        return getLayoutPosition() - headerOffset;
    }
}
