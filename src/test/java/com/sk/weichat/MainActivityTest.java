/*
 * Launches MainActivity against a local stub server. It checks that the trade screen's views exist
 * and that the day price arrives from the server.
 */
package com.sk.weichat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TradeServer server;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port. signIn then points the session's apiUrl at it,
        // as user 10001 without a real-name check.
        server = TradeServer.start(0);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherShowsTradeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dayPrice = activity.findViewById(R.id.dayprice);
        assertNotNull(activity.findViewById(R.id.orderList));
        assertTrue(activity.findViewById(R.id.priceChart) instanceof LineChart);
        // The price is filled only after the server answers, so the main looper is run until the
        // text carries its label.
        TestSupport.waitFor(() -> dayPrice.getText().toString().endsWith("今日价格"));
        assertTrue(dayPrice.getText().toString().startsWith("0.35CNY"));
    }
}
