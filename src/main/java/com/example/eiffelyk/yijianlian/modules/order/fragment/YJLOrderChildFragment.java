/*
 * Shows a list of orders in a ListView inside a SmartRefreshLayout. The adapter shares an order
 * list that this code creates empty and never fills. Tapping a row opens the order detail screen
 * for a result, using the pager number from the arguments as the request code. Tapping a seller in
 * a row asks the main activity to start a staff chat. When the detail screen returns OK for
 * request code 1, the parent order fragment's dataLoaded flag is set. onCreate must capture
 * non-null arguments before initViews reads them.
 */
package com.example.eiffelyk.yijianlian.modules.order.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLOrderFragment;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.order.adapter.YJLOrderListAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrders;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
* 订单中心Fragment
*/
@SuppressLint("ValidFragment")
public class YJLOrderChildFragment extends YJLBaseFragment {

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private Bundle arguments;
    private YJLOrderListAdapter adapter;
    /**
     * The same list is given to the adapter and indexed by the row click listener, so a list
     * position maps straight to an order.
     */
    private List<YJLModelOrders> orders;

    /**
     * The "intent_pager_num" argument, reused as the request code when opening the detail screen.
     */
    private int requestCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_order_fragment;
    }

    @Override
    protected void initViews(View view) {
        // This throws if the fragment was created without arguments, since the bundle comes
        // straight from getArguments() in onCreate.
        requestCode = arguments.getInt("intent_pager_num");
        arguments.getString("intent_title");


        listView = view.findViewById(R.id.fragment_yjl_order_fragment_list);
        emptyView = view.findViewById(R.id.fragment_yjl_order_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        refreshLayout = view.findViewById(R.id.fragment_yjl_order_refreshlayout);
        // If initViews runs again, the existing list is kept, so the new adapter shows the same
        // orders.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        adapter = new YJLOrderListAdapter(getContext(), orders);
        listView.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(hostActivity, YJLOrderDetailActivity.class);
                // The position from the ListView indexes the list shown by the adapter.
                intent.putExtra("intent_orderid", orders.get(position).getId());
                startActivityForResult(intent, requestCode);
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }
        });

        // The position reported by the adapter is passed unchanged to switchMainTab.
        adapter.setOnSellerClickListener((position) -> {
            switchMainTab(position);
        });

    }

    private void switchMainTab(int position ) {
        // When the fragment is detached or hosted by another activity, getActivity() fails this
        // check and the click does nothing.
        if (getActivity() instanceof YJLMainActivity) {
            YJLMainActivity activity = (YJLMainActivity) getActivity();
            activity.startChatWithStaff(position);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, which is the code used when this fragment was created
        // with pager number 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The cast assumes the parent fragment is a YJLOrderFragment; any other parent type
            // throws ClassCastException.
            if (getParentFragment() != null) {
                ((YJLOrderFragment) getParentFragment()).dataLoaded = true;
            }
        }
    }
}
