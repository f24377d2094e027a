/*
 * Drives the app's cart, order-confirmation, order-list, search, detail and payment screens under
 * Robolectric against a test server, checking both what the screens show and what the server holds
 * afterwards. Every test but the one on plain data first calls newBuyer, which registers a new
 * buyer, links the suppliers of the invite codes, reads back the stored token and sets the static
 * mainIntent. The test then seeds cart lines or orders through the app's own Retrofit interfaces
 * before it builds a screen. Screens load asynchronously, so tests poll with Waits and lay lists
 * out again with layout, click or scrollDownTo before reading rows, since a RecyclerView binds
 * only the holders that fit its measured height. Results between separately built activities are
 * handed on with receiveResult.
 */
package com.example.eiffelyk.yijianlian.modules.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi;
import com.example.eiffelyk.yijianlian.modules.api2.CartApi;
import com.example.eiffelyk.yijianlian.modules.cart.CartUtils;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderDetailActivity;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderPaySuccessActivity;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderPaymentActivity;
import com.example.eiffelyk.yijianlian.modules.order.activity.YJLOrderSearchActivity;
import com.example.eiffelyk.yijianlian.modules.order.adapter.YJLOrderAdapter;
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderItem;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsGoodsDetailsActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsOrderConfirmActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsOrderExceptionActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsOrderSuccessActivity;
import com.example.eiffelyk.yijianlian.modules.parts.activity.YJLPartsShopCartActivity;
import com.example.eiffelyk.yijianlian.modules.parts.adapter.YJLPartsShopCartAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelHttpCreateCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsOrderSuccess;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCart;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsShopCarts;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelUserAddressList;
import com.example.eiffelyk.yijianlian.view.PaySmsDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.net.api.RouteRetrofitClient;
import app.vin.dialog.OrderChooseTypeDialog;
import app.widget.util.CartHelper;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.StandinRunner;

/** The cart and order jobs: the cart, placing orders, the order list, search, detail, cancel, receipt, address, payment. */
@RunWith(StandinRunner.class)
public class CartOrderJobsTest {

    /**
     * Media type of every JSON body the tests and helpers send, whether the body is built as a
     * string or with Gson.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Test
    public void cartGroupedBySellerIsCheckedEditedAndDeleted() throws Exception {
        // Two sellers, each with its own group. The three addToCart calls give three lines in two
        // groups, so the cart shows five rows, a seller row followed by that seller's lines.
        String token = newBuyer(true, "HENGTONG01", "BAOCHI02");
        addToCart(token, 101, 1001, 2);
        addToCart(token, 101, 1005, 1);
        addToCart(token, 102, 1008, 1);

        YJLPartsShopCartActivity cart = Robolectric.buildActivity(YJLPartsShopCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        // Five rows: position 0 is seller 101, 1 is sku 1001, 2 is sku 1005, 3 is seller 102 and 4
        // is sku 1008. Every click below relies on this order.
        Waits.waitFor("the cart", () -> list.getAdapter().getItemCount() == 5);
        layout(list);
        assertEquals(2, groups(list).size());
        TextView total = cart.findViewById(R.id.tv_total_price);
        TextView submit = cart.findViewById(R.id.bt_submit);
        assertEquals("结算(3)", submit.getText().toString());
        // Every line starts checked, so the count is three lines and the total adds them all.
        // Later steps show sku 1008 at 260.00 (439 - 179) and sku 1001 at 52.00 (231 - 179), which
        // leaves 75.00 for sku 1005: 2 × 52 + 75 + 260 = 439.
        assertEquals("¥439.00", total.getText().toString());
        CheckBox all = cart.findViewById(R.id.cb_check_all);
        assertTrue(all.isChecked());

        click(list, 4, R.id.cb_single);                      // uncheck the line of seller 102
        assertEquals("结算(2)", submit.getText().toString());
        // Dropping the 260.00 line leaves 439.00 - 260.00 = 179.00 over two lines, and check-all
        // clears because one line is off.
        assertEquals("¥179.00", total.getText().toString());
        assertFalse(all.isChecked());
        click(list, 3, R.id.cb_multiple);                    // check seller 102 again
        assertTrue(all.isChecked());
        all.performClick();                                  // uncheck all
        // Check-all changes the checks across rows, so the list is laid out again before the count
        // is read.
        layout(list);
        assertEquals("结算(0)", submit.getText().toString());
        submit.performClick();
        Waits.waitForToast("您还没有选择宝贝哦！");
        // From here on seller 102 stays unchecked, so the later total and the submitted ids cover
        // only seller 101's two lines.
        click(list, 0, R.id.cb_multiple);                    // check seller 101 only

        click(list, 1, R.id.view_yjl_shopping_cart_imBtn_add);   // 2 -> 3 of sku 1001
        // One more unit at 52.00 gives 3 × 52 + 75 = 231.00. The wait covers the round trip to the
        // server, whose stored quantity is checked on the next line.
        Waits.waitFor("the new quantity", () -> "¥231.00".equals(total.getText().toString()));
        assertEquals(3, serverCart(token).get(0).getCarts().get(0).getQty());

        // Id 0 clicks the whole row of sku 1005, which opens the goods screen with that sku id.
        click(list, 2, 0);
        Intent detail = shadowOf(cart).getNextStartedActivity();
        assertEquals(YJLPartsGoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1005, detail.getIntExtra("intent_skuid", 0));
        // Position 3 is the row of seller 102. Its phone and chat buttons work even while its line
        // is unchecked.
        click(list, 3, R.id.iv_phone);
        assertEquals("tel:0755-26660002", shadowOf(cart).getNextStartedActivity().getDataString());
        click(list, 3, R.id.iv_chat);
        assertEquals(YJLChatActivity.class.getName(), Waits.nextStarted(cart).getComponent().getClassName());

        submit.performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(YJLPartsOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        List<YJLModelPartsShopCart> server = serverCart(token);
        // Only seller 101's two lines are checked. Their ids go along joined by a comma, in the
        // order the server lists them.
        assertEquals(server.get(0).getCarts().get(0).getId() + "," + server.get(0).getCarts().get(1).getId(),
                confirm.getStringExtra("intent_cart_ids"));

        // The title bar's right image switches to edit mode. There the delete button shows, and
        // check-all then takes every line, seller 102's included.
        cart.findViewById(R.id.view_titlebar_right_image).performClick();   // edit mode: delete every line
        assertEquals(View.VISIBLE, cart.findViewById(R.id.bt_delete).getVisibility());
        all.performClick();
        cart.findViewById(R.id.bt_delete).performClick();
        // Deleting is a server call. The empty layout shows, and the bottom bar hides, only once
        // the emptied list comes back.
        Waits.waitFor("the empty cart", () -> cart.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(0, serverCart(token).size());
    }

    @Test
    public void orderFromTheCheckedLinesOpensTheSuccessScreen() throws Exception {
        // No address is added, so the confirm screen has to ask for one first.
        String token = newBuyer(false, "HENGTONG01", "BAOCHI02", "HUTONG03");
        addToCart(token, 101, 1001, 2);
        addToCart(token, 102, 1008, 1);
        addToCart(token, 103, 1009, 1);
        // Three sellers with one line each give six cart rows. All of them start checked, so the
        // confirm intent carries all three lines.
        Intent toConfirm = submitCart(6);

        YJLPartsOrderConfirmActivity confirm = Robolectric.buildActivity(YJLPartsOrderConfirmActivity.class, toConfirm)
                .setup().get();
        RecyclerView rows = confirm.findViewById(R.id.recyclerView);
        TextView addressStatus = confirm.findViewById(R.id.tv_address_status);
        // Ten rows: one leading row, then a header, a line and a footer for each seller, so seller
        // 101's footer is at 3 and seller 103's at 9. The total 104.00 + 260.00 + x = 430.00 puts
        // sku 1009 at 66.00.
        Waits.waitFor("the order lines and no address", () -> rows.getAdapter().getItemCount() == 10
                && "点击添加收货地址".equals(addressStatus.getText().toString()));
        assertEquals("¥430.00", ((TextView) confirm.findViewById(R.id.tv_price_total)).getText().toString());
        confirm.findViewById(R.id.bt_submit_order).performClick();
        Waits.waitForToast("请选择收货地址");

        // The address row opens the edit screen. addAddress then makes the same call that screen
        // makes, so the order gets a real server address.
        confirm.findViewById(R.id.ll_address_status).performClick();     // add one on the address screen
        Intent toAdd = shadowOf(confirm).getNextStartedActivity();
        assertEquals(YJLUserAddressEditActivity.class.getName(), toAdd.getComponent().getClassName());
        addAddress(token);
        // The result comes back with no data, so the confirm screen loads the new default address
        // by itself.
        shadowOf(confirm).receiveResult(toAdd, Activity.RESULT_FIRST_USER, null);
        TextView receiver = confirm.findViewById(R.id.tv_address_name);
        Waits.waitFor("the new address", () -> "赵师傅".equals(receiver.getText().toString()));
        assertEquals(" 默认 广东省广州市天河区天河路1号", text(confirm, R.id.tv_address));

        // Footer row 3 holds seller 101's choice fields. Each field opens an OrderChooseTypeDialog
        // that lists the types.
        click(rows, 3, R.id.tv_delivery_type);                // the footer of seller 101
        OrderChooseTypeDialog types = (OrderChooseTypeDialog) ShadowDialog.getLatestDialog();
        RecyclerView typeList = types.findViewById(R.id.recyclerView);
        layout(typeList);
        typeList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("到店自提", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_delivery_type)).getText().toString());
        // The transport choice is read through typeList, the list found in the first dialog, which
        // is laid out again before its second row is clicked.
        click(rows, 3, R.id.tv_transport_type);
        layout(typeList);
        typeList.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 100; i++) {                       // scroll down a screen of 300 px to the last footer
            // Measuring and laying out on every pass lets the scroll move into rows that the 300
            // px height had not bound yet. 100 passes of 80 px reach well past row 9.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 300);
            rows.scrollBy(0, 80);
        }
        ((EditText) rows.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_remarks)).setText("周六送货");

        confirm.findViewById(R.id.bt_submit_order).performClick();
        // Placing the orders ends on the success screen. nextStarted waits for the server's reply
        // before it returns the intent.
        Intent toSuccess = Waits.nextStarted(confirm);
        assertEquals(YJLPartsOrderSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());   // the cart screen reloads its lines
        List<YJLModelPartsOrderSuccess> placed = toSuccess.getParcelableArrayListExtra("INTENT_OrderSuList");
        assertEquals(3, placed.size());
        // Each seller's lines become an order of their own. Index 0 carries the remarks typed in
        // the last footer, and index 2 is seller 101's order with the chosen types.
        List<YJLModelOrderItem> made = orders(token, "");         // newest first: seller 103's, 102's, 101's
        assertEquals("周六送货 赵师傅", made.get(0).getRemarks() + " " + made.get(0).getReceiver());
        assertEquals("", made.get(1).getRemarks());
        // Seller 101's remarks are empty, which leaves two spaces before the receiver.
        assertEquals("到店自提 物流  赵师傅", made.get(2).getDeliveryType() + " " + made.get(2).getTransportType() + " "
                + made.get(2).getRemarks() + " " + made.get(2).getReceiver());

        YJLPartsOrderSuccessActivity success = Robolectric.buildActivity(YJLPartsOrderSuccessActivity.class, toSuccess)
                .setup().get();
        android.widget.ListView placedList = success.findViewById(R.id.act_yjl_part_order_success_list);
        // A ListView's adapter counts its header views, so position getHeaderViewsCount is the row
        // of the first placed order.
        View row = placedList.getAdapter().getView(placedList.getHeaderViewsCount(), null, placedList);
        row.findViewById(R.id.item_act_yjl_part_order_success_list_btn).performClick();
        Intent toDetail = shadowOf(success).getNextStartedActivity();
        assertEquals(placed.get(0).getId(), toDetail.getIntExtra("intent_orderid", 0));
        success.findViewById(R.id.act_yjl_part_order_success_btn).performClick();
        assertEquals(YJLMainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remarksStayWithTheirSellerWhenTheFooterRowIsReused() throws Exception {
        String token = newBuyer(true, "HENGTONG01", "BAOCHI02", "HUTONG03");
        addToCart(token, 101, 1001, 1);
        addToCart(token, 102, 1008, 1);
        addToCart(token, 103, 1009, 1);
        YJLPartsOrderConfirmActivity confirm = Robolectric.buildActivity(YJLPartsOrderConfirmActivity.class, submitCart(6))
                .setup().get();
        RecyclerView rows = confirm.findViewById(R.id.recyclerView);
        TextView receiver = confirm.findViewById(R.id.tv_address_name);
        // Ten rows plus the default receiver that newBuyer(true, ...) added mean the screen has
        // fully loaded.
        Waits.waitFor("the order", () -> rows.getAdapter().getItemCount() == 10 && "赵师傅".equals(receiver.getText().toString()));
        scrollDownTo(rows, 3);
        ((EditText) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_remarks)).setText("A");  // seller 101
        scrollDownTo(rows, 9);
        EditText last = rows.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_remarks);        // seller 103
        // The reused footer has to start empty, which shows the text is kept per seller and not
        // per holder.
        assertEquals("", last.getText().toString());
        last.append("B");

        confirm.findViewById(R.id.bt_submit_order).performClick();
        Waits.nextStarted(confirm);
        List<YJLModelOrderItem> made = orders(token, "");         // newest first: seller 103's, 102's, 101's
        // Newest first gives seller 103 "B", seller 102 nothing and seller 101 "A", so the joined
        // text has two spaces in the middle.
        assertEquals("B  A", made.get(0).getRemarks() + " " + made.get(1).getRemarks() + " " + made.get(2).getRemarks());
    }

    @Test
    public void stockTheServerSaysIsShortIsSolvedOnTheExceptionScreen() throws Exception {
        String token = newBuyer(true, "HENGTONG01", "BAOCHI02");
        addToCart(token, 101, 1005, 1);
        addToCart(token, 102, 1008, 1);
        YJLPartsShopCartActivity cart = Robolectric.buildActivity(YJLPartsShopCartActivity.class).setup().get();
        // Four rows: a header and one line for each of the two sellers.
        Waits.waitFor("the cart", () -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4);
        cart.findViewById(R.id.bt_submit).performClick();
        Intent toConfirm = shadowOf(cart).getNextStartedActivity();
        // Index 1 is seller 102's group. Its rtQty is read as the stock, and the cast drops any
        // fraction.
        int stock = (int) serverCart(token).get(1).getCarts().get(0).getRtQty();
        addToCart(token, 102, 1008, stock);                    // meanwhile the line is one above the stock
        YJLPartsOrderConfirmActivity confirm = Robolectric.buildActivity(YJLPartsOrderConfirmActivity.class, toConfirm)
                .setup().get();
        RecyclerView rows = confirm.findViewById(R.id.recyclerView);
        TextView receiver = confirm.findViewById(R.id.tv_address_name);
        // Seven rows: the leading row and three for each seller. The intent is the one the cart
        // made before the quantity rose.
        Waits.waitFor("the order", () -> rows.getAdapter().getItemCount() == 7 && "赵师傅".equals(receiver.getText().toString()));

        confirm.findViewById(R.id.bt_submit_order).performClick();
        Waits.waitForToast("有1条订单，待处理");
        // After the partial submit only the leading row and seller 102's three rows remain. The
        // count shows the raised quantity, stock + 1.
        assertEquals(4, rows.getAdapter().getItemCount());      // seller 101 is ordered, 102 stays
        assertEquals("共" + (stock + 1) + "件商品", text(confirm, R.id.tv_number_total));
        layout(rows);
        assertEquals("异常", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_exception)).getText().toString());
        // Row 1 is the header of the seller left over. It carries the exception label, and its
        // solve button opens the exception screen.
        click(rows, 1, R.id.iv_go_solve);
        Intent toSolve = shadowOf(confirm).getNextStartedActivity();
        assertEquals(YJLPartsOrderExceptionActivity.class.getName(), toSolve.getComponent().getClassName());

        YJLPartsOrderExceptionActivity solve = Robolectric.buildActivity(YJLPartsOrderExceptionActivity.class, toSolve)
                .setup().get();
        assertEquals("库存不足", ((TextView) solve.findViewById(R.id.tv_message)).getText().toString());
        // Submitting on the exception screen orders the line at the stock that is left. The screen
        // then finishes, and its result code goes back to the confirm screen.
        solve.findViewById(R.id.bt_submit).performClick();      // take the stock left
        Waits.waitForToast("下单成功");
        assertTrue(solve.isFinishing());
        shadowOf(confirm).receiveResult(toSolve, shadowOf(solve).getResultCode(), null);
        assertTrue(confirm.isFinishing());
        // The results are handed back by hand, each through its own receiveResult call: the
        // confirm screen finishes, and the cart reloads until only its empty layout shows.
        shadowOf(cart).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), null);
        Waits.waitFor("the empty cart", () -> cart.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("结算(0)", ((TextView) cart.findViewById(R.id.bt_submit)).getText().toString());
        List<YJLModelOrderItem> placed = orders(token, "");
        assertEquals(2, placed.size());
        // The newest order is the one made on the exception screen. Its final quantity equals the
        // stock left, not stock + 1.
        assertEquals("" + stock, placed.get(0).getFinalQty());
        // cancelled again, so that the stock it took is there for the other tests
        api(OrderPayApi.class).updateOrder(placed.get(0).getId(), token, RequestBody.create(JSON, "{\"status\":5}")).execute();
    }

    @Test
    public void ordersAreListedByStatusTabInPages() throws Exception {
        String token = newBuyer(true, "HENGTONG01", "BAOCHI02");
        int[] ids = new int[10];
        for (int i = 0; i < ids.length; i++) {
            // Ten orders of 2 × sku 1003 at seller 101, then one at seller 102. As the detail
            // tests show, seller 102's orders start out waiting for payment.
            ids[i] = placeOrder(token, 101, 1003, 2);
        }
        int toPay = placeOrder(token, 102, 1008, 1);
        for (int i = 0; i < 8; i++) {
            // Status 5 is the cancelled status, as the cancel test shows on the server. The first
            // eight orders go there.
            api(OrderPayApi.class).updateOrder(ids[i], token, RequestBody.create(JSON, "{\"status\":5}")).execute();
        }
        // Order 8 is accepted (2), and order 9 goes through 2 to 3, shipped, in the same order the
        // receipt test uses.
        standin.server.TestBilling.setOrderStatus(ids[8], 2);
        standin.server.TestBilling.setOrderStatus(ids[9], 2);
        standin.server.TestBilling.setOrderStatus(ids[9], 3);

        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, mainIntent).setup().get();
        main.findViewById(R.id.rl_2).performClick();
        android.support.design.widget.TabLayout tabs = main.findViewById(R.id.fragment_yjl_order_tablayout);
        Waits.waitFor("the five tabs", () -> tabs.getTabCount() == 5);
        android.support.v4.view.ViewPager pages = main.findViewById(R.id.fragment_yjl_order_viewpager);
        // Expected rows for each tab: all 11, the one to-pay order, the one accepted, the one
        // shipped and the eight cancelled. A page holds at most 10, so the all tab first shows 10.
        int[] expected = {11, 1, 1, 1, 8};
        for (int tab = 4; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            // shown copies tab so that the lambda captures an effectively final value.
            int rows = Math.min(10, expected[tab]), shown = tab;
            Waits.waitFor("tab " + tab, () -> page(pages, shown).getView() != null
                    && orderAdapter(pages, shown).getItems().size() == rows);
        }
        RecyclerView toPayList = page(pages, 1).getView().findViewById(R.id.recyclerView);
        // The to-pay tab's only order is the one at seller 102.
        assertEquals(toPay, orderAdapter(pages, 1).getItems().get(0).getId());
        click(toPayList, 2, R.id.iv_phone);
        assertEquals("tel:0755-26660002", shadowOf(main).getNextStartedActivity().getDataString());
        click(toPayList, 1, 0);
        assertEquals(toPay, shadowOf(main).getNextStartedActivity().getIntExtra("intent_orderid", 0));
        // The all tab is newest first, so the to-pay order, placed last, leads it.
        YJLOrderAdapter all = orderAdapter(pages, 0);
        assertEquals(toPay, all.getItems().get(0).getId());
        View allPage = page(pages, 0).getView();
        pullUp(allPage.findViewById(R.id.smartRefreshLayout));
        // Pulling up loads page two. Its single order is ids[0], the oldest, which lands at index
        // 10.
        Waits.waitFor("the second page", () -> all.getItems().size() == 11);
        assertEquals(ids[0], all.getItems().get(10).getId());
    }

    @Test
    public void ordersAreFoundByKeyword() throws Exception {
        String token = newBuyer(true, "HENGTONG01");
        placeOrder(token, 101, 1001, 1);
        int wanted = placeOrder(token, 101, 1005, 1);
        // The newest order is the second one placed, so its code finds wanted.
        String code = orders(token, "").get(0).getOrderCode();
        YJLOrderSearchActivity search = Robolectric.buildActivity(YJLOrderSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_order_search_content);
        // Enter on the empty box is refused with a toast and starts no search.
        keyword.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        Waits.waitForToast("输入框为空，请输入");

        keyword.setText(code);
        search.findViewById(R.id.tv_order_search).performClick();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        Waits.waitFor("the order found", () -> found.getAdapter().getItemCount() == 1);
        click(found, 0, R.id.ll_item);
        assertEquals(wanted, shadowOf(search).getNextStartedActivity().getIntExtra("intent_orderid", 0));

        keyword.setText("NO-SUCH-ORDER");
        search.findViewById(R.id.tv_order_search).performClick();
        // An unknown code empties the result list, and the list's empty view shows.
        Waits.waitFor("nothing found", () -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderDetailShowsTheOrderAndItsSeller() throws Exception {
        String token = newBuyer(true, "HENGTONG01");
        int id = placeOrder(token, 101, 1001, 2);
        YJLOrderDetailActivity detail = openDetail(id);
        assertEquals("等待商家接单！", text(detail, R.id.tv_status));
        assertEquals("赵师傅", text(detail, R.id.tv_address_name));
        assertEquals("广州恒通汽配有限公司", text(detail, R.id.tv_name));
        assertEquals(orders(token, "").get(0).getOrderCode(), text(detail, R.id.tv_order_code));
        assertEquals("共2件商品", text(detail, R.id.tv_total_number));
        // 2 × 52.00 = 104.00 for sku 1001 at seller 101.
        assertEquals("¥104.00", text(detail, R.id.tv_total_price));
        assertEquals("货到付款    不开票", text(detail, R.id.tv_account_info));
        detail.findViewById(R.id.ib_phone).performClick();
        assertEquals("tel:020-38880001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.ib_chat).performClick();
        assertEquals(YJLChatActivity.class.getName(), Waits.nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void orderIsCancelled() throws Exception {
        String token = newBuyer(true, "HENGTONG01");
        int id = placeOrder(token, 101, 1001, 1);
        standin.server.TestBilling.setOrderStatus(id, 2);           // accepted by the seller, still cancellable
        YJLOrderDetailActivity detail = openDetail(id);
        assertEquals("bar cancel", shownButtons(detail));
        detail.findViewById(R.id.bt_cancel_order).performClick();
        // The dialog's right-hand button sends the cancel. The bottom bar then hides and the
        // server holds status 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the cancelled order", () -> "订单已取消！".equals(text(detail, R.id.tv_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(5, orders(token, "").get(0).getStatus());
    }

    @Test
    public void receiptOfAShippedOrderIsConfirmed() throws Exception {
        String token = newBuyer(true, "HENGTONG01");
        int id = placeOrder(token, 101, 1001, 1);
        standin.server.TestBilling.setOrderStatus(id, 2);
        standin.server.TestBilling.setOrderStatus(id, 3);
        YJLOrderDetailActivity detail = openDetail(id);
        assertEquals("待收货！", text(detail, R.id.tv_status));
        detail.findViewById(R.id.bt_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Waits.waitFor("the finished order", () -> "交易完成！".equals(text(detail, R.id.tv_status)));
        // Confirming receipt moves the order from 3 to 4.
        assertEquals(4, orders(token, "").get(0).getStatus());
    }

    @Test
    public void orderAddressIsChanged() throws Exception {
        String token = newBuyer(true, "HENGTONG01");
        int id = placeOrder(token, 101, 1001, 1);
        // A second address that is not the default, used as the one to switch to.
        String other = "{\"AreaId\":440106,\"Address\":\"黄埔大道2号\",\"IsDefault\":false,\"Receiver\":\"钱师傅\","
                + "\"Phone\":\"13787654321\"}";
        api(AccountApi.class).createAddress(token, RequestBody.create(JSON, other)).execute();
        YJLOrderDetailActivity detail = openDetail(id);
        // While the order is at status 1, the address row is enabled and opens the address list in
        // select mode.
        detail.findViewById(R.id.constraintLayout2).performClick();
        Intent toPick = shadowOf(detail).getNextStartedActivity();
        assertEquals(YJLUserAddressListActivity.class.getName(), toPick.getComponent().getClassName());
        assertTrue(toPick.getBooleanExtra("INTENT_Select_address", false));
        YJLModelUserAddressList picked = null;
        for (YJLModelUserAddressList a : api(AccountApi.class).getAddresses(token).execute().body().getData()) {
            // Keeps the last address with that receiver. The result carries it under the extra the
            // detail screen reads.
            picked = "钱师傅".equals(a.getReceiver()) ? a : picked;
        }
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("intent_YJLModelUserAddressList", picked));
        Waits.waitFor("the new address", () -> "钱师傅".equals(text(detail, R.id.tv_address_name)));
        assertEquals("钱师傅", orders(token, "").get(0).getReceiver());
        // Changing the address leaves the order at status 1.
        assertEquals(1, orders(token, "").get(0).getStatus());
    }

    @Test
    public void onlinePaymentFailsUnlessThePaymentServiceReportsItPaid() throws Exception {
        String token = newBuyer(true, "BAOCHI02");
        int id = placeOrder(token, 102, 1008, 1);
        YJLOrderDetailActivity detail = openDetail(id);
        assertEquals("待付款！", text(detail, R.id.tv_status));
        detail.findViewById(R.id.bt_payment).performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        YJLOrderPaymentActivity pay = Robolectric.buildActivity(YJLOrderPaymentActivity.class, toPay).setup().get();
        // Both channels have to show before one can be picked.
        Waits.waitFor("the pay channels", () -> pay.findViewById(R.id.ll_select_wxpay).getVisibility() == View.VISIBLE
                && pay.findViewById(R.id.ll_select_alipay).getVisibility() == View.VISIBLE);
        // With no channel chosen, the pay button only warns.
        pay.findViewById(R.id.bt_payment).performClick();
        Waits.waitForToast("请选择支付方式");
        pay.findViewById(R.id.ll_select_wxpay).performClick();
        // Picking a channel puts its name and the 260.00 of sku 1008 on the button.
        assertEquals("微信支付¥260.00", text(pay, R.id.bt_payment));
        pay.findViewById(R.id.bt_payment).performClick();
        Waits.waitForToast("支付失败");                                          // the pay result: unpaid
        assertFalse(pay.isFinishing());
        // The failed attempt starts nothing and leaves the screen open, so the same button can be
        // pressed again.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());

        String code = text(detail, R.id.tv_order_code);
        // TestBilling marks the order code as paid on the server. The app's next check sees the
        // payment and moves on to the success screen.
        standin.server.TestBilling.payOrder(code);                    // the payment service has it paid
        pay.findViewById(R.id.bt_payment).performClick();
        Intent toSuccess = Waits.nextStarted(pay);
        assertTrue(pay.isFinishing());
        YJLOrderPaySuccessActivity success = Robolectric.buildActivity(YJLOrderPaySuccessActivity.class, toSuccess)
                .setup().get();
        assertEquals(code + " 260.00", text(success, R.id.tv_order_code) + " " + text(success, R.id.tv_price));
    }

    @Test
    public void partnerCreditEndsUnpaidAfterTheSmsCode() throws Exception {
        String token = newBuyer(true, "HUTONG03");
        int id = placeOrder(token, 103, 1009, 1);
        YJLOrderDetailActivity detail = openDetail(id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_financial_pay).getVisibility());
        detail.findViewById(R.id.bt_financial_pay).performClick();
        Waits.waitFor("the SMS dialog", () -> ShadowDialog.getLatestDialog() instanceof PaySmsDialog);
        PaySmsDialog sms = (PaySmsDialog) ShadowDialog.getLatestDialog();
        // The SMS dialog shows the phone the registration stored in the prefs.
        String phone = (String) UserPrefs.getValue(app(), "SP_phone", "");
        assertEquals("预留手机号：" + phone, ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        sms.findViewById(R.id.tv_verify_code_get).performClick();
        Waits.waitForToast("发送成功");
        String code = StandinRunner.server().lastSmsCode(phone);
        ((EditText) sms.findViewById(R.id.et_verify_code)).setText(code.equals("123456") ? "654321" : "123456");
        sms.findViewById(R.id.bt_confirm).performClick();
        Waits.waitForToast("验证码错误或已过期");
        // A wrong code keeps the dialog open for another try.
        assertTrue(sms.isShowing());
        ((EditText) sms.findViewById(R.id.et_verify_code)).setText(code);
        sms.findViewById(R.id.bt_confirm).performClick();
        Waits.waitForToast("授信支付未成功");                                    // the partner's answer: unpaid
        assertFalse(detail.isFinishing());
        // A freshly opened detail screen shows that the order still offers only credit payment.
        assertEquals("bar credit", shownButtons(openDetail(id)));   // still waiting for the credit payment
    }

    @Test
    public void cartTotalsAndSelectionFollowStockAndSellers() {
        Gson gson = new Gson();
        // the cart screen: a line above its stock cannot be ordered, only deleted in edit mode
        List<YJLModelPartsShopCart> groups = gson.fromJson("[{sellerId:7,checked:true,carts:["
                + "{id:1,qty:2,rtPrice:12.5,rtQty:9,stockEnough:true,checked:true},"
                + "{id:2,qty:3,rtPrice:3,rtQty:2,stockEnough:false,checked:true}]}]",
                new TypeToken<List<YJLModelPartsShopCart>>() { }.getType());
        YJLPartsShopCartAdapter cart = new YJLPartsShopCartAdapter();
        cart.setList(groups);
        assertEquals("1", cart.getCheckedIds());
        cart.setItemChecked(false, 0, 0);
        // Unchecking the group's only orderable line unchecks the group as well.
        assertFalse(groups.get(0).isChecked());
        assertFalse(cart.isAllCartsChecked());
        assertEquals("", cart.getCheckedIds());
        // Forcing enabled, as edit mode does, lets check-all take the short line too, so both ids
        // come out.
        cart.setForceEnabled(true);
        cart.setAllChecked(true);
        assertEquals("1,2", cart.getCheckedIds());
        // Removing the checked lines takes both of them, and the group goes with them.
        cart.removeCheckedItems();
        assertEquals(0, cart.getCartList().size());

        // the cart cache: lines of a seller together, a line above its stock unchecked, a seller checked only with all its lines
        ArrayList<YJLModelPartsCart> lines = gson.fromJson("[{id:3,sellerId:7,qty:1,checked:true,stockEnough:false,spotQty:'0'},"
                + "{id:1,sellerId:7,qty:2,checked:true,stockEnough:true},"
                + "{id:4,sellerId:7,qty:4,checked:true,stockEnough:false,spotQty:'3.7',bookQty:'1'},"
                + "{id:2,sellerId:8,qty:5,checked:true,stockEnough:false,spotQty:'3.7',bookQty:'1'}]",
                new TypeToken<ArrayList<YJLModelPartsCart>>() { }.getType());
        assertEquals(Integer.MAX_VALUE, CartUtils.getMaxQty(lines.get(1)));
        assertEquals(4, CartUtils.getMaxQty(lines.get(3)));
        CartUtils.setFirstFlags(lines);
        CartUtils.refreshSelection(lines);
        CartUtils.assignShowType(lines);
        assertEquals("1 2 2 1", lines.get(0).getIsFirst() + " " + lines.get(1).getIsFirst() + " "
                + lines.get(2).getIsFirst() + " " + lines.get(3).getIsFirst());
        assertEquals("false true true false", lines.get(0).isChecked() + " " + lines.get(1).isChecked() + " "
                + lines.get(2).isChecked() + " " + lines.get(3).isChecked());
        // Seller 7 is not shop-selected while one of its lines is unchecked.
        assertFalse(lines.get(0).isShopSelect());
        // Seller 7's three lines get 1, 2 and 3 by place, and seller 8's single line gets 0.
        assertEquals("1 2 3 0", lines.get(0).getShowType() + " " + lines.get(1).getShowType() + " "
                + lines.get(2).getShowType() + " " + lines.get(3).getShowType());
        lines.get(0).setChecked(true);
        CartUtils.refreshSelectionWithFlag(lines, true);
        assertTrue(lines.get(0).isShopSelect());
        // maskMiddle keeps the first three and the last four digits and stars the four in between.
        assertEquals("138****5678", CartUtils.maskMiddle("13812345678"));

        // prices as the totals show them
        assertEquals("¥28.00", CartHelper.formatPrice("28").toString());
        assertEquals("¥12.50/件", CartHelper.formatPriceWithUnit("12.5", "件").toString());
        // A price that does not parse is shown as zero.
        assertEquals("¥0.00", CartHelper.formatPrice("abc").toString());
    }

    @Test
    public void orderDetailButtonsFollowTheStatus() throws Exception {
        String token = newBuyer(true, "HENGTONG01", "BAOCHI02", "HUTONG03");
        int order = placeOrder(token, 101, 1001, 1);
        // A new order at seller 101 (status 1) can still be cancelled and given another address.
        assertEquals("bar cancel address", shownButtons(openDetail(order)));
        standin.server.TestBilling.setOrderStatus(order, 2);
        assertEquals("bar cancel", shownButtons(openDetail(order)));  // accepted: the address is fixed
        standin.server.TestBilling.setOrderStatus(order, 3);
        // Shipped (3) offers only confirming receipt. Finished (4) hides the whole bar.
        assertEquals("bar confirm", shownButtons(openDetail(order)));
        standin.server.TestBilling.setOrderStatus(order, 4);
        assertEquals("", shownButtons(openDetail(order)));
        int toPay = placeOrder(token, 102, 1008, 1);
        // An order to be paid online can be cancelled or paid before it is accepted. At 2 nothing
        // is shown.
        assertEquals("bar cancel pay", shownButtons(openDetail(toPay)));
        standin.server.TestBilling.setOrderStatus(toPay, 2);
        assertEquals("", shownButtons(openDetail(toPay)));            // paid and accepted: no cancelling
        // Seller 103's order offers only credit payment.
        assertEquals("bar credit", shownButtons(openDetail(placeOrder(token, 103, 1009, 1))));
    }

    // ---- helpers ----

    /** The main screen as the last registration opened it. */
    private static Intent mainIntent;

    /** A new buyer registered on the login screen, then with the suppliers of the invite codes and maybe an address. */
    private static String newBuyer(boolean withAddress, String... inviteCodes) throws Exception {
        // Each call registers a fresh phone number, so tests never share a buyer, a cart or
        // orders. The token the login stored is read back from the prefs.
        String phone = Waits.newPhone();
        mainIntent = Waits.register(phone, "buyer1234");
        String token = (String) UserPrefs.getValue(app(), "SP_Token", "");
        AccountApi accounts = api(AccountApi.class);
        for (String code : inviteCodes) {
            // Every code must link. A code that fails stops the test here and not on a later
            // screen.
            assertTrue(accounts.createCustomer(token, code).execute().isSuccessful());
        }
        if (withAddress) {
            addAddress(token);
        }
        return token;
    }

    /** Adds a default address through the app's address call (the one the address screen makes). */
    private static void addAddress(String token) throws Exception {
        String address = "{\"AreaId\":440106,\"Address\":\"天河路1号\",\"IsDefault\":true,\"Receiver\":\"赵师傅\","
                + "\"Phone\":\"13712345678\"}";
        // Marked as default, so the confirm screen shows it without being asked, as the remarks
        // test relies on.
        assertTrue(api(AccountApi.class).createAddress(token, RequestBody.create(JSON, address)).execute().isSuccessful());
    }

    private static List<YJLModelOrderItem> orders(String token, String status) throws Exception {
        // An empty status asks for every status. One page of 50 covers any test here, and the
        // tests index the list as newest first.
        return api(OrderPayApi.class).listOrders(token, status, 1, 50).execute().body().getData().getRows();
    }

    /** Adds a line through the app's add-to-cart call (the one the offers screen makes); returns the line id. */
    private static int addToCart(String token, int sellerId, int skuId, int qty) throws Exception {
        String body = new Gson().toJson(new YJLModelHttpCreateCart(sellerId, skuId, qty, ""));
        // Only a body is required. The line id is then found by listing the cart.
        assertTrue(api(CartApi.class).createCart(token, RequestBody.create(JSON, body)).execute().body() != null);
        for (YJLModelPartsShopCart group : serverCart(token)) {
            for (YJLModelPartsShopCarts line : group.getCarts()) {
                // The first line with the sku wins. Adding a sku again therefore returns the
                // existing line, whose quantity the server raised.
                if (line.getSkuId() == skuId) {
                    return line.getId();
                }
            }
        }
        throw new AssertionError("no cart line of sku " + skuId);
    }

    /** Orders one line through the app's order call (the one the order confirmation makes), seller's first types; returns the order id. */
    private static int placeOrder(String token, int sellerId, int skuId, int qty) throws Exception {
        // Goes through the cart, so the order is made from a real cart line id.
        int line = addToCart(token, sellerId, skuId, qty);
        // Takes the first address the server lists, so the buyer needs at least one address before
        // this call.
        int address = api(AccountApi.class).getAddresses(token).execute().body().getData().get(0).getId();
        String body = "{\"addressId\":" + address + ",\"sellers\":[{\"cartIds\":[" + line + "],\"sellerCompanyId\":"
                + sellerId + ",\"paymentType\":\"\",\"invoiceType\":\"\",\"deliveryType\":\"无\",\"transportType\":\"无\"}]}";
        // A body with one seller gives one order, read as the first of the returned list.
        return api(OrderPayApi.class).submitOrders(token, RequestBody.create(JSON, body)).execute().body().getData().get(0).getId();
    }

    private static android.support.v4.app.Fragment page(android.support.v4.view.ViewPager pages, int tab) {
        return ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(tab);
    }

    private static YJLOrderAdapter orderAdapter(android.support.v4.view.ViewPager pages, int tab) {
        // The tab test waits for the page's view to exist before it reaches this lookup.
        return (YJLOrderAdapter) ((RecyclerView) page(pages, tab).getView().findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Pulls the list up from its end, as a user does to load more. */
    private static void pullUp(View refresh) {
        // The tall height lays the rows out at the list's end, where an upward drag asks for the
        // next page.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 20000);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 1000, moves to 900 and then 100 (a 900 px drag upward), and up at 100. The
        // events are 10 ms apart and share one down time.
        float[] ys = {1000, 900, 100, 100};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    private static List<YJLModelPartsShopCart> serverCart(String token) throws Exception {
        // Grouped by seller, in the order the tests index: seller 101's group first.
        return api(CartApi.class).listCartsGrouped(token, "", "seller", false).execute().body().getData();
    }

    /** Clicks the view of the id in the list row at the position (the row itself for id 0). */
    private static void click(RecyclerView list, int position, int id) {
        // Laying out first makes sure the holder at the position is bound. Laying out again after
        // the click lets its changes reach the rows.
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        layout(list);
    }

    private static List<YJLModelPartsShopCart> groups(RecyclerView cartList) {
        return ((YJLPartsShopCartAdapter) cartList.getAdapter()).getCartList();
    }

    /** Opens the cart screen, waits until it shows that many rows and presses 结算: the intent of the confirm screen. */
    private static Intent submitCart(int rows) {
        YJLPartsShopCartActivity cart = Robolectric.buildActivity(YJLPartsShopCartActivity.class).setup().get();
        // The cart's own default checks decide which lines go to the confirm screen.
        Waits.waitFor("the cart", () -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == rows);
        cart.findViewById(R.id.bt_submit).performClick();
        return shadowOf(cart).getNextStartedActivity();
    }

    /** Scrolls the list down on a screen of 300 px, as a user does, until the row is shown; rows that leave are reused. */
    private static void scrollDownTo(RecyclerView rows, int position) {
        // At most 100 steps of 80 px, each one re-measured to 300 px. The loop stops as soon as
        // the row has a holder, so the caller can read it without another layout.
        for (int i = 0; i < 100; i++) {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 300);
            if (rows.findViewHolderForAdapterPosition(position) != null) {
                return;
            }
            rows.scrollBy(0, 80);
        }
    }

    private static void layout(View list) {
        // text() passes screens that have no list with this id, and for those findViewById gives
        // null.
        if (list == null) {
            return;
        }
        // 4000 px tall, enough for every row these tests click to be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The detail screen of the order, as the list, the search or a notice opens it, once loaded. */
    private static YJLOrderDetailActivity openDetail(int orderId) {
        // Only the order id is passed. The screen loads everything else from the server.
        Intent intent = new Intent(app(), YJLOrderDetailActivity.class).putExtra("intent_orderid", orderId);
        YJLOrderDetailActivity detail = Robolectric.buildActivity(YJLOrderDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The count has to pass two before the order counts as loaded. The list is then laid out
        // so the info block binds and shows.
        Waits.waitFor("the order", () -> list.getAdapter().getItemCount() > 2);
        layout(list);
        Waits.waitFor("the order shown", () -> detail.findViewById(R.id.cl_order_info).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        // Lays the list out first, so that ids inside list rows can be found.
        layout(activity.findViewById(R.id.recyclerView));
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownButtons(YJLOrderDetailActivity detail) {
        // Each visible view adds its name in this order, so the result reads like "bar cancel
        // address".
        int[] ids = {R.id.rl_bottom, R.id.bt_cancel_order, R.id.bt_confirm, R.id.bt_financial_pay, R.id.bt_payment};
        String[] names = {"bar", "cancel", "confirm", "credit", "pay"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            shown.append(detail.findViewById(ids[i]).getVisibility() == View.VISIBLE ? " " + names[i] : "");
        }
        // The address row sits in the list, so the list is laid out before its enabled state is
        // read. When enabled it adds "address".
        layout(detail.findViewById(R.id.recyclerView));
        shown.append(detail.findViewById(R.id.constraintLayout2).isEnabled() ? " address" : "");
        // Trimming drops the leading space. When nothing is visible the result is "".
        return shown.toString().trim();
    }

    private static <T> T api(Class<T> type) {
        // Uses the app's own Retrofit client, so these calls reach the same server, with the same
        // setup, as the screens' calls.
        return RouteRetrofitClient.getInstance(app()).create(type);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
