/*
 * Serves team pages loaded in an AgentWeb view through @JavascriptInterface methods. getTeamInfo
 * and getTeamDetail send the session's access token and user id, with getTeamDetail also sending a
 * level, to URLs from the session config. Both then wait on a CountDownLatch until the callback
 * answers. Unlike the other task bridges, they catch every exception and return its message, and
 * an error callback also stores its message. callPhone opens the dialer, endFinish closes the
 * hosting activity and showToast shows a centered message.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.MyTeamActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class MyTeamBridge {

    private AgentWeb agentWeb;
    /**
     * Used for toasts, the user lookup and starting the dialer, and cast to MyTeamActivity in
     * endFinish.
     */
    private Context context;

    public MyTeamBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }

    /**
     * The context must be a MyTeamActivity, or the cast throws. finish runs on the UI thread
     * because bridge calls come from a WebView thread.
     */
    @JavascriptInterface
    public void endFinish() {
        MyTeamActivity activity = (MyTeamActivity) context;
        activity.runOnUiThread(activity::finish);
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Never throws to JavaScript. Any exception, including one raised while building the request,
     * is returned as its message, and so is a callback error.
     */
    @JavascriptInterface
    public String getTeamInfo(){
        try {
            final String[] wpt = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).teamInfoUrl)
                    .params(params)
                    .build().execute(new BaseCallback(String.class) {
                @Override
                public void onError(Call call, Exception e) {
                    // A request error stores the exception's message, which can itself be null.
                    wpt[0] = e.getMessage();
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                private void handleResult(ObjectResult<String> result) {
                    wpt[0] = result.getData();
                    answered.countDown();
                }
            });
            // Waits for the answer or the error, then returns what the callback stored.
            answered.await();
            return wpt[0];
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Same flow as getTeamInfo against teamDetailUrl. A failure or interruption is returned as its
     * message, not thrown.
     */
    @JavascriptInterface
    public String getTeamDetail(int level) {
        try {
            final String[] wpt = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            // Sent as a decimal string, so level 2 becomes "2".
            params.put("level", String.valueOf(level));
            HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).teamDetailUrl)
                    .params(params)
                    .build().execute(new BaseCallback(String.class) {
                @Override
                public void onError(Call call, Exception e) {
                    wpt[0] = e.getMessage();
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                private void handleResult(ObjectResult<String> result) {
                    // Stores the data string, which may be null, and releases the wait.
                    wpt[0] = result.getData();
                    answered.countDown();
                }
            });
            answered.await();
            return wpt[0];
        } catch (Exception e) {
            return e.getMessage();
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
     * example, "123" becomes the URI "tel:123".
     */
    @JavascriptInterface
    public void callPhone(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }


}
