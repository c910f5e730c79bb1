/*
 * Tests RealAuthActivity for each verification state that signIn's last argument sets: 0 for user
 * 10001 and 1 for user 10002. For an unverified user, the screen needs a token answer from the
 * server before it starts RPVerify, and the finish of that verification closes the screen. With
 * the server stopped, no verification starts and the screen stays open. A verified user gets a
 * toast, and the screen closes during creation.
 */
package com.sk.weichat.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sk.weichat.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class RealAuthActivityTest {
    private TradeServer server;

    @Before
    public void setUp() {
        server = TradeServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unverifiedUserGoesThroughTokenVerificationAndResult() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        RealAuthActivity activity = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
        // Closes from the verification service's finish, which starts from the token answer.
        TestSupport.waitFor(activity::isFinishing);
        // The unverified path closes without raising any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTokenAnswerTheScreenStaysOpen() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10001", 0);
        server.stop();
        RealAuthActivity activity = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
        // Idling runs every task posted so far, so a close that depended only on queued work would
        // already show here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verifiedUserIsToldAndClosed() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), server, "10002", 1);
        RealAuthActivity activity = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
        // No wait is needed, because the verified case finishes while the activity is being set
        // up.
        assertTrue(activity.isFinishing());
        assertEquals("已实名", ShadowToast.getTextOfLatestToast());
    }
}
