package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.ui.base.UserSessionHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import tradeserver.TradeServer;

/** Signs in as sign-in would (the session preferences) and waits for answers on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Writes the session of a seeded user, with apiUrl pointed at the stub server. */
    public static void signIn(Context context, TradeServer server, String userId, int isAuth) {
        context.getSharedPreferences(UserSessionHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(UserSessionHelper.KEY_USER_ID, userId)
                .putString(UserSessionHelper.KEY_ACCESS_TOKEN, "token-" + userId)
                .putInt(UserSessionHelper.KEY_IS_AUTH, isAuth)
                .putString(UserSessionHelper.KEY_API_URL, server.baseUrl())
                .commit();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a bridge method off the main thread, as WebView's JS thread does, running the main looper meanwhile. */
    public static <T> T callFromJs(Callable<T> call) throws Exception {
        ExecutorService js = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = js.submit(call);
            waitFor(result::isDone);
            return result.get();
        } finally {
            js.shutdown();
        }
    }

    /** A GET to the stub server as the given user, as the app sends it; returns the answer's data. */
    public static Object call(TradeServer s, String user, String path, Object... kv) throws Exception {
        StringBuilder u = new StringBuilder(s.baseUrl() + path + "?userid=" + user + "&userId=" + user + "&access_token=token-" + user);
        for (int i = 0; i < kv.length; i += 2) {
            u.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        try (InputStream in = new URL(u.toString()).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
        }
    }
}
