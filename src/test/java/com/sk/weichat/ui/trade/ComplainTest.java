/*
 * Tests the complaint screen, compalainActivity, against a local TradeServer signed in as user
 * 10001. Orders helpers set up a bought and partly sold order and put a PNG in place for the
 * picker. They also open the activity with the extras orderid and id, and pick the first image.
 * With id "0", the screen loads the order; with a complaint id, it loads that complaint and its
 * image. The tests cover a successful submission, refusals that keep the screen open, and a stored
 * complaint whose image is null.
 */
package com.sk.weichat.ui.trade;

import static com.sk.weichat.ui.trade.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest {
    private TradeServer server;

    @Before
    public void setUp() {
        server = TradeServer.start(0);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void complainOnOrderWithPickedImageThenReopenById() throws Exception {
        // Order 1: 100 units with a minimum of 10 at 0.35, with 40 of them then sold into it.
        Orders.buy(server, 100, 10, "0.35");
        Orders.sell(server, 1, 40);
        Orders.png("complaint.png");
        // Opened from the order detail: no complaint yet, loaded by order id.
        compalainActivity a = Orders.open(compalainActivity.class, "orderid", "1", "id", "0");
        TestSupport.waitFor(() -> !text(a, R.id.complain_text_orderId_text).isEmpty());
        assertEquals("  订单ID：1", text(a, R.id.complain_text_orderId_text));
        assertEquals("  买家姓名：张三 , 电话：13800000001", text(a, R.id.complain_text_buy_info));
        assertEquals("   卖家姓名：李四 , 电话：13800000002", text(a, R.id.complain_sell_buy_info));
        assertEquals("", text(a, R.id.complainContent));
        a.findViewById(R.id.complainConfirm).performClick();
        // Submitting without an image is refused, and the screen stays open.
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ImageView img = a.findViewById(R.id.complainimg);
        img.performClick();
        Orders.pickFirst(a);
        // The picked PNG has been loaded into the image view.
        TestSupport.waitFor(() -> Orders.showsRed(img));
        ((EditText) a.findViewById(R.id.complainContent)).setText("未收到付款");
        a.findViewById(R.id.complainConfirm).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("申诉提交成功", ShadowToast.getTextOfLatestToast());

        // The complaint is listed to 10002, the other party, with its reason and order id.
        JSONArray list = (JSONArray) TestSupport.call(server, "10002", "trade/complain/list");
        assertEquals(1, list.size());
        JSONObject c = list.getJSONObject(0);
        assertEquals("未收到付款", c.getString("reason"));
        assertEquals(1, c.getIntValue("orderId"));
        // Opened from the complaints tab: loaded by complaint id, with the uploaded image.
        compalainActivity b = Orders.open(compalainActivity.class, "orderid", "1", "id", c.getString("id"));
        TestSupport.waitFor(() -> !text(b, R.id.complainContent).isEmpty());
        assertEquals("未收到付款", text(b, R.id.complainContent));
        assertEquals("  订单ID：1", text(b, R.id.complain_text_orderId_text));
        ImageView shown = b.findViewById(R.id.complainimg);
        TestSupport.waitFor(() -> Orders.showsRed(shown));
    }

    @Test
    public void refusalsKeepTheScreenAndAComplaintWithoutImageLoads() throws Exception {
        Orders.buy(server, 100, 10, "0.35");
        Orders.buy(server, 100, 10, "0.35");
        Orders.sell(server, 1, 40);
        // Order 2 is cancelled before the complaint is made.
        TestSupport.call(server, "10001", "trade/order/cancel", "orderId", 2);
        Orders.png("complaint.png");
        // A cancelled order still opens its complaint screen; the server refuses the complaint.
        compalainActivity a = Orders.open(compalainActivity.class, "orderid", "2", "id", "0");
        TestSupport.waitFor(() -> !text(a, R.id.complain_text_orderId_text).isEmpty());
        ImageView img = a.findViewById(R.id.complainimg);
        img.performClick();
        Orders.pickFirst(a);
        TestSupport.waitFor(() -> Orders.showsRed(img));
        ((EditText) a.findViewById(R.id.complainContent)).setText("已取消");
        a.findViewById(R.id.complainConfirm).performClick();
        // The server refuses the complaint on the cancelled order; the screen stays open and keeps
        // the typed reason.
        TestSupport.waitFor(() -> "订单状态不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("已取消", text(a, R.id.complainContent));

        // The upload is refused: no image, so nothing is submitted.
        compalainActivity b = Orders.open(compalainActivity.class, "orderid", "1", "id", "0");
        TestSupport.waitFor(() -> !text(b, R.id.complain_text_orderId_text).isEmpty());
        // The session is expired before the pick so the upload fails. settle lets the answer
        // arrive, and signing in again leaves the missing image as the only reason to refuse.
        Orders.expireSession();
        b.findViewById(R.id.complainimg).performClick();
        Orders.pickFirst(b);
        Orders.settle();
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        b.findViewById(R.id.complainConfirm).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());

        // A complaint whose detail has no image value.
        TestSupport.call(server, "10002", "trade/complain/submit", "orderId", 1, "reason", "未付款", "img", "x");
        // The server's stored complaint is reached by reflection and its img set to null,
        // producing a detail with no image value.
        Field f = TradeServer.class.getDeclaredField("complaints");
        f.setAccessible(true);
        Object complaint = ((List<?>) f.get(server)).get(0);
        Field image = complaint.getClass().getDeclaredField("img");
        image.setAccessible(true);
        image.set(complaint, null);
        compalainActivity c = Orders.open(compalainActivity.class, "orderid", "1", "id", "1");
        TestSupport.waitFor(() -> !text(c, R.id.complainContent).isEmpty());
        assertEquals("未付款", text(c, R.id.complainContent));
        // No image is loaded, so the submit is refused.
        c.findViewById(R.id.complainConfirm).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
    }
}
