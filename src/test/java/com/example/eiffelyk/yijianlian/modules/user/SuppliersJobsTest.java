/*
 * Drives the supplier screens under Robolectric, with StandinRunner answering the app's HTTP
 * calls. It covers listing on two tabs, adding by typed, scanned or linked invite code, the
 * profile and code checks, and deleting in edit mode. Each test first registers a new phone
 * through ProfileJobsTest's helpers, which leave the session in the "SP_Token" preference.
 * completeProfile, addSupplier and supplierIds then call the app's Retrofit API with that token to
 * set up or read back server state without the UI. openSupps builds the suppliers screen and waits
 * for its two tabs, fragment finds a tab's fragment, and rows waits until that tab's list shows an
 * exact number of suppliers.
 */
package com.example.eiffelyk.yijianlian.modules.user;

import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.api;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.isShowing;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.meTab;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.register;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.shown;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.text;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserCaptureActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWelcomeActivity;
import com.example.eiffelyk.yijianlian.modules.user.fragment.YJLUserSuppPendFragment;
import com.example.eiffelyk.yijianlian.modules.user.fragment.YJLUserSuppsFragment;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliersItem;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandinRunner;

/** The supplier jobs: my suppliers on two tabs, adding one by invite code (typed, scanned, linked), deleting them. */
@RunWith(StandinRunner.class)
public class SuppliersJobsTest {

    // ---- view my suppliers ----

    @Test
    public void suppliersAreListedOnTheirTwoTabs() throws Exception {
        // The main screen is built from the intent register returns, so it starts signed in as the
        // new account.
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, register(Waits.newPhone())).setup();
        completeProfile("孙八汽修");
        addSupplier("HENGTONG01");
        addSupplier("SHUNDA04");
        // The profile and both suppliers were set through the API after the screen was set up, so
        // it is paused and resumed before the me tab is read; the wait below then confirms the
        // supplier hint is hidden.
        main.pause().resume();
        View me = meTab(main.get()).getView();
        Waits.waitFor("the supplier hint to go", () -> me.findViewById(R.id.fragment_yjl_user_text_toSupp).getVisibility() == View.GONE);
        me.findViewById(R.id.fragment_yjl_user_layout_toSupp).performClick();

        YJLUserSuppsActivity supps = Robolectric.buildActivity(YJLUserSuppsActivity.class, Waits.nextStarted(main.get())).setup().get();
        TabLayout tabs = supps.findViewById(R.id.tabLayout);
        Waits.waitFor("the tabs", () -> tabs.getTabCount() == 2);
        assertEquals("合作中", tabs.getTabAt(0).getText().toString());
        assertEquals("待审核", tabs.getTabAt(1).getText().toString());
        // HENGTONG01 lands on the first tab and SHUNDA04 on the second, so each tab holds exactly
        // one row.
        RecyclerView active = rows(supps, YJLUserSuppsFragment.class, 1);
        assertEquals("广州恒通汽配有限公司", text(active.getChildAt(0), R.id.tv_supplier_name));
        assertEquals("合作中", text(active.getChildAt(0), R.id.tv_status));
        // one page of ten holds them all: the list loads no more
        SmartRefreshLayout refresh = fragment(supps, YJLUserSuppsFragment.class).getView().findViewById(R.id.smartRefreshLayout);
        // Child 1 of the refresh layout is read as the footer; its text must be the "no more data"
        // message, because two suppliers fit in one page.
        assertEquals("没有更多数据了", ((TextView) refresh.getChildAt(1)).getText().toString());
        // Selecting the second tab brings up the pending fragment, which rows then looks up by
        // class.
        tabs.getTabAt(1).select();
        RecyclerView pending = rows(supps, YJLUserSuppPendFragment.class, 1);
        assertEquals("杭州顺达汽配商行", text(pending.getChildAt(0), R.id.tv_supplier_name));
        assertEquals("审核中", text(pending.getChildAt(0), R.id.tv_status));
    }

    // ---- add a supplier by invite code ----

    @Test
    public void supplierIsAddedByATypedOrScannedCode() throws Exception {
        register(Waits.newPhone());
        completeProfile("吴九汽修");
        YJLUserSuppsActivity supps = openSupps();
        supps.findViewById(R.id.tv_right).performClick();
        SubtitleEditDialog invite = shown(SubtitleEditDialog.class);
        invite.findViewById(R.id.iv_scan).performClick();
        Intent toCapture = Waits.nextStarted(supps);
        assertEquals(YJLUserCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        // the preview surface comes up and the camera sees a supplier's QR code: one preview frame of it
        YJLUserCaptureActivity capture = Robolectric.buildActivity(YJLUserCaptureActivity.class, toCapture).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The preview surface is created by hand by calling every registered holder callback,
        // which is what opens the camera inside the capture screen.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The Camera object is read from the camera manager's private field, so its shadow can
        // push a preview frame into the preview callback.
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        // The frame is built at the camera's own preview size, so its byte count and layout match
        // what the decoder expects.
        shadowOf(camera).invokePreviewCallback(qrFrame("hztl://ex.open.app:9073/openSupplier?code=HUTONG03",
                camera.getParameters().getPreviewSize()));
        // A decoded code makes the capture screen finish with a result; the test waits for that
        // before handing the result back.
        Waits.waitFor("the scan result", capture::isFinishing);
        // The capture screen's result code and intent are delivered to the suppliers screen as the
        // answer to toCapture, which fills the invite dialog's field.
        shadowOf(supps).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        EditText code = invite.findViewById(R.id.view_yjl_dialog_title_edit);
        // Only the code query parameter of the scanned link reaches the field.
        assertEquals("HUTONG03", code.getText().toString());

        // The code is typed in lower case; the success dialog and the pending SHUNDA04 row show
        // the server still matches it.
        code.setText("shunda04");
        invite.findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the success dialog", () -> isShowing(SubtitleDialog.class));
        assertEquals("添加成功！", text(shown(SubtitleDialog.class).getWindow().getDecorView(), R.id.view_yjl_dialog_title));
        RecyclerView pending = rows(supps, YJLUserSuppPendFragment.class, 1);
        assertEquals("杭州顺达汽配商行", text(pending.getChildAt(0), R.id.tv_supplier_name));
    }

    @Test
    public void supplierIsAddedFromAnInviteLink() throws Exception {
        register(Waits.newPhone());
        completeProfile("陈记汽配");
        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hztl://ex.open.app:9073/openSupplier?code=HUTONG03"))).setup().get();
        Activity main = Robolectric.buildActivity(YJLMainActivity.class, Waits.nextStarted(welcome)).setup().get();
        Intent toSupps = Waits.nextStarted(main);
        assertEquals(YJLUserSuppsActivity.class.getName(), toSupps.getComponent().getClassName());
        YJLUserSuppsActivity supps = Robolectric.buildActivity(YJLUserSuppsActivity.class, toSupps).setup().get();
        Waits.waitFor("the tabs", () -> ((TabLayout) supps.findViewById(R.id.tabLayout)).getTabCount() == 2);
        SubtitleEditDialog invite = shown(SubtitleEditDialog.class);
        assertEquals("HUTONG03", ((EditText) invite.findViewById(R.id.view_yjl_dialog_title_edit)).getText().toString());
        invite.findViewById(R.id.view_yjl_dialog_submit).performClick();
        Waits.waitFor("the success dialog", () -> isShowing(SubtitleDialog.class));
        // After the success dialog, the supplier list read with status "1" includes id 103.
        assertTrue(supplierIds("1").contains(103));
    }

    @Test
    public void addingChecksTheProfileAndTheCode() throws Exception {
        String phone = Waits.newPhone();
        register(phone);
        // No profile is set yet, so opening the suppliers screen must first raise the
        // incomplete-info dialog.
        YJLUserSuppsActivity incomplete = openSupps();
        Waits.waitFor("the incomplete-info dialog", () -> isShowing(SubtitleDialog.class));
        SubtitleDialog gate = shown(SubtitleDialog.class);
        assertEquals("尚未完善基本信息", text(gate.getWindow().getDecorView(), R.id.view_yjl_dialog_title));
        gate.findViewById(R.id.view_yjl_dialog_submit).performClick();
        Intent toEdit = Waits.nextStarted(incomplete);
        assertEquals(YJLUserEditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(phone, toEdit.getStringExtra("INTENT_Phone"));
        assertTrue(incomplete.isFinishing());

        completeProfile("郑十汽修");
        addSupplier("BAOCHI02");
        YJLUserSuppsActivity supps = openSupps();
        supps.findViewById(R.id.tv_right).performClick();
        SubtitleEditDialog invite = shown(SubtitleEditDialog.class);
        View submit = invite.findViewById(R.id.view_yjl_dialog_submit);
        EditText code = invite.findViewById(R.id.view_yjl_dialog_title_edit);
        // Submitting with an empty field gives a toast and keeps the dialog open.
        submit.performClick();
        Waits.waitForToast("请输入供应商的邀请码");
        assertTrue(invite.isShowing());
        // A code the server does not know gives the invalid-code toast.
        code.setText("NOPE99");
        submit.performClick();
        Waits.waitForToast("邀请码无效");
        // The dialog is opened again from tv_right and looked up fresh, since the earlier
        // reference may be a dismissed dialog.
        supps.findViewById(R.id.tv_right).performClick();
        invite = shown(SubtitleEditDialog.class);
        ((EditText) invite.findViewById(R.id.view_yjl_dialog_title_edit)).setText("baochi02");
        View again = invite.findViewById(R.id.view_yjl_dialog_submit);
        again.performClick();
        Waits.waitForToast("该供应商已添加");
    }

    // ---- delete suppliers ----

    @Test
    public void suppliersAreDeletedInEditMode() throws Exception {
        register(Waits.newPhone());
        completeProfile("冯记汽修");
        addSupplier("HENGTONG01");
        addSupplier("BAOCHI02");
        YJLUserSuppsActivity supps = openSupps();
        RecyclerView active = rows(supps, YJLUserSuppsFragment.class, 2);
        // A long click enters edit mode and selects that row, so the title counts one.
        active.getChildAt(0).performLongClick();
        assertEquals("已选择1项", text(supps, R.id.tv_title));
        // tv_left leaves edit mode and restores the normal title and the add button on the right.
        supps.findViewById(R.id.tv_left).performClick();
        assertEquals("我的供应商", text(supps, R.id.tv_title));
        assertEquals("添加", text(supps, R.id.tv_right));

        active.getChildAt(1).performLongClick();
        // In edit mode tv_right selects all rows: one long-clicked row plus the other gives two.
        supps.findViewById(R.id.tv_right).performClick();
        assertEquals("已选择2项", text(supps, R.id.tv_title));
        // A plain click in edit mode toggles a row, so row 0 is deselected and only row 1 stays
        // selected.
        active.getChildAt(0).performClick();
        assertEquals("已选择1项", text(supps, R.id.tv_title));
        // Row 0 is the unselected one, so its name must be the one still there after the delete.
        String kept = text(active.getChildAt(0), R.id.tv_supplier_name);
        View delete = fragment(supps, YJLUserSuppsFragment.class).getView().findViewById(R.id.ib_delete);
        delete.performClick();
        shown(ConfirmDialog.class).findViewById(R.id.view_yjl_dialog_submit).performClick();
        // Waits until the deleted row has gone from the list before checking which name is left.
        rows(supps, YJLUserSuppsFragment.class, 1);
        assertEquals(kept, text(active.getChildAt(0), R.id.tv_supplier_name));
        assertEquals(1, supplierIds("1").size());
        // the deleted ones leave no selection behind
        Waits.waitFor("the selection cleared", () -> "已选择0项".equals(text(supps, R.id.tv_title)));
        // The screen stays in edit mode: a click selects again, and the delete button is still
        // visible.
        active.getChildAt(0).performClick();
        assertEquals("已选择1项", text(supps, R.id.tv_title));
        assertEquals(View.VISIBLE, delete.getVisibility());
    }

    @Test
    public void aDeleteRefusedForAnExpiredSessionKeepsTheRows() throws Exception {
        register(Waits.newPhone());
        completeProfile("褚记汽修");
        addSupplier("HENGTONG01");
        addSupplier("SHUNDA04");
        // The live session is saved, because each delete below ends with the expired value in
        // preferences.
        String session = token();
        // Run once for each tab, each with one row: HENGTONG01 on the active tab and SHUNDA04 on
        // the pending one.
        deleteFirstWithAnExpiredSession(YJLUserSuppsFragment.class, session);
        deleteFirstWithAnExpiredSession(YJLUserSuppPendFragment.class, session);
    }

    /** Opens the suppliers with the session, lets it run out, deletes the tab's one row: the server refuses, the row stays. */
    static void deleteFirstWithAnExpiredSession(Class<? extends Fragment> type, String session) {
        // The valid session goes back in before the screen opens, so the list loads even after an
        // earlier run left the expired value.
        UserPrefs.putValue(RuntimeEnvironment.getApplication(), "SP_Token", session);
        YJLUserSuppsActivity supps = openSupps();
        RecyclerView list = rows(supps, type, 1);
        // The session is swapped only after the rows are shown, so the list loads but the delete
        // request is refused.
        UserPrefs.putValue(supps, "SP_Token", "SESSION=expired");
        list.getChildAt(0).performLongClick();
        fragment(supps, type).getView().findViewById(R.id.ib_delete).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.view_yjl_dialog_submit).performClick();
        // Waits for the fragment's request to come back, so the checks below see its outcome.
        Waits.waitForAnswer(fragment(supps, type));
        // The refusal sends the user to the login screen, and the adapter still holds its single
        // row.
        assertEquals(YJLUserLoginActivity.class.getName(), Waits.nextStarted(supps).getComponent().getClassName());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Name and area set through the app's own profile call, as the edit screen saves them. */
    static void completeProfile(String name) throws Exception {
        // Calls the API's updateProfile with the current session, the given name and area id
        // 440104; the server must answer with code "ok".
        assertEquals("ok", api().updateProfile(token(), name, 440104).execute().body().getCode());
    }

    static void addSupplier(String code) throws Exception {
        // Adds a supplier by invite code through the API with the current session; any answer
        // other than "ok" fails the test.
        assertEquals("ok", api().createCustomer(token(), code).execute().body().getCode());
    }

    static List<Integer> supplierIds(String status) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Reads page "1" with page size "10" of the suppliers with the given status, so only the
        // first ten ids are returned.
        for (YJLModelSuppliersItem item : api().getSuppliers(token(), status, "1", "10").execute().body().getData().getRows()) {
            ids.add(item.getSupplierId());
        }
        return ids;
    }

    static YJLUserSuppsActivity openSupps() {
        // Started the way other screens start it, with an explicit intent from the application
        // context and no extras.
        YJLUserSuppsActivity supps = Robolectric.buildActivity(YJLUserSuppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YJLUserSuppsActivity.class)).setup().get();
        TabLayout tabs = supps.findViewById(R.id.tabLayout);
        // The tabs are only added once the screen has loaded the profile, so two tabs mean it is
        // ready to use.
        Waits.waitFor("the profile", () -> tabs.getTabCount() == 2);
        return supps;
    }

    static <T extends Fragment> T fragment(YJLUserSuppsActivity supps, Class<T> type) {
        // Searches only the activity's top-level fragments and returns the first instance of the
        // class; if none is found it throws AssertionError, which fails the test.
        for (Fragment f : supps.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A camera preview frame (NV21, its luminance plane white) that shows the text as a QR code in its middle. */
    static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // Encodes the text as a 200×200 module-per-pixel matrix; the preview must be at least 200
        // pixels each way, or the offsets below go negative.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds a full-size luminance plane followed by half as many bytes of chroma, so
        // 640×480 gives 640·480·3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so the area around the code reads as white.
        Arrays.fill(frame, (byte) 255);
        // Centres the code: for 640×480 the code spans columns 220–419 and rows 140–339.
        int left = (size.width - 200) / 2;
        int top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Only the luminance plane is written, at row·width + column; dark modules become
                // 0, light ones stay 255.
                frame[(top + y) * size.width + left + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** The list of a tab, once it shows that many suppliers. */
    static RecyclerView rows(YJLUserSuppsActivity supps, Class<? extends Fragment> type, int count) {
        RecyclerView list = fragment(supps, type).getView().findViewById(R.id.recyclerView);
        // Both the exact child count and a supplier-name view in the last child are needed, so a
        // list still showing some other row layout does not pass.
        Waits.waitFor(count + " suppliers", () -> list.getChildCount() == count
                && list.getChildAt(count - 1).findViewById(R.id.tv_supplier_name) != null);
        return list;
    }
}
