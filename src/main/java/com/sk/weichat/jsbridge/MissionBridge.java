/*
 * Exposes methods to the page shown in an AgentWeb view through @JavascriptInterface. Each server
 * method builds a parameter map from the session's access token and user id, sends it to a URL
 * taken from the session config, and then blocks on a CountDownLatch until the callback answers.
 * It returns the result's data string to JavaScript, or "" when onError fires. endFinish closes
 * the hosting activity and showToast shows a centered message. JavaScript calls these methods on a
 * WebView background thread, and that thread is the one held by each wait.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.MissionActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class MissionBridge {

    private AgentWeb agentWeb;
    /**
     * Used for toasts and for the user lookup, and cast to MissionActivity in endFinish.
     */
    private Context context;

    public MissionBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }
    /**
     * The context must be a MissionActivity, or the cast throws. finish is posted to the UI thread
     * because bridge calls arrive on another thread.
     */
    @JavascriptInterface
    public void endFinish() {
        MissionActivity activity = (MissionActivity) context;
        activity.runOnUiThread(activity::finish);
    }

    /**
     * Shows the text passed from JavaScript as a long toast in the middle of the screen.
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Sends access_token and userid to taskListUrl.
     */
    @JavascriptInterface
    public String getTaskList(int taskType) throws InterruptedException{
        // A one-element array lets the anonymous callback store the result in a final local. Its
        // starting value "" is what JavaScript receives after onError.
        final String[] wpt = {""};
        // Count of one: either onError or handleResult releases it, whichever runs first.
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).taskListUrl)
                .params(params)
                .build().execute(new BaseCallback(String.class) {

            @Override
            public void onError(Call call, Exception e) {
                answered.countDown();

            }

            @Override
            public void onResponse(Object response) {
                // The callback is built with String.class, and the response is cast to
                // ObjectResult<String> before its data is read.
                handleResult((ObjectResult<String>) response);
            }

            private void handleResult(ObjectResult<String> result) {
                // If getData returns null, null is returned to JavaScript instead of "".
                wpt[0] = result.getData();
                answered.countDown();
            }
        });
        // Blocks the calling thread until the answer or the error has come, then returns what the
        // callback stored ("" on failure).
        answered.await();
        return wpt[0];
    }
    /**
     * Same flow against taskRentUrl, with taskId added as a decimal string, so taskId 7 is sent as
     * "7".
     */
    @JavascriptInterface
    public String taskRent(int taskType, int taskId) throws InterruptedException{
        final String[] wpt = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("taskId", String.valueOf(taskId));
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).taskRentUrl)
                .params(params)
                .build().execute(new BaseCallback(String.class) {

            @Override
            public void onError(Call call, Exception e) {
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
        // If the waiting thread is interrupted, InterruptedException leaves the method and nothing
        // is returned.
        answered.await();
        return wpt[0];
    }
    /**
     * Same wait-and-return pattern. Returns "" on error.
     */
    @JavascriptInterface
    public String drawTaskProfit(int taskType) throws InterruptedException{
        final String[] wpt = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        // Only access_token and userid are sent to drawTaskProfitUrl.
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).drawTaskProfitUrl)
                .params(params)
                .build().execute(new BaseCallback(String.class) {

            @Override
            public void onError(Call call, Exception e) {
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
        answered.await();
        return wpt[0];
    }
    /**
     * Sends taskId as a decimal string. Returns "" if the request fails.
     */
    @JavascriptInterface
    public String everyTaskProfit(int beginTime, int taskId) throws InterruptedException{
        final String[] wpt = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("taskId", String.valueOf(taskId));
        // Sent to everyTaskProfitUrl.
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).everyTaskProfitUrl)
                .params(params)
                .build().execute(new BaseCallback(String.class) {

            @Override
            public void onError(Call call, Exception e) {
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
        answered.await();
        return wpt[0];
    }
    /**
     * Sends access_token and userid to taskListForUserIdUrl and waits in the same way as the other
     * methods.
     */
    @JavascriptInterface
    public String gettasklistforuserid(int taskType) throws InterruptedException{
        final String[] wpt = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).taskListForUserIdUrl)
                .params(params)
                .build().execute(new BaseCallback(String.class) {

            @Override
            public void onError(Call call, Exception e) {
                answered.countDown();

            }

            @Override
            public void onResponse(Object response) {
                handleResult((ObjectResult<String>) response);
            }

            private void handleResult(ObjectResult<String> result) {
                // Stores the data string and releases the wait in gettasklistforuserid.
                wpt[0] = result.getData();
                answered.countDown();
            }
        });
        answered.await();
        return wpt[0];
    }


}
