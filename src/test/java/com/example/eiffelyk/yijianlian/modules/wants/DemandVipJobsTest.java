package com.example.eiffelyk.yijianlian.modules.wants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLDemandFragment;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayResult;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListOeActivity;
import com.example.eiffelyk.yijianlian.modules.state.WantsApi;
import com.example.eiffelyk.yijianlian.modules.vip.VinVipActivity;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLPartsReleaseDemandActivity;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLWantsReleaseDemandListActivity;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLWantsReleaseSuccessActivity;
import com.example.eiffelyk.yijianlian.modules.wants.fragment.YJLReceiveListFragment;
import com.example.eiffelyk.yijianlian.modules.wants.fragment.YJLReleaseListFragment;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandList;
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.ui.widget.util.ExpireDateUtils;
import app.net.api.RouteRetrofitClient;
import standin.StandinRunner;

/** Jobs J55-J59: parts demands (publish, cancel, my list, received list) and the VIN-query membership. */
@RunWith(StandinRunner.class)
public class DemandVipJobsTest {

    @Test
    public void j55PublishDemandForPartWithoutSellers() {
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, register()).setup().get();
        main.findViewById(R.id.tv_oe).performClick();
        ((EditText) main.findViewById(R.id.et_content)).setText("90915-YZZE1");
        main.findViewById(R.id.bt_search).performClick();
        YJLPartsSelectListOeActivity list = Robolectric.buildActivity(YJLPartsSelectListOeActivity.class, Waits.nextStarted(main)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Waits.waitFor("the OE rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Intent toDemand = Waits.nextStarted(list);
        assertEquals(YJLPartsReleaseDemandActivity.class.getName(), toDemand.getComponent().getClassName());

        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, toDemand).setup().get();
        assertEquals("丰田", text(demand, R.id.et_car_brand));
        assertEquals("配件名称：机油滤清器\n配件OE号：90915-YZZE1", text(demand, R.id.et_acc_des));
        Waits.settle(300);
        demand.findViewById(R.id.bt_release_demand).performClick();
        assertEquals("请选择收货城市", latestToast());

        pickCity(demand, 1);
        assertEquals("广东省深圳市", text(demand, R.id.tv_city_address));
        ((EditText) demand.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("3");
        demand.findViewById(R.id.bt_release_demand).performClick();
        Intent toSuccess = Waits.nextStarted(demand);
        YJLWantsReleaseSuccessActivity success = Robolectric.buildActivity(YJLWantsReleaseSuccessActivity.class, toSuccess).setup().get();
        assertEquals("丰田", text(success, R.id.tv_demand_car_brand));
        assertEquals("3 件", text(success, R.id.tv_demand_number));
        assertEquals("广东省 深圳市", text(success, R.id.tv_demand_address));

        // the server keeps it as the account's last demand: the next form starts in its city
        YJLPartsReleaseDemandActivity next = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, toDemand).setup().get();
        Waits.waitFor("the last area", () -> text(next, R.id.tv_city_address).equals("广东省深圳市"));
    }

    @Test
    public void j56CancelDemandFromSuccessScreenAndFromList() {
        register();
        Intent toSuccess = publish("左前大灯总成", 2);
        YJLWantsReleaseSuccessActivity success = Robolectric.buildActivity(YJLWantsReleaseSuccessActivity.class, toSuccess).setup().get();
        success.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the screen to close", success::isFinishing);
        assertEquals("取消成功", latestToast());
        assertEquals(0, publishedToday().size());

        publish("右后视镜", 1);
        YJLWantsReleaseDemandListActivity list = Robolectric.buildActivity(YJLWantsReleaseDemandListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_yjl_part_release_demand_list_rv);
        Waits.waitFor("my demand", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.tv_demand_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the row to go", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, publishedToday().size());
    }

    @Test
    public void j57MyPublishedDemandsTodayAndHistory() {
        Intent toMain = register();
        publish("后保险杠", 4);
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        main.findViewById(R.id.rl_5).performClick();
        YJLReleaseListFragment release = child(main, YJLReleaseListFragment.class);
        RecyclerView rows = release.getView().findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        Waits.waitFor("today's demand", () -> rows.getChildCount() == 1);
        assertEquals("后保险杠", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_demand_content)).getText().toString());

        YJLDemandFragment demandTab = child(main, YJLDemandFragment.class);
        demandTab.getView().findViewById(R.id.view_titlebar_right_image).performClick();
        popupView(main, R.id.tv_demand_history).performClick();
        Waits.waitFor("the history list", () -> release.releaseType == 2 && rows.getAdapter().getItemCount() == 0);
        TabLayout tabs = demandTab.getTabLayout();
        assertEquals("发布（历史）", tabs.getTabAt(0).getText().toString());

        // the same list from "我的" → 我发布的需求
        main.findViewById(R.id.fragment_yjl_user_text_release_demand).performClick();
        Intent toList = Waits.nextStarted(main);
        YJLWantsReleaseDemandListActivity list = Robolectric.buildActivity(YJLWantsReleaseDemandListActivity.class, toList).setup().get();
        RecyclerView listRows = list.findViewById(R.id.activity_yjl_part_release_demand_list_rv);
        Waits.waitFor("today's demand", () -> listRows.getChildCount() == 1);
    }

    @Test
    public void j58ReceivedDemandsWithTabBadge() {
        Intent toMain = register();
        int othersToday = receivedToday().getTotalSize();
        assertTrue(othersToday >= 1);
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        TextView badge = main.findViewById(R.id.tv_5);
        Waits.waitFor("the demand badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(othersToday), badge.getText().toString());

        main.findViewById(R.id.rl_5).performClick();
        TabLayout tabs = child(main, YJLDemandFragment.class).getTabLayout();
        Waits.waitFor("the receive tab (wants.receive = 1)", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        YJLReceiveListFragment received = child(main, YJLReceiveListFragment.class);
        RecyclerView rows = received.getView().findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        Waits.waitFor("the received demands", () -> rows.getAdapter().getItemCount() == othersToday && rows.getChildCount() > 0);
        YJLModelWantsReleaseDemandList shown = receivedToday();
        assertEquals(shown.getRows().get(0).getDescription(),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_demand_content)).getText().toString());
        boolean seeded = false;
        for (YJLModelWantsReleaseDemandListItem item : shown.getRows()) {
            seeded |= item.getDescription().equals("卡罗拉 前刹车片 04465-02220");
        }
        assertTrue("the seeded demand of 13800000002", seeded);
    }

    @Test
    public void j59BuyVinMembershipEndsAtWeChatPay() {
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, register()).setup().get();
        main.findViewById(R.id.tv_vip).performClick();
        VinVipActivity vip = Robolectric.buildActivity(VinVipActivity.class, Waits.nextStarted(main)).setup().get();
        RecyclerView packages = vip.findViewById(R.id.recycler_view);
        Waits.waitFor("the packages", () -> packages.getChildCount() == 3);
        Waits.waitFor("the status", () -> text(vip, R.id.tv_end_date).equals("未付费用户"));
        assertEquals("立即购买", text(vip, R.id.bt_open_now));

        vip.findViewById(R.id.bt_open_now).performClick();
        assertEquals("请选择类型", latestToast());
        packages.getChildAt(1).performClick();
        assertEquals("选择<季卡>，90天，每日可查询30次！", text(vip, R.id.tv_description));
        vip.findViewById(R.id.bt_open_now).performClick();
        assertEquals("请安装微信客户端", latestToast());

        vip.findViewById(R.id.tv_alipay).performClick();
        vip.findViewById(R.id.bt_open_now).performClick();
        Waits.waitFor("the service order", () -> vip.getOrderCode() != null);
        Waits.settle(500);
        YJLModelOrderPayResult unpaid = payResult(vip.getOrderCode());
        assertEquals(1, unpaid.getStatus());
        assertEquals("季卡", unpaid.getName());

        // the WeChat callback screen's broadcast starts the result polling; the stand-in stays unpaid
        Intent paid = new Intent(ActionConstants.actionName);
        paid.putExtra("BroadCase_INTENT_sentFlag", "WXPayEntryActivity");
        paid.putExtra("BroadCase_INTENT_type", "tl_wx_pay");
        LocalBroadcastManager.getInstance(vip).sendBroadcast(paid);
        Waits.settle(2000);
        assertNull(shadowOf(vip).getNextStartedActivity());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void demandFormChecksBrandDescriptionAndQuantity() {
        register();
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("", "")).setup().get();
        pickCity(demand, 0);
        demand.findViewById(R.id.bt_release_demand).performClick();
        assertEquals("请输入汽车品牌", latestToast());

        demand.findViewById(R.id.et_car_brand).performClick();
        ((EditText) demand.findViewById(R.id.et_car_brand)).setText("特斯拉");
        Waits.settle(500);
        demand.findViewById(R.id.bt_release_demand).performClick();
        assertEquals("暂不支持该汽车品牌", latestToast());

        // a suggestion picked from the brands matching "b" (name or capital letter)
        AutoCompleteTextView brand = demand.findViewById(R.id.et_car_brand);
        brand.setText("b");
        Waits.waitFor("the suggestions", () -> brand.getAdapter().getCount() == 4 && brand.isPopupShowing());
        brand.setListSelection(2);
        brand.performCompletion();
        assertEquals("本田", brand.getText().toString());
        demand.findViewById(R.id.bt_release_demand).performClick();
        assertEquals("请对配件进行描述", latestToast());

        // the quantity: the buttons stop at 1 and 100; a typed 101 is refused by the server
        ((EditText) demand.findViewById(R.id.et_acc_des)).setText("水箱");
        YJLShoppingCart cart = demand.findViewById(R.id.rl_number);
        assertFalse(cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_min).isEnabled());
        ((EditText) cart.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("99");
        cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).performClick();
        assertEquals(100, cart.getAmount());
        assertFalse(cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).isEnabled());
        ((EditText) cart.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("101");
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitFor("the server's answer", () -> "数量须为1-100".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, publishedToday().size());
    }

    @Test
    public void demandFormFallsBackToTheDefaultAddress() {
        Waits.login("13800000001", "demo1234");
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("丰田", "")).setup().get();
        Waits.waitFor("the default address's city", () -> text(demand, R.id.tv_city_address).equals("广东省广州市"));
    }

    @Test
    public void renewDateAsTheRenewDialogShowsIt() {
        String phone = phoneOf(register());
        standin.server.TestBilling.grantVinMembership(phone, 20);
        VinVipActivity vip = Robolectric.buildActivity(VinVipActivity.class).setup().get();
        Waits.waitFor("the member status", () -> text(vip, R.id.bt_open_now).equals("立即续费"));
        String expire = text(vip, R.id.tv_end_date).replace("会员到期日：", "");
        RecyclerView packages = vip.findViewById(R.id.recycler_view);
        Waits.waitFor("the packages", () -> packages.getChildCount() == 3);
        packages.getChildAt(0).performClick();
        vip.findViewById(R.id.tv_alipay).performClick();
        vip.findViewById(R.id.bt_open_now).performClick();
        Dialog renew = ShadowDialog.getLatestDialog();
        String renewed = ExpireDateUtils.calcRenewDate(expire, 6, 30);
        assertEquals("您当前套餐到期日为" + expire + ",\n购买后套餐将延期至" + renewed + ",\n是否立即续费？",
                ((TextView) renew.findViewById(R.id.tv_content)).getText().toString());
        renew.findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the renewal order", () -> vip.getOrderCode() != null);

        // the rule: counted from the later of today and the expiry, in the expiry's own format
        assertEquals("2099-02-09", ExpireDateUtils.calcRenewDate("2099-01-10", 6, 30));
        assertEquals("2099-01-11 08:30:00", ExpireDateUtils.calcRenewDate("2099-01-10 08:30:00", 6, 1));
        String fromToday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
        assertEquals(fromToday, ExpireDateUtils.calcRenewDate("2001-01-01", 6, 90));
        assertEquals(fromToday, ExpireDateUtils.calcRenewDate(null, 6, 90));
    }

    // ---- helpers ----

    /** Registers a fresh account on the login screen (SMS code from the stand-in's log) and returns the main screen's intent. */
    private static Intent register() {
        String phone = Waits.newPhone();
        return Waits.register(phone, "fresh1234").putExtra("test_phone", phone);
    }

    private static String phoneOf(Intent toMain) {
        return toMain.getStringExtra("test_phone");
    }

    /** The intent a parts list starts for a part without sellers. */
    private static Intent demandIntent(String brand, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), YJLPartsReleaseDemandActivity.class)
                .putExtra("intent_vehbrand", brand).putExtra("intent_title", title).putExtra("intent_oe", "");
    }

    /** Publishes a demand of brand 丰田 in 广东省广州市 on the demand form; returns the success screen's intent. */
    private static Intent publish(String description, int quantity) {
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("丰田", "")).setup().get();
        ((EditText) demand.findViewById(R.id.et_acc_des)).setText(description);
        ((EditText) demand.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText(String.valueOf(quantity));
        pickCity(demand, 0);
        demand.findViewById(R.id.bt_release_demand).performClick();
        return Waits.nextStarted(demand);
    }

    /** Opens the city picker and submits 广东省 with its city at the given index. */
    private static void pickCity(Activity demand, int city) {
        Waits.settle(300);
        demand.findViewById(R.id.tv_city_address).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<WheelView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), WheelView.class, wheels);
        wheels.get(1).setCurrentItem(city);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.settle(100);
    }

    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** A view of the popup window shown over the activity. */
    private static View popupView(Activity a, int id) {
        Waits.settle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Activity.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no popup with that view");
    }

    /** The fragment of that class inside the main screen's tabs or their children. */
    private static <T extends Fragment> T child(YJLMainActivity main, Class<T> type) {
        Waits.settle(300);
        T found = find(main.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static String token() {
        return (String) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_Token", "");
    }

    private static WantsApi wants() {
        return RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(WantsApi.class);
    }

    /** The account's own demands of today, read back through the app's API. */
    private static List<YJLModelWantsReleaseDemandListItem> publishedToday() {
        try {
            return wants().listPublishedToday(token(), 1, 100).execute().body().getData().getRows();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static YJLModelWantsReleaseDemandList receivedToday() {
        try {
            return wants().listReceivedWants(token(), "today", 1, 100).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static YJLModelOrderPayResult payResult(String orderCode) {
        try {
            Map<String, YJLModelOrderPayResult> result = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication())
                    .create(OrderPayApi.class).getPayResult(token(), orderCode).execute().body().getData();
            return result.get(orderCode);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        Waits.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }
}
