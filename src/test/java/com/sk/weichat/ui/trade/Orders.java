package com.sk.weichat.ui.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.util.crypto.PasswordEncryptor;
import com.sk.weichat.view.photopicker.PhotoPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import tradeserver.TradeServer;

/** Sets orders up on the stub server as the parties would (10001 buys, 10002 sells) and drives the screens. */
final class Orders {
    private Orders() {
    }

    static void buy(TradeServer s, int num, int minnum, String price) throws Exception {
        TestSupport.call(s, "10001", "trade/order/create", "password", PasswordEncryptor.encrypt("10001", "123456"),
                "num", num, "minnum", minnum, "price", price);
    }

    static void sell(TradeServer s, int orderId, int num) throws Exception {
        TestSupport.call(s, "10002", "trade/order/sell", "sellId", "10002", "password", PasswordEncryptor.encrypt("10002", "654321"),
                "orderId", orderId, "num", num);
    }

    /** The stand-in has no time-outs: sets an order's status directly (5 = confirmed by time-out). */
    @SuppressWarnings("unchecked")
    static void setStatus(TradeServer s, int orderId, int status) throws Exception {
        Field f = TradeServer.class.getDeclaredField("orders");
        f.setAccessible(true);
        Object order = ((List<Object>) f.get(s)).get(orderId - 1);
        Field st = order.getClass().getDeclaredField("status");
        st.setAccessible(true);
        st.setInt(order, status);
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Writes a small red PNG into the device's Pictures folder. */
    static File png(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Runs the picker the screen started, taps its first image and hands its answer back to the screen. */
    static void pickFirst(Activity screen) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        ((ListView) picker.findViewById(R.id.photo_list)).performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The signed-in session's token runs out: the server refuses the next request. */
    static void expireSession() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSessionHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(UserSessionHelper.KEY_ACCESS_TOKEN, "token-expired").commit();
    }

    /** Runs the main looper for a second, long enough for an upload to the local server to be answered. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** True once the view shows the red test image (not the placeholder or error image). */
    static boolean showsRed(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED;
    }
}
