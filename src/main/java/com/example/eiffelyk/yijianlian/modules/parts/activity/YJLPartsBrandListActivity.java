/*
 * Shows a list of brands handed in through the Intent and lets the user pick one. Tapping a row
 * opens YJLPartsSelectListActivity for that brand under request code 3000. When that screen
 * returns RESULT_OK, this screen also returns RESULT_OK and finishes, so the success passes up to
 * whoever opened it. Any other result keeps this list open.
 */
package com.example.eiffelyk.yijianlian.modules.parts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsBrandListAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOEBrandList;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

import java.util.ArrayList;

public class YJLPartsBrandListActivity extends YJLBaseActivity {

    private ArrayList<YJLModelPartsQueryOEBrandList> brands;

    private YJLTitleBar titleBar;
    private RecyclerView recyclerView;
    private YJLPartsBrandListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_part_brand_list);

        // If the "INTENT_BrandList" extra is absent, the method returns after the layout is set.
        // The screen then has no adapter and no back-button handler.
        brands = getIntent().getParcelableArrayListExtra("INTENT_BrandList");
        if (brands == null){
            return;
        }
        
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(view -> closePage(view));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new YJLPartsBrandListAdapter(brands);
        recyclerView.setAdapter(adapter);
        
        // The adapter and openSelectList share the same brands list, so position indexes both. For
        // example, a tap on the third row passes 2 and reads brands.get(2).
        adapter.setOnBrandClickListener(position -> openSelectList(position));
    }

    private void closePage(View v){
        finish();
    }

    private void openSelectList(int position){
        Intent intent = new Intent(context, YJLPartsSelectListActivity.class);
        intent.putExtra("intent_brandClass", brands.get(position).getBrand());
        // The request code 3000 must match the check in onActivityResult, or a successful pick
        // would not close this screen.
        startActivityForResult(intent, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is acted on only if it is OK and comes from request 3000. setResult is called
        // without data, so anything the child returned is not forwarded.
        if (resultCode == RESULT_OK && requestCode == 3000){
            setResult(RESULT_OK);
            finish();
        }
    }
}
