/*
 * Shows a paged screen with a release tab, plus a receive tab only when the server reports a
 * nonzero receive count. loadPermissions fetches that count at view creation and when the fragment
 * is shown again. setupTabs then rebuilds the fragments and titles for the adapter, whose pages
 * the TabLayout mirrors. The tab listener updates currentTab and restyles titles through
 * buildTabTitle, and the right icon in the title bar is routed by currentTab to one of two
 * listeners set from outside. permissionsCall holds the single pending request and is cancelled on
 * a new load and when the view is destroyed.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModePermissions;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
import com.example.eiffelyk.yijianlian.modules.order.fragment.YJLOrderFragmentPagerAdapter;
import com.example.eiffelyk.yijianlian.modules.wants.fragment.YJLReceiveListFragment;
import com.example.eiffelyk.yijianlian.modules.wants.fragment.YJLReleaseListFragment;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.eiffelyk.yijianlian.view.YJLViewPager;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.widget.util.SpanTexts;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLDemandFragment extends YJLBaseFragment {

    private YJLTitleBar titleBar;
    private TabLayout tabLayout;
    private YJLViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private CharSequence[] tabTitles;
    private YJLOrderFragmentPagerAdapter pagerAdapter;

    /**
     * Both are set from outside and either may stay null, in which case the right icon does
     * nothing on that tab.
     */
    private ReleaseClickListener releaseClickListener;
    private ReceiveClickListener receiveClickListener;

    // 当前所在tab的位置 0-发布列表 1-接收列表
    private int currentTab = 0;

    private Call<WrapperRspEntity<YJLModePermissions>> permissionsCall;
    /**
     * -1 means no answer has arrived yet, so the first answer always builds tabs; after that it
     * keeps the count that last caused a rebuild.
     */
    private int lastReceiveCount = -1;

    public interface ReleaseClickListener {
        void onClick(View view);
    }

    public interface ReceiveClickListener {
        void onClick(View view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_demand;
    }

    // Tabs are rebuilt only when the receive permission changes
    private void loadPermissions() {
        // The token stored under "SP_Token" is sent as the Cookie; an empty string is sent when
        // none is stored. A request still pending is cancelled, so only the latest one answers.
        if (permissionsCall != null) {
            permissionsCall.cancel();
        }
        permissionsCall = RouteRetrofitClient.getInstance(getContext()).create(NoticeApi.class).getPermissions((String) UserPrefs.getValue(getContext(),"SP_Token",""));
        permissionsCall.enqueue(new Callback<WrapperRspEntity<YJLModePermissions>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModePermissions>> call, Response<WrapperRspEntity<YJLModePermissions>> response) {
                // A response that fails hasData leaves the tabs and lastReceiveCount untouched.
                if (NetworkHelper.hasData(getContext(), response.body())) {
                    // Only whether this count is zero decides the tab layout, so only a change
                    // between zero and nonzero triggers a rebuild.
                    int receiveCnt = response.body().getData().getWants().getReceive();

                    // Skipping the rebuild when the layout stays the same keeps the existing
                    // fragments and the user's current page.
                    if (lastReceiveCount == -1 || (lastReceiveCount == 0) != (receiveCnt == 0)) {
                        setupTabs(receiveCnt);
                        lastReceiveCount = receiveCnt;
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModePermissions>> call, Throwable t) {
                // A cancellation by loadPermissions or onDestroyView also lands here and is not
                // reported as an error.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(getContext(), t);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean isReload) {
        super.onVisibilityChanged(isVisibleToUser, isReload);

        // A request is made only when the fragment becomes visible with isReload false.
        if (isVisibleToUser && !isReload) {
            loadPermissions();
        }
    }

    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        // The icon acts on whichever tab currentTab names.
        titleBar.setRightImageOnClickListener(view1 -> {
            onRightIconClick(view1);
        });
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        viewPager.setScrollEnabled(true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();

                // Position 0 reads releaseType from the release fragment, position 1 reads
                // listType from the receive fragment, and any other position uses 1; setupTabs
                // adds the fragments in tab order, so the index matches the position.
                int tabType = tab.getPosition() == 0 ? ((YJLReleaseListFragment) fragments.get(tab.getPosition())).releaseType
                        : tab.getPosition() == 1 ? ((YJLReceiveListFragment) fragments.get(tab.getPosition())).listType : 1;

                tab.setText(buildTabTitle(tab.getPosition(), true, tabType));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabType = tab.getPosition() == 0 ? ((YJLReleaseListFragment) fragments.get(tab.getPosition())).releaseType
                        : tab.getPosition() == 1 ? ((YJLReceiveListFragment) fragments.get(tab.getPosition())).listType : 1;

                tab.setText(buildTabTitle(tab.getPosition(), false, tabType));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter starts with no pages, and setupTabs supplies them through setData.
        pagerAdapter = new YJLOrderFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The TabLayout takes its tabs from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);

        // Makes the first request at view creation; onVisibilityChanged makes later requests.
        loadPermissions();
    }

    /**
     * Only calls the base class; loading is driven by the two-argument overload.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);

    }

    @Override
    public void onDestroyView() {
        // initViews asks again when the view is created anew.
        if (permissionsCall != null) {
            permissionsCall.cancel();
        }
        super.onDestroyView();
    }

    private void onRightIconClick(View v) {
        // The listener receives the title bar's right image view, not v, and a currentTab other
        // than 0 or 1 does nothing.
        switch (currentTab) {
            case 0:
                if (releaseClickListener != null) {
                    releaseClickListener.onClick(titleBar.getRightImageView());
                }
                break;

            case 1:
                if (receiveClickListener != null) {
                    receiveClickListener.onClick(titleBar.getRightImageView());
                }
                break;
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Each call creates new fragment instances and starts every title in the unselected style; a
     * count of zero gives a single release tab.
     */
    private void setupTabs(int receiveCount) {
        fragments = new ArrayList<>();

        if (receiveCount == 0) {
            fragments.add(YJLReleaseListFragment.newInstance());

            tabTitles = new CharSequence[]{
                    buildTabTitle(0, false,
                            ((YJLReleaseListFragment) fragments.get(0)).releaseType)
            };
        } else {
            fragments.add(YJLReleaseListFragment.newInstance());
            fragments.add(YJLReceiveListFragment.newInstance());

            tabTitles = new CharSequence[]{
                    buildTabTitle(0, false,
                            ((YJLReleaseListFragment) fragments.get(0)).releaseType),
                    buildTabTitle(1, false,
                            ((YJLReceiveListFragment) fragments.get(1)).listType)
            };
        }
        pagerAdapter.setData(fragments, tabTitles);
    }

    /**
     * Always returns the selected style.
     */
    public CharSequence tabTitle(int position, int type) {
        return buildTabTitle(position, true, type);
    }

    /**
     * The two branches differ only in the bold() call. For example, position 1, type 2 and
     * selected true give a bold 收到 followed by （历史）, while position 0 and type 1 give 发布（24h）.
     */
    public CharSequence buildTabTitle(int position, boolean selected, int type) {
        CharSequence cs = null;
        if (selected) {
            SpanTexts.SpanBuilder builder = SpanTexts.of(position == 0 ? "发布" : "收到");
            builder.bold();
            builder.append(type == 1 ? "（24h）" : "（历史）");
            builder.relativeSize(0.7f);
            cs = builder.build();
        } else {
            SpanTexts.SpanBuilder builder = SpanTexts.of(position == 0 ? "发布" : "收到");
            builder.append(type == 1 ? "（24h）" : "（历史）");
            builder.relativeSize(0.7f);
            cs = builder.build();
        }
        return cs;
    }

    public void setReleaseClickListener(ReleaseClickListener listener) {
        this.releaseClickListener = listener;
    }

    public void setReceiveClickListener(ReceiveClickListener listener) {
        this.receiveClickListener = listener;
    }
}
