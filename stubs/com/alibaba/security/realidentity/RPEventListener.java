// Stand-in for the Alibaba real-person verification SDK, which no registry serves: only the
// members this app calls.
package com.alibaba.security.realidentity;

/** Told when a verification ends. */
public abstract class RPEventListener {
    /**
     * Called on the main thread when the verification ends.
     *
     * @param result  how it ended
     * @param code    the service's result code
     * @param message the service's message
     */
    public abstract void onFinish(RPResult result, String code, String message);
}
