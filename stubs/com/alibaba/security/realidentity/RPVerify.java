// Stand-in for the Alibaba real-person verification SDK, which no registry serves: only the
// members this app calls. The face-verification service is not rebuilt: a verification finishes
// at once, not verified.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point of the verification service. */
public final class RPVerify {
    private RPVerify() {
    }

    /** Prepares the service. The stand-in has nothing to prepare. */
    public static void init(Context context) {
    }

    /**
     * Starts a verification for {@code token}. The stand-in shows nothing and ends at once: it
     * posts {@code listener.onFinish(RPResult.AUDIT_NOT, "", "")} to the main thread.
     */
    public static void start(Context context, String token, final RPEventListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(RPResult.AUDIT_NOT, "", "");
            }
        });
    }
}
