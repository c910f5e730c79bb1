/*
 * Runs a real-person identity check for the signed-in user. onCreate closes at once with a notice
 * when the session's auth flag is already 1. Otherwise it initialises RPVerify and calls
 * startRealAuth with a fresh random UUID as the business id. startRealAuth posts the access token,
 * user id and that id to the configured token URL, then hands the returned certificate token to
 * RPVerify.start. When the SDK reports it has finished, queryAuthResult is called with the same
 * business id and the activity closes.
 */
package com.sk.weichat.ui.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class RealAuthActivity extends BaseActivity {
    private final int authRequestCode = 1000;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_auth);
        getSupportActionBar().hide();

        ImageView backImageView = findViewById(R.id.real_auth_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // userId is read here so the SDK finish callback, which runs later, can pass it to
        // queryAuthResult.
        userId = UserSessionHelper.getSelf(context).getUserId();
        // Only the value 1 counts as verified; any other value starts a new verification.
        if (UserSessionHelper.getSelf(context).getIsAuth() == 1)
        {
            Toast.makeText(context, "已实名", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // 初始化实人认证服务
            RPVerify.init(context);
            // 启动实人认证
            startRealAuth(0, UUID.randomUUID().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The back press closes the screen only when JVCideoPlayerStandardSecond.a() returns
        // false; otherwise it goes to c.a().e().
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动实人认证
     */
    public String startRealAuth(int requestCode, String bizId) {
        try {
            // A one-element array lets the anonymous callback write a value the method can return,
            // since captured locals must be effectively final.
            final String[] resultHolder = {""};
            String token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;


            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            // The bizId sent here is the key the later result query reuses; onCreate supplies a
            // new UUID on each launch.
            params.put("bizid", bizId);
            HttpRequestBuilder.create()
                    .url(UserSessionHelper.getConfig(MyApplication.getInstance()).realAuthTokenUrl)
                    .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback(String.class) {
                @Override
                public void onResponse(Object response) {
                    ObjectResult<String> result = (ObjectResult<String>) response;
                    handleResult(result);
                }

                public void handleResult(ObjectResult<String> result) {
                    String certToken = result.getData();
                    // onFinish runs whatever rpResult reports, so the outcome is asked of the
                    // server rather than read from rpResult.
                    RPVerify.start(RealAuthActivity.this, certToken, new RPEventListener() {
                        @Override
                        public void onFinish(RPResult rpResult, String token, String extInfo) {
                            // Same userId and bizId as the token request, so the server can match
                            // the query to this verification.
                            queryAuthResult(userId, bizId);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Only the error path writes the holder, so the method returns an empty string
                    // unless onError has run before the pause ends.
                    resultHolder[0] = e.getMessage();
                    Toast.makeText(context, resultHolder[0], Toast.LENGTH_SHORT).show();
                }
            });
            // Blocks the calling thread for one second, then returns whatever the holder contains
            // at that moment.
            Thread.sleep(1000);
            return resultHolder[0];

        } catch (Exception e) {
            // A failure while building or sending the request, or an interrupted pause, comes back
            // as its message instead of propagating.
            return e.getMessage();
        }
    }

    /**
     * 查询实人认证结果
     */
    public String queryAuthResult(String userid, String bizId) {
        try {
            final String[] resultHolder = {""};
            String token = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;


            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            // The user id comes from the session; the userid argument is not placed in the
            // request.
            params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
            params.put("bizid", bizId);
            HttpRequestBuilder.create()
                    .url(UserSessionHelper.getConfig(MyApplication.getInstance()).realAuthResultUrl)
                    .params(params).build().execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback(String.class) {
                @Override
                public void onResponse(Object response) {
                    ObjectResult<String> result = (ObjectResult<String>) response;
                    handleResult(result);
                }

                public void handleResult(ObjectResult<String> result) {
                    // The server's data field becomes the return value only if this runs within
                    // the one-second pause.
                    resultHolder[0] = result.getData();
                }

                @Override
                public void onError(Call call, Exception e) {
                    resultHolder[0] = e.getMessage();
                }
            });
            Thread.sleep(1000);
            return resultHolder[0];

        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private void reserved() {
    }
}
