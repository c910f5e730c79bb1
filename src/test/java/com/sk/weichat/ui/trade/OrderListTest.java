/*
 * Checks the order list screen against seven orders that setUp builds on a fresh TradeServer, one
 * for each state the tabs separate. Order 7 is bought by 10002 and sold by 10001, so it shows only
 * in 10001's sell view. The rows helper selects a tab, waits for its row count, and flattens each
 * row's six views into a "|"-joined string, which the tests compare whole. The last test expires
 * the session and counts the toasts that each trade screen raises in turn.
 */
package com.sk.weichat.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.sk.weichat.MainActivity;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.util.crypto.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeServer.start(0);
        // Order 1 at 1.239 shows a unit price of 1.23 but a total of 100 × 1.239 = 123.9, so the
        // total is computed from the unstripped price.
        Orders.buy(server, 100, 10, "1.239");               // 1 waiting
        for (int i = 2; i <= 6; i++) {
            Orders.buy(server, 100, 10, "0.35");
        }
        for (int id : new int[]{2, 3, 4, 6}) {
            Orders.sell(server, id, 40);                    // 2 waits for payment
        }
        TestSupport.call(server, "10001", "trade/order/pay", "orderId", 3, "img", "x");   // 3 waits for confirmation
        TestSupport.call(server, "10001", "trade/order/pay", "orderId", 4, "img", "x");
        TestSupport.call(server, "10002", "trade/order/confirm", "orderId", 4);          // 4 done
        TestSupport.call(server, "10001", "trade/order/cancel", "orderId", 5);           // 5 cancelled
        // No time-out runs, so order 6 is moved to status 5 directly.
        Orders.setStatus(server, 6, 5);                                             // 6 confirmed by time-out
        TestSupport.call(server, "10002", "trade/order/create", "password", PasswordEncryptor.encrypt("10002", "654321"),
                "num", 50, "minnum", 5, "price", "0.5");                            // 7 bought by 10002,
        TestSupport.call(server, "10001", "trade/order/sell", "sellId", "10001", "password",
                PasswordEncryptor.encrypt("10001", "123456"), "orderId", 7, "num", 50);   // sold by 10001
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Selects the tab and waits for its rows: "id|num|price|total|status|button" each. */
    private static List<String> rows(buyOrderList a, int tab, int count) {
        // Switching tabs may leave earlier rows in place, so the wait is for exactly count rows
        // rather than for any row. A row with an empty view still adds its "|", as in the
        // complaint row's "||".
        LinearLayout list = a.findViewById(R.id.orderallList);
        ((TabLayout) a.findViewById(R.id.orderlist)).getTabAt(tab).select();
        TestSupport.waitFor(() -> list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.orderId, R.id.num, R.id.price, R.id.amount, R.id.status, R.id.orderdetail}) {
                row.append(row.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * The row's action view, which reads "取消" on an unmatched buy and "详情" elsewhere.
     */
    private static View button(buyOrderList a, int row) {
        return ((LinearLayout) a.findViewById(R.id.orderallList)).getChildAt(row).findViewById(R.id.orderdetail);
    }

    @Test
    public void buyerTabsCancelOpenDetailAndComplaint() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        buyOrderList a = Orders.open(buyOrderList.class, "type", "0");
        assertEquals("我的求购", Orders.text(a, R.id.orderListTitle));
        assertEquals(List.of("1|数量 :10 ~ 100|单价 :1.23|总价 :123.9|待匹配|取消"), rows(a, 0, 1));
        // Cancelling the waiting order moves it to status 4, and it then appears in the finished
        // tab as "超时取消".
        button(a, 0).performClick();
        TestSupport.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject one = (JSONObject) TestSupport.call(server, "10001", "trade/order/detail", "orderId", 1, "type", 0);
        assertEquals(4, one.getIntValue("status"));
        assertEquals(List.of("2|数量 :40|单价 :0.35|总价 :35.0|待付款|详情", "3|数量 :40|单价 :0.35|总价 :35.0|待确认|详情"),
                rows(a, 1, 2));
        // Row 1 of the in-progress tab is order 3, so its detail opens with orderid "3".
        button(a, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(orderdetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("orderid"));
        // The finished tab holds statuses 4, 3, 4 and 5 in id order, including order 1 after its
        // cancellation.
        assertEquals(List.of("1|数量 :100|单价 :1.23|总价 :123.9|超时取消|详情", "4|数量 :40|单价 :0.35|总价 :35.0|已完成|详情",
                "5|数量 :100|单价 :0.35|总价 :35.0|超时取消|详情", "6|数量 :40|单价 :0.35|总价 :35.0|超时确认|详情"),
                rows(a, 2, 4));
        // A complaint by the seller still appears in the buyer's complaint tab, as complaint 1,
        // awaiting review.
        TestSupport.call(server, "10002", "trade/complain/submit", "orderId", 3, "reason", "r", "img", "x");
        assertEquals(List.of("1|编号 :1|订单ID :3||待审核|详情"), rows(a, 3, 1));
        button(a, 0).performClick();
        Intent complain = shadowOf(a).getNextStartedActivity();
        assertEquals(compalainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals("3", complain.getStringExtra("orderid"));
        // The complaint screen gets both the order id and the complaint's number.
        assertEquals("1", complain.getStringExtra("id"));
    }

    @Test
    public void sellView() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        buyOrderList a = Orders.open(buyOrderList.class, "type", "1");
        assertEquals("我的卖出", Orders.text(a, R.id.orderListTitle));
        // The sell view lists only order 7, where 10001 is the seller.
        assertEquals(List.of("7|数量 :50|单价 :0.5|总价 :25.0|待付款|详情"), rows(a, 1, 1));
    }

    @Test
    public void pricesKeepTheirCents() throws Exception {
        Orders.buy(server, 100, 10, "0.29");
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        buyOrderList a = Orders.open(buyOrderList.class, "type", "0");
        // Order 8 follows order 1 in the waiting tab and keeps its unit price of 0.29, with a
        // total of 100 × 0.29 = 29.0.
        assertEquals("8|数量 :10 ~ 100|单价 :0.29|总价 :29.0|待匹配|取消", rows(a, 0, 2).get(1));
    }

    /** A refused answer carries its message as data: each trade screen shows it (no crash). */
    @Test
    public void expiredSessionIsToldOnEveryTradeScreen() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        Orders.expireSession();
        buyOrderList a = Orders.open(buyOrderList.class, "type", "0");
        // Toasts accumulate across the test, so each step waits for a running total.
        // MainActivity's start raises two more, which takes the total from 4 to 6.
        told(1);
        ((TabLayout) a.findViewById(R.id.orderlist)).getTabAt(3).select();
        told(2);
        Orders.open(orderdetail.class, "orderid", "2");
        told(3);
        Orders.open(compalainActivity.class, "orderid", "3", "id", "0");
        told(4);
        Robolectric.buildActivity(MainActivity.class).setup();
        told(6);
    }

    private static void told(int toasts) {
        // The count is waited on because each refusal arrives after a server round trip.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }
}
