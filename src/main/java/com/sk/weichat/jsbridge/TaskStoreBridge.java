/*
 * Serves the task store page in an AgentWeb view through @JavascriptInterface methods. Each server
 * method puts the session's access token and user id, and taskId for taskRent and everyTaskProfit,
 * into a parameter map. It sends the map to a URL from the session config and blocks on a
 * CountDownLatch until the callback answers. JavaScript then gets the data string, or "" after
 * onError, and an interrupted wait throws InterruptedException. endFinish closes the hosting
 * activity and showToast shows a centered long toast.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.TaskStoreActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class TaskStoreBridge {

    private AgentWeb agentWeb;
    /**
     * Used for toasts and the user lookup, and cast to TaskStoreActivity in endFinish.
     */
    private Context context;

    public TaskStoreBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }
    /**
     * The context must be a TaskStoreActivity, or the cast throws. finish is posted to the UI
     * thread because bridge calls arrive on a WebView thread.
     */
    @JavascriptInterface
    public void endFinish() {
        TaskStoreActivity activity = (TaskStoreActivity) context;
        activity.runOnUiThread(activity::finish);
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Sends access_token and userid to taskListUrl and waits for the answer.
     */
    @JavascriptInterface
    public String getTaskList(int taskType) throws InterruptedException{
        // A one-element array the callback can write into. Its starting value "" is returned if
        // onError fires.
        final String[] wpt = {""};
        // Released once, by onError or by handleResult.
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
                // The callback was built with String.class, and the response is read as
                // ObjectResult<String>.
                handleResult((ObjectResult<String>) response);
            }

            private void handleResult(ObjectResult<String> result) {
                // A null data value is passed back to JavaScript as null, not "".
                wpt[0] = result.getData();
                answered.countDown();
            }
        });
        // Returns once the answer or the error has come.
        answered.await();
        return wpt[0];
    }
    /**
     * Same flow against taskRentUrl, with taskId sent as a decimal string.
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
        // Blocks until a callback releases the latch. An interrupt surfaces to the caller as
        // InterruptedException.
        answered.await();
        return wpt[0];
    }
    /**
     * Returns the server data string, or "" if the request fails.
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
     * taskId is sent as a decimal string. The result is "" on failure.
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
     * Sends access_token and userid to taskListForUserIdUrl.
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
