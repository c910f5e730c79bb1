/*
 * Gives a page in an AgentWeb view a single @JavascriptInterface method that shows the given text
 * as a long, centered toast.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;

public class ToastOnlyBridge {

    private AgentWeb agentWeb;
    private Context context;
    private String text;
    private final int maxLength = 100;

    public ToastOnlyBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }

    /**
     * Shows the given text as it stands, as a long toast in the middle of the screen.
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
