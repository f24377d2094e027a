/*
 * Exercises demand publishing and the VIN-query membership under Robolectric against the test
 * server behind StandinRunner. Each test registers a new phone through Waits.register. Some tests
 * publish demands through the demand form (publish, pickCity), others call WantsApi or AccountApi
 * directly with the stored session to set up or read back server state. The demand tests cover the
 * form's checks, the last and default delivery city, cancelling from the success screen and the
 * list, today's and history lists, and the received list with its badge. The membership tests
 * follow buying up to WeChat Pay with a watched request log, and the renewal dialog's dates.
 * Screens are found by class in nested fragment managers or popup windows, and most checks wait by
 * polling.
 */
package com.example.eiffelyk.yijianlian.modules.wants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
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
import com.example.eiffelyk.yijianlian.modules.wants.model.YJLModelWantsReleaseDemandListItem;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.api.RouteRetrofitClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.StandinRunner;
import standin.server.DemandDates;

/** The demand and membership jobs: parts demands (publish, cancel, my list, received list) and the VIN-query membership. */
@RunWith(StandinRunner.class)
public class DemandVipJobsTest {

    @Test
    public void publishDemandForPartWithoutSellers() {
        // The search field is filled after tv_oe is tapped, so the search runs on the OE number
        // typed.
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
        // The form is filled in from the chosen part: the brand, and a description built from the
        // part's name and OE number.
        assertEquals("丰田", text(demand, R.id.et_car_brand));
        assertEquals("配件名称：机油滤清器\n配件OE号：90915-YZZE1", text(demand, R.id.et_acc_des));
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("请选择收货城市");

        // The city picker is used at index 1 of 广东省's cities, which the address field must show as
        // 广东省深圳市.
        pickCity(demand, 1);
        assertEquals("广东省深圳市", text(demand, R.id.tv_city_address));
        // two taps on "+" make 3; a cleared field leaves the widget's 3 (empty text once crashed the publish)
        demand.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).performClick();
        demand.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).performClick();
        ((EditText) demand.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("");
        demand.findViewById(R.id.bt_release_demand).performClick();
        // A publish with a blank quantity field must still reach the success screen, with no
        // progress dialog left up.
        Intent toSuccess = Waits.nextStarted(demand);
        assertFalse("the progress dialog is gone", dialogUp(demand));
        YJLWantsReleaseSuccessActivity success = Robolectric.buildActivity(YJLWantsReleaseSuccessActivity.class, toSuccess).setup().get();
        assertEquals("丰田", text(success, R.id.tv_demand_car_brand));
        assertEquals("3 件", text(success, R.id.tv_demand_number));
        // The success screen shows province and city with a space between them, unlike the form
        // field.
        assertEquals("广东省 深圳市", text(success, R.id.tv_demand_address));

        // the server keeps it as the account's last demand: the next form starts in its city
        YJLPartsReleaseDemandActivity next = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, toDemand).setup().get();
        Waits.waitFor("the last area", () -> text(next, R.id.tv_city_address).equals("广东省深圳市"));
    }

    @Test
    public void cancelDemandFromSuccessScreenAndFromList() {
        register();
        // The success screen's intent is kept so the screen can be built to cancel from there.
        Intent toSuccess = publish("左前大灯总成", 2);
        YJLWantsReleaseSuccessActivity success = Robolectric.buildActivity(YJLWantsReleaseSuccessActivity.class, toSuccess).setup().get();
        success.findViewById(R.id.tv_cancel).performClick();
        // tv_right confirms the dialog that asks whether to cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the screen to close", success::isFinishing);
        Waits.waitForToast("取消成功");
        // After the cancel the account has no demands today.
        assertEquals(0, publishedToday().size());

        publish("右后视镜", 1);
        YJLWantsReleaseDemandListActivity list = Robolectric.buildActivity(YJLWantsReleaseDemandListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_yjl_part_release_demand_list_rv);
        Waits.waitFor("my demand", () -> rows.getChildCount() == 1);
        // Deleting from the list needs its confirm dialog; after that the adapter is empty and the
        // empty view shows.
        rows.getChildAt(0).findViewById(R.id.tv_demand_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the row to go", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, publishedToday().size());
    }

    @Test
    public void aCancelRefusedForAnExpiredSessionIsNotReportedAsDone() {
        register();
        Intent toSuccess = publish("左后视镜", 1);
        // The valid session is saved before it is replaced, so it can be put back for the server
        // check.
        String session = token();
        YJLWantsReleaseSuccessActivity success = Robolectric.buildActivity(YJLWantsReleaseSuccessActivity.class, toSuccess).setup().get();
        UserPrefs.putValue(success, "SP_Token", "SESSION=expired");      // the session has run out meanwhile
        success.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // Waits for the screen's request to come back, then runs the main queue so the toast is
        // posted before it is read.
        Waits.waitForAnswer(success);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("登录已失效，请重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The valid session goes back in so publishedToday can query; the demand must still be
        // there.
        UserPrefs.putValue(success, "SP_Token", session);
        assertEquals(1, publishedToday().size());
    }

    @Test
    public void myPublishedDemandsTodayAndHistory() {
        Intent toMain = register();
        publish("后保险杠", 4);
        Intent older = publish("前雾灯", 2);
        // The second demand is backdated by 1, so it falls out of today's list and into the
        // history.
        DemandDates.backdate(((YJLModelWantsReleaseDemandListItem) older.getSerializableExtra("intent_demand")).getWantId(), 1);
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        // rl_5 opens the demand tab; its release list must show only today's demand.
        main.findViewById(R.id.rl_5).performClick();
        YJLReleaseListFragment release = child(main, YJLReleaseListFragment.class);
        RecyclerView rows = release.getView().findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        Waits.waitFor("today's demand", () -> rows.getChildCount() == 1);
        assertEquals("后保险杠", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_demand_content)).getText().toString());

        YJLDemandFragment demandTab = child(main, YJLDemandFragment.class);
        // The title bar's right image opens a popup menu; its history item switches the list,
        // which sets releaseType to 2.
        demandTab.getView().findViewById(R.id.view_titlebar_right_image).performClick();
        popupView(main, R.id.tv_demand_history).performClick();
        Waits.waitFor("the history list", () -> release.releaseType == 2 && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && "前雾灯".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_demand_content)).getText().toString()));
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
    public void receivedDemandsWithTabBadge() throws Exception {
        register();
        publish("卡罗拉 前刹车片 04465-02220", 2);
        // The first account's session is saved before register replaces SP_Token, so it can still
        // publish as the other account.
        String otherToken = token();
        Intent toMain = register();
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        TextView badge = main.findViewById(R.id.tv_5);
        Waits.waitFor("the demand badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge count is read once it shows, so the next wait checks it against that value
        // plus one.
        int before = Integer.parseInt(badge.getText().toString());

        // the other account publishes again while this one looks: the poller brings the badge up by one
        wants().publishWant(otherToken, json("{\"brand\":\"本田\",\"description\":\"思域 左前大灯\",\"quantity\":1,"
                + "\"area\":{\"parent\":440000,\"id\":440100}}")).execute();
        Waits.waitFor("the badge to count it", () -> badge.getText().toString().equals(String.valueOf(before + 1)));

        main.findViewById(R.id.rl_5).performClick();
        TabLayout tabs = child(main, YJLDemandFragment.class).getTabLayout();
        Waits.waitFor("the receive tab (wants.receive = 1)", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        YJLReceiveListFragment received = child(main, YJLReceiveListFragment.class);
        // The received list loaded before the new demand came, so it waits on its notice and tap
        // to reload.
        RecyclerView rows = received.getView().findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        // the list loaded before the new demand came: its notice reloads it
        TextView notice = received.getView().findViewById(R.id.tv_notify);
        Waits.waitFor("the new-demands notice", () -> notice.getVisibility() == View.VISIBLE);
        notice.performClick();
        // After the reload the new demand is the first row and the earlier one the second.
        Waits.waitFor("the received demands", () -> rows.getChildCount() > 1
                && "思域 左前大灯".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_demand_content)).getText().toString()));
        assertEquals("卡罗拉 前刹车片 04465-02220", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_demand_content)).getText().toString());
    }

    @Test
    public void buyVinMembershipEndsAtWeChatPay() {
        // Logging starts before the main screen is built, so every request of the flow is recorded
        // in order.
        StringBuffer sent = Waits.watchRequests();
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, register()).setup().get();
        main.findViewById(R.id.tv_vip).performClick();
        VinVipActivity vip = Robolectric.buildActivity(VinVipActivity.class, Waits.nextStarted(main)).setup().get();
        RecyclerView packages = vip.findViewById(R.id.recycler_view);
        // Both the three package rows and the unpaid status must load before the buy button is
        // tested.
        Waits.waitFor("the packages", () -> packages.getChildCount() == 3);
        Waits.waitFor("the status", () -> text(vip, R.id.tv_end_date).equals("未付费用户"));
        assertEquals("立即购买", text(vip, R.id.bt_open_now));

        vip.findViewById(R.id.bt_open_now).performClick();
        Waits.waitForToast("请选择类型");
        // The second package is chosen; its description gives name, days and daily query count.
        packages.getChildAt(1).performClick();
        assertEquals("选择<季卡>，90天，每日可查询30次！", text(vip, R.id.tv_description));
        vip.findViewById(R.id.bt_open_now).performClick();
        // With WeChat Pay chosen and no WeChat app, the app stops with a toast before any order is
        // made.
        Waits.waitForToast("请安装微信客户端");
        assertFalse(sent.toString().contains("POST /services/orders"));

        // "Alipay" still takes the WeChat route: services/orders makes the service order, services/orders/pay signs it for WeChat Pay
        vip.findViewById(R.id.tv_alipay).performClick();
        vip.findViewById(R.id.bt_open_now).performClick();
        // The two POSTs must follow each other in the log, and the order code and a closed
        // progress dialog are required too.
        Waits.waitFor("services/orders then services/orders/pay answered", () -> sent.toString().contains("POST /services/orders\nPOST /services/orders/pay\n")
                && vip.getOrderCode() != null && !dialogUp(vip));
        // The pay-result map is keyed by order code; its entry must name the package chosen.
        assertEquals("季卡", payResult(vip.getOrderCode()).getName());

        // WeChat's reply reaches its callback screen, whose broadcast starts polling GET /token-sign/result; the stand-in stays unpaid
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply is passed to onResp directly, after which the callback screen finishes.
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        // Each request is a log line ending in a newline, so the query text is matched as a whole
        // line.
        String poll = "GET /token-sign/result?code=" + vip.getOrderCode() + "\n";
        // Splitting with limit -1 keeps empty ends, so n matches give n+1 pieces: length over 2
        // means two or more polls.
        Waits.waitFor("the payment result asked again after the unpaid answer", () -> sent.toString().split(java.util.regex.Pattern.quote(poll), -1).length > 2);
        // While the result stays unpaid, the progress dialog stays up, no screen is started and
        // the screen stays open.
        assertTrue("the pay progress stays up", dialogUp(vip));
        assertEquals(null, shadowOf(vip).getNextStartedActivity());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void demandFormChecksBrandDescriptionAndQuantity() {
        register();
        // Starts the form with an empty brand and title, so the brand check is the first to fail.
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("", "")).setup().get();
        pickCity(demand, 0);
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("请输入汽车品牌");

        demand.findViewById(R.id.et_car_brand).performClick();
        ((EditText) demand.findViewById(R.id.et_car_brand)).setText("特斯拉");
        // Brands load in the background into the static list; until it is filled, the brand cannot
        // be checked against it.
        Waits.waitFor("the brand list", () -> !IntentKeys.brandsHumpList.isEmpty());
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("暂不支持该汽车品牌");

        // a suggestion picked from the brands matching "b" (name or capital letter)
        AutoCompleteTextView brand = demand.findViewById(R.id.et_car_brand);
        brand.setText("b");
        // Four brands match "b"; the wait also needs the popup to be showing before a completion
        // can be made.
        Waits.waitFor("the suggestions", () -> brand.getAdapter().getCount() == 4 && brand.isPopupShowing());
        // Selecting position 2 and completing puts that suggestion, 本田, into the field.
        brand.setListSelection(2);
        brand.performCompletion();
        assertEquals("本田", brand.getText().toString());
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("请对配件进行描述");

        // the quantity: the buttons stop at 1 and 100; a typed 101 is refused by the server
        ((EditText) demand.findViewById(R.id.et_acc_des)).setText("水箱");
        YJLShoppingCart cart = demand.findViewById(R.id.rl_number);
        // The quantity starts at its minimum, so "−" is disabled.
        assertFalse(cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_min).isEnabled());
        ((EditText) cart.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("99");
        // From 99 one tap on "+" gives 100, where "+" turns off.
        cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).performClick();
        assertEquals(100, cart.getAmount());
        assertFalse(cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).isEnabled());
        ((EditText) cart.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("101");
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("数量须为1-100");
        assertEquals(0, publishedToday().size());
    }

    @Test
    public void demandQuantityTooLongForAnIntIsRefusedNotACrash() {
        register();
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("丰田", "")).setup().get();
        pickCity(demand, 0);
        ((EditText) demand.findViewById(R.id.et_acc_des)).setText("水箱");
        // the field takes digits only; eleven of them are past an int (this once threw in the widget, then on "发布")
        YJLShoppingCart cart = demand.findViewById(R.id.rl_number);
        ((EditText) cart.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText("99999999999");
        assertFalse("past max, \"+\" is off", cart.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).isEnabled());
        demand.findViewById(R.id.bt_release_demand).performClick();
        Waits.waitForToast("数量须为1-100");
        assertEquals(0, publishedToday().size());
    }

    @Test
    public void demandFormFallsBackToTheDefaultAddress() throws Exception {
        register();
        // A default address with area id 440106 is created through the API before the form opens.
        RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(AccountApi.class).createAddress(token(),
                json("{\"AreaId\":440106,\"Address\":\"车陂路1号\",\"IsDefault\":true,\"Receiver\":\"张三\",\"Phone\":\"13800000009\"}")).execute();
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("丰田", "")).setup().get();
        // With no earlier demand, the form's city comes from the default address.
        Waits.waitFor("the default address's city", () -> text(demand, R.id.tv_city_address).equals("广东省广州市"));
    }

    @Test
    public void renewDateAsTheRenewDialogShowsIt() {
        String phone = phoneOf(register());
        // The membership is granted for the new phone before the VIN membership screen opens.
        standin.server.TestBilling.grantVinMembership(phone, 20);
        // The screen is expected to show today plus 30 days as the expiry, in LocalDate's
        // yyyy-MM-dd form.
        LocalDate expire = LocalDate.now().plusDays(30);
        VinVipActivity vip = Robolectric.buildActivity(VinVipActivity.class).setup().get();
        Waits.waitFor("the member status", () -> text(vip, R.id.bt_open_now).equals("立即续费"));
        assertEquals("会员到期日：" + expire, text(vip, R.id.tv_end_date));
        RecyclerView packages = vip.findViewById(R.id.recycler_view);
        Waits.waitFor("the packages", () -> packages.getChildCount() == 3);
        packages.getChildAt(0).performClick();
        // Package 0 and tv_alipay are chosen before the buy button, which opens the renew dialog.
        vip.findViewById(R.id.tv_alipay).performClick();
        vip.findViewById(R.id.bt_open_now).performClick();
        Dialog renew = ShadowDialog.getLatestDialog();
        // the month package (30 days) counts on from the later expiry
        assertEquals("您当前套餐到期日为" + expire + ",\n购买后套餐将延期至" + expire.plusDays(30) + ",\n是否立即续费？",
                ((TextView) renew.findViewById(R.id.tv_content)).getText().toString());
        // tv_right confirms the renewal, which must lead to an order code.
        renew.findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the renewal order", () -> vip.getOrderCode() != null);
    }

    // ---- helpers ----

    /** Registers a fresh account on the login screen (SMS code from the stand-in's log) and returns the main screen's intent. */
    private static Intent register() {
        String phone = Waits.newPhone();
        // The phone is put in the intent so phoneOf can read it back from that intent later.
        return Waits.register(phone, "fresh1234").putExtra("test_phone", phone);
    }

    private static String phoneOf(Intent toMain) {
        return toMain.getStringExtra("test_phone");
    }

    /** The intent a parts list starts for a part without sellers. */
    private static Intent demandIntent(String brand, String title) {
        // The form reads the brand, title and OE number from these extras; the OE number is always
        // empty here.
        return new Intent(RuntimeEnvironment.getApplication(), YJLPartsReleaseDemandActivity.class)
                .putExtra("intent_vehbrand", brand).putExtra("intent_title", title).putExtra("intent_oe", "");
    }

    /** Publishes a demand of brand 丰田 in 广东省广州市 on the demand form; returns the success screen's intent. */
    private static Intent publish(String description, int quantity) {
        // Fills the description and quantity before the city is picked, then returns the intent of
        // the screen started by the publish tap.
        YJLPartsReleaseDemandActivity demand = Robolectric.buildActivity(YJLPartsReleaseDemandActivity.class, demandIntent("丰田", "")).setup().get();
        ((EditText) demand.findViewById(R.id.et_acc_des)).setText(description);
        ((EditText) demand.findViewById(R.id.view_yjl_shopping_cart_text_mum)).setText(String.valueOf(quantity));
        pickCity(demand, 0);
        demand.findViewById(R.id.bt_release_demand).performClick();
        return Waits.nextStarted(demand);
    }

    /** Opens the city picker, once the screen has its areas, and submits 广东省 with its city at the given index. */
    private static void pickCity(Activity demand, int city) {
        // The picker's areas come from Address.Json in the screen's files, so the picker opens
        // only after that file exists.
        Waits.waitFor("the areas", () -> new File(demand.getFilesDir(), "Address.Json").exists());
        demand.findViewById(R.id.tv_city_address).performClick();
        // The picker is the last alert dialog shown by tapping the address field.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<WheelView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), WheelView.class, wheels);
        // The wheels are collected depth first, and the second one found is the city wheel; the
        // first wheel is not changed.
        wheels.get(1).setCurrentItem(city);
        // Only the positive button sends the picked area to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.waitFor("the picker to close", () -> !picker.isShowing());
    }

    private static <T> void collect(View v, Class<T> type, List<T> out) {
        // A view of the type is added and not searched further; other view groups are searched
        // depth first, in child order.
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
        View[] found = new View[1];
        Waits.waitFor("the popup", () -> {
            // The window manager's shadow lists every window added, popups included.
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Activity.WINDOW_SERVICE))).getViews();
            // Searched from the newest window back, stopping at the first that has the id.
            for (int i = windows.size() - 1; i >= 0 && found[0] == null; i--) {
                found[0] = windows.get(i).findViewById(id);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The fragment of that class inside the main screen's tabs or their children. */
    private static <T extends Fragment> T child(YJLMainActivity main, Class<T> type) {
        List<T> found = new ArrayList<>();
        // found.add always returns true, so each poll keeps its result, and the wait ends once the
        // latest one exists and has a view.
        Waits.waitFor("the " + type.getSimpleName(), () -> found.add(find(main.getSupportFragmentManager(), type))
                && found.get(found.size() - 1) != null && found.get(found.size() - 1).getView() != null);
        return found.get(found.size() - 1);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only fragments that are added are searched inside; the first match, depth first,
            // wins.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static String token() {
        // The session as stored by sign-in; it is "" when none is stored.
        return (String) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_Token", "");
    }

    private static WantsApi wants() {
        return RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(WantsApi.class);
    }

    /** The account's own demands of today, read back through the app's API. */
    private static List<YJLModelWantsReleaseDemandListItem> publishedToday() {
        try {
            // Reads up to 100 of today's demands, on the first page, with the stored session.
            return wants().listPublishedToday(token(), 1, 100).execute().body().getData().getRows();
        } catch (java.io.IOException e) {
            // IOException is checked, so it is rethrown as an AssertionError to fail the test.
            throw new AssertionError(e);
        }
    }

    private static YJLModelOrderPayResult payResult(String orderCode) {
        try {
            Map<String, YJLModelOrderPayResult> result = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication())
                    .create(OrderPayApi.class).getPayResult(token(), orderCode).execute().body().getData();
            // The result map is keyed by order code, so a code the server does not know gives
            // null.
            return result.get(orderCode);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A dialog of the screen (its progress dialog) is up. */
    private static boolean dialogUp(Activity a) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            // Dialog contexts can wrap the activity, so wrappers are unwrapped until the activity
            // is reached or no wrapper is left.
            while (c instanceof android.content.ContextWrapper && c != a) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            // Only dialogs made from this activity and still showing count.
            if (c == a && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static RequestBody json(String body) {
        // Sends a raw JSON string to the API as a UTF-8 JSON body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
    }
}
