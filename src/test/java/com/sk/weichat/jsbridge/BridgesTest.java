/*
 * Checks each JavaScript bridge of the trade web screens by calling it the way page script does.
 * The method is found by reflection and run on a separate thread that prepares a Looper, through
 * TestSupport.callFromJs. Bridges are taken from the WebView each activity places in its
 * container, so they are the instances a page would get. A local TradeServer answers with added
 * latency; warm repeats each test's first call until an answer arrives. breakApiUrl points the
 * stored API address at a missing path so the error text "HTTP 404" can be checked.
 */
package com.sk.weichat.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.CompanyAnnActivity;
import com.sk.weichat.ui.trade.MissionActivity;
import com.sk.weichat.ui.trade.MyTeamActivity;
import com.sk.weichat.ui.trade.PointsActivity;
import com.sk.weichat.ui.trade.TaskStoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import tradeserver.TradeServer;

/** Each bridge called as page JavaScript calls it: off the main thread while the main looper runs. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TradeServer server;

    @Before
    public void setUp() {
        server = TradeServer.start(0);
        TestSupport.signIn(app, server, "10001", 0);
        // 120 ms applies to every test; the announcement test raises it further.
        server.latencyMillis = 120; // answers slower than the 50-100 ms a bridge used to wait
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls a @JavascriptInterface method by name from a JS-like thread. */
    private static String js(Object bridge, String name, Object... args) throws Exception {
        // The first public method with that name is used. It must carry @JavascriptInterface, or
        // the assertion fails, so only methods a page could reach are called. Arguments are passed
        // as given and unboxed by reflection.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
                return TestSupport.callFromJs(() -> {
                    Looper.prepare(); // WebView's JavaBridge thread is a HandlerThread
                    return (String) m.invoke(bridge, args);
                });
            }
        }
        // No method of that name: the test fails with the name as its message.
        throw new AssertionError(name);
    }

    /** Warms the HTTP client: repeats an idempotent call until an answer arrives in the wait (8 tries). */
    private static String warm(Callable<String> call) throws Exception {
        // One call, then up to seven repeats, stopping at the first answer that is neither null
        // nor empty.
        String s = call.call();
        for (int i = 0; i < 7 && (s == null || s.isEmpty()); i++) {
            s = call.call();
        }
        return s;
    }

    /**
     * Substring checks on the raw JSON, so field order does not matter; a failure prints the whole
     * text.
     */
    private static void has(String json, String... parts) {
        for (String p : parts) {
            assertTrue(json, json.contains(p));
        }
    }

    private static Object bridge(Activity a, String name) {
        // TaskStoreActivity keeps its WebView in task_store and the other screens in lin_web; the
        // WebView is expected as the first child.
        ViewGroup box = a.findViewById(a instanceof TaskStoreActivity ? R.id.task_store : R.id.lin_web);
        return shadowOf((WebView) box.getChildAt(0)).getJavascriptInterface(name);
    }

    private void breakApiUrl() {
        // Every API path now lies under a missing prefix on the same server, so each request gets
        // a 404.
        app.getSharedPreferences(UserSessionHelper.PREFS_NAME, 0).edit()
                .putString(UserSessionHelper.KEY_API_URL, server.baseUrl() + "gone/").commit();
    }

    @Test
    public void companyAnnListsNotices() throws Exception {
        server.latencyMillis = 350; // slower than the 300 ms it used to wait
        Activity a = Robolectric.buildActivity(CompanyAnnActivity.class).setup().get();
        has(warm(() -> js(bridge(a, "annmentManage"), "getannmentList", 0)), "\"title\":\"交易规则\"", "\"title\":\"系统维护\"");
    }

    @Test
    public void myTeamBridge() throws Exception {
        Activity a = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        Object b = bridge(a, "teamManage");
        // One first-level and one second-level member, two in total, with 1000 points.
        has(warm(() -> js(b, "getTeamInfo")), "\"level1\":1", "\"level2\":1", "\"total\":2", "\"points\":1000");
        has(js(b, "getTeamDetail", 1), "\"id\":10002", "\"nick\":\"李四\"");
        has(js(b, "getTeamDetail", 2), "\"id\":10003", "\"nick\":\"王五\"");
        js(b, "callPhone", "13800000002");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        breakApiUrl();
        // With the address broken, the bridge returns the HTTP status text instead of JSON.
        assertEquals("HTTP 404", js(b, "getTeamInfo"));
        // endFinish finishes the hosting activity.
        js(b, "endFinish");
        assertTrue(a.isFinishing());
    }

    /**
     * The mission and task-store screens expose the same bridge methods, so both run this
     * sequence: list, rent task 1, read its daily profit of 2, draw 2 points, then list the user's
     * tasks.
     */
    private void taskBridge(Class<? extends Activity> type, String name) throws Exception {
        Activity a = Robolectric.buildActivity(type).setup().get();
        Object b = bridge(a, name);
        has(warm(() -> js(b, "getTaskList", 0)), "\"name\":\"初级任务\"", "\"name\":\"高级任务\"", "\"price\":1000");
        assertEquals("租用成功", js(b, "taskRent", 0, 1));
        has(js(b, "everyTaskProfit", 0, 1), "\"taskId\":1", "\"dailyProfit\":2");
        assertEquals("领取成功，获得2积分", js(b, "drawTaskProfit", 0));
        has(js(b, "gettasklistforuserid", 0), "\"taskId\":1", "\"earned\":2", "\"drawn\":2");
        js(b, "endFinish");
        assertTrue(a.isFinishing());
    }

    @Test
    public void missionBridge() throws Exception {
        taskBridge(MissionActivity.class, "missionManage");
    }

    @Test
    public void taskStoreBridge() throws Exception {
        taskBridge(TaskStoreActivity.class, "taskStoreManage");
    }

    @Test
    public void pointsBridgeListsPointMovements() throws Exception {
        Activity a = Robolectric.buildActivity(PointsActivity.class).setup().get();
        Object b = bridge(a, "wealthManage");
        // The task-store bridge of a second activity rents a task, which produces the points
        // movement to check.
        Object store = bridge(Robolectric.buildActivity(TaskStoreActivity.class).setup().get(), "taskStoreManage");
        warm(() -> js(store, "getTaskList", 0));
        js(store, "taskRent", 0, 1);
        String log = warm(() -> js(b, "getWealth", 1, 2));
        // Renting appears as a movement of -100 that leaves a balance of 900.
        has(log, "\"type\":2", "\"amount\":-100", "\"balance\":900", "\"remark\":\"租用初级任务\"");
        // Other argument pairs find no movement and give an empty array.
        assertEquals("[]", js(b, "getWealth", 2, 2));
        assertEquals("[]", js(b, "getWealth", 1, 3));
        breakApiUrl();
        assertEquals("HTTP 404", js(b, "getWealth", 1, 0));
        js(b, "endFinish");
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderBridgeTradesThroughTheServer() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        OrderJsBridge b = new OrderJsBridge(null, a);
        // User 10002 acts as the buyer, and 10001 later acts as the seller.
        TestSupport.signIn(app, server, "10002", 1);
        // Before any order exists, the detail call answers with the not-found text.
        assertEquals("订单不存在", warm(() -> js(b, "getOrderDetail", 0, 1, 0)));
        assertEquals("下单成功", js(b, "createOrder", 0, 100, 10, 0.5, "654321"));
        // The order list is filled in after createOrder returns, so the test waits until it is
        // cached.
        TestSupport.waitFor(() -> b.getOrderListData() != null);
        has(js(b, "getOrderListData"), "\"buyId\":10002", "\"num\":100", "\"minnum\":10", "\"price\":0.5", "\"status\":0");
        TestSupport.signIn(app, server, "10001", 0);
        assertEquals("卖出成功", js(b, "sellOrder", 10002, 0, 1, "123456", 40, 0));
        String mine = TestSupport.callFromJs(() -> b.loadOrderListByStatus(0, 0, 1));
        // Selling 40 of 100 leaves subnum 60.
        has(mine, "\"sellId\":10001", "\"subnum\":60", "\"status\":1", "\"type\":1");
        // getAllOrderList returns the list last loaded, which is the same text.
        assertEquals(mine, js(b, "getAllOrderList"));
        String detail = js(b, "getOrderDetail", 0, 1, 0);
        has(detail, "\"num\":40", "\"bnick\":\"李四\"", "\"snick\":\"张三\"", "\"sphone\":\"13800000001\"");
        // getOrderData returns the detail last fetched; getOrderImg likewise returns the last
        // image.
        assertEquals(detail, js(b, "getOrderData"));
        TestSupport.signIn(app, server, "10002", 1);
        assertEquals("付款成功", js(b, "payOrder", 10001, "http://127.0.0.1/pay.png", 1));
        assertEquals("http://127.0.0.1/pay.png", js(b, "getOrderDetailImg", 0, 1, 0));
        assertEquals("http://127.0.0.1/pay.png", js(b, "getOrderImg"));
        TestSupport.signIn(app, server, "10001", 0);
        assertEquals("确认收款成功", js(b, "confirmOrder", 10002, 1));
        assertEquals("申诉提交成功", js(b, "complain", "1", "未收到款", "x.png"));
        has(js(b, "complainDetail", 1, 1), "\"orderId\":1", "\"reason\":\"未收到款\"", "\"img\":\"x.png\"");
        // The load calls return an empty string at once; the data arrives later, hence the wait
        // for a non-null value.
        assertEquals("", TestSupport.callFromJs(() -> b.loadComplainList(0)));
        TestSupport.waitFor(() -> b.getComplainListData() != null);
        has(js(b, "getComplainListData"), "\"orderId\":1", "\"reason\":\"未收到款\"");
        assertEquals("", TestSupport.callFromJs(() -> b.loadTradeConfig(0)));
        TestSupport.waitFor(() -> b.getTradeConfigData() != null);
        has(js(b, "getTradeConfigData"), "\"price\":0.5", "\"maxNum\":2000", "\"points\":960");
        assertEquals("下单成功", js(b, "createOrder", 0, 5, 1, 0.4, "123456"));
        // Order 2, just created by 10001, is cancelled.
        assertEquals("取消成功", js(b, "cancelOrder", 0, 2));
        js(b, "callPhone", "13800000001");
        assertEquals("tel:13800000001", shadowOf(a).getNextStartedActivity().getDataString());
        breakApiUrl();
        // The load call itself returns the error text.
        assertEquals("HTTP 404", TestSupport.callFromJs(() -> b.loadOrderListByStatus(0, 0, 1)));
    }

    @Test
    public void base64RoundTrip() throws Exception {
        File in = File.createTempFile("pay", ".png");
        File out = File.createTempFile("copy", ".png");
        byte[] data = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(in.toPath(), data);
        String text = OrderJsBridge.fileToBase64(in.getPath());
        // Eight bytes give twelve characters, plus the trailing newline the encoder writes;
        // base64ToFile accepts that text back unchanged.
        assertEquals("iVBORwABAv8=\n", text);
        OrderJsBridge.base64ToFile(text, out.getPath());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void toastBridgesShowTheText() throws Exception {
        // Both toast bridges show the given text as a toast.
        js(new ToastBridge(null, app), "showToast", "已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        js(new ToastOnlyBridge(null, app), "showToast", "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
