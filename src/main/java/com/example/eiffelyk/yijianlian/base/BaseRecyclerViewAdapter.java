/*
 * Lays out its rows as an optional header row, then either the data items or a single empty row,
 * then an optional footer row. getItemCount and getItemViewType work out each row's type from
 * whether the header and footer containers have children and whether the data is empty.
 * onCreateViewHolder inflates layoutResId for items and reuses the shared header, footer or empty
 * view for the other types. onBindViewHolder hands each item to the subclass's convert and wires
 * click listeners that map the holder back to a data index. The context field is only set once the
 * first holder is created, so convert can rely on it but earlier code cannot.
 */
package com.example.eiffelyk.yijianlian.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout list adapter: subclasses bind one item in convert. Optional header and footer
 * rows (each a vertical LinearLayout holding the added views) and an empty view shown in place
 * of the items while the data is empty. Click positions are data positions (headers excluded).
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Items use type 0, while header, footer and empty rows use three distinct large constants
     * that getItemViewType and onCreateViewHolder compare against.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_FOOTER = 0x10000222;
    private static final int TYPE_EMPTY = 0x10000333;

    /**
     * Assigned from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    protected Context context;
    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private View emptyView;
    private int animationMode;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerViewAdapter(int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        // data is never null: a null list becomes a new empty ArrayList, so the size and isEmpty
        // calls below need no null test.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    @NonNull
    public List<T> getData() {
        return data;
    }

    public List<T> getItems() {
        return data;
    }

    public void setNewData(@Nullable List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setData(@Nullable List<T> data) {
        setNewData(data);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            // All header views share one vertical container, so any number of header views counts
            // as a single adapter row.
            headerLayout = createContainer(header);
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = createContainer(footer);
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    /**
     * Kept only; items are not animated.
     */
    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    private LinearLayout createContainer(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int getHeaderCount() {
        // Returns only 0 or 1, because the whole container is one row; a container whose views
        // have all been removed counts as no row.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean isShowingEmpty() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // While the empty view shows, footers are left out and a single row follows the headers,
        // so one header plus the empty view gives a count of 2.
        if (isShowingEmpty()) {
            return getHeaderCount() + 1;
        }
        // Example: two header views, three items and one footer give 1 + 3 + 1 = 5 rows, with row
        // 0 the header, rows 1 to 3 the items and row 4 the footer.
        return getHeaderCount() + data.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        if (position < headers) {
            return TYPE_HEADER;
        }
        if (isShowingEmpty()) {
            return TYPE_EMPTY;
        }
        // Continuing the example, position 4 gives 4 - 1 = 3, which is not below a size of 3, so
        // that row is the footer.
        return position - headers < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        switch (viewType) {
            case TYPE_HEADER:
                // One view object backs every holder of its type, so detach removes it from any
                // earlier parent before a new holder wraps it.
                return new BaseViewHolder(detach(headerLayout));
            case TYPE_FOOTER:
                return new BaseViewHolder(detach(footerLayout));
            case TYPE_EMPTY:
                return new BaseViewHolder(detach(emptyView));
            default:
                return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        }
    }

    /**
     * A header, footer or empty view can belong to one holder only; it is taken from an older one.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        // Header, footer and empty rows carry fixed views and need no binding.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Stored on the holder so that getItemPosition can turn its layout position into a data
        // index when a click arrives.
        holder.headerOffset = getHeaderCount();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, and
                    // checked against the current data, so a row that has moved or gone since
                    // binding is ignored.
                    int p = holder.getItemPosition();
                    if (p >= 0 && p < data.size() && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseRecyclerViewAdapter.this, v, p);
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getItemPosition();
                    return p >= 0 && p < data.size() && onItemLongClickListener != null
                            && onItemLongClickListener.onItemLongClick(BaseRecyclerViewAdapter.this, v, p);
                }
            });
        }
        // Example: with one header row, adapter position 1 binds data index 0.
        convert(holder, data.get(position - holder.headerOffset));
    }

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerViewAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerViewAdapter adapter, View view, int position);
    }
}
