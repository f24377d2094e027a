/*
 * Shows a confirmation screen that lists the orders handed over in the "INTENT_OrderSuList" intent
 * extra, displayed through a PartsOrderSuccessAdapter in a ListView. Both the on-screen button and
 * the back key open YJLMainActivity instead of returning to the previous screen.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.PartsOrderSuccessAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;

import java.util.ArrayList;

public class YJLPartsOrderSuccessActivity extends YJLBaseActivity {

    private Button successButton;
    private ListView orderListView;
    private PartsOrderSuccessAdapter adapter;
    private ArrayList<YJLModelPartsOrderSuccess> orders;

    /**
     * Back is overridden and super is not called, so the default finish never runs here; back
     * behaves exactly like the success button.
     */
    @Override
    public void onBackPressed() {
        startTargetActivity(YJLMainActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_part_order_success);

        if (null == orders) {
            orders = new ArrayList<>();
        }
        // Whatever list this extra yields is the one handed to the adapter below, so it has to be
        // read before the adapter is built.
        orders = getIntent().getParcelableArrayListExtra("INTENT_OrderSuList");
        successButton = findViewById(R.id.act_yjl_part_order_success_btn);
        orderListView = findViewById(R.id.act_yjl_part_order_success_list);
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(YJLMainActivity.class);
            }
        });

        // The adapter gets the list read from the intent just above, so the screen shows exactly
        // the orders passed in.
        adapter = new PartsOrderSuccessAdapter(context, orders);
        orderListView.addHeaderView(View.inflate(context, R.layout.item_act_yjl_part_order_success_list_header, null));
        orderListView.setAdapter(adapter);
        initData();
    }

    private void initData() {
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }
}
