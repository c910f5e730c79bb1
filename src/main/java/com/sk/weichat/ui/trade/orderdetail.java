/*
 * Shows one trade order fetched by its id and lets the user act on it according to its status.
 * onCreate reads the order id from the intent, and initView binds the views, attaches the click
 * handlers and requests the order details. The JSON reply is kept in orderJson, and every handler
 * re-parses it on each tap, so taps do nothing until it has arrived. For an order awaiting
 * payment, tapping the image opens a single-image picker; onActivityResult hands the pick to
 * UploadImageTask, and its result sets imageUrl, which the pay button then sends with the order
 * id. For an order awaiting confirmation, the same button confirms receipt instead, while the
 * other controls dial the buyer or seller, open a complaint or show the payment image.
 */
package com.sk.weichat.ui.trade;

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
import com.sk.weichat.helper.ImageLoadHelper;
import com.sk.weichat.helper.FileUploader;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.photopicker.SelectModel;
import com.sk.weichat.view.photopicker.intent.PhotoPickerIntent;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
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

public class orderdetail extends BaseActivity{
    private String orderId; //订单Id
    private TextView statusText;
    private TextView buyInfoView,sellInfoView,sellPayView;
    private TextView pointsView,amountView,orderNumView,matchTimeView,payTimeView,confirmTimeView;
    private ImageView payImageView;
    private Button complainButton,pcButton;
    /**
     * Raw data of the last successful detail response; it stays null until that response arrives,
     * and every click handler that needs the order returns early while it is null.
     */
    private String orderJson;
    /**
     * Payment image URL, taken from the order's http img field or from the first image of a
     * finished upload; the pay request refuses to run while it is null, and an http value switches
     * the image tap from picking to viewing.
     */
    private String imageUrl=null;
    private String uploadUrl=null;
    private static final int REQUEST_PREVIEW=1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private boolean isRequested = false;
    /**
     * The id comes from the "orderid" extra before initView runs, because the detail request, the
     * pay and confirm calls and the complaint intent all send it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_order_detail);
        getSupportActionBar().hide();
        orderId= getIntent().getStringExtra("orderid");
        initView();
    }

    /**
     * When JVCideoPlayerStandardSecond.a() returns true, the back press goes to c.a().e() and the
     * activity stays open; only otherwise does the normal back handling run.
     */
    @Override
    public void onBackPressed() {
        if (JVCideoPlayerStandardSecond.a()) {
            c.a().e();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops the shared AudioPlayerHelper on every finish, which includes the header back button
     * and the finish calls made after the pay and confirm responses.
     */
    @Override
    public void finish() {
        AudioPlayerHelper.getInstance().stop();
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
     * Every view is bound first, because the detail callback at the end writes into them; the
     * handlers come next, and the detail request starts last, filling the screen when its response
     * arrives.
     */
    public void initView() {
        ((ImageView)findViewById(R.id.orderdetail_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderdetail.this.finish();
            }
        });
        statusText=(TextView)findViewById(R.id.status);
        buyInfoView=(TextView)findViewById(R.id.buyinfo);
        sellInfoView=(TextView)findViewById(R.id.sellinfo);
        sellPayView=(TextView)findViewById(R.id.sellpay);
        pointsView=(TextView)findViewById(R.id.points);
        amountView=(TextView)findViewById(R.id.amount);
        orderNumView=(TextView)findViewById(R.id.ordernum);
        matchTimeView=(TextView)findViewById(R.id.matchtime);
        payTimeView=(TextView)findViewById(R.id.paytime);
        confirmTimeView=(TextView)findViewById(R.id.confirmtime);
        payImageView=(ImageView) this.findViewById(R.id.payImg);
        complainButton=(Button)findViewById(R.id.comBtn);
        pcButton=(Button)findViewById(R.id.pcBtn);
        buyInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bphone is the number shown on this same line, so the tap dials the buyer; the
                // seller line below works the same way with sphone.
                if(orderJson==null) return;
                JSONObject bp=JSONObject.parseObject(orderJson);
                dialPhone(bp.getString("bphone"));
            }
        });
        sellInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderJson==null) return;
                JSONObject bp=JSONObject.parseObject(orderJson);
                dialPhone(bp.getString("sphone"));
            }
        });

        payImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderJson==null) return;
                JSONObject j = JSONObject.parseObject(orderJson);
                // 待付款且尚未上传凭证时选择图片，否则查看已有图片
                if ((j.getInteger("status") <=1) &&( imageUrl==null || !imageUrl.startsWith("http"))) {
                    // Status 0 also reaches this branch but returns here, so only an order
                    // awaiting payment (1) opens the picker, in single-selection mode with nothing
                    // preselected.
                    if(j.getInteger("status") !=1) return;
                    ArrayList<String> imagePaths = new ArrayList<>();

                    PhotoPickerIntent intent = new PhotoPickerIntent(orderdetail.this);
                    intent.setSelectModel(SelectModel.SINGLE);
                    intent.setSelectedPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    return;
                }
                // Every other case, e.g. status 2, or status 1 once imageUrl is an http URL, opens
                // the viewer dialog for imageUrl, passing the order's "id" field as the file name
                // and the external cache directory.
                final File directory = getExternalCacheDir();
                CustomShowImgDialog.Builder builder = new CustomShowImgDialog.Builder(context);
                builder.setUrl(imageUrl);
                builder.setFileName(j.getString("id"));
                builder.setDirectory(directory);
                builder.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complaint screen gets this order id and an "id" of "0"; the button is
                // disabled only when the order has status 0.
                Intent complain=new Intent(orderdetail.this,compalainActivity.class);
                complain.putExtra("orderid",orderId);
                complain.putExtra("id","0");
                startActivity(complain);
            }
        });
        pcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderJson==null) return;
                JSONObject j = JSONObject.parseObject(orderJson);
                //买家点击付款
                if (j.getInteger("status")==1) {
                    // imageUrl is filled from the order's img field or by a finished upload, so
                    // tapping pay while the upload is still running is refused here with a
                    // centered toast.
                    if (imageUrl == null) {
                        Toast toast=Toast.makeText(orderdetail.this.context, "图片不能为空", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return;
                    }
                    String authToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", authToken);
                    params.put("userid", String.valueOf(UserSessionHelper.getSelf(orderdetail.this.context).getUserId()));
                    params.put("img", imageUrl);
                    params.put("orderId", orderId);

                    HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).payOrderUrl)
                            .params(params)
                            .build()
                            .execute(new ObjectCallback<String>(String.class) {
                                @Override
                                public void onError(Call call, Exception e) {
                                    Toast toast=Toast.makeText(orderdetail.this.context, e.getMessage(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }

                                @Override
                                public void onResponse(ObjectResult<String> result) {

                                    // Any response shows the server's message and closes the
                                    // screen. A failed request shows its error and leaves the
                                    // screen open.
                                    Toast toast=Toast.makeText(orderdetail.this.context, result.getData(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    orderdetail.this.finish();
                                }
                            });


                } else if (j.getInteger("status")==2){
                    // Status 2 confirms receipt: it sends the token, user id and order id, but no
                    // image, to confirmOrderUrl and handles the reply the same way as the payment
                    // call. Any status other than 1 or 2 sends nothing.
                    String authToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", authToken);
                    params.put("userid", String.valueOf(UserSessionHelper.getSelf(orderdetail.this.context).getUserId()));
                    params.put("orderId", orderId);
                    HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).confirmOrderUrl)
                            .params(params)
                            .build()
                            .execute(new ObjectCallback<String>(String.class) {
                                @Override
                                public void onError(Call call, Exception e) {
                                    Toast toast=Toast.makeText(orderdetail.this.context, e.getMessage(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }

                                @Override
                                public void onResponse(ObjectResult<String> result) {

                                    Toast toast=Toast.makeText(orderdetail.this.context, result.getData(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    orderdetail.this.finish();
                                }
                            });
                }
            }
                         });
        // Runs once per initView: asks orderDetailUrl for this order with the user's token and id
        // and a type of "0".
        String authToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", authToken);
        params.put("userid", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
        params.put("orderId", orderId);
        params.put("type", String.valueOf(0));
        HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).orderDetailUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast toast=Toast.makeText(orderdetail.this.context, e.getMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // A refusal (e.g. an expired session) carries its message as data.
                        if (result.getResultCode() != 1) {
                            Toast toast=Toast.makeText(orderdetail.this.context, result.getData(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            return;
                        }
                        // Stored only on success, so after a refused request the click handlers
                        // keep ignoring taps.
                        orderJson=result.getData();
                        JSONObject j= JSONObject.parseObject(orderJson);
                        // The status picks the labels and buttons: 0 (waiting for a match)
                        // disables both buttons; 1 (awaiting payment) and 2 (awaiting
                        // confirmation) label the action button for paying and confirming receipt;
                        // 3 (completed), 4 (cancelled by the system) and 5 (confirmed by the
                        // system) disable it. Any other value changes neither labels nor buttons.
                        if(j.getInteger("status") ==0) {
                            statusText.setText("待匹配");
                            complainButton.setEnabled(false);
                            pcButton.setEnabled(false);
                        }
                        else if (j.getInteger("status") ==1) {statusText.setText("待付款");complainButton.setText("申诉");pcButton.setText("确认付款");}
                        else if (j.getInteger("status") ==2) {statusText.setText("待确认");complainButton.setText("申诉");pcButton.setText("确认收款");}
                        else if (j.getInteger("status") ==3) {statusText.setText("已完成");complainButton.setText("申诉");pcButton.setText("完成");pcButton.setEnabled(false);}
                        else if (j.getInteger("status") ==4) {statusText.setText("系统取消");pcButton.setText("完成");pcButton.setEnabled(false);}
                        else if (j.getInteger("status") ==5) {statusText.setText("系统确认");pcButton.setText("完成");pcButton.setEnabled(false);}
                        // Each party is shown as nickname and phone, and tapping either line dials
                        // the phone shown on it.
                        buyInfoView.setText("买家: "+j.getString("bnick") +" , "+j.getString("bphone"));
                        sellInfoView.setText("卖家: "+j.getString("snick")+" , "+j.getString("sphone"));
                        // The seller's payment account line shows the sphone field.
                        sellPayView.setText("卖家支付宝: "+j.getString("sphone"));
                        pointsView.setText("积分："+j.getString("num"));
                        // Total is num × price, both read as doubles and shown with two decimals,
                        // e.g. num 120 and price 0.35 give 42.00.
                        double amount=j.getDoubleValue("num")*j.getDoubleValue("price");
                        amountView.setText("总价："+String.format("%.2f",amount));
                        orderNumView.setText("订单号："+j.getString("orderNum"));
                        matchTimeView.setText("匹配时间："+j.getString("matchTime"));
                        payTimeView.setText("支付时间："+j.getString("payTime"));
                        confirmTimeView.setText("确认时间："+j.getString("confirmTime"));
                        // A missing "img" is no image. Only an http URL counts as an existing payment
                        // image; otherwise imageUrl keeps its previous value.
                        if (j.getString("img") != null && j.getString("img").startsWith("http")) {
                            imageUrl=j.getString("img");
                            // The cache file is named only by the order id, so the server image
                            // and any uploaded image for this order share one path, and a file
                            // already there is loaded as it is.
                            String imgPath=getExternalCacheDir().getPath() + "/" + orderId + ".jpg";

                            File imgFile=new File(imgPath);
                            // If the file is missing, l is started with the URL and that path, and
                            // the same file is handed to ImageLoadHelper at once, with
                            // default_error as both placeholder and error image and the view's
                            // current size.
                            if (!imgFile.exists()) {
                                new l(j.getString("img"),2, imgPath).start();
                                ImageLoadHelper.loadImage(orderdetail.this.context,imgFile, R.mipmap.default_error, R.mipmap.default_error, payImageView.getWidth(), payImageView.getHeight(), payImageView);
                            } else{
                                ImageLoadHelper.loadImage(orderdetail.this.context,imgFile, R.mipmap.default_error, R.mipmap.default_error, payImageView.getWidth(), payImageView.getHeight(), payImageView);
                            }
                        }
                    }
                });
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in, so it needs no CALL_PHONE permission
     * granted at runtime. A null number becomes "tel:null".
     */
    public void dialPhone(String mobile) {
       Intent intent = new Intent(Intent.ACTION_DIAL);
       intent.setData(Uri.parse("tel:"+mobile));  //此处的电话为即将要拨的电话号码。
        context.startActivity(intent);
    }

    /**
     * Only an OK result from the picker is handled here; cancelled picks and other request codes
     * go to the base class. The picker's "select_result" list goes to the upload, and a missing
     * result intent shows the album-failure toast instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        boolean isOriginal = data.getBooleanExtra("select_result_Original", false);
                        ArrayList<String> images = data.getStringArrayListExtra("select_result");
                        uploadSelectedImage(images, isOriginal);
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
     * The loop leaves file at the last path in the list, which under single selection is the one
     * picked image, and its path is uploaded on a background task.
     */
    private void uploadSelectedImage(ArrayList<String> images, final boolean isOriginal) {
        File file=null;
        for (int i = 0; i < images.size(); i++) {
            file = new File(images.get(i));
        }
        new UploadImageTask().execute(file.getPath()); // 上传图片
    }

    /**
     * The upload runs off the main thread in doInBackground, and its reply is applied in
     * onPostExecute on the main thread, where imageUrl and the image view can be updated.
     */
    class UploadImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sends only params[0], together with the user's token, user id and a validTime of "-1",
         * to uploadFileUrl, and returns FileUploader's reply string for onPostExecute to parse.
         */
        protected String uploadFile(String... params) {
            Map<String, String> url = new HashMap();
            url.put("access_token", UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken);
            url.put("userId", UserSessionHelper.getSelf(orderdetail.this.context).getUserId());
            url.put("validTime", "-1");

            ArrayList filePaths = new ArrayList();
            filePaths.add(params[0]);
            FileUploader fileUploader = new FileUploader();
            String result = fileUploader.upload(UserSessionHelper.getConfig(MyApplication.getInstance()).uploadFileUrl, url, filePaths);
            return result;
        }

        @Override
        protected String doInBackground(String... params) {
            return this.uploadFile(params);
        }

        @Override
        protected void onPostExecute(String values) {
            super.onPostExecute(values);
            // 将JSON数据转化为对象
            UploadFileResult uploadFileResult;
            try {
                uploadFileResult = JSON.parseObject(values, UploadFileResult.class);
            } catch (JSONException e) {
                // An error result carries its message as data, not images.
                uploadFileResult = null;
            }
            // A response that parses to null or lists no image leaves imageUrl unchanged.
            if (uploadFileResult == null || uploadFileResult.getData() == null
                    || uploadFileResult.getData().getImages() == null || uploadFileResult.getData().getImages().isEmpty()) {
                return;
            } else {
                List images = uploadFileResult.getData().getImages();
                // Only the first listed image is used: its original URL becomes imageUrl, which
                // the pay button then sends as img.
                imageUrl=((UploadFileResult.Sources) images.get(0)).getOriginalUrl();
                // This uses the same per-order cache path as the detail response, so a file
                // already there for this order is loaded as it is rather than the new upload.
                String imgPath=getExternalCacheDir().getPath() + "/" + orderId + ".jpg";

                File imgFile=new File(imgPath);
                if (!imgFile.exists()) {
                    new l(imageUrl,2, imgPath).start();
                    ImageLoadHelper.loadImage(orderdetail.this.context,imgFile, R.mipmap.default_error, R.mipmap.default_error, payImageView.getWidth(), payImageView.getHeight(), payImageView);
                } else{
                    ImageLoadHelper.loadImage(orderdetail.this.context,imgFile, R.mipmap.default_error, R.mipmap.default_error, payImageView.getWidth(), payImageView.getHeight(), payImageView);
                }
            }
        }
    }
}
