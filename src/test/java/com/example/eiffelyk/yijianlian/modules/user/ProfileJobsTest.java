/*
 * Drives the profile screens end to end with Robolectric. These are the me tab of YJLMainActivity,
 * the name and area editor, the two-step onboarding screen, the chain of phone-change screens, the
 * address list, edit and manage screens, and the Demand tab. Each test registers a fresh phone or
 * logs in a fixed account through Waits, which stores the session under "SP_Token" in UserPrefs.
 * Next it builds each following screen from the intent the previous one started, taken with
 * Waits.nextStarted. It waits on asynchronous replies with Waits.waitFor and waitForToast rather
 * than asserting at once. The static helpers at the end reuse that stored session to read or seed
 * server data directly through AccountApi. They also find dialogs through Robolectric's list of
 * shown dialogs.
 */
package com.example.eiffelyk.yijianlian.modules.user;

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
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.YJLHtml5Activity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLDemandFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLUserFragment;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsOrderConfirmActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsShopCartActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserInfoAddActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserPhoneBindActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserPhoneSuccessActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserPhoneVerifyActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserPhoneVerifyNewActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSafeActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserVersionActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelPostAddrss;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;
import com.example.eiffelyk.yijianlian.view.WelcomeDialog;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.UrlConfig;
import app.widget.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinRunner;

/** The profile jobs (WeChat binding is in WeChatBindingTest): the profile on the me tab, its editing and onboarding, the phone change, addresses. */
@RunWith(StandinRunner.class)
public class ProfileJobsTest {
    /**
     * The password every fresh account in these tests is registered with.
     */
    static final String PASSWORD = "secret123";

    // ---- view my profile ----

    @Test
    public void freshUserSeesAnEmptyProfileAndTheWelcomePrompt() {
        // A new number means an account with no name or area, which is what makes the welcome
        // prompt appear.
        String phone = Waits.newPhone();
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(phone)).setup();
        // The test taps rl_4 before reading the me tab; the me tab fragment is then looked up
        // among the activity's fragments.
        main.get().findViewById(R.id.rl_4).performClick();
        Waits.waitFor("the welcome prompt", () -> main.get().infoDialogShown);
        View me = meTab(main.get()).getView();
        assertEquals(phone, text(me, R.id.fragment_yjl_user_text_phone));
        assertEquals("", text(me, R.id.fragment_yjl_user_text_name));
        assertEquals(View.VISIBLE, me.findViewById(R.id.fragment_yjl_user_text_edit).getVisibility());
        // The supplier hint turns visible only after a later reply, so it is waited for instead of
        // asserted.
        Waits.waitFor("the supplier hint", () -> me.findViewById(R.id.fragment_yjl_user_text_toSupp).getVisibility() == View.VISIBLE);
        assertEquals(phone, UserPrefs.getValue(main.get(), "SP_phone", ""));

        // The prompt's title field is expected to carry the registered phone number; submitting it
        // starts the onboarding screen.
        Dialog prompt = shown(WelcomeDialog.class);
        assertEquals(phone, text(prompt.getWindow().getDecorView(), R.id.view_yjl_welcome_dialog_title));
        prompt.findViewById(R.id.view_yjl_welcome_dialog_submit).performClick();
        assertEquals(YJLUserInfoAddActivity.class.getName(), Waits.nextStarted(main.get()).getComponent().getClassName());
    }

    @Test
    public void completeProfileShowsNoPromptAndTheVersionAndWebPagesOpen() {
        // A fixed account whose profile is already complete, so no welcome prompt is expected and
        // the edit hint is hidden.
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class,
                Waits.login("13800000002", "demo5678")).setup();
        View me = meTab(main.get()).getView();
        Waits.waitFor("the profile", () -> "李记汽车维修".equals(text(me, R.id.fragment_yjl_user_text_name)));
        assertEquals("广东省 深圳市 南山区", text(me, R.id.tv_area));
        assertEquals(View.GONE, me.findViewById(R.id.fragment_yjl_user_text_edit).getVisibility());
        assertFalse(main.get().infoDialogShown);

        me.findViewById(R.id.ll_version).performClick();
        // The version screen is built from the intent the me tab just started; its title-bar back
        // image must finish it.
        Activity version = Robolectric.buildActivity(YJLUserVersionActivity.class, Waits.nextStarted(main.get())).setup().get();
        version.findViewById(R.id.view_titlebar_left_image).performClick();
        assertTrue(version.isFinishing());

        // The web screen is built directly with the agreement URL as its extra, and the shadow
        // WebView records the URL it was asked to load.
        Activity web = Robolectric.buildActivity(YJLHtml5Activity.class,
                new Intent().putExtra(IntentKeys.webUrlExtra, UrlConfig.userAgreementUrl)).setup().get();
        assertEquals(UrlConfig.userAgreementUrl, shadowOf((WebView) web.findViewById(R.id.act_yjl_web_webview)).getLastLoadedUrl());
        web.findViewById(R.id.view_titlebar_left_image).performClick();
        assertTrue(web.isFinishing());
    }

    // ---- edit name and area ----

    @Test
    public void nameAndAreaAreSavedFromTheMeTab() {
        String phone = Waits.newPhone();
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(phone)).setup();
        main.get().findViewById(R.id.rl_4).performClick();
        Waits.waitFor("the welcome prompt", () -> main.get().infoDialogShown);
        // Cancelling the prompt keeps it from covering the me tab's edit row.
        shown(WelcomeDialog.class).findViewById(R.id.view_yjl_welcome_dialog_cancel).performClick();
        View me = meTab(main.get()).getView();
        me.findViewById(R.id.ll_edit_user_info).performClick();
        Intent toEdit = Waits.nextStarted(main.get());
        // The editor receives the phone as the "INTENT_Phone" extra.
        assertEquals(phone, toEdit.getStringExtra("INTENT_Phone"));

        YJLUserEditActivity edit = Robolectric.buildActivity(YJLUserEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.activity_yjl_user_edit_name)).setText("张记汽修");
        pickFirstArea(edit.findViewById(R.id.tv_area));
        // The picker writes province, city and district with no separators, while the me tab later
        // shows them joined with spaces.
        assertEquals("广东省广州市越秀区", text(edit, R.id.tv_area));
        edit.findViewById(R.id.activity_yjl_user_btn).performClick();
        Waits.waitFor("the edit screen to close", edit::isFinishing);

        // Pausing and resuming the main screen makes the me tab reload the profile that the editor
        // saved.
        main.pause().resume();
        Waits.waitFor("the saved name", () -> "张记汽修".equals(text(me, R.id.fragment_yjl_user_text_name)));
        assertEquals("广东省 广州市 越秀区", text(me, R.id.tv_area));
        assertEquals(View.GONE, me.findViewById(R.id.fragment_yjl_user_text_edit).getVisibility());
    }

    @Test
    public void editChecksNameAndAreaCachesTheAreasAndKeepsALockedArea() throws Exception {
        String phone = Waits.newPhone();
        register(phone);
        YJLUserEditActivity edit = editScreen(phone, "", "");
        EditText name = edit.findViewById(R.id.activity_yjl_user_edit_name);
        // A one-character name padded with spaces is expected to be rejected as too short, before
        // the area is checked.
        name.setText(" 王 ");
        edit.findViewById(R.id.activity_yjl_user_btn).performClick();
        Waits.waitForToast("名字太短了");
        name.setText("王五汽修");
        edit.findViewById(R.id.activity_yjl_user_btn).performClick();
        // With a valid name but no area chosen, the next check asks for an area.
        Waits.waitForToast("请选择所在地区");
        pickFirstArea(edit.findViewById(R.id.tv_area));
        edit.findViewById(R.id.activity_yjl_user_btn).performClick();
        Waits.waitFor("the edit screen to close", edit::isFinishing);

        // the areas fetched once are kept as a tree in Address.Json; the next screen's picker opens from it at once
        assertTrue(FileUtils.exists2(edit, "Address.Json"));
        // This second editor taps the area field directly, without pickFirstArea's wait, because
        // the cached Address.Json file already exists.
        YJLUserEditActivity again = editScreen(phone, "", "");
        again.findViewById(R.id.tv_area).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // a set area is locked; saving another name keeps it
        YJLUserEditActivity locked = editScreen(phone, "王五汽修", "广东省 广州市 越秀区");
        // Passing an areas extra locks the area field, so only the name can change.
        assertFalse(locked.findViewById(R.id.tv_area).isEnabled());
        ((EditText) locked.findViewById(R.id.activity_yjl_user_edit_name)).setText("王五汽修厂");
        locked.findViewById(R.id.activity_yjl_user_btn).performClick();
        Waits.waitFor("the edit screen to close", locked::isFinishing);
        // Reads the profile straight from the server with the stored session, to confirm that the
        // locked area was sent unchanged.
        UserInfo info = api().getProfile(token()).execute().body().getData();
        assertEquals("王五汽修厂", info.getName());
        assertEquals("广东省 广州市 越秀区", info.getAreas());
    }

    // ---- complete onboarding ----

    @Test
    public void onboardingLeadsThroughBothStepsToBuying() {
        // Unlike the first test, no tab is tapped here; the welcome prompt is expected right after
        // the main screen is set up.
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(Waits.newPhone())).setup();
        Waits.waitFor("the welcome prompt", () -> main.get().infoDialogShown);
        shown(WelcomeDialog.class).findViewById(R.id.view_yjl_welcome_dialog_submit).performClick();
        ActivityController<YJLUserInfoAddActivity> add = Robolectric.buildActivity(YJLUserInfoAddActivity.class,
                Waits.nextStarted(main.get())).setup();
        View step1 = add.get().findViewById(R.id.activity_yjl_user_info_add_layout_1);
        View step2 = add.get().findViewById(R.id.activity_yjl_user_info_add_layout_2);
        View buy = add.get().findViewById(R.id.activity_yjl_user_info_add_btn_buy);
        // The onboarding screen is ready once its private progressDialog, read by reflection, is
        // gone, and step 1 is enabled with its done mark still hidden.
        Waits.waitFor("the profile", () -> !((Dialog) org.robolectric.util.ReflectionHelpers.getField(add.get(), "progressDialog")).isShowing() && step1.isEnabled() && add.get().findViewById(R.id.activity_yjl_user_info_add_1_finish).getVisibility() == View.GONE);
        assertEquals(View.GONE, buy.getVisibility());

        step1.performClick();
        YJLUserEditActivity edit = Robolectric.buildActivity(YJLUserEditActivity.class, Waits.nextStarted(add.get())).setup().get();
        ((EditText) edit.findViewById(R.id.activity_yjl_user_edit_name)).setText("赵六汽配");
        pickFirstArea(edit.findViewById(R.id.tv_area));
        edit.findViewById(R.id.activity_yjl_user_btn).performClick();
        Waits.waitFor("the edit screen to close", edit::isFinishing);
        // Resuming the onboarding screen reloads the profile. Step 1 then turns disabled as done,
        // step 2 opens, and the buy button stays hidden.
        add.pause().resume();
        Waits.waitFor("step 2", () -> !step1.isEnabled());
        assertTrue(step2.isEnabled());
        assertEquals(View.GONE, buy.getVisibility());

        step2.performClick();
        Intent toSupps = Waits.nextStarted(add.get());
        // Step 2 opens the supplier screen in add mode, which is expected to show the invite-code
        // dialog by itself.
        assertTrue(toSupps.getBooleanExtra(IntentKeys.addSuppExtra, false));
        Robolectric.buildActivity(YJLUserSuppsActivity.class, toSupps).setup();
        Waits.waitFor("the invite dialog", () -> isShowing(SubtitleEditDialog.class));
        SubtitleEditDialog invite = shown(SubtitleEditDialog.class);
        ((EditText) invite.findViewById(R.id.view_yjl_dialog_title_edit)).setText("hengtong01");
        invite.findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the success dialog", () -> isShowing(SubtitleDialog.class));

        add.pause().resume();
        // The buy button appears only after both steps are done, and it leads back to the main
        // screen.
        Waits.waitFor("the buy button", () -> buy.getVisibility() == View.VISIBLE);
        assertFalse(step2.isEnabled());
        buy.performClick();
        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(add.get()).getComponent().getClassName());
    }

    // ---- change phone number ----

    @Test
    public void phoneNumberIsChangedAfterCheckingTheOldAndTheNewOne() throws Exception {
        String phone = Waits.newPhone();
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(phone)).setup();
        meTab(main.get()).getView().findViewById(R.id.tv_safe).performClick();
        Activity safe = Robolectric.buildActivity(YJLUserSafeActivity.class, Waits.nextStarted(main.get())).setup().get();
        assertEquals(phone, text(safe, R.id.tv_phone));
        safe.findViewById(R.id.ll_phone).performClick();
        Activity bind = Robolectric.buildActivity(YJLUserPhoneBindActivity.class, Waits.nextStarted(safe)).setup().get();
        assertEquals("当前绑定手机号：" + phone, text(bind, R.id.tv_phone));
        bind.findViewById(R.id.bt_phone_modify).performClick();

        Activity verify = Robolectric.buildActivity(YJLUserPhoneVerifyActivity.class, Waits.nextStarted(bind)).setup().get();
        // Step one of the chain: the currently bound number with a code the server really sent.
        typeNumberAndCode(verify, phone);
        verify.findViewById(R.id.bt_next).performClick();
        Activity verifyNew = Robolectric.buildActivity(YJLUserPhoneVerifyNewActivity.class, Waits.nextStarted(verify)).setup().get();
        // The old-number check finishes itself once it moves on to the new-number screen.
        assertTrue(verify.isFinishing());
        String newPhone = Waits.newPhone();
        typeNumberAndCode(verifyNew, newPhone);
        verifyNew.findViewById(R.id.bt_next).performClick();
        Activity success = Robolectric.buildActivity(YJLUserPhoneSuccessActivity.class, Waits.nextStarted(verifyNew)).setup().get();
        // After the change, the stored phone pref already holds the new number.
        assertEquals(newPhone, UserPrefs.getValue(success, "SP_phone", ""));
        success.findViewById(R.id.bt_confirm).performClick();
        assertEquals(YJLUserSafeActivity.class.getName(), Waits.nextStarted(success).getComponent().getClassName());
        // The stored session still works after the change, and the server profile carries the new
        // number.
        assertEquals(newPhone, api().getProfile(token()).execute().body().getData().getPhone());
    }

    @Test
    public void phoneChangeChecksNumbersAndCodes() {
        String phone = Waits.newPhone();
        register(phone);
        // Built without an intent; the screen relies only on the session stored by register.
        Activity verify = Robolectric.buildActivity(YJLUserPhoneVerifyActivity.class).setup().get();
        EditText number = verify.findViewById(R.id.et_phone);
        EditText code = verify.findViewById(R.id.et_verify_code);
        View getCode = verify.findViewById(R.id.tv_verify_code_get);
        View next = verify.findViewById(R.id.bt_next);
        getCode.performClick();
        Waits.waitForToast("请输入您的手机号码");
        // Eleven digits that the number check still rejects, so it shows the phone-format error.
        number.setText("12345678901");
        getCode.performClick();
        Waits.waitForToast(verify.getString(R.string.string_login_phone_number_error));
        number.setText(phone);
        next.performClick();
        Waits.waitForToast("请输入验证码");
        // Five digits fail the code-format check; "000000" passes the format check but is expected
        // to be rejected by the server as wrong or expired.
        code.setText("12345");
        next.performClick();
        Waits.waitForToast(verify.getString(R.string.string_login_sms_error));
        code.setText("000000");
        next.performClick();
        Waits.waitForToast("验证码错误或已过期");
        // Another existing account's number with a valid code for it; the server rejects it
        // because it is not the logged-in account's number, and the screen stays open.
        typeNumberAndCode(verify, "13800000002");
        next.performClick();
        Waits.waitForToast("手机号与当前账号不符");
        assertFalse(verify.isFinishing());

        Activity verifyNew = Robolectric.buildActivity(YJLUserPhoneVerifyNewActivity.class).setup().get();
        ((EditText) verifyNew.findViewById(R.id.et_phone)).setText("13800000001");
        verifyNew.findViewById(R.id.tv_verify_code_get).performClick();
        Waits.waitForToast("该手机号已注册");
    }

    @Test
    public void phoneChangeWithAnExpiredSessionSavesNothing() {
        register(Waits.newPhone());
        Activity verifyNew = Robolectric.buildActivity(YJLUserPhoneVerifyNewActivity.class).setup().get();
        typeNumberAndCode(verifyNew, Waits.newPhone());
        // Overwrites the session after the code step, so only the final save call meets the
        // expired session.
        UserPrefs.putValue(verifyNew, "SP_Token", "SESSION=expired");      // the session has run out meanwhile
        verifyNew.findViewById(R.id.bt_next).performClick();
        Waits.waitForAnswer(verifyNew);
        // The expired session is expected to clear the stored prefs, so the phone pref falls back
        // to its default "".
        assertEquals("", UserPrefs.getValue(verifyNew, "SP_phone", ""));      // the prefs the expired session cleared
        assertEquals(YJLUserLoginActivity.class.getName(), Waits.nextStarted(verifyNew).getComponent().getClassName());
        // Waits.nextStarted already consumed the login intent, so a null here means no success
        // screen was queued after it.
        assertNull(shadowOf(verifyNew).getNextStartedActivity());          // no success screen
    }

    // ---- list and pick a delivery address ----

    @Test
    public void addressesAreListedAndTheSecondIsPickedForAnOrder() throws Exception {
        String phone = Waits.newPhone();
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(phone)).setup();
        // The first address is saved as default and the second is not, so the default one is
        // listed first.
        saveAddress("周一", phone, true);
        saveAddress("周二", phone, false);
        meTab(main.get()).getView().findViewById(R.id.fragment_yjl_user_text_address).performClick();
        YJLUserAddressListActivity list = Robolectric.buildActivity(YJLUserAddressListActivity.class,
                Waits.nextStarted(main.get())).setup().get();
        ListView rows = list.findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the addresses", () -> rows.getAdapter().getCount() == 2);
        assertEquals("周二", text(rows.getAdapter().getView(1, null, rows), R.id.item_act_yjl_user_address_list_text_name));
        // Opened from the me tab, the list is not in pick mode, so tapping a row keeps it open.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        assertFalse(list.isFinishing());
        YJLTitleBar title = list.findViewById(R.id.activity_yjl_user_title);
        assertEquals("管理", title.getRightText());
        title.findViewById(R.id.view_titlebar_right_text).performClick();
        // The manage screen receives the whole list as the "address" parcelable extra.
        assertEquals(2, Waits.nextStarted(list).getParcelableArrayListExtra("address").size());

        // a line in the cart goes to the order confirmation, which shows the default address; its address block opens
        // the list to pick another
        SuppliersJobsTest.addSupplier("HENGTONG01");
        RequestBody line = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(new YJLModelHttpCreateCart(101, 1001, 1, "")));
        RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(CartApi.class).createCart(token(), line).execute();
        YJLPartsShopCartActivity cart = Robolectric.buildActivity(YJLPartsShopCartActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.recyclerView);
        Waits.waitFor("the cart", () -> lines.getAdapter().getItemCount() > 0);
        cart.findViewById(R.id.bt_submit).performClick();
        YJLPartsOrderConfirmActivity confirm = Robolectric.buildActivity(YJLPartsOrderConfirmActivity.class,
                Waits.nextStarted(cart)).setup().get();
        TextView receiver = confirm.findViewById(R.id.tv_address_name);
        // The order confirmation fills in the default address's receiver once its reply arrives.
        Waits.waitFor("the default address", () -> "周一".equals(receiver.getText().toString()));
        confirm.findViewById(R.id.cl_address).performClick();
        Intent toPick = Waits.nextStarted(confirm);
        YJLUserAddressListActivity pick = Robolectric.buildActivity(YJLUserAddressListActivity.class, toPick).setup().get();
        ListView pickRows = pick.findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the addresses", () -> pickRows.getAdapter().getCount() == 2);
        pickRows.performItemClick(pickRows.getAdapter().getView(1, null, pickRows), 1, 0);
        // Opened from the confirmation, the list is in pick mode, so tapping a row sets a result
        // and finishes.
        assertTrue(pick.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picked
        // result is handed to the confirmation by hand.
        shadowOf(confirm).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("周二", receiver.getText().toString());
        String shown = text(confirm, R.id.tv_address);
        // The shown address ends with the detail saveAddress built for the second receiver, and it
        // carries no default mark because that address is not the default.
        assertTrue(shown, shown.endsWith("黄埔大道周二") && !shown.contains("默认"));
    }

    // ---- add, edit and delete an address ----

    @Test
    public void addressIsAddedEditedAndDeleted() throws Exception {
        String phone = Waits.newPhone();
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(phone)).setup();
        meTab(main.get()).getView().findViewById(R.id.fragment_yjl_user_text_address).performClick();
        ActivityController<YJLUserAddressListActivity> list = Robolectric.buildActivity(YJLUserAddressListActivity.class,
                Waits.nextStarted(main.get())).setup();
        // With no addresses, the list shows its bottom block, whose button opens the editor in add
        // mode.
        Waits.waitFor("the empty list", () -> list.get().findViewById(R.id.act_yjl_user_address_list_bottom).getVisibility() == View.VISIBLE);
        list.get().findViewById(R.id.act_yjl_user_address_list_btn).performClick();

        YJLUserAddressEditActivity add = Robolectric.buildActivity(YJLUserAddressEditActivity.class, Waits.nextStarted(list.get())).setup().get();
        ((EditText) add.findViewById(R.id.activity_yjl_user_address_edit_name)).setText("刘七");
        ((EditText) add.findViewById(R.id.activity_yjl_user_address_edit_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.activity_yjl_user_address_edit_addressDetail)).setText("体育西路 1 号");
        pickFirstArea(add.findViewById(R.id.activity_yjl_user_address_edit_address));
        add.findViewById(R.id.activity_yjl_user_address_edit_btn).performClick();
        Waits.waitForToast("地址创建成功");
        assertTrue(add.isFinishing());
        // Resuming the list reloads it from the server, so the new address appears.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the new address", () -> rows.getAdapter().getCount() == 1);
        // The detail "体育西路 1 号" was typed with spaces, and the row is expected to show it after
        // the area with the spaces removed.
        assertTrue(text(rows.getAdapter().getView(0, null, rows), R.id.item_act_yjl_user_address_list_text_detial)
                .endsWith("广东省广州市越秀区体育西路1号"));

        // edit it from the manage screen
        list.get().findViewById(R.id.view_titlebar_right_text).performClick();
        ActivityController<YJLUserAddressListEditActivity> manage = Robolectric.buildActivity(YJLUserAddressListEditActivity.class,
                Waits.nextStarted(list.get())).setup();
        ListView manageRows = manage.get().findViewById(R.id.act_yjl_user_address_list_list);
        // Each manage row has its own edit button; here it is the only row's.
        manageRows.getAdapter().getView(0, null, manageRows).findViewById(R.id.item_act_yjl_user_address_list_edit_text_edit).performClick();
        YJLUserAddressEditActivity edit = Robolectric.buildActivity(YJLUserAddressEditActivity.class, Waits.nextStarted(manage.get())).setup().get();
        // The editor opened for an existing address shows its saved area.
        assertEquals("广东省广州市越秀区", text(edit, R.id.activity_yjl_user_address_edit_address));
        ((EditText) edit.findViewById(R.id.activity_yjl_user_address_edit_addressDetail)).setText("天河路2号");
        edit.findViewById(R.id.activity_yjl_user_address_edit_btn).performClick();
        Waits.waitForToast("地址修改成功");
        // Checked on the server: the only address now holds the new detail.
        assertEquals("天河路2号", api().getAddresses(token()).execute().body().getData().get(0).getAddress());

        // and delete it from its edit screen
        manage.pause().resume();
        // The wait checks the edited detail, not only the count, so it passes only after the
        // manage screen has reloaded.
        Waits.waitFor("the edited address", () -> manageRows.getAdapter().getCount() == 1
                && ((YJLModelUserAddressList) manageRows.getAdapter().getItem(0)).getAddress().equals("天河路2号"));
        // Tapping a manage row opens the editor, whose title-bar right image deletes after a
        // confirm dialog.
        manageRows.performItemClick(manageRows.getAdapter().getView(0, null, manageRows), 0, 0);
        YJLUserAddressEditActivity delete = Robolectric.buildActivity(YJLUserAddressEditActivity.class, Waits.nextStarted(manage.get())).setup().get();
        delete.findViewById(R.id.view_titlebar_right_image).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the edit screen to close", delete::isFinishing);
        assertTrue(api().getAddresses(token()).execute().body().getData().isEmpty());
    }

    // ---- set the default address, manage in bulk ----

    @Test
    public void defaultIsSetAndAddressesDeletedOnTheManageScreen() throws Exception {
        String phone = Waits.newPhone();
        register(phone);
        saveAddress("周一", phone, true);
        saveAddress("周二", phone, false);
        // The manage screen is built directly with the server's addresses as its extra, the same
        // way the list screen passes them.
        ActivityController<YJLUserAddressListEditActivity> manage = Robolectric.buildActivity(YJLUserAddressListEditActivity.class,
                new Intent().putParcelableArrayListExtra("address", new ArrayList<>(api().getAddresses(token()).execute().body().getData()))).setup();
        ListView rows = manage.get().findViewById(R.id.act_yjl_user_address_list_list);
        // The second row is the non-default address, so its default toggle offers to set it as
        // default.
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("设为默认", text(second, R.id.item_act_yjl_user_address_list_edit_text_isDefault));
        second.findViewById(R.id.item_act_yjl_user_address_list_edit_text_isDefault).performClick();
        // Setting a new default reorders the list so that address comes first.
        Waits.waitFor("the new default first", () -> "周二".equals(((YJLModelUserAddressList) rows.getAdapter().getItem(0)).getReceiver()));
        assertEquals("默认地址", text(rows.getAdapter().getView(0, null, rows), R.id.item_act_yjl_user_address_list_edit_text_isDefault));

        // Index 1 now holds the former default, which is the one deleted here.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_act_yjl_user_address_list_edit_delete).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("one address left", () -> rows.getAdapter().getCount() == 1);
        List<YJLModelUserAddressList> saved = api().getAddresses(token()).execute().body().getData();
        assertEquals(1, saved.size());
        assertEquals("周二", saved.get(0).getReceiver());
        // The address left is the one made default, as the server reports it.
        assertTrue(saved.get(0).isIsDefault());
    }

    // ---- the Demand tab as the account's permissions allow ----

    @Test
    public void demandTabOffersTheReceivedTabOnlyToAnAccountThatMayReceive() {
        // The fixed account is expected to get one Demand tab and a freshly registered one two.
        assertEquals(1, demandTabs(Waits.login("13800000003", "demo9012")));
        assertEquals(2, demandTabs(register(Waits.newPhone())));
    }

    /** Opens the Demand tab of the main screen and counts its tabs once they are set up. */
    static int demandTabs(Intent toMain) {
        // rl_5 is tapped to open the Demand tab, whose fragment is then found among the activity's
        // fragments.
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        main.findViewById(R.id.rl_5).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof YJLDemandFragment) {
                TabLayout tabs = ((YJLDemandFragment) f).getTabLayout();
                Waits.waitFor("the demand tabs", () -> tabs.getTabCount() > 0);
                // The first tab is always expected to be the publish tab, whichever count follows.
                assertTrue(tabs.getTabAt(0).getText().toString().startsWith("发布"));
                return tabs.getTabCount();
            }
        }
        // Reached only if the fragment manager holds no YJLDemandFragment.
        throw new AssertionError("no demand tab");
    }

    // ---- helpers ----

    /** Saves an address through the app's own address call, as the edit screen sends it. */
    static void saveAddress(String receiver, String phone, boolean isDefault) throws Exception {
        // The detail is "黄埔大道" plus the receiver, so each test's addresses differ and can be told
        // apart by the end of their detail.
        String json = new Gson().toJson(new YJLModelPostAddrss(440106, "黄埔大道" + receiver, isDefault, receiver, phone));
        // Posts as the logged-in user through the stored session and fails the test unless the
        // reply code is "ok".
        assertEquals("ok", api().createAddress(token(), RequestBody.create(MediaType.parse("application/json"), json))
                .execute().body().getCode());
    }

    /** Types the number, asks for a code and types the code the server sent. */
    static void typeNumberAndCode(Activity screen, String phone) {
        // The last code before the request is remembered, so the wait below notices only a newly
        // sent code. Objects.equals covers null for a number never sent a code.
        String before = StandinRunner.server().lastSmsCode(phone);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.tv_verify_code_get).performClick();
        Waits.waitFor("a new SMS code", () -> !java.util.Objects.equals(before, StandinRunner.server().lastSmsCode(phone)));
        // The success toast is consumed before the code is typed, so later toast waits do not see
        // it.
        Waits.waitForToast("验证码发送成功");
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText(StandinRunner.server().lastSmsCode(phone));
    }

    /**
     * Builds the editor with explicit extras; empty name and areas act like an incomplete profile,
     * and a non-empty areas value locks the area field.
     */
    static YJLUserEditActivity editScreen(String phone, String name, String areas) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YJLUserEditActivity.class)
                .putExtra("INTENT_Phone", phone).putExtra("INTENT_Name", name).putExtra("INTENT_Areas", areas);
        return Robolectric.buildActivity(YJLUserEditActivity.class, intent).setup().get();
    }

    /** Taps an area field and takes the picker's first province, city and district. */
    static void pickFirstArea(View field) {
        // The picker needs the cached Address.Json file, so the tap waits until it exists.
        Waits.waitFor("the areas", () -> new java.io.File(field.getContext().getFilesDir(), "Address.Json").exists());
        // The previous dialog is remembered, so an older picker still showing is not mistaken for
        // the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        field.performClick();
        Waits.waitFor("the area picker", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button accepts the picker's current choice, which starts at the first
        // province, city and district.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so the chosen area is written to the field before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call creates the API from the shared client, which carries the shared interceptors and
     * routing.
     */
    static AccountApi api() {
        return RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(AccountApi.class);
    }

    static String token() {
        // The session stored by the last register or login, or "" if none is stored.
        return (String) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_Token", "");
    }

    /**
     * True if any shown dialog of the type is still showing; it never throws, unlike shown.
     */
    static boolean isShowing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Registers the phone on the login screen (register mode, the SMS code from the server) and returns the main screen's intent. */
    static Intent register(String phone) {
        // Every fresh account shares the same password.
        return Waits.register(phone, PASSWORD);
    }

    /** The newest dialog of the type that is showing. */
    static <T extends Dialog> T shown(Class<T> type) {
        // The loop keeps overwriting found, so the last showing match in the shown-dialog list
        // wins.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " showing");
        }
        return found;
    }

    static YJLUserFragment meTab(YJLMainActivity main) {
        // Returns the first YJLUserFragment the manager holds, and fails when the tab was never
        // created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof YJLUserFragment) {
                return (YJLUserFragment) f;
            }
        }
        throw new AssertionError("no me tab");
    }

    static String text(View root, int id) {
        // The id must name a TextView in the tree; otherwise the cast or the lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Looks in the activity window's decor view, so any view in the screen's layout can be
        // found.
        return text(a.getWindow().getDecorView(), id);
    }
}
