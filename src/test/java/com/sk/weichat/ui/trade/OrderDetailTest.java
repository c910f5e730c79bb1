/*
 * Drives the order detail screen against a TradeServer that is started fresh for each test and
 * stopped afterwards, so no order carries over from one test to the next. Each test first sets
 * orders up through the server, with 10001 buying and 10002 selling. It then opens the screen with
 * openAs, which signs in, launches the screen with the order id as an extra, and waits until the
 * server's answer has filled the views. The first test takes one order from payment with a picked
 * image to the seller's confirmation. The other two test a refused upload, and the labels, buttons
 * and refusals for each of the six statuses.
 */
package com.sk.weichat.ui.trade;

import static com.sk.weichat.ui.trade.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TradeServer server;

    @Before
    public void setUp() {
        server = TradeServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen fills its views only after the server answers, so this waits until the order
     * number is non-empty; any assertion made before that would read empty text.
     */
    private orderdetail openAs(String user, int orderId) {
        TestSupport.signIn(app, server, user, 0);
        orderdetail a = Orders.open(orderdetail.class, "orderid", String.valueOf(orderId));
        TestSupport.waitFor(() -> !text(a, R.id.ordernum).isEmpty());
        return a;
    }

    @Test
    public void buyerPaysWithPickedImageSellerViewsItAndConfirms() throws Exception {
        // Order 1 asks for 10 to 100 points at 0.35, and the seller sells 50 of them, so the
        // detail shows 50 points and a total of 50 × 0.35 = 17.50.
        Orders.buy(server, 100, 10, "0.35");
        Orders.sell(server, 1, 50);
        // The red PNG goes into Pictures so the picker lists it first, and showsRed can tell it
        // apart from a placeholder image.
        Orders.png("proof.png");
        orderdetail buyer = openAs("10001", 1);
        assertEquals("待付款", text(buyer, R.id.status));
        assertEquals("买家: 张三 , 13800000001", text(buyer, R.id.buyinfo));
        assertEquals("卖家: 李四 , 13800000002", text(buyer, R.id.sellinfo));
        assertEquals("积分：50", text(buyer, R.id.points));
        assertEquals("总价：17.50", text(buyer, R.id.amount));
        assertTrue(text(buyer, R.id.matchtime).matches("匹配时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("确认付款", text(buyer, R.id.pcBtn));
        ImageView img = buyer.findViewById(R.id.payImg);
        // Tapping the image starts the picker for a result; pickFirst answers it, and the wait
        // ends once the chosen picture shows in the view.
        img.performClick();
        Orders.pickFirst(buyer);
        TestSupport.waitFor(() -> Orders.showsRed(img));
        // A successful payment closes the screen and reports with a toast, so the wait is on
        // isFinishing.
        buyer.findViewById(R.id.pcBtn).performClick();
        TestSupport.waitFor(buyer::isFinishing);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());

        // The same order seen by the seller: it is now waiting for confirmation, it has a payment
        // time, and its image loads back from the server.
        orderdetail seller = openAs("10002", 1);
        assertEquals("待确认", text(seller, R.id.status));
        assertEquals("确认收款", text(seller, R.id.pcBtn));
        assertTrue(text(seller, R.id.paytime).matches("支付时间：\\d{4}.*"));
        ImageView paid = seller.findViewById(R.id.payImg);
        TestSupport.waitFor(() -> Orders.showsRed(paid));
        // Each party line dials that party's number.
        seller.findViewById(R.id.buyinfo).performClick();
        Intent call = shadowOf(seller).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        seller.findViewById(R.id.sellinfo).performClick();
        assertEquals("tel:13800000002", shadowOf(seller).getNextStartedActivity().getDataString());
        // First view of the image: not in the cache yet, so the dialog downloads it and shows it.
        File cached = new File(seller.getExternalCacheDir(), "1.jpg");
        // The delete must succeed, so loading the thumbnail had already written this file;
        // removing it makes the dialog take the download path.
        assertTrue(cached.delete());
        paid.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomShowImgDialog && dialog.isShowing());
        ImageView big = dialog.findViewById(R.id.showImg);
        TestSupport.waitFor(() -> Orders.showsRed(big));
        assertTrue(cached.exists());
        // The dialog's button only dismisses it.
        dialog.findViewById(R.id.showImgBtn).performClick();
        assertFalse(dialog.isShowing());
        seller.findViewById(R.id.comBtn).performClick();
        Intent complain = shadowOf(seller).getNextStartedActivity();
        assertEquals(compalainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals("1", complain.getStringExtra("orderid"));
        // The id is "0" on this screen, while the list's complaint tab passes the complaint's own
        // number.
        assertEquals("0", complain.getStringExtra("id"));
        // The seller's confirmation takes the order to status 3, the status the third case below
        // labels "已完成", and the stored image URL points under the server's files path.
        seller.findViewById(R.id.pcBtn).performClick();
        TestSupport.waitFor(seller::isFinishing);
        assertEquals("确认收款成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = (JSONObject) TestSupport.call(server, "10001", "trade/order/detail", "orderId", 1, "type", 0);
        assertEquals(3, order.getIntValue("status"));
        assertTrue(((String) order.get("img")).startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void refusedUploadLeavesThePaymentWithoutImage() throws Exception {
        Orders.buy(server, 100, 10, "0.35");
        Orders.sell(server, 1, 50);
        Orders.png("proof.png");
        orderdetail buyer = openAs("10001", 1);
        Orders.expireSession();
        buyer.findViewById(R.id.payImg).performClick();
        Orders.pickFirst(buyer);
        Orders.settle();
        TestSupport.signIn(app, server, "10001", 0);
        buyer.findViewById(R.id.pcBtn).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(buyer.isFinishing());
    }

    @Test
    public void labelsButtonsAndRefusalsPerStatus() throws Exception {
        // Six orders are created and all except 1 and 5 are sold. Order 3 is then paid, 4 is paid
        // and confirmed, 5 is cancelled and 6 is forced to status 5. After that, order id = status
        // + 1, which is what the loop below relies on.
        for (int i = 0; i < 6; i++) {
            Orders.buy(server, 100, 10, "0.35");
        }
        for (int id = 2; id <= 6; id++) {
            if (id != 5) {
                Orders.sell(server, id, 100);
            }
        }
        TestSupport.call(server, "10001", "trade/order/pay", "orderId", 3, "img", "none");
        TestSupport.call(server, "10001", "trade/order/pay", "orderId", 4, "img", "none");
        TestSupport.call(server, "10002", "trade/order/confirm", "orderId", 4);
        TestSupport.call(server, "10001", "trade/order/cancel", "orderId", 5);
        // The status is written directly, because no time-out ever moves an order to status 5.
        Orders.setStatus(server, 6, 5);
        // Per status: the status label, the main button's text, and whether that button is
        // enabled.
        String[][] want = {{"待匹配", "确认", "false"}, {"待付款", "确认付款", "true"}, {"待确认", "确认收款", "true"},
                {"已完成", "完成", "false"}, {"系统取消", "完成", "false"}, {"系统确认", "完成", "false"}};
        for (int status = 0; status <= 5; status++) {
            orderdetail a = openAs("10001", status + 1);
            Button complain = a.findViewById(R.id.comBtn), pc = a.findViewById(R.id.pcBtn);
            assertEquals(want[status][0], text(a, R.id.status));
            assertEquals(want[status][1], pc.getText().toString());
            assertEquals(Boolean.parseBoolean(want[status][2]), pc.isEnabled());
            assertEquals("申诉", complain.getText().toString());
            // Complaint is enabled for every status except 0, the unmatched one.
            assertEquals(status != 0, complain.isEnabled());
            assertEquals("积分：100", text(a, R.id.points));
            a.findViewById(R.id.payImg).performClick();
            // Only an order waiting for payment lets the image start the picker.
            assertEquals(status == 1, shadowOf(a).getNextStartedActivityForResult() != null);
            if (status == 1) {
                // Without a picked image, the screen refuses payment itself and does not close.
                pc.performClick();
                assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
                assertFalse(a.isFinishing());
            }
            if (status == 2) {
                // The buyer can tap 确认收款 too: the server refuses, the screen shows that and closes.
                pc.performClick();
                TestSupport.waitFor(a::isFinishing);
                assertEquals("不是你的订单", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
