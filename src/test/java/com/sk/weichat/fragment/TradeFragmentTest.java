/*
 * Drives the trade screen inside MainActivity against a local TradeServer, signed in as user
 * 10001, with a fresh server for each test that tearDown stops. Helpers place orders straight on
 * the server and read its open-order list. Other helpers launch the activity and wait until the
 * header figures and the order rows have rendered, or reload the fragment by hiding and showing
 * it. The buy and sell dialogs are filled in through their views and submitted with the positive
 * button. Results are judged by the latest toast, the toast count and the server's order list.
 */
package com.sk.weichat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MainActivity;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.trade.buyOrderList;
import com.sk.weichat.ui.trade.sellCustomDialog;
import com.sk.weichat.util.crypto.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class TradeFragmentTest {
    private TradeServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TradeServer.start(0);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Places a buy order for the given user directly on the server. The password is encrypted with
     * the user id through PasswordEncryptor, matching what the server checks.
     */
    private void order(String user, String pwd, int num, int min, String price) throws Exception {
        TestSupport.call(server, user, "trade/order/create", "num", num, "minnum", min, "price", price,
                "password", PasswordEncryptor.encrypt(user, pwd));
    }

    /**
     * The open orders as listed to user 10001; row i of the screen is compared with entry i.
     */
    private JSONArray market() throws Exception {
        return (JSONArray) TestSupport.call(server, "10001", "trade/order/list");
    }

    /** Starts the launcher and waits for the figures and for the given number of order rows. */
    private void launch(int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the fee text ends with its label once the figures have
        // loaded, and the row count must match exactly before any row is read.
        TestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.sxf).endsWith("交易手续")
                && rows().getChildCount() == rows);
    }

    /** Hides and shows the fragment (onHiddenChanged reloads), then waits for the given rows. */
    private void reload(int rows) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.main_content);
        // commitNow runs each transaction synchronously, so the hide is complete before the show
        // reaches onHiddenChanged.
        fm.beginTransaction().hide(f).commitNow();
        fm.beginTransaction().show(f).commitNow();
        TestSupport.waitFor(() -> rows().getChildCount() == rows);
    }

    private LinearLayout rows() {
        return activity.findViewById(R.id.orderList);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    /**
     * Opens the buy dialog from createOrderImg, fills in the minimum, quantity and password, then
     * presses the positive button. The dialog is returned so callers can read its fields.
     */
    private Dialog buy(String min, String num, String pwd) {
        activity.findViewById(R.id.createOrderImg).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.buyminnum, min);
        type(d, R.id.buynum, num);
        type(d, R.id.buypaypwd, pwd);
        d.findViewById(R.id.positiveButton).performClick();
        return d;
    }

    /**
     * Taps the sell button of the given row, then fills in quantity, password and SMS code before
     * confirming.
     */
    private Dialog sell(int row, String num, String pwd, String sms) {
        rows().getChildAt(row).findViewById(R.id.sellOrderBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.sellnum, num);
        type(d, R.id.sellpwd, pwd);
        type(d, R.id.sellSms, sms);
        d.findViewById(R.id.sellpositiveButton).performClick();
        return d;
    }

    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper 300 ms, long enough for any answer from the local server to arrive. */
    private static void settle() {
        // Busy-waits through waitFor so the main looper keeps running until the deadline has
        // passed.
        long end = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void figuresShowServerTradeInfo() throws Exception {
        order("10002", "654321", 100, 10, "0.42");
        // User 10003 sells 50 units into order 1. A sold order leaves the open list, as the sell
        // test shows, so only the 300-unit order placed next remains as a row.
        TestSupport.call(server, "10003", "trade/order/sell", "sellId", "10003", "orderId", 1, "num", 50,
                "password", PasswordEncryptor.encrypt("10003", "111111"));
        order("10002", "654321", 300, 1, "0.42");
        launch(1);
        View v = activity.getWindow().getDecorView();
        assertEquals("0.42CNY\n今日价格", text(v, R.id.dayprice));
        // The figures count the single 50-unit trade, and 300 units, from the one open order, as
        // the total wanted.
        assertEquals("50\n24H成交", text(v, R.id.tf));
        assertEquals("300\n求购总量", text(v, R.id.buyall));
        assertEquals("20.00%\n今日涨幅", text(v, R.id.zf));
        assertEquals("1\n今日交易", text(v, R.id.daytrade));
        assertEquals("5%\n交易手续", text(v, R.id.sxf));
    }

    @Test
    public void openOrdersListedAndReloadedOnShow() throws Exception {
        order("10002", "654321", 200, 10, "0.35");
        launch(1);
        View row = rows().getChildAt(0);
        assertEquals("订单ID:" + market().getJSONObject(0).getString("orderNum"), text(row, R.id.orderNum));
        assertEquals("数量:10~200", text(row, R.id.num));
        assertEquals("单价:0.35", text(row, R.id.price));
        // The total is quantity times price to two decimals: 200 × 0.35 = 70.00.
        assertEquals("总价:70.00", text(row, R.id.amount));
        order("10002", "654321", 40, 5, "0.35");
        // The new order appears only after the hide and show reload, as the second row.
        reload(2);
        row = rows().getChildAt(1);
        assertEquals("订单ID:" + market().getJSONObject(1).getString("orderNum"), text(row, R.id.orderNum));
        assertEquals("数量:5~40", text(row, R.id.num));
        // 40 × 0.35 = 14.00.
        assertEquals("总价:14.00", text(row, R.id.amount));
    }

    @Test
    public void buyDialogPostsOrder() throws Exception {
        launch(0);
        Dialog d = buy("10", "100", "123456");
        // The dialog shows the current price with padding spaces before any order exists on the
        // server.
        assertEquals("  0.35  CNY", text(d.getWindow().getDecorView(), R.id.buyprice));
        waitToast("下单成功");
        JSONArray m = market();
        assertEquals(1, m.size());
        // The order belongs to the signed-in user.
        assertEquals(10001, m.getJSONObject(0).getIntValue("buyId"));
        assertEquals(100, m.getJSONObject(0).getIntValue("num"));
        assertEquals(10, m.getJSONObject(0).getIntValue("minnum"));
        assertEquals(0.35, m.getJSONObject(0).getDoubleValue("price"), 1e-9);
    }

    @Test
    public void sellDialogSellsIntoTappedRow() throws Exception {
        order("10002", "654321", 200, 10, "0.35");
        order("10002", "654321", 100, 5, "0.35");
        launch(2);
        rows().getChildAt(1).findViewById(R.id.sellOrderBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView();
        assertEquals("  0.35  CNY", text(v, R.id.sellprice));
        type(d, R.id.sellnum, "20");
        // The amount follows the typed quantity: 20 × 0.35 = 7.00.
        assertEquals("  7.00  CNY", text(v, R.id.sellam));
        type(d, R.id.sellpwd, "123456");
        type(d, R.id.sellSms, "8888");
        d.findViewById(R.id.sellpositiveButton).performClick();
        waitToast("卖出成功");
        JSONArray m = market();
        assertEquals(1, m.size());
        // Row 1 was order 2, so selling into it leaves only order 1 open.
        assertEquals(1, m.getJSONObject(0).getIntValue("id"));
        // The trade count on the server reflects the 20 units sold.
        assertEquals("20", ((JSONObject) TestSupport.call(server, "10001", "trade/info")).getString("tfcnt"));
    }

    @Test
    public void buttonsOpenMyOrdersAndSearchToasts() {
        launch(0);
        activity.findViewById(R.id.buyBtn).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(buyOrderList.class.getName(), buy.getComponent().getClassName());
        // Both buttons open buyOrderList; only the type extra differs, "0" for buy and "1" for
        // sell.
        assertEquals("0", buy.getStringExtra("type"));
        activity.findViewById(R.id.sellBtn).performClick();
        Intent sell = shadowOf(activity).getNextStartedActivity();
        assertEquals(buyOrderList.class.getName(), sell.getComponent().getClassName());
        assertEquals("1", sell.getStringExtra("type"));
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals("点击查询按钮", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyDialogRulesRefuseAndSendNothing() throws Exception {
        launch(0);
        // Each refused entry raises exactly one toast. An empty minimum fails the minimum rule,
        // and an empty quantity fails the 1-2000 range rule.
        buy("0", "100", "123456");
        assertEquals("最小购买数量必须大于0", ShadowToast.getTextOfLatestToast());
        buy("1", "0", "123456");
        assertEquals("求购范围1-2000", ShadowToast.getTextOfLatestToast());
        buy("1", "2001", "123456");
        assertEquals("求购范围1-2000", ShadowToast.getTextOfLatestToast());
        buy("20", "10", "123456");
        assertEquals("购买数量必须大于最小购买数量", ShadowToast.getTextOfLatestToast());
        buy("10", "100", "");
        assertEquals("交易密码不为空", ShadowToast.getTextOfLatestToast());
        buy("", "100", "123456");
        assertEquals("最小购买数量必须大于0", ShadowToast.getTextOfLatestToast());
        buy("10", "", "123456");
        assertEquals("求购范围1-2000", ShadowToast.getTextOfLatestToast());
        // After the answers have had time to arrive, there are seven toasts in total, one per
        // refusal. None comes from the server, and the market stays empty.
        settle();
        assertEquals(7, ShadowToast.shownToastCount());
        assertEquals(0, market().size());
        // A password the server rejects: the request is sent, but no order is created.
        buy("10", "100", "111111");
        waitToast("交易密码错误");
        assertEquals(0, market().size());
    }

    @Test
    public void sellDialogRulesRefuseAndSendNothing() throws Exception {
        order("10002", "654321", 200, 10, "0.35");
        launch(1);
        // A quantity of 9 is below the row's minimum of 10; an empty quantity fails the same rule.
        sell(0, "9", "123456", "8888");
        assertEquals("卖出数量必须大于最小数量:10", ShadowToast.getTextOfLatestToast());
        sell(0, "10", "", "8888");
        assertEquals("交易密码不为空", ShadowToast.getTextOfLatestToast());
        sell(0, "10", "123456", "");
        assertEquals("短信验证码不为空", ShadowToast.getTextOfLatestToast());
        sell(0, "", "123456", "8888");
        assertEquals("卖出数量必须大于最小数量:10", ShadowToast.getTextOfLatestToast());
        // No server row has a minimum below 1: the dialog's own positive-quantity rule, built as the row builds it.
        sellCustomDialog.Builder b = new sellCustomDialog.Builder(activity).setPrice("0.35").setBuyerId("10002")
                .setOrderId("1").setMinNum("0").setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
        b.create().show();
        type(ShadowDialog.getLatestDialog(), R.id.sellnum, "0");
        ShadowDialog.getLatestDialog().findViewById(R.id.sellpositiveButton).performClick();
        assertEquals("卖出数量必须大于0", ShadowToast.getTextOfLatestToast());
        settle();
        // Five refusals and five toasts; the order's status is still 0, so nothing was sold.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(0, market().getJSONObject(0).getIntValue("status"));
        // This is 10002's password, so the server rejects the sale from 10001.
        sell(0, "10", "654321", "8888");
        waitToast("交易密码错误");
        assertEquals(0, market().getJSONObject(0).getIntValue("status"));
    }
}
