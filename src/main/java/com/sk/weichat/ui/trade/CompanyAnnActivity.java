/*
 * Shows a company announcement page in an AgentWeb view and exposes this activity to the page's
 * JavaScript under the name "annmentManage". The page can call getannmentList, which posts the
 * session access token and user id to the configured announcement list address. It blocks until
 * the reply arrives and then hands the reply text back to the script. The lifecycle overrides
 * forward pause, resume and destroy to AgentWeb and pause or resume WebView timers, so initViews
 * must set agentWeb during onCreate first.
 */
package com.sk.weichat.ui.trade;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * 公司公告页面
 * **/
public class CompanyAnnActivity extends BaseActivity {
    private LinearLayout webContainer;
    private WebView webView;
    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_ann);
        getSupportActionBar().hide();
        initViews();

    }

    @Override
    public void onBackPressed() {
        // When JVCideoPlayerStandardSecond.a() returns true, the back press goes to c.a().e()
        // instead of closing the page.
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        AudioPlayerHelper.getInstance().stop();
        agentWeb.getWebCreator().getWebView().pauseTimers();
        super.finish();
    }
    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        // pauseTimers applies to all WebViews in the process; onResume reverses it with
        // resumeTimers.
        agentWeb.getWebCreator().getWebView().pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        agentWeb.getWebCreator().getWebView().resumeTimers();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        ImageView ann_back=findViewById(R.id.companyAnnBack);
        ann_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through finish also stops audio playback and pauses WebView timers before
                // the activity closes.
                finish();
            }
        });
        webContainer = (LinearLayout) findViewById(R.id.lin_web);
        UserSessionHelper.getSelf(context).getUserId();
        String browserurl="http://203.0.113.10:8092/pages/block/client/info/annment.html";
        agentWeb=AgentWeb.with(this)
                .setAgentWebParent(webContainer,new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) )
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(browserurl);
        // Through this name the page can call only methods marked @JavascriptInterface, here
        // getannmentList.
        agentWeb.getJsInterfaceHolder().addJavaObject("annmentManage",this);
        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        //肯定支持js功能
        agentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentWeb.getWebCreator().getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        agentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
        //获取触摸焦点
        agentWeb.getWebCreator().getWebView().getSettings().setNeedInitialFocus(true);
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentWeb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);
        agentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);

    }

    @JavascriptInterface
    public String getannmentList(int nav) throws InterruptedException {
        // A one-element array lets the anonymous callback write the result, since a captured local
        // variable must be effectively final.
        String []content ={""};
        final CountDownLatch answered = new CountDownLatch(1);
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).annmentListUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback(String.class) {
                    @Override
                    public void onResponse(Object result) {
                        handleResult((ObjectResult<String>) result);
                    }

                    public void handleResult(final ObjectResult<String> result) {
                        content[0] =result.getData();
                        // Storing the data before counting down ensures the waiting thread sees
                        // the value once await returns.
                        answered.countDown();
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        answered.countDown();
                    }
                });

        // 等待异步请求返回结果
        answered.await();
        return content[0];
    }
}
