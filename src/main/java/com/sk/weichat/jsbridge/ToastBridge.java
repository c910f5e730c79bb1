/*
 * Lets a page in an AgentWeb view show a long toast in the middle of the screen through one
 * @JavascriptInterface method.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;

public class ToastBridge {

    private AgentWeb agentWeb;
    private Context context;

    public ToastBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }

    /**
     * Shows the given text as a long toast in the center, using the stored context.
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
