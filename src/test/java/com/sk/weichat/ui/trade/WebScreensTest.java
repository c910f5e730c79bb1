/*
 * Walks every launcher menu item of MainActivity in index order. For each one it builds the
 * activity that the click started, from that same intent, and takes the WebView as the first child
 * of the screen's container. It checks the loaded URL, the web settings, the named bridge object,
 * and that resume, pause and destroy reach the WebView. It also checks that back closes the screen
 * and that destroy empties the container. For rows that list a back icon, a second instance is
 * built to test that the on-screen icon also closes it.
 */
package com.sk.weichat.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sk.weichat.MainActivity;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The base for relative pages; entries in SCREENS that start with "http" are loaded unchanged.
     */
    private static final String HOST = "http://203.0.113.10:8092/pages/block/client/";
    /** Per launcher menu item: page ("?" = with userid, lan, token), bridge name, bridge class, back icon. */
    private static final String[][] SCREENS = {{"third/brower.html?"}, {"info/invite.html?"}, {"third/game.html?", "", "", "back"},
            {"info/everytask.html?", "", "", "back"}, {"http://www.baidu.com", "", "", "back"}, {"third/shop.html?", "", "", "back"},
            {"info/customer.html?", "", "", "back"}, {"info/profile.html?", "", "", "back"}, {"third/project.html?"},
            {"third/oil.html?", "", "", "back"}, {"third/charging.html?"}, {"third/coinCharge.html?"},
            {"info/annment.html", "annmentManage", "CompanyAnnActivity", "back"}, {"info/team.html?", "teamManage", "MyTeamBridge", "back"},
            {"info/task.html?", "missionManage", "MissionBridge", "back"}, {"shop/index.html?", "taskStoreManage", "TaskStoreBridge", "back"},
            {"trade/detail.html?", "wealthManage", "PointsJsBridge", "back"}};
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

    @SuppressWarnings("unchecked")
    @Test
    public void menuOpensEveryWebScreenWithItsPageAndBridge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Appended only to pages that end in "?". For example, with an English default locale,
        // "third/game.html?" becomes HOST +
        // "third/game.html?userid=10001&lan=en&access_token=token-10001".
        String query = "userid=10001&lan=" + Locale.getDefault().getLanguage() + "&access_token=token-10001";
        for (int i = 0; i < SCREENS.length; i++) {
            String[] s = SCREENS[i];
            assertTrue(shadowOf(main).clickMenuItem(i));
            Intent intent = shadowOf(main).getNextStartedActivity();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            Activity a = screen.get();
            // TaskStoreActivity keeps its WebView in a different container from the other screens.
            ViewGroup box = a.findViewById(type == TaskStoreActivity.class ? R.id.task_store : R.id.lin_web);
            WebView web = (WebView) box.getChildAt(0);
            ShadowWebView sw = shadowOf(web);
            String url = s[0].startsWith("http") ? s[0] : HOST + s[0] + (s[0].endsWith("?") ? query : "");
            assertEquals(type.getSimpleName(), url, sw.getLastLoadedUrl());
            WebSettings set = web.getSettings();
            assertTrue(set.getJavaScriptEnabled() && set.getDomStorageEnabled() && set.getUseWideViewPort()
                    && set.getLoadWithOverviewMode() && set.getLoadsImagesAutomatically());
            assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, set.getCacheMode());
            assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, set.getLayoutAlgorithm());
            assertEquals(View.OVER_SCROLL_NEVER, web.getOverScrollMode());
            if (s.length > 1 && !s[1].isEmpty()) {
                assertEquals(s[2], sw.getJavascriptInterface(s[1]).getClass().getSimpleName());
            }
            // This screen registers itself, not a separate object, as its bridge.
            if (type == CompanyAnnActivity.class) {
                assertSame(a, sw.getJavascriptInterface("annmentManage"));
            }
            assertTrue(sw.wasOnResumeCalled());
            screen.pause();
            assertTrue(sw.wasOnPauseCalled());
            // By this point the first instance is paused, and back must still finish it.
            a.onBackPressed();
            assertTrue(type.getSimpleName(), a.isFinishing());
            // Destroy must both destroy the WebView and detach it from its container.
            screen.stop().destroy();
            assertTrue(sw.wasDestroyCalled());
            assertEquals(0, box.getChildCount());
            // The first instance is finishing, so a fresh one is built from the same intent to
            // test the icon.
            if (s.length > 3) {
                Activity b = Robolectric.buildActivity(type, intent).setup().get();
                View back = backIcon(b.findViewById(android.R.id.content));
                assertNotNull(type.getSimpleName(), back);
                back.performClick();
                assertTrue(b.isFinishing());
            }
        }
    }

    /**
     * A depth-first search that returns the first ImageView with a click listener in child order,
     * or null if there is none, so an earlier clickable image would be returned in place of the
     * back icon.
     */
    private static View backIcon(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = backIcon(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
