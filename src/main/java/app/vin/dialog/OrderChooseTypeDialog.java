/*
 * Shows a bottom dialog listing string options in a RecyclerView. The constructor inflates the
 * layout, wires the adapter to the items list and stretches the window to the full screen width.
 * setItems refills that list, and a click dismisses the dialog before forwarding to the listener
 * set by setOnItemClickListener.
 */
package app.vin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.OrderChooseTypeAdapter;

import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderChooseTypeDialog extends Dialog {

    /**
     * The same list object given to the adapter in the constructor; setItems refills it in place
     * rather than replacing it.
     */
    private List<String> items = new ArrayList<>();
    private final OrderChooseTypeAdapter adapter;
    private BaseRecyclerViewAdapter.OnItemClickListener listener;

    public OrderChooseTypeDialog(@NonNull Context context) {
        super(context, R.style.DialogBottomStyle);
        setContentView(R.layout.dialog_order_choose_type);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OrderChooseTypeAdapter(R.layout.item_order_choose_type, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // Bottom gravity together with the screen-wide width makes the dialog span the bottom
            // edge.
            params.width = ScreenUtils.getScreenWidth(context);
            window.setAttributes(params);
        }
    }

    /**
     * Dismisses first, then forwards the adapter, view and position; with no listener set, a click
     * only closes the dialog.
     */
    private void onItemClick(BaseRecyclerViewAdapter adapter, View view, int i) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(adapter, view, i);
        }
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
