/*
 * Exercises screens that are reached only directly: each test builds the activity or fragment
 * itself, drives its views by id or by button text, and waits on server-backed lists. Data from
 * earlier steps feeds later ones. The address created first appears on the order check and detail,
 * the cart line added from the offers list is what the cart shows, and the placed order gives the
 * id the detail loads. The helpers at the end attach fragments to a host and find a view by its
 * text.
 */
package com.example.eiffelyk.yijianlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.activity.YJLTestHttpActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartCache;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLHomeFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLSystemMsgFragment;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetialActivity;
import com.example.eiffelyk.yijianlian.modules.order.fragment.YJLOrderChildFragment;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsBrandListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsCartActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsOrderCheckActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListOeActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSuppliersListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOEBrandList;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppActivity;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.net.api.RouteRetrofitClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.StandinRunner;

/** The screens no newer screen starts (the old buying flow, old tabs, brand list) and the debug screen. */
@RunWith(StandinRunner.class)
public class LegacyScreensTest {

    @Test
    public void debugScreenPrintsTheServersReply() {
        YJLTestHttpActivity debug = Robolectric.buildActivity(YJLTestHttpActivity.class).setup().get();
        TextView shown = debug.findViewById(R.id.yjl_act_test_text_show);
        // Buttons are found by their visible text through button(), which returns null, and so
        // fails at performClick, when the label is absent.
        button(debug.getWindow().getDecorView(), "androidVersionCheck").performClick();
        // The wait accepts only the app-version success text; the assertion then requires
        // versionName 1.0.0 inside the printed JSON.
        Waits.waitFor("the app-version reply", () -> shown.getText().toString().startsWith("htppAppVersionCheck请求成功"));
        assertTrue(shown.getText().toString().contains("\"versionName\":\"1.0.0\""));

        // the three version checks answer in any order: every reply the screen prints is kept
        List<String> printed = new java.util.concurrent.CopyOnWriteArrayList<>();
        shown.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence t, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable t) {
                // Every text set on the view is recorded, so a later reply overwriting the login
                // error cannot hide it.
                printed.add(t.toString());
            }
        });
        button(debug.getWindow().getDecorView(), "login").performClick();
        // Passes once any recorded text is a login failure whose message contains login-err.
        Waits.waitFor("the login error", () -> printed.stream().anyMatch(t -> t.startsWith("httpLogin请求失败") && t.contains("login-err")));
    }

    @Test
    public void legacyScreensOpenAndLoadFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // register returns the intent for the main screen, which is reused near the end to host
        // the old tabs.
        Intent toMain = Waits.register(Waits.newPhone(), "legacy123");
        String cookie = (String) UserPrefs.getValue(app, "SP_Token", "");
        // Creates a default address directly through the API; its receiver name is what the order
        // check and order detail are later expected to show.
        assertTrue(RouteRetrofitClient.getInstance(app).create(AccountApi.class).createAddress(cookie,
                RequestBody.create(MediaType.parse("application/json"),
                        "{\"AreaId\":440106,\"Address\":\"体育西路1号\",\"IsDefault\":true,\"Receiver\":\"老赵\",\"Phone\":\"13900000000\"}"))
                .execute().isSuccessful());

        // Old supplier list, opened by an invite link: the code is filled in, adding loads the list.
        YJLUserSuppActivity supp = Robolectric.buildActivity(YJLUserSuppActivity.class, new Intent(app, YJLUserSuppActivity.class)
                .setData(Uri.parse("hztl://ex.open.app:9073/openSupplier?code=HENGTONG01"))).setup().get();
        // Iterates a copy of the shown dialogs, so dialogs the click opens or closes do not alter
        // the list being walked; submitting the code dialog adds the supplier from the invite
        // link.
        for (android.app.Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d instanceof SubtitleEditDialog) {
                d.findViewById(R.id.view_yjl_dialog_submit).performClick();
            }
        }
        RecyclerView suppliers = supp.findViewById(R.id.activity_yjl_user_supp_rv);
        // Exactly one supplier row is expected once the add has been answered.
        Waits.waitFor("the supplier row", () -> suppliers.getAdapter().getItemCount() == 1);

        // Old offers list of one OE code: a row from that supplier, "+" puts it into the cart.
        YJLPartsSuppliersListActivity offers = Robolectric.buildActivity(YJLPartsSuppliersListActivity.class,
                new Intent(app, YJLPartsSuppliersListActivity.class).putExtra("intent_title", "空气滤清器")
                        .putExtra("intent_oe", "17801-21050").putExtra("intent_vehbrand", "丰田")
                        .putExtra("intent_4sPrice", "95.00").putExtra("intent_supps", 1)).setup().get();
        ListView offerList = offers.findViewById(R.id.activity_yjl_part_supp_list);
        // Two entries are awaited; the one at position 1 is the offer whose + button is pressed.
        Waits.waitFor("the offer row", () -> offerList.getAdapter().getCount() == 2);
        // A row view is created from the adapter at position 1 and its button is clicked directly,
        // without the list laying it out.
        offerList.getAdapter().getView(1, null, offerList).findViewById(R.id.item_activity_yjl_part_supp_list_button).performClick();
        // The cart count reaching 1 shows the add request went through.
        Waits.waitFor("the cart line", () -> CartCache.getCartCount() == 1);

        // Old cart, opened as after a fresh start (nothing cached): the line from the server; settling opens the old order check.
        CartCache.carts = null;
        YJLPartsCartActivity cart = Robolectric.buildActivity(YJLPartsCartActivity.class).setup().get();
        RecyclerView cartLines = cart.findViewById(R.id.act_yjl_part_cart_recyclerView);
        Waits.waitFor("the cart list", () -> cartLines.getAdapter().getItemCount() == 1);
        TextView settle = cart.findViewById(R.id.act_yjl_part_cart_btn);
        // The click waits until the label counts one selected line.
        Waits.waitFor("the selection", () -> "结算(1)".equals(settle.getText().toString()));
        settle.performClick();
        Intent toCheck = Waits.nextStarted(cart);
        assertEquals(YJLPartsOrderCheckActivity.class.getName(), toCheck.getComponent().getClassName());

        // Old order check: address, line and supplier terms from the server; submitting places the order.
        YJLPartsOrderCheckActivity check = Robolectric.buildActivity(YJLPartsOrderCheckActivity.class, toCheck).setup().get();
        TextView receiver = check.findViewById(R.id.item_act_yjl_part_order_check_list_header_text_name);
        // The address created at the start is the one loaded here, recognized by its receiver
        // name.
        Waits.waitFor("the address", () -> receiver.getText().toString().contains("老赵"));
        check.findViewById(R.id.act_yjl_part_order_check_btn).performClick();
        // The placed orders come back as a parcelable list in the intent of the next started
        // screen; the first one's id opens the detail below.
        ArrayList<YJLModelPartsOrderSuccess> placed = Waits.nextStarted(check).getParcelableArrayListExtra("INTENT_OrderSuList");

        // Old order detail of that order.
        YJLOrderDetialActivity detail = Robolectric.buildActivity(YJLOrderDetialActivity.class,
                new Intent(app, YJLOrderDetialActivity.class).putExtra("intent_orderid", placed.get(0).getId())).setup().get();
        TextView state = detail.findViewById(R.id.item_act_yjl_order_detial_list_header_state_text);
        Waits.waitFor("the order state", () -> state.getText().length() > 0);
        // The detail's address must show the same receiver as the address created at the start.
        assertEquals("老赵", ((TextView) detail.findViewById(R.id.item_act_yjl_order_detial_list_header_address_text_name)).getText().toString());

        // Old tabs inside the main screen (they report to it): notices, and an OE search on the old home tab.
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        YJLSystemMsgFragment notices = new YJLSystemMsgFragment();
        show(main, notices);
        // The notice list is looked up with an id from the address-list layout; two notices are
        // expected from the server.
        ListView noticeList = notices.getView().findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the notices", () -> noticeList.getAdapter().getCount() == 2);

        YJLHomeFragment home = new YJLHomeFragment();
        show(main, home);
        home.getView().findViewById(R.id.tv_query_type).performClick();
        // The query-type chooser is a popup, taken as the latest popup the application shadow has
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView types = popup.getContentView().findViewById(R.id.recyclerView);
        // Measuring and laying out the popup's list by hand gives it child views, so getChildAt(1)
        // has a row to click.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        // The second query type is chosen; the assertions below show it leads to the OE list with
        // one entry for the entered code.
        types.getChildAt(1).performClick();
        ((EditText) home.getView().findViewById(R.id.fragment_tab_yjl_home_editText)).setText("17801-21050");
        home.getView().findViewById(R.id.fragment_tab_yjl_home_btn_search).performClick();
        Intent toOeList = Waits.nextStarted(main);
        assertEquals(YJLPartsSelectListOeActivity.class.getName(), toOeList.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) toOeList.getSerializableExtra("intent_oe_list")).size());

        // Old order tab: a list with no request of its own.
        YJLOrderChildFragment orders = new YJLOrderChildFragment();
        Bundle args = new Bundle();
        // Page number 0 is passed as the fragment's argument under intent_pager_num.
        args.putInt("intent_pager_num", 0);
        orders.setArguments(args);
        show(Robolectric.buildActivity(FragmentActivity.class).setup().get(), orders);
        // With no request of its own, the list must stay empty.
        assertEquals(0, ((ListView) orders.getView().findViewById(R.id.fragment_yjl_order_fragment_list)).getAdapter().getCount());

        // Old brand list: the brands handed in; a tap opens that brand's parts.
        ArrayList<YJLModelPartsQueryOEBrandList> brands = new ArrayList<>();
        // One brand entry, built locally with only its brand name set, is handed in as a
        // parcelable list.
        brands.add(new YJLModelPartsQueryOEBrandList());
        brands.get(0).setBrand("丰田");
        YJLPartsBrandListActivity brandList = Robolectric.buildActivity(YJLPartsBrandListActivity.class,
                new Intent(app, YJLPartsBrandListActivity.class).putParcelableArrayListExtra("INTENT_BrandList", brands)).setup().get();
        RecyclerView brandRows = brandList.findViewById(R.id.recyclerView);
        // The wait is on laid-out children rather than adapter count, so the row exists as a view
        // before it is clicked.
        Waits.waitFor("the brand row", () -> brandRows.getChildCount() == 1);
        brandRows.getChildAt(0).performClick();
        Intent toParts = Waits.nextStarted(brandList);
        assertEquals(YJLPartsSelectListActivity.class.getName(), toParts.getComponent().getClassName());
        // The tapped brand's name is passed on under intent_brandClass.
        assertEquals("丰田", toParts.getStringExtra("intent_brandClass"));
    }

    @Test
    public void oldSupplierListKeepsARowWhoseDeleteIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Waits.register(Waits.newPhone(), "legacy123");
        String cookie = (String) UserPrefs.getValue(app, "SP_Token", "");
        // Links the supplier through the API with the same code the invite link used, so the old
        // screen opens with one row.
        assertEquals("ok", RouteRetrofitClient.getInstance(app).create(AccountApi.class).createCustomer(cookie, "HENGTONG01")
                .execute().body().getCode());
        YJLUserSuppActivity supp = Robolectric.buildActivity(YJLUserSuppActivity.class).setup().get();
        RecyclerView suppliers = supp.findViewById(R.id.activity_yjl_user_supp_rv);
        Waits.waitFor("the supplier row", () -> suppliers.getChildCount() == 1);
        UserPrefs.putValue(app, "SP_Token", "SESSION=expired");      // the session has run out meanwhile
        // Deleting with the expired cookie; after the confirm dialog, the screen must receive an
        // answer.
        suppliers.getChildAt(0).findViewById(R.id.item_act_yjl_user_supp_image_Delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitForAnswer(supp);
        // The row count stays at 1: a refused delete leaves the list unchanged.
        assertEquals(1, suppliers.getAdapter().getItemCount());
    }

    private static void show(FragmentActivity host, Fragment fragment) {
        // commitNow attaches the fragment to the content view synchronously; the wait then lets it
        // reach resumed before its views are used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Waits.waitFor("the fragment", fragment::isResumed);
    }

    /**
     * Depth-first search for the first TextView, Buttons included, whose text equals the given
     * string; returns null when none does.
     */
    private static View button(View root, String text) {
        // contentEquals compares with the view's CharSequence without requiring it to be a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
