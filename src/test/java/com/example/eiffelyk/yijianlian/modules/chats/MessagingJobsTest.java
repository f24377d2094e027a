/*
 * End-to-end messaging tests under StandinRunner. Each test registers or logs in through Waits,
 * builds the app's activities with Robolectric, and drives them by clicks, typed text, activity
 * results and synthetic touches. It then checks the views and the server state read back through
 * the app's own Retrofit APIs. StandinRunner.server() injects staff messages, order status changes
 * and SMS codes, and a second account writes through ChatApi with its own token. The helpers
 * chain: fragmentView finds a tab, rowWith finds a row by text, openChat or chatFromSuppliers
 * returns a built chat, and messagesOf returns the adapter list that the waits poll.
 */
package com.example.eiffelyk.yijianlian.modules.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatClient;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatActivity;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatSearchActivity;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLSystemMsgActivity;
import com.example.eiffelyk.yijianlian.modules.chats.adapter.YJLChatAdapter;
import com.example.eiffelyk.yijianlian.modules.chats.fragment.YJLChatFeaturesFragment;
import com.example.eiffelyk.yijianlian.modules.chats.fragment.YJLChatLookImageFragment;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessage;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessages;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatQiniu;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLMsgFragment;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNoticeItem;
import com.example.eiffelyk.yijianlian.modules.notice.api.NoticeApi;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.fragment.YJLUserSuppsFragment;
import com.example.eiffelyk.yijianlian.modules.wants.fragment.YJLReceiveListFragment;
import com.example.eiffelyk.yijianlian.view.QrCodeDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import app.net.api.RouteRetrofitClient;
import app.widget.util.FileUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.StandinRunner;

/**
 * Messaging jobs, each from the login through the screens' own views against the stand-in server, then the
 * rules they rest on. Fresh accounts keep state apart (invite codes HENGTONG01/BAOCHI02 add suppliers 101/102, staff
 * 501/502); seeded user 13800000001 receives demands and has an address.
 * Tests that decode images run with native graphics, in a sandbox of their own, and so on fresh accounts only.
 */
@RunWith(StandinRunner.class)
public class MessagingJobsTest {
    /**
     * Content type for the hand-built JSON bodies posted through ChatApi, CartApi and OrderPayApi.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // ---- chat with a seller's staff ----

    @Test
    public void chatWithTheSuppliersStaff() throws Exception {
        // A new number per test keeps this conversation's messages and unread counts apart from
        // those of every other test.
        String phone = Waits.newPhone();
        YJLChatActivity chat = chatFromSuppliers(phone, "HENGTONG01", "广州恒通汽配有限公司", 501);
        String text = "前刹车片有货吗 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        // The wait below takes local status 2 on the last shown message as "sent"; after that, the
        // server's conversation with 501 must end with the same text.
        chat.findViewById(R.id.tv_send_msg).performClick();
        // The list is fetched once and re-read on every poll, so the waits rely on the adapter
        // updating this same list as messages come and go.
        List<YJLModelChatMessage> shown = messagesOf(chat);
        Waits.waitFor("the message sent", () -> last(shown).getLocalMsgStatus() == 2);
        assertEquals(text, last(conversation(501).getMessages()).getContent());

        String reply = "有货，今天发 " + System.nanoTime();
        // sendAsStaff returns the server's id for the reply; matching it against the last shown id
        // proves the poller delivered this exact message.
        long id = StandinRunner.server().sendAsStaff(501, phone, reply);
        Waits.waitFor("the staff's reply", () -> last(shown).getId() == id);
        assertEquals(reply, last(shown).getContent());
        // The server's unread count for 501 dropping to 0 shows the open chat reported the reply
        // as read.
        Waits.waitFor("the read receipt", () -> conversation(501).getUnreadCount() == 0);
    }

    @Test
    public void twoAccountsTalkAndAMessageBelowTheUsersOwnSentIdStillComes() throws Exception {
        // B writes to A; A, the chat open, sends before the next poll: the sent id raises the poller's last id above B's
        String phoneB = Waits.newPhone();
        Waits.register(phoneB, "pass1234");
        // Registration leaves the new account's token and id in UserPrefs, so both are read right
        // after each register call, before the next one overwrites them: tokenB and b belong to B,
        // a belongs to A.
        String tokenB = token();
        int b = (Integer) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_userId", 0);
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        int a = (Integer) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_userId", 0);
        // This first message gives A a conversation with B on the messages tab; openChat finds B's
        // row by a name containing phoneB.
        write(tokenB, a, "在吗");
        YJLChatActivity chat = openChat(Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get(), b, phoneB);
        List<YJLModelChatMessage> shown = messagesOf(chat);
        // Written while the chat is open, so it can arrive only by polling; the wait matches its
        // id.
        long polled = write(tokenB, a, "有前刹车片吗");
        Waits.waitFor("B's message polled", () -> last(shown).getId() == polled);

        // the next poll is seconds away: B writes again, A sends before it, and the sent id is the higher
        long below = write(tokenB, a, "要两套");
        ((EditText) chat.findViewById(R.id.et_content)).setText("有货");
        // Clicked right after B's write and before the next poll, A's sent message gets an id
        // above below. The poller must still deliver below even though the highest id it has seen
        // is already larger.
        chat.findViewById(R.id.tv_send_msg).performClick();
        Waits.waitFor("A's message sent", () -> last(shown).getLocalMsgStatus() == 2 && last(shown).getId() > below);
        // B's lower-id message must end up last, appended after A's own message rather than
        // skipped.
        Waits.waitFor("B's message below it", () -> last(shown).getId() == below);
    }

    @Test
    public void demandChatsGoToThePublisherOlderHistoryComesOnPullAndEmptyInputHasNoSend() throws Exception {
        // 25 staff messages, before the start (the poller's first poll takes them): the chat shows the newest 20,
        // a pull brings the older ones
        for (int i = 0; i < 25; i++) {
            // Sent before login so that the poller's first poll takes all 25; staff 503 writes to
            // the seeded user.
            StandinRunner.server().sendAsStaff(503, "13800000001", "第" + i + "条");
        }
        YJLMainActivity main = main("13800000001", "demo1234");
        // rl_5 opens the tab hosting YJLReceiveListFragment, the list of received demands.
        main.findViewById(R.id.rl_5).performClick();
        RecyclerView demands = fragmentView(main, YJLReceiveListFragment.class).findViewById(R.id.fragment_yjl_part_release_demand_list_rv);
        Waits.waitFor("received demands", () -> demands.getChildCount() > 0);
        String publisher = ((TextView) demands.getChildAt(0).findViewById(R.id.tv_demand_name)).getText().toString();
        // The first demand's chat button must start a chat whose contact nickname equals the
        // publisher shown on that row; the intent is checked but never built into a chat.
        demands.getChildAt(0).findViewById(R.id.ib_chat).performClick();
        YJLModelChatContacts contact = Waits.nextStarted(main).getParcelableExtra("chat_contact");
        assertEquals(publisher, contact.getNickname());

        // The chat is then opened afresh through the messages tab, with staff 503.
        YJLChatActivity chat = openChat(main, 503, "沪通-小王");
        List<YJLModelChatMessage> shown = messagesOf(chat);
        // 25 messages exist but 20 are shown: the first page is the newest 20.
        Waits.waitFor("the newest page", () -> shown.size() == 20);
        long oldestShown = shown.get(0).getId();
        ((RecyclerView) chat.findViewById(R.id.recyclerView)).scrollToPosition(0);
        // The list must be at its top before a 600 px downward drag counts as a pull for older
        // history.
        pull(chat.findViewById(R.id.smartRefreshLayout), 600);
        Waits.waitFor("older messages", () -> shown.size() > 20);
        // Older messages are inserted in front, so index 0 now holds an id below the previous
        // oldest.
        assertTrue(shown.get(0).getId() < oldestShown);

        // an empty input offers no send button, only the features
        ((EditText) chat.findViewById(R.id.et_content)).setText("  x");
        // Any input with a visible character, even after leading spaces, shows the send button.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_send_msg).getVisibility());
        ((EditText) chat.findViewById(R.id.et_content)).setText("");
        // Clearing the input hides send as INVISIBLE, not GONE, while the features button stays
        // visible.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.tv_send_msg).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_features).getVisibility());
    }

    @Test
    public void pullingPastTheOldestMessageBringsNoDuplicates() throws Exception {
        String phone = Waits.newPhone();
        Intent toMain = Waits.register(phone, "pass1234");
        // Sent after registering, so the new account exists as their recipient.
        for (int i = 0; i < 25; i++) {
            StandinRunner.server().sendAsStaff(503, phone, "第" + i + "条");
        }
        YJLChatActivity chat = openChat(Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get(), 503, "沪通-小王");
        List<YJLModelChatMessage> shown = messagesOf(chat);
        Waits.waitFor("the newest page", () -> shown.size() == 20);
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        ViewGroup layout = chat.findViewById(R.id.smartRefreshLayout);
        // Child 0 of the refresh layout is read as its header text, while pull() drives child 2 as
        // the content, so the layout's child order matters here.
        TextView header = (TextView) layout.getChildAt(0);
        // the 1st pull brings the 5 older ones, the 2nd finds nothing older, the 3rd must find nothing again
        for (int k = 0; k < 3; k++) {
            // Each round scrolls to the top and pulls; the header must read the refreshing text
            // right after release and return to its idle prompt once the answer is in.
            rows.scrollToPosition(0);
            pull(layout, 600);
            assertEquals("正在刷新...", header.getText().toString());
            Waits.waitFor("the pull answered", () -> header.getText().toString().equals("下拉可以刷新"));
        }
        // Exactly 25 messages with 25 distinct ids: the two empty pulls added nothing and no page
        // was inserted twice.
        assertEquals(25, shown.size());
        assertEquals(25, shown.stream().mapToLong(YJLModelChatMessage::getId).distinct().count());
    }

    // ---- send a photo ----

    @Test
    public void sendAPhotoFromTheGalleryAndDialTheContact() throws Exception {
        // Staff 502 is reached through the supplier that invite code BAOCHI02 adds.
        YJLChatActivity chat = chatFromSuppliers(Waits.newPhone(), "BAOCHI02", "深圳宝驰汽车配件行", 502);
        // The QR text contains the current nanoTime, so the bytes differ on each run and a
        // download can only match this upload.
        byte[] png = qrPng("photo " + System.nanoTime());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "brake.png");
        Files.write(file.toPath(), png);

        // Feature 0 is the gallery pick, 1 the camera and 2 dialing, as the tests here use them.
        RecyclerView features = openFeatures(chat);
        features.getChildAt(0).performClick();
        // The pick goes out for a result as a chooser; answering it with a file URI acts as the
        // user's choice.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        List<YJLModelChatMessage> shown = messagesOf(chat);
        // Type 2 is the image message type, the same type chatWithImages posts its images with.
        Waits.waitFor("the photo sent", () -> last(shown).getType() == 2 && last(shown).getLocalMsgStatus() == 2);

        // The server's last message has the shown id, and its content is the uploaded file's URL;
        // the bytes downloaded from it must equal the PNG exactly.
        YJLModelChatMessage sent = last(conversation(502).getMessages());
        assertEquals(2, sent.getType());
        assertEquals(last(shown).getId(), sent.getId());
        assertTrue(java.util.Arrays.equals(png, api().download(sent.getContent()).execute().body().bytes()));

        // Reopened through openFeatures, which also waits until the three items are laid out
        // again.
        openFeatures(chat).getChildAt(2).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000102", dial.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotosAreSentAndOnlyJpgOrPngFilesAreTaken() throws Exception {
        // a fresh account: this graphics mode runs in a sandbox of its own, whose device id the seeded users do not know
        String phone = Waits.newPhone();
        Intent toMain = Waits.register(phone, "pass1234");
        // A staff message first, so that openChat has a conversation row to find.
        StandinRunner.server().sendAsStaff(502, phone, "请发配件照片");
        YJLChatActivity chat = openChat(Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get(), 502, "宝驰-小李");
        RecyclerView features = openFeatures(chat);

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        // A text file returned from the gallery pick must be refused with a toast; the size check
        // further down shows it produced no message.
        features.getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        Waits.waitForToast("请选择一张正确的图片");

        // The camera intent carries EXTRA_OUTPUT. The PNG is written into the app's image
        // directory under that URI's last path segment, and RESULT_OK comes back with no data, as
        // a camera app returns.
        features.getChildAt(1).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] png = qrPng("camera " + System.nanoTime());
        Files.write(new File(FileUtils.getImageDir(), output.getLastPathSegment()).toPath(), png);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        List<YJLModelChatMessage> shown = messagesOf(chat);
        // Size 2 is the staff message plus the camera photo, with nothing from the refused text
        // file.
        Waits.waitFor("the camera photo sent", () -> shown.size() == 2 && last(shown).getLocalMsgStatus() == 2);
        assertTrue(java.util.Arrays.equals(png,
                api().download(last(conversation(502).getMessages()).getContent()).execute().body().bytes()));
    }

    // ---- a chat image full screen, its QR code, saving it ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQrCodeInAChatImageAddsTheSupplierAndTheImageIsSaved() throws Exception {
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        api(AccountApi.class).updateProfile(token(), "张记修理", 440106).execute();
        // The QR code encodes an app link whose code parameter is HUTONG03.
        String url = uploadImage(qrPng("hztl://ex.open.app:9073/openSupplier?code=HUTONG03"));
        YJLChatActivity chat = chatWithImages(toMain, url);
        PhotoView photo = fullScreen(chat, 0);

        // A long press on the full-screen image opens its QR dialog. The identify item starts
        // YJLUserSuppsActivity; setting that activity up shows its invite dialog, prefilled with
        // the decoded code.
        photo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_identify_code).performClick();
        Robolectric.buildActivity(YJLUserSuppsActivity.class, Waits.nextStarted(chat)).setup();
        SubtitleEditDialog invite = dialog(SubtitleEditDialog.class);
        assertEquals("HUTONG03", ((EditText) invite.findViewById(R.id.view_yjl_dialog_title_edit)).getText().toString());
        invite.findViewById(R.id.view_yjl_dialog_submit).performClick();
        // One row on page 1 of size 10 means exactly one supplier was added; its id must be 103.
        Waits.waitFor("the supplier added", () -> api(AccountApi.class).getSuppliers(token(), "1", "1", "10")
                .execute().body().getData().getRows().size() == 1);
        assertEquals(103, api(AccountApi.class).getSuppliers(token(), "1", "1", "10").execute().body().getData().getRows()
                .get(0).getSupplierId());

        // A second long press saves the image; the file is looked for in the public Pictures
        // directory under the URL's path.
        photo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_image).performClick();
        Waits.waitForToast("保存成功");
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                Uri.parse(url).getPath());
        assertTrue(saved.length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void identifyingIsOfferedOnlyForAQrCodeCarryingAnInviteCode() throws Exception {
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        // Neither image carries an invite code: one QR encodes an ordinary web link, the other is
        // plain white with no QR code at all.
        YJLChatActivity chat = chatWithImages(toMain, uploadImage(qrPng("https://parts.example/offer?id=7")),
                uploadImage(qrPng(null)));
        // For each row the dialog must be a QrCodeDialog offering save with identify GONE.
        // Dismissing both the dialog and the image fragment lets the next tap open fresh ones,
        // which fullScreen waits for by tag.
        for (int row = 0; row < 2; row++) {
            fullScreen(chat, row).performLongClick();
            Dialog qr = ShadowDialog.getLatestDialog();
            assertTrue(qr instanceof QrCodeDialog);
            assertEquals(View.GONE, qr.findViewById(R.id.tv_identify_code).getVisibility());
            assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_save_image).getVisibility());
            qr.dismiss();
            ((YJLChatLookImageFragment) chat.getSupportFragmentManager().findFragmentByTag("imageFragment")).dismiss();
        }
    }

    // ---- conversations on the messages tab ----

    @Test
    public void conversationListShowsUnreadCountsAndSearchOpensAChat() throws Exception {
        String phone = Waits.newPhone();
        Intent toMain = Waits.register(phone, "pass1234");
        // Three staff messages from two staff: 1 unread with 501, 2 with 502.
        StandinRunner.server().sendAsStaff(501, phone, "您好");
        StandinRunner.server().sendAsStaff(502, phone, "报价已发");
        StandinRunner.server().sendAsStaff(502, phone, "请查收");
        ActivityController<YJLMainActivity> controller = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup();
        YJLMainActivity main = controller.get();
        main.findViewById(R.id.rl_3).performClick();
        View tab = fragmentView(main, YJLMsgFragment.class);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        Waits.waitFor("two conversations", () -> list.getChildCount() == 2);
        // The row for 502, whose messages came last, is first; its name joins the supplier name
        // and the staff name.
        assertEquals("深圳宝驰汽车配件行-宝驰-小李", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("2", text(list.getChildAt(0), R.id.tv_count));
        assertEquals("1", text(list.getChildAt(1), R.id.tv_count));
        // tv_3 is the tab badge, the sum of the row counts: 2 + 1 = 3.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_3)).getText().toString());

        // reading a conversation and going back clears its count
        YJLChatActivity chat = openChat(main, 502, "宝驰-小李");
        // main is paused while the chat is in front and resumed after back, following the
        // lifecycle of returning to it; the badge is waited for only after the resume.
        controller.pause();
        Waits.waitFor("the conversation shown", () -> messagesOf(chat).size() == 2);
        chat.onBackPressed();
        controller.resume();
        Waits.waitFor("its count gone", () -> "1".equals(((TextView) main.findViewById(R.id.tv_3)).getText().toString()));
        // The row is found by the staff name alone, since rowWith matches with contains.
        assertEquals(View.GONE, rowWith(list, R.id.tv_name, "宝驰-小李").findViewById(R.id.tv_count).getVisibility());

        // A search for part of a supplier name must match exactly one conversation, whose contact
        // is 501.
        tab.findViewById(R.id.tv_search).performClick();
        YJLChatSearchActivity search = Robolectric.buildActivity(YJLChatSearchActivity.class, Waits.nextStarted(main)).setup().get();
        ((EditText) search.findViewById(R.id.et_order_search_content)).setText("恒通");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        Waits.waitFor("one match", () -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        YJLModelChatContacts contact = Waits.nextStarted(search).getParcelableExtra("chat_contact");
        assertEquals(501L, contact.getContact());
    }

    @Test
    public void batchDeleteNeedsASelectionAndRemovesTheConversations() throws Exception {
        String phone = Waits.newPhone();
        Intent toMain = Waits.register(phone, "pass1234");
        StandinRunner.server().sendAsStaff(501, phone, "您好");
        StandinRunner.server().sendAsStaff(503, phone, "在吗");
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        main.findViewById(R.id.rl_3).performClick();
        View tab = fragmentView(main, YJLMsgFragment.class);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        Waits.waitFor("two conversations", () -> list.getChildCount() == 2);

        // The title bar's right text switches the tab into edit mode, which shows ll_edit.
        tab.findViewById(R.id.view_titlebar_right_text).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_edit).getVisibility());
        // Delete with nothing selected must give a toast instead of a confirmation dialog.
        tab.findViewById(R.id.bt_delete).performClick();
        Waits.waitForToast("请选择要删除的会话");

        // Select all flips its own label; delete then opens a confirmation dialog, whose submit
        // removes both conversations.
        tab.findViewById(R.id.tv_select_all).performClick();
        assertEquals("取消全选", text(tab, R.id.tv_select_all));
        tab.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yjl_dialog_submit).performClick();
        // Edit mode must close, and the adapter may keep at most one item once the conversations
        // are gone.
        Waits.waitFor("the list emptied", () -> tab.findViewById(R.id.ll_edit).getVisibility() == View.GONE
                && ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount() <= 1);
        // The server side must agree: the account has no conversations left.
        assertTrue(api().getConversations(token()).execute().body().getData().getMessages().isEmpty());
    }

    // ---- system notices ----

    @Test
    public void readingASupplierNoticeMarksItReadAndOpensTheSuppliers() throws Exception {
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        // Adding supplier HENGTONG01 through the API leads to exactly one unread system notice,
        // which the tab's counter is waited for.
        api(AccountApi.class).createCustomer(token(), "HENGTONG01").execute();
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        main.findViewById(R.id.rl_3).performClick();
        View tab = fragmentView(main, YJLMsgFragment.class);
        Waits.waitFor("one unread notice", () -> "1".equals(text(tab, R.id.tv_system_count)));

        tab.findViewById(R.id.ll_system_msg).performClick();
        YJLSystemMsgActivity notices = Robolectric.buildActivity(YJLSystemMsgActivity.class, Waits.nextStarted(main)).setup().get();
        ListView list = notices.findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the notice", () -> list.getCount() == 1);
        // Clicking the notice opens the suppliers screen; afterwards the same query that counted
        // the notice must report a total size of 0.
        shadowOf(list).performItemClick(0);
        assertEquals(YJLUserSuppsActivity.class.getName(), Waits.nextStarted(notices).getComponent().getClassName());
        Waits.waitFor("marked read", () -> api(NoticeApi.class).getNotices(token(), "0", "1", "20")
                .execute().body().getData().getTotalSize() == 0);
    }

    @Test
    public void noticesPageByTwentyAndAnOrderNoticeOpensThatOrder() throws Exception {
        YJLMainActivity main = main("13800000001", "demo1234");
        // Placed as the seeded user, whose first address placeOrder uses.
        int orderId = placeOrder();
        // Twenty status changes alternating 2, 1, 2, ..., so the notice list runs past one page of
        // 20.
        for (int i = 0; i < 20; i++) {
            StandinRunner.server().setOrderStatus(orderId, i % 2 == 0 ? 2 : 1);
        }
        main.findViewById(R.id.rl_3).performClick();
        fragmentView(main, YJLMsgFragment.class).findViewById(R.id.ll_system_msg).performClick();
        YJLSystemMsgActivity notices = Robolectric.buildActivity(YJLSystemMsgActivity.class, Waits.nextStarted(main)).setup().get();
        ListView list = notices.findViewById(R.id.act_yjl_user_address_list_list);
        Waits.waitFor("the first page", () -> list.getCount() == 20);
        // Selecting the last row puts the list at its bottom; a drag of -600 goes up, a pull for
        // the next page.
        list.setSelection(19);
        pull(notices.findViewById(R.id.fragment_yjl_msg_refreshlayout), -600);
        Waits.waitFor("the next page", () -> list.getCount() > 20);

        // The newest notice comes first and is linked to an order.
        YJLModelMsgNoticeItem first = (YJLModelMsgNoticeItem) list.getAdapter().getItem(0);
        assertEquals("order", first.getAssociationType());
        shadowOf(list).performItemClick(0);
        Intent toOrder = Waits.nextStarted(notices);
        assertEquals(YJLOrderDetailActivity.class.getName(), toOrder.getComponent().getClassName());
        // The order id travels as the intent_orderid extra; the default of -1 makes a missing
        // extra fail the comparison.
        assertEquals(orderId, toOrder.getIntExtra("intent_orderid", -1));
    }

    // ---- helpers ----

    private static YJLMainActivity main(String phone, String password) {
        // Logs in through the login screen and builds the main activity from the intent that the
        // login starts.
        return Robolectric.buildActivity(YJLMainActivity.class, Waits.login(phone, password)).setup().get();
    }

    /** A fresh account adds a supplier by its invite code; Me tab → my suppliers → the chat button of its row → its staff. */
    private static YJLChatActivity chatFromSuppliers(String phone, String invite, String supplier, long staff) throws Exception {
        Intent toMain = Waits.register(phone, "pass1234");
        // The invite code is used through the API before main is built, so the suppliers list
        // already holds that supplier.
        api(AccountApi.class).createCustomer(token(), invite).execute();
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get();
        main.findViewById(R.id.rl_4).performClick();
        // The button's id can be absent until the Me fragment is attached, so null is checked
        // before isShown.
        Waits.waitFor("the Me tab", () -> main.findViewById(R.id.fragment_yjl_user_layout_toSupp) != null
                && main.findViewById(R.id.fragment_yjl_user_layout_toSupp).isShown());
        main.findViewById(R.id.fragment_yjl_user_layout_toSupp).performClick();
        YJLUserSuppsActivity supps = Robolectric.buildActivity(YJLUserSuppsActivity.class, Waits.nextStarted(main)).setup().get();
        RecyclerView rows = fragmentView(supps, YJLUserSuppsFragment.class).findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // Rows load asynchronously. The wait stores the row it finds in a one-element array,
        // because a lambda can capture only effectively final locals.
        Waits.waitFor(supplier, () -> (row[0] = rowWith(rows, R.id.tv_supplier_name, supplier)) != null);
        row[0].findViewById(R.id.iv_chat).performClick();
        Intent toChat = Waits.nextStarted(supps);
        // The chat intent's contact must be the expected staff id before the chat activity is
        // built from it.
        assertEquals(staff, ((YJLModelChatContacts) toChat.getParcelableExtra("chat_contact")).getContact());
        return Robolectric.buildActivity(YJLChatActivity.class, toChat).setup().get();
    }

    /** Messages tab → the conversation row of a contact. */
    private static YJLChatActivity openChat(YJLMainActivity main, long contact, String name) {
        main.findViewById(R.id.rl_3).performClick();
        RecyclerView list = fragmentView(main, YJLMsgFragment.class).findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // The conversation list loads from the server, so the row is waited for and stored the
        // same way as in chatFromSuppliers.
        Waits.waitFor("the conversation with " + name, () -> (row[0] = rowWith(list, R.id.tv_name, name)) != null);
        row[0].performClick();
        Intent toChat = Waits.nextStarted(main);
        assertEquals(contact, ((YJLModelChatContacts) toChat.getParcelableExtra("chat_contact")).getContact());
        return Robolectric.buildActivity(YJLChatActivity.class, toChat).setup().get();
    }

    /**
     * Only the RecyclerView's attached children are scanned, so a row off screen is not found.
     * Matching uses contains, so a staff name alone also matches a combined supplier-and-staff
     * name. Returns null when nothing matches.
     */
    private static View rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The account has sent images to the platform staff; the messages tab → that chat. */
    private static YJLChatActivity chatWithImages(Intent toMain, String... urls) throws Exception {
        for (String url : urls) {
            // Each URL is posted through ChatApi as a type 2 message to contact 500, the URL
            // placed straight into the content field.
            api().sendMessage(token(), body("{\"content\":\"" + url + "\",\"type\":2,\"to\":500}")).execute();
        }
        YJLChatActivity chat = openChat(Robolectric.buildActivity(YJLMainActivity.class, toMain).setup().get(), 500, "平台客服");
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // Waits until the chat shows one row per URL.
        Waits.waitFor("the image messages", () -> rows.getChildCount() == urls.length);
        return chat;
    }

    /** A tap on the image of a chat row opens it full screen; returns its view once loaded. */
    private static PhotoView fullScreen(YJLChatActivity chat, int row) {
        ((RecyclerView) chat.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        YJLChatLookImageFragment[] look = new YJLChatLookImageFragment[1];
        // The fragment is found by its tag, and its dialog must be showing before the photo view
        // is read from that dialog.
        Waits.waitFor("the image screen", () -> (look[0] = (YJLChatLookImageFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("imageFragment")) != null && look[0].getDialog() != null && look[0].getDialog().isShowing());
        PhotoView photo = look[0].getDialog().findViewById(R.id.photoView);
        // A drawable on the PhotoView marks the image as loaded, which the long-press dialogs come
        // after.
        Waits.waitFor("the image loaded", () -> photo.getDrawable() != null);
        return photo;
    }

    private static RecyclerView openFeatures(YJLChatActivity chat) {
        chat.findViewById(R.id.iv_features).performClick();
        RecyclerView features = fragmentView(chat, YJLChatFeaturesFragment.class).findViewById(R.id.recyclerView);
        // Exactly three feature items must be laid out before callers click them by index.
        Waits.waitFor("the features", () -> features.getChildCount() == 3);
        return features;
    }

    /** The view of a shown fragment of the type, looked for in the activity and its fragments' children. */
    private static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] found = new View[1];
        // Fragments attach asynchronously after tab clicks and activity setup, so the search is
        // repeated until it finds a view.
        Waits.waitFor(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return found[0];
    }

    private static View find(FragmentManager fm, Class<? extends Fragment> type) {
        // Searches depth-first. A fragment of the type that has a view is returned; otherwise its
        // child fragments are searched, but only when it has a view itself.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
            View child = f.getView() == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A finger drags a refresh layout's content by dy (down when positive) and lets go. */
    private static void pull(View layout, float dy) {
        // Child 2 is taken as the scrollable content. It must be laid out and unable to scroll
        // further in the pull direction; for example, dy 600 needs canScrollVertically(-1) to be
        // false, that is, the list at its top.
        View content = ((ViewGroup) layout).getChildAt(2);
        Waits.waitFor("the list at its end", () -> content.getHeight() > 0 && !content.canScrollVertically(dy > 0 ? -1 : 1));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // DOWN at the centre, five MOVEs 10 ms apart each adding dy/5 (120 px each for 600), then
        // UP at the full offset 60 ms after DOWN.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Only a dialog of the type that is still showing counts; if there is none, the test
        // fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<YJLModelChatMessage> messagesOf(Activity chat) {
        return ((YJLChatAdapter) ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter()).getMessages();
    }

    /**
     * Throws on an empty list; the waits that call it treat that exception as "not yet".
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static <T> T api(Class<T> type) {
        // Built from the app's RouteRetrofitClient, the same client the screens' calls come from.
        return RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(type);
    }

    private static ChatApi api() {
        return api(ChatApi.class);
    }

    private static String token() {
        // The token that the latest login or registration stored, or an empty string if none did.
        return (String) UserPrefs.getValue(RuntimeEnvironment.getApplication(), "SP_Token", "");
    }

    /** Another account writes through the app's ChatApi with its own token; returns the message id. */
    private static long write(String token, int to, String text) throws Exception {
        // The text is placed into the JSON as it stands; the returned id is taken from the
        // response data.
        return api().sendMessage(token, body("{\"content\":\"" + text + "\",\"type\":1,\"to\":" + to + "}"))
                .execute().body().getData().getId();
    }

    private static RequestBody body(String json) {
        return RequestBody.create(JSON, json);
    }

    /** The conversation with a contact in the server's list (its last message, its unread count), through the app's ChatApi. */
    private static YJLModelChatMessages conversation(long contact) throws Exception {
        // Conversations are looked up by the contact id as a string key.
        return api().getConversations(token()).execute().body().getData().getMessages().get("" + contact);
    }

    /** A PNG holding a QR code of the text, made with zxing's QRCodeWriter (plain white for null). */
    private static byte[] qrPng(String text) throws Exception {
        // A 240 by 240 matrix; for null, a new BitMatrix has no bits set, so the image below comes
        // out all white.
        BitMatrix m = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Set bits are painted black and clear bits white.
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Uploads an image as the chat does (Qiniu token, then the upload manager of ChatClient); returns its URL. */
    private static String uploadImage(byte[] image) throws Exception {
        // Type 2 asks for an image upload token. The key names the stored file, and getUrl gives
        // the address that a message's content carries.
        YJLModelChatQiniu qiniu = api().getQiniuToken(token(), 2).execute().body().getData();
        // syncPut uploads synchronously, so the URL can be used as soon as this returns.
        assertTrue(ChatClient.getInstance().getService().syncPut(image, qiniu.getKey(), qiniu.getToken(), null).isOK());
        return qiniu.getUrl();
    }

    /** Puts one part of seller 101 in the cart and orders it to the first address; returns the order id. */
    private static int placeOrder() throws Exception {
        api(CartApi.class).createCart(token(), body("{\"sellerCompanyId\":101,\"skuId\":1001,\"qty\":1,\"remarks\":\"\"}")).execute();
        // cartId stays 0 if no cart line has sku 1001; when several match, the last one wins.
        int cartId = 0;
        for (YJLModelPartsCart cart : api(CartApi.class).listCartsLegacy(token()).execute().body().getData()) {
            cartId = cart.getSkuId() == 1001 ? cart.getId() : cartId;
        }
        // Uses the account's first saved address.
        int addressId = api(AccountApi.class).getAddresses(token()).execute().body().getData().get(0).getId();
        // One seller group holding the single cart line; the id of the first order in the response
        // is returned.
        return api(OrderPayApi.class).submitOrders(token(), body("{\"addressId\":" + addressId
                + ",\"sellers\":[{\"cartIds\":[" + cartId + "],\"sellerCompanyId\":101}]}")).execute().body().getData().get(0).getId();
    }
}
