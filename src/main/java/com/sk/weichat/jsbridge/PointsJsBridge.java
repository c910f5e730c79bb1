/*
 * Exposes points-page actions to JavaScript in an AgentWeb page hosted by PointsActivity: a
 * centred toast, closing the activity, and a paged wealth query. getWealth sends the session
 * token, user id, type and page with a fixed page size, then blocks the calling bridge thread on a
 * latch until a callback fires. The page therefore receives either the data or an error message
 * synchronously.
 */
package com.sk.weichat.jsbridge;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.trade.PointsActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class PointsJsBridge {
    private AgentWeb agentWeb;
    private Context context;

    /**
     * Sent as 'pageSize' on every getWealth call; the page number itself comes from the page
     * script.
     */
    private final int pageSize = 50;

    public PointsJsBridge(AgentWeb agentWeb, Context context) {
        this.agentWeb = agentWeb;
        this.context = context;
    }



    @JavascriptInterface
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @JavascriptInterface
    public void endFinish() {
        ((PointsActivity) context).runOnUiThread(((PointsActivity) context)::finish);
    }



    @JavascriptInterface
    public String getWealth(int page,int type) {
        try {
            final String[] str = {""};
            final CountDownLatch answered = new CountDownLatch(1);
            String uri = UserSessionHelper.getConfig(MyApplication.getInstance()).wealthUrl;
            String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", accessToken);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            params.put("type", String.valueOf(type));
            params.put("page", String.valueOf(page));
            params.put("pageSize", String.valueOf(pageSize));

            HttpRequestBuilder.create()
                    .url(uri).params(params).build().executeAsync(new ObjectCallback<String>(String.class) {
                @Override
                public void onError(Call call, Exception result) {
                    // On failure the exception message replaces the data, and it may be null.
                    str[0] = result.getMessage();
                    answered.countDown();
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((ObjectResult<String>) response);
                }

                public void handleResult(ObjectResult<String> result) {
                    str[0] = result.getData();
                    answered.countDown();
                }
            });
            answered.await();
            return str[0];
        } catch (Exception e) {
            return e.getMessage();
        }
    }

}
