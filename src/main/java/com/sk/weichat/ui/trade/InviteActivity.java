/*
 * Shows the user's invite page in an AgentWeb placed inside lin_web. The URL carries the user id,
 * device language and access token. This screen has no back icon, so it closes only through system
 * back. agentWeb is set in initView during onCreate, and finish and every later lifecycle callback
 * depend on it. Those callbacks forward events to AgentWeb and pause or resume WebView timers.
 */
package com.sk.weichat.ui.trade;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;

import java.util.Locale;

public class InviteActivity extends BaseActivity {
    private AgentWeb agentWeb;

    private WebView webView;
    private LinearLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads lin_web from this layout, so it must already be set.
        setContentView(R.layout.activity_invite_fd);
        getSupportActionBar().hide();

        initView();
    }

    @Override
    public void onBackPressed() {
        // If JVCideoPlayerStandardSecond.a() returns true, back calls c.a().e() and the screen
        // stays.
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Stops the audio player singleton whenever the screen closes through finish.
        AudioPlayerHelper.getInstance().stop();
        agentWeb.getWebCreator().getWebView().pauseTimers();
        super.finish();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        // pauseTimers halts JavaScript timers in every WebView of the process.
        agentWeb.getWebCreator().getWebView().pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        // Timers are resumed on each return because a pause from any WebView screen stops them for
        // all.
        agentWeb.getWebCreator().getWebView().resumeTimers();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }


    private void initView() {

        webContainer = findViewById(R.id.lin_web);
        // Example: user id 1001 with a Chinese locale gives userid=1001&lan=zh&access_token=
        // followed by the token.
        String referralBaseUrl = "http://203.0.113.10:8092/pages/block/client/info/invite.html?userid=" + UserSessionHelper.getSelf(context).getUserId() + "&lan=" + Locale.getDefault().getLanguage() + "&access_token=" + UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        agentWeb = AgentWeb.with(this).setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().createAgentWeb().ready().go(referralBaseUrl);


        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // JavaScript and DOM storage are enabled, and cached resources are used even when expired,
        // with the network used only when nothing is cached.
        agentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
        agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Wide viewport with overview mode zooms out to the screen width, and SINGLE_COLUMN puts
        // content in one column.
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentWeb.getWebCreator().getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        agentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
        agentWeb.getWebCreator().getWebView().getSettings().setNeedInitialFocus(true);
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentWeb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);
        agentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
    }


}
