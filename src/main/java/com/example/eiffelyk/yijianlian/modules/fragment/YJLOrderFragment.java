/*
 * Shows the user's orders as a tabbed pager of child order-list fragments. The first time the
 * fragment becomes visible, it sends the stored token to AccountApi.hasPaid and waits for a
 * Boolean. A true result builds five tabs. False, an empty response or a failure builds four tabs,
 * with no 待付款 page. Tab labels turn bold while selected, and onDestroy cancels the request if it
 * is still open.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderSearchActivity;
import com.example.eiffelyk.yijianlian.modules.order.fragment.YJLOrderChildNewFragment;
import com.example.eiffelyk.yijianlian.modules.order.fragment.YJLOrderFragmentPagerAdapter;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.YJLViewPager;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.widget.util.SpanTexts;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLOrderFragment extends YJLBaseFragment {

    private YJLOrderFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    public boolean dataLoaded;
    private TabLayout tabLayout;
    private YJLViewPager viewPager;
    private YJLTitleBar titleBar;
    private Call<WrapperRspEntity<Boolean>> orderRequest;
    /**
     * Initial titles are replaced by setupTabs. tabTitle indexes whichever array is current by tab
     * position.
     */
    private String[] tabTitles = { "全部", "待付款", "待发货","待收货", "已完成" };
    /**
     * -1 means no flag has been stored yet. While it is -1, each time the fragment becomes visible
     * it asks the server again.
     */
    private int orderStatus = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_order;
    }

    /**
     * Reads the title at the tab's position in the current tabTitles, so it depends on setupTabs
     * having set the array that matches the pages. For example, with the four-tab layout, position
     * 1 gives 待发货 rather than 待付款.
     */
    private CharSequence tabTitle(boolean isSelected, int position) {
        if (isSelected) {
            SpanTexts.SpanBuilder builder = SpanTexts.of(tabTitles[position]);
            builder.bold();
            return builder.build();
        } else {
            return SpanTexts.of(tabTitles[position]).build();
        }
    }

    private void requestOrderFlag() {
        showProgressDialog();
        orderRequest = RouteRetrofitClient.getInstance(getContext()).create(AccountApi.class)
                .hasPaid((String) UserPrefs.getValue(getContext(), "SP_Token",""), "");
        orderRequest.enqueue(new Callback<WrapperRspEntity<Boolean>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<Boolean>> call, Response<WrapperRspEntity<Boolean>> response) {
                dismissProgressDialog();
                // A true flag maps to status 1 (five tabs), and false maps to 0 (four tabs).
                // Either value stops later visibility changes from sending the request again.
                if(NetworkHelper.hasData(hostActivity, response.body())) {
                    Boolean result = response.body().getData();
                    setupTabs(result?1:0);
                } else {
                    // Without usable data, the current status is passed back in. Before any
                    // success that is -1, which builds four tabs and keeps the status at -1, so
                    // the next time the fragment is shown it retries.
                    setupTabs(orderStatus);
                }
            }
            @Override
            public void onFailure(Call<WrapperRspEntity<Boolean>> call, Throwable throwable) {
                dismissProgressDialog();
                // A cancel from onDestroy also lands here. The progress dialog is still dismissed,
                // but no error is shown and the tabs are not rebuilt.
                if (call.isCanceled()) return;
                NetworkHelper.handleError(hostActivity, throwable);
                setupTabs(orderStatus);
            }
        });
    }

    private void openSearch(View v) {
        Intent intent = new Intent(hostActivity, YJLOrderSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (YJLTitleBar) rootView.findViewById(R.id.fragment_yjl_order_title);
        titleBar.setRightImageOnClickListener(v -> openSearch(v));
        tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_yjl_order_tablayout);
        // Rewrites each tab's text when selection changes, so only the selected tab shows a bold
        // label.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setText(tabTitle(true, tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setText(tabTitle(false, tab.getPosition()));
            }

            @Override

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager = (YJLViewPager) rootView.findViewById(R.id.fragment_yjl_order_viewpager);
        viewPager.setScrollEnabled(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter starts with no pages. setupTabs fills it once the flag request finishes or
        // fails, and setupWithViewPager then takes the tab titles from the adapter.
        pagerAdapter = new YJLOrderFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * orderStatus 1 builds five pages. Any other value, including -1, builds four. The titles and the
     * pages must stay the same length and in the same order, because the adapter pairs them by
     * index.
     */
    private void setupTabs(int orderStatus) {
        // Stored so that onVisibilityChanged can tell whether a flag has already been applied.
        this.orderStatus = orderStatus;
        if(orderStatus==1) tabTitles = (new String[] { "全部", "待付款", "待发货", "待收货", "已完成" });
        else tabTitles = (new String[] { "全部", "待发货", "待收货", "已完成" });
        fragments = new ArrayList<>();
        // 全部
        Bundle bundleAll = new Bundle();
        // intent_pager_num identifies the order category, not the page position. In the four-tab
        // layout, position 1 carries 2, because the 1 page is skipped.
        bundleAll.putInt("intent_pager_num",0);
        YJLOrderChildNewFragment childFragmentAll = YJLOrderChildNewFragment.newInstance(bundleAll);
        fragments.add(childFragmentAll);
        if(orderStatus==1) {
            // 待付款
            Bundle bundlePaying = new Bundle();
            bundlePaying.putInt("intent_pager_num", 1);
            YJLOrderChildNewFragment childFragmentPaying = YJLOrderChildNewFragment.newInstance(bundlePaying);
            fragments.add(childFragmentPaying);
        }
        // 待发货
        Bundle bundleWaiting = new Bundle();
        bundleWaiting.putInt("intent_pager_num",2);
        YJLOrderChildNewFragment childFragmentWaiting = YJLOrderChildNewFragment.newInstance(bundleWaiting);
        fragments.add(childFragmentWaiting);
        // 待收货
        Bundle bundleDelivered = new Bundle();
        bundleDelivered.putInt("intent_pager_num",3);
        YJLOrderChildNewFragment childFragmentDelivered = YJLOrderChildNewFragment.newInstance(bundleDelivered);
        fragments.add(childFragmentDelivered);
        // 已完成
        Bundle bundleDone = new Bundle();
        bundleDone.putInt("intent_pager_num",4);
        YJLOrderChildNewFragment childFragmentDone = YJLOrderChildNewFragment.newInstance(bundleDone);
        fragments.add(childFragmentDone);

        // Hands the pages and titles to the adapter together. Both lists come from the same
        // orderStatus branch, so their lengths (four or five) and their order match.
        pagerAdapter.setData(fragments, tabTitles);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Only sends the request while the status is still -1. Repeated visibility after a
        // successful response does nothing here.
        if(isVisibleToUser && orderStatus==-1) {
            requestOrderFlag();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished call makes Retrofit deliver onFailure with isCanceled true,
        // which the callback ignores.
        if(orderRequest!=null) orderRequest.cancel();
    }
}
