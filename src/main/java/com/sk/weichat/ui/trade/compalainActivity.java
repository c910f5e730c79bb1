/*
 * Loads one complaint's details from the server, shows the order, buyer, seller, reason and image,
 * and lets the user attach a new image and submit. onCreate reads the "orderid" and "id" extras
 * and then calls loadComplainView, which wires the listeners and sends the detail request. Picking
 * a photo leads from onActivityResult to uploadImages, whose background task uploads the file and
 * then sets imageUrl on the main thread. imageUrl is the shared state: it decides whether tapping
 * the image opens a viewer or the picker, and whether submitting is allowed.
 */
package com.sk.weichat.ui.trade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.audio_x.AudioPlayerHelper;
import com.sk.weichat.bean.UploadFileResult;
import com.sk.weichat.helper.FileUploader;
import com.sk.weichat.helper.ImageLoadHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.photopicker.SelectModel;
import com.sk.weichat.view.photopicker.intent.PhotoPickerIntent;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import fm.jiecao.jcvideoplayer_lib.JVCideoPlayerStandardSecond;
import fm.jiecao.jcvideoplayer_lib.c;
import fm.jiecao.jcvideoplayer_lib.l;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class compalainActivity extends BaseActivity {
    /**
     * Request code sent with the picker intent and matched again in onActivityResult.
     */
    private static final int REQUEST_PHOTO_PICKER = 2;
    private TextView orderIdText; //订单号
    private TextView buyerInfoText;//买家信息
    private TextView sellerInfoText;//卖家信息
    private TextView reasonText;//投诉原因
    private ImageView complainImageView;//投诉图片
    private Button confirmButton;//确定提交
    private String orderId;//传入的投诉订单
    /**
     * Stays null until the detail response supplies an http link or an upload succeeds; submit
     * refuses to send while it is null.
     */
    private String imageUrl = null;//显示的图片
    private String complainData;//获取投诉返回的内容
    private static final int TYPE_ONE = 1;
    /**
     * A positive value makes the detail request look up by complaint id; zero or less makes it
     * look up by order id. It is also part of the cached image file names.
     */
    private int complainId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_order_complain);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        // The caller must pass "id" as a decimal string, because Integer.valueOf throws
        // NumberFormatException on null or non-numeric text.
        complainId=Integer.valueOf(intent.getStringExtra("id"));
        // Must run after setContentView, since it looks up the views in that layout.
        loadComplainView();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when this check returns false; otherwise the back press goes
        // to the call below.
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void finish() {
        //退出的时候停止播放语音
        AudioPlayerHelper.getInstance().stop();
        // Back icon, a successful submit and the back key all end here, so the voice audio is
        // stopped on each of these exits.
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
     * 初始化界面并获取投诉信息.
     */
    public void loadComplainView() {
        ImageView ivBack = (ImageView) findViewById(R.id.complain_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        orderIdText = (TextView) findViewById(R.id.complain_text_orderId_text);
        buyerInfoText = (TextView) findViewById(R.id.complain_text_buy_info);
        sellerInfoText = (TextView) findViewById(R.id.complain_sell_buy_info);
        reasonText = (TextView) findViewById(R.id.complainContent);
        complainImageView = (ImageView) findViewById(R.id.complainimg);
        confirmButton = (Button) findViewById(R.id.complainConfirm);

        complainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是已存在的 弹框显示 大图，否则选择图片上传
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    File dir = getExternalCacheDir();
                    CustomShowImgDialog.Builder builder = new CustomShowImgDialog.Builder(context);
                    builder.setUrl(imageUrl);
                    // The viewer's file name joins order and complaint id, e.g. order "A1" with id
                    // 7 gives "A1_7".
                    builder.setFileName(orderId+"_"+complainId);
                    builder.setDirectory(dir);
                    builder.setButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    ArrayList<String> photoList = new ArrayList<>();
                    PhotoPickerIntent intent = new PhotoPickerIntent(compalainActivity.this);
                    // Single selection means the picker normally returns exactly one path to
                    // uploadImages.
                    intent.setSelectModel(SelectModel.SINGLE);
                    // An empty list starts the picker with nothing preselected.
                    intent.setSelectedPaths(photoList);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the image is required; an empty reason is still sent.
                if (imageUrl == null) {
                    Toast toast = Toast.makeText(context, "图片不能为空", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String reason=reasonText.getText().toString();
                // Token and user id are read at click time, so a session refreshed while the
                // screen is open is used.
                String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
                Map<String, String> complainParams = new HashMap<>();
                complainParams.put("access_token", accessToken);
                complainParams.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
                complainParams.put("orderId", orderId);
                complainParams.put("reason",reason);
                complainParams.put("img", imageUrl);
                HttpRequestBuilder.create()
                        .url(UserSessionHelper.getConfig(MyApplication.getInstance()).complainUrl)
                        .params(complainParams)
                        .build()
                        .execute(new BaseCallback(String.class) {
                            @Override
                            public void onResponse(Object response) {
                                // The callback was built for String.class, so the result data is
                                // treated as a String.
                                handleResult((ObjectResult) response);
                            }

                            // On success the server's data string is shown as a toast and the
                            // screen closes.
                            // A refusal is shown the same way and the screen stays open with
                            // what was entered.
                            public void handleResult(ObjectResult<String> result) {

                                Toast toast = Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Result code 1 marks success; any other code leaves the screen
                                // open after the message toast.
                                if (result.getResultCode() == 1) {
                                    compalainActivity.this.finish();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {

                                // Transport failures show the exception message and keep the
                                // entered reason and image.
                                Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });


            }
        });
        //获取投诉
        String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        // Examples: id 7 sends id "7" with type "1"; id 0 with order "A1" sends id "A1" with type
        // "0".
        if (complainId > 0) {
            params.put("id", String.valueOf(complainId));
        } else {
            params.put("id", String.valueOf(orderId));
        }
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        if (complainId>0) {
            params.put("type", String.valueOf(1));
        }else {
            params.put("type", String.valueOf(0));
        }

        HttpRequestBuilder.create()
                .url(UserSessionHelper.getConfig(MyApplication.getInstance()).complainDetailUrl)
                .params(params)
                .build()
                .execute(new BaseCallback(String.class) {
                    @Override
                    public void onResponse(Object response) {
                        handleResult((ObjectResult) response);
                    }

                    public void handleResult(ObjectResult<String> result) {

                        // A refusal (e.g. an expired session) carries its message as data.
                        if (result.getResultCode() != 1) {
                            Toast toast = Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        String data = result.getData();
                        complainData = data;
                        // The data string must be a JSON object with orderId, bnick, bphone,
                        // snick, sphone, reason and img fields.
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        orderIdText.setText("  订单ID：" + jsonObject.getString("orderId"));
                        buyerInfoText.setText("  买家姓名：" + jsonObject.getString("bnick") + " , 电话：" + jsonObject.getString("bphone"));
                        sellerInfoText.setText("   卖家姓名：" + jsonObject.getString("snick") + " , 电话：" + jsonObject.getString("sphone"));
                        reasonText.setText(jsonObject.getString("reason"));
                        // Only an http image is adopted. Anything else leaves imageUrl null, so
                        // tapping the image opens the picker and submit is refused.
                        if (jsonObject.getString("img") != null && jsonObject.getString("img").startsWith("http")) {
                            imageUrl = jsonObject.getString("img");
                            // This cache name depends only on the order, e.g. order "A1" gives
                            // "A1.jpg", unlike the "_complain.jpg" name used after an upload.
                            String filePath = getExternalCacheDir().getPath() + "/" + orderId + ".jpg";
                            File file = new File(filePath);
                            if (!file.exists()) {
                                // Both branches make the same loadImage call; only when the file
                                // is absent is l first started with the link, 2 and the path.
                                new l(jsonObject.getString("img"), 2, filePath).start();
                                ImageLoadHelper.loadImage(context, file, R.mipmap.default_error, R.mipmap.default_error, complainImageView.getWidth(), complainImageView.getHeight(), complainImageView);
                            } else ImageLoadHelper.loadImage(context, file, R.mipmap.default_error, R.mipmap.default_error, complainImageView.getWidth(), complainImageView.getHeight(), complainImageView);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });


    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, so it needs no CALL_PHONE permission
     * granted at runtime.
     */
    public void callPhone(String phoneNumber) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_PICKER:
                    // A RESULT_OK with no data is reported as an album failure, and nothing is
                    // uploaded.
                    if (data != null) {
                        boolean original = data.getBooleanExtra("select_result_Original", false);
                        uploadImages(data.getStringArrayListExtra("select_result"), original);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The loop leaves file holding the last path in the list. Under single selection that is the
     * only one, e.g. ["/sdcard/a.jpg"] uploads a.jpg.
     */
    private void uploadImages(ArrayList<String> files, boolean original) {
        File file = null;
        for (int i = 0; i < files.size(); i++) {
            file = new File(files.get(i));
        }
        // doInBackground runs off the main thread and onPostExecute runs back on it, so the
        // network upload does not block the UI.
        new UploadImageTask().execute(new String[]{file.getPath()});
    }

    /**
     * Raw AsyncTask, so parameters and result travel as Object and are cast in each step.
     */
    class UploadImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the String[] passed to execute becomes the varargs array
            // itself.
            return uploadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is the uploader's raw response text; parsing and view updates happen here
            // on the main thread.
            showUploadedImage((String) o);
        }

        protected String uploadImage(String... params) {
            Map<String, String> uploadParams = new HashMap<String, String>();
            uploadParams.put("access_token", UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken);
            uploadParams.put("userId", UserSessionHelper.getSelf(context).getUserId());
            uploadParams.put("validTime", "-1");

            List<String> filePaths = new ArrayList<String>();
            // Only the first path is sent, matching the single path built in uploadImages.
            filePaths.add(params[0]);

            return new FileUploader().upload(UserSessionHelper.getConfig(MyApplication.getInstance()).uploadFileUrl, uploadParams, filePaths);
        }

        protected void showUploadedImage(String result) {
            super.onPostExecute(result);
            UploadFileResult uploadFileResult;
            try {
                // A response that is not valid JSON is treated the same as an empty one below.
                uploadFileResult = JSON.parseObject(result, UploadFileResult.class);
            } catch (JSONException e) {
                // An error result carries its message as data, not images.
                uploadFileResult = null;
            }
            // If the upload response does not parse or lists no image, imageUrl keeps its
            // previous value.
            if (uploadFileResult == null || uploadFileResult.getData() == null
                    || uploadFileResult.getData().getImages() == null || uploadFileResult.getData().getImages().isEmpty()) {
                return;
            }
            List<UploadFileResult.Sources> sources = uploadFileResult.getData().getImages();
            // The first image's original link becomes the value submitted as "img" and opened by
            // the viewer.
            imageUrl = sources.get(0).getOriginalUrl();
            // Example: order "A1" with complaint id 7 gives "A1_7_complain.jpg", so a new upload
            // does not reuse the "A1.jpg" cached from the detail response.
            String filePath = getExternalCacheDir().getPath() + "/" + orderId + "_"+complainId+"_complain.jpg";
            File file = new File(filePath);
            // As in the detail handler, the same loadImage call follows in both branches; l is
            // only started first when the file does not exist yet.
            if (!file.exists()) {
                new l(imageUrl, 2, filePath).start();
                ImageLoadHelper.loadImage(context, file, R.mipmap.default_error, R.mipmap.default_error, complainImageView.getWidth(), complainImageView.getHeight(), complainImageView);
            } else {
                ImageLoadHelper.loadImage(context, file, R.mipmap.default_error, R.mipmap.default_error, complainImageView.getWidth(), complainImageView.getHeight(), complainImageView);
            }

        }

    }
}
