/*
 * Robolectric tests that walk the parts-search screens end to end: each test registers a fresh
 * account through Waits, builds activities with Robolectric, clicks their views and follows each
 * started intent with next(), which checks the target screen before the test opens it or reads its
 * extras. Answers arrive asynchronously, so tests poll with Waits.waitFor and Waits.waitForToast,
 * and busy() treats a showing LoadingDialog as a request still running. buyer() adds accepted
 * suppliers through AccountApi using the token in UserPrefs, and cart state is read back through
 * CartApi so badges and quantities can be compared with the server. The remaining helpers find
 * views by type and predicate, read adapter items and synthesize touches, strokes and pull-up
 * gestures.
 */
package com.example.eiffelyk.yijianlian.modules.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.photoview.YJLPhotoViewActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLHomePageFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.adapter.YJLHomeFragmentRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsCarActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsFilterActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsGoodsDetailsActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsLockCarActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSearchActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectListOeActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSelectSubListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSuppliersListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsSuppliersReplacementsListActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsWearingActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsWearingGridActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsWearingVerticalActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLHomeViewPagerRecyAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.PartBean;
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsFilter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsQueryOENew;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSelectList;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsSuppGoods;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserInfoAddActivity;
import com.example.eiffelyk.yijianlian.modules.vip.VinVipActivity;
import com.example.eiffelyk.yijianlian.modules.vip.model.HasVinServices;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLPartsReleaseDemandActivity;
import com.example.eiffelyk.yijianlian.view.LoadingDialog;
import com.example.eiffelyk.yijianlian.view.YJLShoppingCart;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kernal.smartvision.ocr.CameraActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.PrefsUtil;
import app.vin.VinSettings;
import app.vin.dialog.VipDialog;
import standin.StandinRunner;

/** Parts search: from the home tab through the parts screens, against the stand-in server. */
@RunWith(StandinRunner.class)
public class PartsSearchJobsTest {
    /** The gateway's description of its refusal, which the VIN answer shows (the licence is refused). */
    private static final String GATEWAY_REFUSAL = "访问令牌无效或已过期";

    // ---- behind the parts-SDK licence ----

    @Test
    public void vinSearchPassesTheMembershipCheckAndEndsInTheLicenceRefusal() {
        String phone = Waits.newPhone();
        YJLMainActivity main = registerAndOpenMain(phone);
        // The server's billing side grants this account VIN membership with 5 queries, so the
        // search gets past the membership gate and reaches the length check and the gateway.
        standin.server.TestBilling.grantVinMembership(phone, 5);
        EditText input = main.findViewById(R.id.et_content);
        // This VIN has 16 characters, one short, so the 17-character check answers with a toast
        // before any request is made.
        input.setText("LSVAA4182E212345");
        main.findViewById(R.id.bt_search).performClick();
        Waits.waitForToast("请输入17位车架号");
        // Surrounding spaces and lower case do not trip the length check: the test expects the
        // request to go on to the gateway, whose refusal text comes back as a toast.
        input.setText(" lsvaa4182e2123456 ");
        main.findViewById(R.id.bt_search).performClick();
        Waits.waitForToast(GATEWAY_REFUSAL);

        // The history list is told apart from other RecyclerViews only by its adapter type; item 0
        // is the VIN that was just searched.
        RecyclerView history = find(main, RecyclerView.class, v -> v.getAdapter() instanceof YJLHomeFragmentRecyclerViewAdapter);
        clickItem(history, 0);
        Waits.waitForToast(GATEWAY_REFUSAL);
        // Replaying the VIN from history gets the same refusal and opens no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // One entry after a search and a replay of the same VIN: the rejected 16-character input
        // was not stored, and the replay did not add a duplicate.
        assertEquals(1, history.getAdapter().getItemCount());
        // the membership check passed with 5 queries left; no query was used up
        assertEquals(5, PrefsUtil.getObject("HasVinServices", HasVinServices.class).getCount());
    }

    /**
     * The camera screen's recognition engine cannot start under Robolectric, so the test checks
     * its failure toast and cancel path, then hands the main screen the result a device would
     * return.
     */
    @Test
    public void scanOpensTheCameraScreenAndItsVinFillsTheInput() {
        String phone = Waits.newPhone();
        YJLMainActivity main = registerAndOpenMain(phone);
        standin.server.TestBilling.grantVinMembership(phone, 5);
        // With membership granted, the scan icon goes straight to CameraActivity instead of the
        // membership dialog.
        main.findViewById(R.id.iv_scan).performClick();
        Intent toCamera = next(main, CameraActivity.class);

        // setup() drives the camera screen to resumed with the intent main started, which is where
        // the engine start fails and the toast is raised.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("VIN识别引擎初始化失败"));
        // The cancel button is matched by the platform cancel string, because the test has no id
        // for it.
        find(camera, Button.class, b -> b.getText().toString().equals(camera.getString(android.R.string.cancel))).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // on a device the engine recognises the VIN and the screen returns it
        shadowOf(main).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("vinCode", "LSVAA4182E2123456"));
        // The result is delivered against the same intent main started, so main's result handling
        // copies the "vinCode" extra into the input.
        assertEquals("LSVAA4182E2123456", ((EditText) main.findViewById(R.id.et_content)).getText().toString());
    }

    /**
     * Opens the lock-car screen on the vehicle built by vehicleIntent and checks its fields, the
     * saved categories and the two screens it leads to.
     */
    @Test
    public void confirmedVehicleShowsItsDataAndLeadsOn() {
        buyer();
        // vehicleIntent saves the vehicle before the screen opens, so the screen sees both the
        // extra and the saved car.
        YJLPartsLockCarActivity lock = open(YJLPartsLockCarActivity.class, vehicleIntent(YJLPartsLockCarActivity.class));
        // The category block turning visible marks the end of loading, so the assertions below
        // read settled data.
        Waits.waitFor("the categories", () -> lock.findViewById(R.id.ll_parts).getVisibility() == View.VISIBLE);
        assertEquals("丰田", text(lock, R.id.act_yjl_part_lockcar_text_brand));
        assertEquals("卡罗拉", text(lock, R.id.act_yjl_part_lockcar_text_model));
        assertEquals("1.2T", text(lock, R.id.act_yjl_part_lockcar_text_motor));
        // The confirm button stays hidden for a vehicle that is already confirmed.
        assertEquals(View.GONE, lock.findViewById(R.id.act_yjl_part_lockcar_btn).getVisibility());
        // Loading stores two category entries in preferences under "sp_parts_wearing"; the test
        // reads them back as a list.
        assertEquals(2, PrefsUtil.getList("sp_parts_wearing", YJLModelPartsWearing.class).size());

        // The second button opens the car drawing and passes the same vehicle object under
        // "intent_object_vin".
        lock.findViewById(R.id.act_yjl_part_lockcar_btn_2).performClick();
        Intent toDrawing = next(lock, YJLPartsCarActivity.class);
        assertEquals("卡罗拉", ((VINVehicleList) toDrawing.getSerializableExtra("intent_object_vin")).getVehicle().getVehicleChn());
        // The parts button passes brand and model as separate strings, not the vehicle object.
        lock.findViewById(R.id.bt_parts).performClick();
        Intent toCategories = next(lock, YJLPartsWearingActivity.class);
        assertEquals("丰田", toCategories.getStringExtra("sp_parts_brand"));
        assertEquals("卡罗拉", toCategories.getStringExtra("sp_parts_vehicle"));
    }

    /**
     * Draws a closed stroke on the car picture: the gateway is asked for the parts under it and
     * refuses, so nothing opens, while the search button still leads on with the vehicle.
     */
    @Test
    public void strokeOnTheCarPictureAsksTheGatewayWhichRefuses() {
        buyer();
        Intent intent = vehicleIntent(YJLPartsCarActivity.class);
        YJLPartsCarActivity car = open(YJLPartsCarActivity.class, intent);
        ViewGroup drawing = car.findViewById(R.id.activity_yjl_parts_car_DrawPartView);
        // Children of the drawing view are used by index: 1 is the chassis layer that slides, 2 is
        // the overlay that takes the stroke.
        View chassis = drawing.getChildAt(1);
        // the chassis switch on slides the body picture away, off brings it back
        car.findViewById(R.id.activity_yjl_parts_car_switch).performClick();
        // Away means the chassis layer is translated by its own height, to within one pixel; the
        // slide is animated, so the test polls for it.
        Waits.waitFor("the body picture away", () -> Math.abs(chassis.getHeight() - chassis.getTranslationY()) < 1);
        car.findViewById(R.id.activity_yjl_parts_car_switch).performClick();
        // Back means the translation returns to zero, again to within one pixel.
        Waits.waitFor("the body picture back", () -> Math.abs(chassis.getTranslationY()) < 1);

        View overlay = drawing.getChildAt(2);
        float w = overlay.getWidth();
        float h = overlay.getHeight();
        // A closed rectangle over the middle of the overlay, from 20% to 80% of its width and 30%
        // to 70% of its height; on a 1000 by 500 overlay its corners are (200,150) and (800,350),
        // and it ends where it began.
        float[][] stroke = {{w * .2f, h * .3f}, {w * .8f, h * .3f}, {w * .8f, h * .7f}, {w * .2f, h * .7f}, {w * .2f, h * .3f}};
        // DOWN at the first point, MOVE through all five points, then UP at the last, which
        // repeats the first, closing the shape.
        touch(overlay, MotionEvent.ACTION_DOWN, stroke[0][0], stroke[0][1]);
        for (float[] p : stroke) {
            touch(overlay, MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        touch(overlay, MotionEvent.ACTION_UP, stroke[4][0], stroke[4][1]);
        // the parts under the stroke are asked of the gateway (a progress dialog while it runs); its refusal holds none
        assertTrue(busy());
        Waits.waitFor("the gateway's answer", () -> !busy());
        // The refusal carries no parts, so no result screen is started.
        assertNull(shadowOf(car).getNextStartedActivity());

        // The search button is matched by its text; it passes the vehicle on to the search screen.
        find(car, Button.class, b -> b.getText().toString().equals("搜索配件")).performClick();
        assertEquals("卡罗拉", ((VINVehicleList) next(car, YJLPartsSearchActivity.class)
                .getSerializableExtra("intent_object_vin")).getVehicle().getVehicleChn());
    }

    /**
     * Typed text is matched against the vehicle's part names in the app, while the search itself
     * goes to the gateway and is refused; a long press on the search button tries speech input.
     */
    @Test
    public void partNamesAreSuggestedLocallyAndTheSearchIsRefusedByTheGateway() {
        buyer();
        YJLPartsSearchActivity search = open(YJLPartsSearchActivity.class, vehicleIntent(YJLPartsSearchActivity.class));
        EditText edit = search.findViewById(R.id.activity_yjl_part_select_search_edit);
        ListView suggestions = search.findViewById(R.id.activity_yjl0_parts_search_list);
        // The field is focused first, as a user typing would have it, before the text changes and
        // the suggestions are filtered.
        edit.requestFocus();
        edit.setText("滤清");
        // Two of the four names in vehicleIntent's part list contain the typed text, and they
        // appear in list order.
        Waits.waitFor("the suggestions", () -> suggestions.getAdapter().getCount() == 2);
        assertEquals("机油滤清器", suggestions.getAdapter().getItem(0));
        assertEquals("空气滤清器", suggestions.getAdapter().getItem(1));

        // Picking a suggestion and the keyboard's search action both start a gateway search and
        // get the same refusal toast.
        suggestions.performItemClick(null, 0, 0);
        Waits.waitForToast("没有推荐的配件");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waits.waitForToast("没有推荐的配件");
        // holding the button opens the speech dialog; there is no speech service here
        search.findViewById(R.id.activity_yjl_part_select_list_search_btn).performLongClick();
        // Robolectric offers no speech service, so the dialog gives up with a toast and no screen
        // opens.
        Waits.waitForToast("no speech service");
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void partListShowsSellerCountsAndLeadsToOffersOrToADemand() {
        buyer();
        YJLPartsSelectListActivity list = open(YJLPartsSelectListActivity.class, partListIntent(
                "90915-YZZE1", "1K0698151", "04152-YZZA1", "04465-02220", "04152-YZZA1"));
        ListView rows = list.findViewById(R.id.activity_yjl_part_select_list_listView);
        // Four rows: the duplicate 04152-YZZA1 appears only once.
        Waits.waitFor("the seller counts", () -> rows.getAdapter().getCount() == 4);
        // The badge must match the number of cart lines read back from the server; both are empty
        // text when the cart is empty.
        Waits.waitFor("the cart badge", () -> badge(list, R.id.activity_yjl_part_select_list_title_view).equals(cartLines(list)));
        // one row a part number, by seller count, then by number
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(rowOf(rows, i).oeCode + " " + rowOf(rows, i).suppliers);
        }
        // Rows sort by seller count, highest first, then by number: 04152-YZZA1 has 3, the two
        // with 1 follow as "04465..." before "1K069...", and 90915-YZZE1 with 0 comes last.
        assertEquals("[04152-YZZA1 3, 04465-02220 1, 1K0698151 1, 90915-YZZE1 0]", shown.toString());

        // A row with sellers opens its offers and passes the seller count as "intent_supps".
        row(rows, 0).findViewById(R.id.item_activity_yjl_part_supp_list_text_more).performClick();
        Intent toOffers = next(list, YJLPartsSuppliersReplacementsListActivity.class);
        assertEquals("04152-YZZA1", toOffers.getStringExtra("intent_oe"));
        assertEquals(3, toOffers.getIntExtra("intent_supps", 0));
        // The row with no sellers opens a demand form for that number instead.
        row(rows, 3).findViewById(R.id.item_activity_yjl_part_supp_list_text_more).performClick();
        assertEquals("90915-YZZE1", next(list, YJLPartsReleaseDemandActivity.class).getStringExtra("intent_oe"));

        // pulling up asks the gateway for recommended parts: refused, so no more rows
        SmartRefreshLayout refresh = list.findViewById(R.id.activity_yjl_part_select_refreshlayout);
        // The pull-up asks the gateway for recommended parts; child 1 of the refresh layout is the
        // footer whose text reports the end of the list.
        pullUp(refresh);
        Waits.waitFor("the end of the list", () -> "没有更多数据了".equals(((TextView) refresh.getChildAt(1)).getText().toString()));
        // The refusal adds nothing, so the count stays at the four merged rows.
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void explodedDiagramScreenOpensOnAPartAndFindsNoRelatedPartsWithoutLicence() {
        buyer();
        YJLPartsSelectListActivity list = open(YJLPartsSelectListActivity.class, partListIntent("04152-YZZA1"));
        ListView rows = list.findViewById(R.id.activity_yjl_part_select_list_listView);
        Waits.waitFor("the part", () -> rows.getAdapter().getCount() == 1);
        // Tapping the row's header, not its more text, opens the diagram screen for that number.
        row(rows, 0).findViewById(R.id.item_activity_yjl_part_supp_list_header).performClick();
        Intent toDiagram = next(list, YJLPartsSelectSubListActivity.class);
        assertEquals("04152-YZZA1", toDiagram.getStringExtra("intent_oe"));

        YJLPartsSelectSubListActivity diagram = open(YJLPartsSelectSubListActivity.class, toDiagram);
        // The empty view turning visible and no progress dialog together mark the end of the
        // related-parts request.
        Waits.waitFor("the related parts' answer", () -> diagram.findViewById(R.id.activity_yjl_part_select_sub_list_empty)
                .getVisibility() == View.VISIBLE && !busy());
        Waits.waitFor("the cart badge", () -> badge(diagram, R.id.activity_yjl_part_select_sub_list_title_view).equals(cartLines(diagram)));
        assertEquals(View.GONE, diagram.findViewById(R.id.activity_yjl_part_select_sub_list_listView).getVisibility());
        // no diagram came back, so tapping its place opens nothing
        diagram.findViewById(R.id.activity_yjl_part_select_sub_list_big_image).performClick();
        // The full-size image stays hidden, as there is no diagram to enlarge.
        assertEquals(View.GONE, diagram.findViewById(R.id.activity_yjl_part_select_sub_list_big_image_all).getVisibility());
    }

    // ---- through the app's own servers ----

    @Test
    public void categoriesLeadToThePartsOfALeafNarrowedByTheVehicle() {
        // A buyer account on the main screen, whose data comes through the app's own servers.
        YJLMainActivity main = openMain(buyer());
        // Item 0 of the category pager on the home tab opens the category grid.
        clickItem(find(main, RecyclerView.class, v -> v.getAdapter() instanceof YJLHomeViewPagerRecyAdapter), 0);
        Intent toGrid = next(main, YJLPartsWearingGridActivity.class);
        YJLPartsWearingGridActivity grid = open(YJLPartsWearingGridActivity.class, toGrid);
        assertEquals("保养件", ((YJLTitleBar) grid.findViewById(R.id.titleBar)).getTitleView().getText().toString());
        // The first leaf of the grid lists its three parts, passed in the intent as OE entries.
        clickItem(grid.findViewById(R.id.recyclerView), 0);
        assertEquals("[04152-YZZA1, 06L115562B, 90915-YZZE1]", codes(next(grid, YJLPartsSelectListOeActivity.class)));

        // from a confirmed vehicle the categories carry its brand and model
        Intent fromVehicle = new Intent(RuntimeEnvironment.getApplication(), YJLPartsWearingActivity.class)
                .putExtra("sp_parts_brand", "丰田").putExtra("sp_parts_vehicle", "卡罗拉");
        YJLPartsWearingActivity categories = open(YJLPartsWearingActivity.class, fromVehicle);
        // From a vehicle, item 1 of the categories opens the vertical list, which carries brand
        // and model on to the leaf's parts.
        clickItem(categories.findViewById(R.id.recyclerView), 1);
        YJLPartsWearingVerticalActivity vertical = open(YJLPartsWearingVerticalActivity.class,
                next(categories, YJLPartsWearingVerticalActivity.class));
        clickItem(vertical.findViewById(R.id.recyclerView), 0);
        Intent toList = next(vertical, YJLPartsSelectListOeActivity.class);
        // Only one part is listed here, and the brand travels on in "sp_parts_brand", unlike the
        // unfiltered list from the grid.
        assertEquals("[04465-02220]", codes(toList));
        assertEquals("丰田", toList.getStringExtra("sp_parts_brand"));
    }

    @Test
    public void oeSearchNeedsFiveCharactersAndListsTheMatchingPart() {
        YJLMainActivity main = openMain(buyer());
        main.findViewById(R.id.tv_oe).performClick();
        EditText input = main.findViewById(R.id.et_content);
        // Four characters are one short of the minimum, so only the toast follows and no screen
        // opens.
        input.setText("0415");
        main.findViewById(R.id.bt_search).performClick();
        Waits.waitForToast("请输入5位及以上件号进行查询");
        // Lower case is accepted; the list comes back with the number in upper case.
        input.setText("04152-yzza1");
        main.findViewById(R.id.bt_search).performClick();
        Intent toList = next(main, YJLPartsSelectListOeActivity.class);
        assertEquals("[04152-YZZA1]", codes(toList));
        assertEquals("oe", toList.getStringExtra("intent_query_type"));
        // The entry carries the seller count from the server, 3 for this number.
        assertEquals(3, oeList(toList).get(0).getSellersCount());
    }

    @Test
    public void keywordSearchListsThePartsOfThatName() {
        YJLMainActivity main = openMain(buyer());
        main.findViewById(R.id.tv_keywords).performClick();
        // Nothing has been typed yet, so the search stops at the hint toast.
        main.findViewById(R.id.bt_search).performClick();
        Waits.waitForToast("输入关键字 如：奥迪A6 大灯");
        ((EditText) main.findViewById(R.id.et_content)).setText("机油滤清器");
        main.findViewById(R.id.bt_search).performClick();
        Intent toList = next(main, YJLPartsSelectListOeActivity.class);
        assertEquals("[04152-YZZA1, 06L115562B, 90915-YZZE1]", codes(toList));
        assertEquals("key", toList.getStringExtra("intent_query_type"));
        assertEquals("机油滤清器", toList.getStringExtra("intent_keyword"));
    }

    @Test
    public void resultListPagesOnAndLeadsToOffersOrToADemand() {
        YJLMainActivity main = openMain(buyer());
        main.findViewById(R.id.tv_keywords).performClick();
        ((EditText) main.findViewById(R.id.et_content)).setText("滤清器");
        main.findViewById(R.id.bt_search).performClick();
        YJLPartsSelectListOeActivity list = open(YJLPartsSelectListOeActivity.class, next(main, YJLPartsSelectListOeActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list arrives in the intent, so the rows are there without waiting; only the badge
        // needs its own request.
        assertEquals(4, rows.getAdapter().getItemCount());
        Waits.waitFor("the cart badge", () -> badge(list, R.id.yjlTitleBar).equals(cartLines(list)));

        SmartRefreshLayout refresh = list.findViewById(R.id.smartRefreshLayout);
        pullUp(refresh);
        // Page 2 comes back empty, the footer reports the end, and the row count stays at 4.
        Waits.waitFor("page 2", () -> "没有更多数据了".equals(((TextView) refresh.getChildAt(1)).getText().toString()));
        assertEquals(4, rows.getAdapter().getItemCount());

        clickItem(rows, 0);
        Intent toOffers = next(list, YJLPartsSuppliersReplacementsListActivity.class);
        assertEquals("04152-YZZA1", toOffers.getStringExtra("intent_oe"));
        assertEquals("丰田", toOffers.getStringExtra("intent_vehbrand"));
        // The row passes the 4S price as text with two decimals, and the vehicle brand with it.
        assertEquals("68.00", toOffers.getStringExtra("intent_4sPrice"));
        // Row 3 has no sellers, so it opens the demand form instead of the offers.
        clickItem(rows, 3);
        assertEquals("90915-YZZE1", next(list, YJLPartsReleaseDemandActivity.class).getStringExtra("intent_oe"));
    }

    @Test
    public void offersOfOriginalsAndReplacementsSortByPrice() {
        YJLMainActivity main = openMain(buyer());
        // openOffers waits until the two original offers are listed in ascending order.
        YJLPartsSuppliersReplacementsListActivity offers = openOffers();
        ListView list = offers.findViewById(R.id.activity_yjl_part_supp_replace_list);
        // Tab labels carry their counts: two originals and one replacement.
        assertEquals("配件列表(2)", text(offers, R.id.activity_yjl_part_supp_replace_switch_part_text));
        assertEquals("互换件列表(1)", text(offers, R.id.activity_yjl_part_supp_replace_switch_replace_text));
        assertEquals("[49.5, 52.0]", prices(list));

        // The order control flips the sort; the list reloads, so the test polls for the new order.
        offers.findViewById(R.id.act_yjl_parts_supp_replace_order_text).performClick();
        Waits.waitFor("the offers by price, highest first", () -> prices(list).equals("[52.0, 49.5]"));
        offers.findViewById(R.id.activity_yjl_part_supp_replace_switch_replace_text).performClick();
        assertEquals("[28.0]", prices(list));
        // The replacement row carries its own standard OE code, not the one that was queried.
        assertEquals("0986AF1042", offerAt(list, 0).getStdOeCode());

        list.performItemClick(null, 0, 0);
        Intent toDetail = next(offers, YJLPartsGoodsDetailsActivity.class);
        // The detail intent carries the offer's SKU and seller ids as ints.
        assertEquals(1003, toDetail.getIntExtra("intent_skuid", 0));
        assertEquals(101, toDetail.getIntExtra("intent_sellerid", 0));

        // the OE query's part has 21 offers in pages of 20: after a sort and a pull on the empty
        // replacement tab, pulling up at the end of the offers brings the 21st
        main.findViewById(R.id.tv_oe).performClick();
        ((EditText) main.findViewById(R.id.et_content)).setText("48510-09N50");
        main.findViewById(R.id.bt_search).performClick();
        YJLPartsSelectListOeActivity found = open(YJLPartsSelectListOeActivity.class, next(main, YJLPartsSelectListOeActivity.class));
        clickItem(found.findViewById(R.id.recyclerView), 0);
        YJLPartsSuppliersReplacementsListActivity many = open(YJLPartsSuppliersReplacementsListActivity.class,
                next(found, YJLPartsSuppliersReplacementsListActivity.class));
        ListView rows = many.findViewById(R.id.activity_yjl_part_supp_replace_list);
        // 20 rows is a full first page out of 21, so one more page remains.
        Waits.waitFor("the first page", () -> !busy() && rows.getAdapter() != null && rows.getAdapter().getCount() == 20);
        many.findViewById(R.id.act_yjl_parts_supp_replace_order_text).performClick();
        // After sorting highest first, row 0 is the 120.0 offer.
        Waits.waitFor("the first page, highest first", () -> offerAt(rows, 0).price == 120.0);
        SmartRefreshLayout refresh = many.findViewById(R.id.activity_yjl_part_supp_replace_refresh_layout);
        // Pulling on the replacement tab, which has no rows, must not disturb the page count kept
        // for the originals tab.
        many.findViewById(R.id.activity_yjl_part_supp_replace_switch_replace_text).performClick();
        pullUp(refresh);
        Waits.waitFor("the replacement tab answered", () -> !busy());
        many.findViewById(R.id.activity_yjl_part_supp_replace_switch_part_text).performClick();
        pullUp(refresh);
        // Back on the originals tab, one more pull brings the 21st offer, the lowest at 100.0 in
        // descending order.
        Waits.waitFor("the second page", () -> rows.getAdapter().getCount() == 21);
        assertEquals(100.0, offerAt(rows, 20).price, 0);
    }

    @Test
    public void oldOffersListPagesOnAgainAfterAResort() {
        buyer();
        // nothing in the app opens the older offers screen, so it is built with the extras its onCreate reads
        YJLPartsSuppliersListActivity offers = open(YJLPartsSuppliersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YJLPartsSuppliersListActivity.class)
                        .putExtra("intent_title", "前减震器").putExtra("intent_oe", "48510-09N50").putExtra("intent_vehbrand", "丰田")
                        .putExtra("intent_4sPrice", "420.00").putExtra("intent_supps", 2));
        ListView rows = offers.findViewById(R.id.activity_yjl_part_supp_list);
        SmartRefreshLayout refresh = offers.findViewById(R.id.activity_yjl_part_supp_refreshlayout);
        // 21 offers in pages of 20; the list's first row is its header
        Waits.waitFor("the first page", () -> !busy() && rows.getCount() - rows.getHeaderViewsCount() == 20);
        pullUp(refresh);
        Waits.waitFor("the second page", () -> !busy() && rows.getCount() - rows.getHeaderViewsCount() == 21);

        // a re-sort loads page 1 afresh; pulling up at its end brings the 21st offer again
        offers.findViewById(R.id.act_yjl_parts_supp_price_text).performClick();
        Waits.waitFor("the first page, highest first", () -> !busy()
                && rows.getCount() - rows.getHeaderViewsCount() == 20 && offerAt(rows, 1).price == 120.0);
        pullUp(refresh);
        Waits.waitFor("the second page again", () -> rows.getCount() - rows.getHeaderViewsCount() == 21);
        // Position 21 is the 21st offer after the header, the lowest at 100.0 in descending order.
        assertEquals(100.0, offerAt(rows, 21).price, 0);
    }

    @Test
    public void filterNarrowsTheOffersByCityAndIsCleared() {
        buyer();
        YJLPartsSuppliersReplacementsListActivity offers = openOffers();
        ListView list = offers.findViewById(R.id.activity_yjl_part_supp_replace_list);
        offers.findViewById(R.id.act_yjl_parts_supp_replace_filter_text).performClick();
        Intent toFilter = next(offers, YJLPartsFilterActivity.class);
        // The filter screen gets the OE so it can load the cities and sellers offering that part.
        assertEquals("04152-YZZA1", toFilter.getStringExtra("intent_oe"));

        YJLPartsFilterActivity filter = open(YJLPartsFilterActivity.class, toFilter);
        GridView cities = filter.findViewById(R.id.act_yjl_part_filter_grid_city);
        // The filter choices load asynchronously: two cities and two sellers.
        Waits.waitFor("the filter choices", () -> cities.getAdapter().getCount() == 2);
        assertEquals(2, ((GridView) filter.findViewById(R.id.act_yjl_part_filter_grid_sellers)).getAdapter().getCount());
        cities.performItemClick(null, 1, 1);   // 深圳市 off
        filter.findViewById(R.id.act_yjl_part_filter_btn).performClick();
        // The screen ends with result code 11, not RESULT_OK, and the offers screen expects that
        // code.
        assertEquals(11, shadowOf(filter).getResultCode());
        Intent chosen = shadowOf(filter).getResultIntent();
        // Only the remaining city id is listed, and the flag says a filter applies.
        assertEquals("[440100]", String.valueOf(chosen.getIntegerArrayListExtra("INTENT_FilterCity")));
        assertTrue(chosen.getBooleanExtra("INTENT_Filterhas", false));

        // The result is delivered against the intent that started the filter, as the offers screen
        // would receive it.
        shadowOf(offers).receiveResult(toFilter, 11, chosen);
        // Only one of the two originals is sold in the remaining city.
        Waits.waitFor("the offers of Guangzhou", () -> prices(list).equals("[52.0]"));
        assertEquals(View.VISIBLE, offers.findViewById(R.id.act_yjl_parts_supp_replace_filter_text_clear).getVisibility());
        offers.findViewById(R.id.act_yjl_parts_supp_replace_filter_text_clear).performClick();
        Waits.waitFor("all offers again", () -> prices(list).equals("[49.5, 52.0]"));
    }

    @Test
    public void productDetailShowsThePartAndItsPhotos() {
        buyer();
        YJLPartsSuppliersReplacementsListActivity offers = openOffers();
        ((ListView) offers.findViewById(R.id.activity_yjl_part_supp_replace_list)).performItemClick(null, 0, 0);
        YJLPartsGoodsDetailsActivity detail = open(YJLPartsGoodsDetailsActivity.class, next(offers, YJLPartsGoodsDetailsActivity.class));
        GridView photos = detail.findViewById(R.id.act_yjl_part_goodsdetails_grid_image);
        // The photo grid gets its adapter once the product has loaded, so that marks the screen as
        // ready.
        Waits.waitFor("the product", () -> photos.getAdapter() != null);
        assertEquals("机油滤清器", text(detail, R.id.act_yjl_part_goodsdetails_txt_titl_Name));
        assertEquals("丰田", text(detail, R.id.act_yjl_part_goodsdetails_txt_Supp));
        assertEquals("天津", text(detail, R.id.act_yjl_part_goodsdetails_txt_Origin));
        // The price field holds more than the number, so only containment is checked.
        assertTrue(text(detail, R.id.item_act_yjl_part_cart_text_price).contains("49.5"));
        assertEquals(2, photos.getAdapter().getCount());

        // Tapping photo 1 passes every URL and starts the viewer on that index.
        photos.performItemClick(null, 1, 1);
        Intent toPhotos = next(detail, YJLPhotoViewActivity.class);
        assertTrue(toPhotos.getStringArrayListExtra("intent_urls").get(1).endsWith("sku-images/sku-1002-box.png"));
        YJLPhotoViewActivity viewer = open(YJLPhotoViewActivity.class, toPhotos);
        ViewPager pager = viewer.findViewById(R.id.view_photo_activity_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void partGoesIntoTheCartAndItsQuantityChanges() throws IOException {
        buyer();
        List<String> broadcasts = new ArrayList<>();
        // The receiver records each broadcast's type extra, so the test can tell the refresh sent
        // on a new line from the update sent on a quantity change.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("BroadCase_INTENT_type"));
            }
        }, new IntentFilter(ActionConstants.actionName));
        YJLPartsSuppliersReplacementsListActivity offers = openOffers();
        ListView list = offers.findViewById(R.id.activity_yjl_part_supp_replace_list);

        // row() builds a fresh row view from the adapter, and its add button still reaches the
        // adapter's handler.
        row(list, 0).findViewById(R.id.item_activity_yjl_part_supp_list_button).performClick();
        // The row's amount turns 1 once the server has the new line.
        Waits.waitFor("the cart's new line", () -> offerAt(list, 0).amount == 1);
        assertEquals(1, cartQty(offers, 1002));
        assertEquals(cartLines(offers), badge(offers, R.id.activity_yjl_part_supp_replace_title_view));
        assertTrue(broadcasts.contains("BroadCase_INTENT_type_carts_refresh"));

        list.performItemClick(null, 0, 0);
        Intent toDetail = next(offers, YJLPartsGoodsDetailsActivity.class);
        // The detail intent carries the quantity already in the cart, so the detail screen opens
        // with the stepper.
        assertEquals(1, toDetail.getIntExtra("intent_qty", 0));
        YJLPartsGoodsDetailsActivity detail = open(YJLPartsGoodsDetailsActivity.class, toDetail);
        YJLShoppingCart stepper = detail.findViewById(R.id.act_yjl_part_goodsDetitle_YJLShoppingCart);
        Waits.waitFor("the quantity stepper", () -> stepper.getVisibility() == View.VISIBLE);
        assertEquals(1, stepper.getAmount());
        // The stepper's add raises the cart line on the server, which cartQty reads back.
        stepper.findViewById(R.id.view_yjl_shopping_cart_imBtn_add).performClick();
        Waits.waitFor("the new quantity", () -> stepper.getAmount() == 2);
        assertEquals(2, cartQty(detail, 1002));
        assertTrue(broadcasts.contains("BroadCase_INTENT_type_carts_update"));
    }

    @Test
    public void firstAddFromTheDetailTakesTheMinimumOrder() throws IOException {
        buyer();
        YJLPartsSuppliersReplacementsListActivity offers = openOffers();
        offers.findViewById(R.id.activity_yjl_part_supp_replace_switch_replace_text).performClick();
        // the replacement 0986AF1042 (sku 1003) is sold by 2 at least and is not in the cart
        ((ListView) offers.findViewById(R.id.activity_yjl_part_supp_replace_list)).performItemClick(null, 0, 0);
        YJLPartsGoodsDetailsActivity detail = open(YJLPartsGoodsDetailsActivity.class, next(offers, YJLPartsGoodsDetailsActivity.class));
        View add = detail.findViewById(R.id.act_yjl_part_goodsDetitle_btn);
        Waits.waitFor("the add button", () -> !busy() && add.getVisibility() == View.VISIBLE);
        // The replacement's minimum is 2, so one tap puts in 2, not 1.
        add.performClick();

        YJLShoppingCart stepper = detail.findViewById(R.id.act_yjl_part_goodsDetitle_YJLShoppingCart);
        Waits.waitFor("the quantity stepper", () -> !busy() && stepper.getVisibility() == View.VISIBLE);
        assertEquals(2, stepper.getAmount());
        assertEquals(2, cartQty(detail, 1003));
        // The add button gives way to the stepper once the part is in the cart.
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void vipGateAnswersNonMembersAndAnEmptyDailyCount() {
        String phone = Waits.newPhone();
        YJLMainActivity main = registerAndOpenMain(phone);
        // a non-member is told about the membership once, when the home tab loads
        Waits.waitFor("the membership prompt", () -> vipDialog() != null);
        // Showing the prompt stores false under the tip key, which is what keeps it to once.
        assertFalse(PrefsUtil.getBoolean(VinSettings.getVinTipKey(), true));
        vipDialog().dismiss();
        ((EditText) main.findViewById(R.id.et_content)).setText("LSVAA4182E2123456");
        // Both entry points go through the same gate: each shows the dialog, whose button opens
        // the membership screen.
        for (int id : new int[]{R.id.iv_scan, R.id.bt_search}) {
            main.findViewById(id).performClick();
            Waits.waitFor("the membership dialog", () -> vipDialog() != null);
            Dialog vip = vipDialog();
            vip.findViewById(R.id.bt_vip).performClick();
            next(main, VinVipActivity.class);
            // Each dialog is dismissed, so vipDialog() finds only the next one.
            vip.dismiss();
        }

        // Membership with 0 queries passes the membership check but fails the daily count.
        standin.server.TestBilling.grantVinMembership(phone, 0);
        main.findViewById(R.id.bt_search).performClick();
        Waits.waitForToast("当日查询次数不足");
        // With no queries left, nothing opens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void filterKeepsOneChoiceAGroupRestoresTheEarlierOneAndAllMeansNone() {
        buyer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YJLPartsFilterActivity.class)
                .putExtra("intent_oe", "04152-YZZA1").putExtra("intent_vehbrand", "丰田").putExtra("INTENT_replMode", "")
                .putExtra("INTENT_Str_FilterCities", "440300").putExtra("INTENT_Str_FilterSupp", "")
                .putExtra("INTENT_FilterSellers", "");
        YJLPartsFilterActivity filter = open(YJLPartsFilterActivity.class, intent);
        GridView cities = filter.findViewById(R.id.act_yjl_part_filter_grid_city);
        Waits.waitFor("the filter choices", () -> cities.getAdapter().getCount() == 2);
        // The city passed in the intent comes back checked and the other unchecked, so the earlier
        // choice is restored.
        assertEquals("440100 false, 440300 true", choice(cities, 0) + ", " + choice(cities, 1));
        CheckBox allCities = filter.findViewById(R.id.act_yjl_part_filter_check_city);
        // The all-cities box stays unchecked while only one of the two is chosen.
        assertFalse(allCities.isChecked());

        // Unchecking the only chosen city leaves none, so confirming gets a toast and the screen
        // stays open.
        cities.performItemClick(null, 1, 1);
        filter.findViewById(R.id.act_yjl_part_filter_btn).performClick();
        Waits.waitForToast("请至少选择一个城市");
        assertFalse(filter.isFinishing());

        // The all box checks every city.
        allCities.performClick();
        assertEquals("440100 true, 440300 true", choice(cities, 0) + ", " + choice(cities, 1));
        filter.findViewById(R.id.act_yjl_part_filter_btn).performClick();
        Intent chosen = shadowOf(filter).getResultIntent();
        assertEquals(11, shadowOf(filter).getResultCode());
        // Every city chosen is sent as no city list and the flag as false, so the offers screen
        // applies no filter.
        assertNull(chosen.getIntegerArrayListExtra("INTENT_FilterCity"));
        assertNull(chosen.getIntegerArrayListExtra("INTENT_FilterSellers"));
        assertFalse(chosen.getBooleanExtra("INTENT_Filterhas", true));
    }

    @Test
    public void offersNeedAProfileAndAcceptedSuppliers() {
        // registerAndOpenMain, unlike buyer(), adds no suppliers, so this account has none.
        YJLMainActivity main = registerAndOpenMain(Waits.newPhone());
        YJLPartsSuppliersReplacementsListActivity noSellers = open(YJLPartsSuppliersReplacementsListActivity.class, offersIntent(0));
        Waits.waitFor("the profile", () -> !busy());
        assertEquals(main.getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_info),
                text(noSellers, R.id.item_act_yjl_part_supp_list_emptyView_text_tips));
        ((YJLTitleBar) noSellers.findViewById(
                R.id.activity_yjl_part_supp_replace_title_view)).getRightImageView().performClick();
        Waits.waitForToast("尚未完善个人信息，无法购买");
        // The empty view's button opens the profile form.
        noSellers.findViewById(R.id.item_act_yjl_part_supp_list_emptyView_btn).performClick();
        next(noSellers, YJLUserInfoAddActivity.class);

        // sellers offer the part, but this buyer has no accepted supplier: the server says so
        YJLPartsSuppliersReplacementsListActivity unserved = open(YJLPartsSuppliersReplacementsListActivity.class, offersIntent(3));
        Waits.waitFor("the empty offers", () -> !busy() && unserved.findViewById(R.id.act_yjl_part_supp_replace_list_empty)
                .getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.item_act_yjl_part_supp_list_emptyView_text_tips_no_goods),
                text(unserved, R.id.item_act_yjl_part_supp_list_emptyView_text_tips));
        // No offers are listed for this buyer.
        assertEquals("[]", prices(unserved.findViewById(R.id.activity_yjl_part_supp_replace_list)));
    }

    // ---- helpers ----

    /** A new account, registered on the login screen with the SMS code the server sent; returns the main screen. */
    private static YJLMainActivity registerAndOpenMain(String phone) {
        return openMain(Waits.register(phone, "pass1234"));
    }

    /** A new buyer, registered on the login screen, whom the suppliers 101 and 102 have accepted; returns the main screen's intent. */
    private static Intent buyer() {
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Each supplier code is added in its own request, and each must succeed.
            for (String code : new String[]{"HENGTONG01", "BAOCHI02"}) {
                assertTrue(RouteRetrofitClient.getInstance(app).create(AccountApi.class)
                        .createCustomer((String) UserPrefs.getValue(app, "SP_Token", ""), code).execute().isSuccessful());
            }
        } catch (IOException e) {
            // The checked IOException becomes an AssertionError so that callers need not declare
            // it.
            throw new AssertionError(e);
        }
        return toMain;
    }

    private static YJLMainActivity openMain(Intent toMain) {
        // setup() runs the activity to resumed; the home tab then loads on its own, and the wait
        // lasts until its parts block shows.
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        Waits.waitFor("the home tab", () -> main.findViewById(R.id.ll_parts).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The vehicle a VIN query (service/common/vehicle/vinQuery) answers with, as the home tab passes it on and saves it (object_car_info). */
    private static Intent vehicleIntent(Class<?> screen) {
        VINVehicleList car = new Gson().fromJson("{\"vehicle\":{\"vinCode\":\"LFMAPE2C5G0123456\",\"brand\":\"丰田\","
                + "\"brandClass\":\"丰田\",\"maker\":\"一汽丰田\",\"vehicleChn\":\"卡罗拉\",\"year\":\"2016\",\"displacement\":\"1.2T\","
                + "\"transmission\":\"CVT\",\"body\":\"三厢4门\",\"optionCode\":\"ZRE181\",\"prefix\":\"LFM\"},"
                + "\"partNameListAsList\":[\"机油滤清器\",\"前刹车片\",\"空气滤清器\",\"火花塞\"]}", VINVehicleList.class);
        // saveCarInfo runs on a fragment that is never attached, only to save the vehicle, so
        // screens that read the saved car see this one.
        new YJLHomePageFragment().saveCarInfo(car.getVehicle());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_object_vin", car);
    }

    /** A part list as the SDK answers it (queryPartByKey, partRecommendV1), as the search and drawing screens pass it on. */
    private static Intent partListIntent(String... numbers) {
        StringBuilder json = new StringBuilder("[");
        for (String n : numbers) {
            // A comma goes before every entry but the first: after "[" alone the length is 1; for
            // ("A","B") the result is [{...A...},{...B...}].
            json.append(json.length() > 1 ? "," : "").append("{\"partNumber\":\"").append(n)
                    .append("\",\"standardPartName\":\"机油滤清器\",\"partPrice\":\"68.00\",\"image\":\"img-").append(n).append("\"}");
        }
        // The anonymous TypeToken subclass keeps the list's element type for Gson.
        ArrayList<PartBean> parts = new Gson().fromJson(json.append("]").toString(), new TypeToken<ArrayList<PartBean>>() {
        }.getType());
        // Called only to save the vehicle; the intent it returns is dropped.
        vehicleIntent(YJLPartsSelectListActivity.class);
        return new Intent(RuntimeEnvironment.getApplication(), YJLPartsSelectListActivity.class)
                .putExtra("intent_brandClass", "丰田").putParcelableArrayListExtra("intent_YJLPartBean", parts);
    }

    /** The offers of the oil filter 04152-YZZA1, as its row in the OE result list opens them. */
    private static Intent offersIntent(int sellers) {
        return new Intent(RuntimeEnvironment.getApplication(), YJLPartsSuppliersReplacementsListActivity.class)
                .putExtra("intent_title", "机油滤清器").putExtra("intent_oe", "04152-YZZA1").putExtra("intent_vehbrand", "丰田")
                .putExtra("intent_supps", sellers).putExtra("intent_4sPrice", "68.00");
    }

    private static YJLPartsSuppliersReplacementsListActivity openOffers() {
        // The wait ends only when no request is running and the two originals are listed in
        // ascending order, so callers start from a known list.
        YJLPartsSuppliersReplacementsListActivity offers = open(YJLPartsSuppliersReplacementsListActivity.class, offersIntent(3));
        Waits.waitFor("the offers", () -> !busy()
                && prices(offers.findViewById(R.id.activity_yjl_part_supp_replace_list)).equals("[49.5, 52.0]"));
        return offers;
    }

    /** Whether a screen's progress dialog is up (a request of it still running). */
    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the membership dialog still showing, or null when there is none, so tests can wait
     * on it and dismiss it.
     */
    private static Dialog vipDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VipDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the next started intent from Waits and fails unless it targets the expected class; the
     * intent is returned for opening or for reading its extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = Waits.nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The number on a title bar's cart icon ("" when hidden). */
    private static String badge(Activity a, int titleBar) {
        TextView tips = a.findViewById(titleBar).findViewById(R.id.view_titlebar_right_text_redTips);
        return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
    }

    /**
     * Lists the cart lines through the legacy cart call with the stored token; body() is read
     * without checking the response status.
     */
    private static List<YJLModelPartsCart> carts(Context c) throws IOException {
        return RouteRetrofitClient.getInstance(c).create(CartApi.class)
                .listCartsLegacy((String) UserPrefs.getValue(c, "SP_Token", "")).execute().body().getData();
    }

    /** The number of cart lines, read back through the app's cart API, as the badge shows it. */
    private static String cartLines(Context c) {
        try {
            int n = carts(c).size();
            return n == 0 ? "" : String.valueOf(n);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sums the quantities of every line with that SKU, giving 0 when none has it.
     */
    private static int cartQty(Context c, int skuId) throws IOException {
        int qty = 0;
        for (YJLModelPartsCart line : carts(c)) {
            qty += line.getSkuId() == skuId ? line.getQty() : 0;
        }
        return qty;
    }

    /**
     * The adapter builds a new view for the position with no view to reuse; it is not the one on
     * screen, but its buttons still reach the adapter's handlers.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Casts the adapter item to the part-list row model; the caller must pass a list of that
     * model.
     */
    private static YJLModelPartsSelectList rowOf(ListView list, int position) {
        return (YJLModelPartsSelectList) list.getAdapter().getItem(position);
    }

    /**
     * The position counts header rows, since a ListView with headers wraps its adapter.
     */
    private static YJLModelPartsSuppGoods offerAt(ListView list, int position) {
        return (YJLModelPartsSuppGoods) list.getAdapter().getItem(position);
    }

    /**
     * Collects each offer's price in adapter order; a missing adapter or no rows gives "[]".
     */
    private static String prices(ListView list) {
        List<Double> prices = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            prices.add(offerAt(list, i).price);
        }
        return prices.toString();
    }

    /**
     * Renders a filter choice as its id and checked state, such as "440100 false".
     */
    private static String choice(GridView grid, int position) {
        YJLModelPartsFilter item = (YJLModelPartsFilter) grid.getAdapter().getItem(position);
        return item.id + " " + item.check;
    }

    /**
     * Reads the OE entries passed under "intent_oe_list".
     */
    private static ArrayList<YJLModelPartsQueryOENew> oeList(Intent intent) {
        return intent.getParcelableArrayListExtra("intent_oe_list");
    }

    /**
     * Lists the OE codes in intent order, such as "[04152-YZZA1]".
     */
    private static String codes(Intent intent) {
        List<String> codes = new ArrayList<>();
        for (YJLModelPartsQueryOENew oe : oeList(intent)) {
            codes.add(oe.getOeCode());
        }
        return codes.toString();
    }

    /**
     * Scrolls first because a RecyclerView binds holders only for laid-out rows, then waits until
     * the position has a holder before clicking its item view.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Waits.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Searches the whole window from the decor view and fails the test when nothing matches.
     */
    private static <T extends View> T find(Activity a, Class<T> type, Predicate<T> test) {
        T found = find(a.getWindow().getDecorView(), type, test);
        assertTrue("no such " + type.getSimpleName(), found != null);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test((T) v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each event uses the current uptime as both its down time and event time, with no meta keys.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Scrolls the list to its end and drags it up past there, as a finger pulling for more. */
    private static void pullUp(SmartRefreshLayout layout) {
        // Child 2 of the layout is the scrolling content; child 1 is the footer the tests read.
        View content = layout.getChildAt(2);
        if (content instanceof RecyclerView) {
            // A scroll far past any real content reaches the end; the wait confirms it cannot
            // scroll down any more.
            content.scrollBy(0, 100000);
            Waits.waitFor("the list's end", () -> !content.canScrollVertically(1));
        } else if (content instanceof ListView) {
            // A ListView is brought to its end by selecting its last row, then waiting until that
            // row is shown.
            int last = ((ListView) content).getCount() - 1;
            ((ListView) content).setSelection(last);
            Waits.waitFor("the last row shown", () -> ((ListView) content).getLastVisiblePosition() >= last);
        }
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() * .8f;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 40 pixels each, so the drag goes past the layout's load threshold in steps
        // as a finger would.
        for (int step = 1; step <= 10; step++) {
            touch(layout, MotionEvent.ACTION_MOVE, x, y - step * 40);
        }
        touch(layout, MotionEvent.ACTION_UP, x, y - 400);
    }
}
