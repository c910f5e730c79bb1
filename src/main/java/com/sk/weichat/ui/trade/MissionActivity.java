package com.sk.weichat.ui.trade;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerHelper;
import com.sk.weichat.jsbridge.MissionBridge;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;

import java.util.Locale;

public class MissionActivity extends BaseActivity {
    private WebView webView;
    private AgentWeb agentWeb;


    private ImageView backButton;
    private LinearLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mission);

        getSupportActionBar().hide();
        initViews();
    }


    @Override
    public void onBackPressed() {
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void finish() {
        // 关闭未播放完的语音
        AudioPlayerHelper.getInstance().stop();

        agentWeb.f().d().pauseTimers();
        super.finish();
    }

    @Override
    public void onPause() {
        agentWeb.b().b();
        agentWeb.f().d().pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.b().a();
        agentWeb.f().d().resumeTimers();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        agentWeb.b().c();
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.misssion_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webContainer = findViewById(R.id.lin_web);

        String url = "http://" + "203.0.113.10:8092" + "/pages/block/client/info/task.html?" + "userid=" + UserManager.getSelf().getUserId() + "&lan=" + Locale.getDefault().getLanguage() + "&access_token=" + UserSessionHelper.getSession(MyApplication.getInstance()).accessToken;

        agentWeb = AgentWeb.a(this)
                .a(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .a()
                .b()
                .a()
                .a(url);


        agentWeb.j().a("missionManage", new MissionBridge(agentWeb, context));

        agentWeb.f().d().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        agentWeb.f().d().getSettings().setJavaScriptEnabled(true);

        agentWeb.f().d().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        agentWeb.f().d().getSettings().setUseWideViewPort(true);
        agentWeb.f().d().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        agentWeb.f().d().getSettings().setLoadsImagesAutomatically(true);
        agentWeb.f().d().getSettings().setNeedInitialFocus(true);
        agentWeb.f().d().getSettings().setUseWideViewPort(true);
        agentWeb.f().d().getSettings().setLoadWithOverviewMode(true);
        agentWeb.f().d().getSettings().setDomStorageEnabled(true);


    }

}
