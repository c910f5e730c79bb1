/*
 * Builds the sell dialog for an order: a Builder collects the title, price, buyer id, order id,
 * minimum quantity, button labels with listeners and an optional custom view, and create()
 * inflates the layout and wires it up. While the user types a quantity, the dialog shows quantity
 * × price as a total. A positive tap first calls the caller's listener, then checks the quantity
 * against minNum and zero and requires a trade password and an SMS code. Only after those checks
 * does it post the sale to sellOrderUrl, with the password passed through PasswordEncryptor.
 * Server replies and errors appear as centered toasts.
 */
package com.sk.weichat.ui.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.util.crypto.PasswordEncryptor;
import com.xuan.xuanhttplibrary.okhttp.HttpRequestBuilder;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 创建Dialog
 * ①信息
 * ②确认
 * ③取消
 *
 */
public class sellCustomDialog extends Dialog {

    /**
     * The theme constructor is the one create uses, with R.style.MyDialog.
     */
    public sellCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public sellCustomDialog(Context context) {
        super(context);
    }

    /**
     * The setters only store values and return the builder for chaining; nothing is read until
     * create(), so they may be called in any order. The int overloads look up a string resource
     * through the context and cast the result to String.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String content;
        /**
         * price and minNum are kept as text and parsed where they are used: price as a double for
         * the live total, and minNum as an int on each positive tap.
         */
        private String price,buyerId,orderId,minNum;
        private String positiveText,negativeText;
        private DialogInterface.OnClickListener positiveListener,negativeListener;
        private View customView;
        public Builder(Context context){
            this.context=context;
        }
        public Builder setContent(String content){
            this.content=content;
            return this;
        }
        public Builder setPrice(String price){
            this.price=price;
            return this;
        }
        public Builder setBuyerId(String buyerId){
            this.buyerId=buyerId;
            return this;
        }
        public Builder setOrderId(String orderId){
            this.orderId=orderId;
            return this;
        }
        public Builder setMinNum(String minNum){
            this.minNum=minNum;
            return this;
        }
        public Builder setContent(int content){
            this.content=(String) context.getText(content);
            return this;
        }
        public Builder setPrice(int price){
            this.price=(String)context.getText(price);
            return this;
        }
        public Builder setBuyerId(int buyerId){
            this.buyerId=(String) context.getText(buyerId);
            return this;
        }
        public Builder setOrderId(int orderId){
            this.orderId=(String) context.getText(orderId);
            return this;
        }
        public Builder setMinNum(int minNum){
            this.minNum=(String) context.getText(minNum);
            return this;
        }
        public Builder setTitle(int title){
            this.title=(String) context.getText(title);
            return this;
        }
        public Builder setTitle(String title){
            this.title=title;
            return this;
        }
        public Builder setCustomView(View view){
            this.customView=view;
            return this;
        }
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener){
            this.positiveText=(String)context.getText(positiveText);
            this.positiveListener=listener;
            return this;
        }
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener){
            this.positiveText=positiveText;
            this.positiveListener=listener;
            return this;
        }
        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener){
            this.negativeText=(String)context.getText(negativeText);
            this.negativeListener=listener;
            return this;
        }
        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener){
            this.negativeText=negativeText;
            this.negativeListener=listener;
            return this;
        }

        public sellCustomDialog create(){
            LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept final so that the button handlers can pass this dialog to the caller's
            // listeners.
            final sellCustomDialog dialog =new sellCustomDialog(context,R.style.MyDialog);
            //通过LayoutInflaster来加载一个xml的布局文件作为一个View
            final View dialogView=inflater.inflate(R.layout.sell_item_order_dlg,null);
            //在dialog中添加view
            dialog.addContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置标题
            ((TextView)dialogView.findViewById(R.id.selltitle)).setText(title);
            ((EditText)dialogView.findViewById(R.id.sellnum)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field clears the total.
                    if(s.toString().isEmpty()) {
                        ((TextView)dialogView.findViewById(R.id.sellam)).setText("");
                        return;
                    }
                    // The total is recomputed from the whole text on every change, e.g. 12 with
                    // price "2.50" gives "  30.00  CNY"; price must already be set, since it is
                    // parsed here.
                    int num=Integer.valueOf(s.toString());
                    double total=num*Double.valueOf(price);
                    ((TextView)dialogView.findViewById(R.id.sellam)).setText(String.format("  %.2f  CNY",total));
                }
            });
            //设置正面按钮
            if(positiveText!=null){
                ((Button)dialogView.findViewById(R.id.sellpositiveButton)).setText(positiveText);
                 // With a label but no listener, the button is shown but gets no click handler, so
                 // no sale can be sent from it.
                 if(positiveListener!=null){
                    ((Button)dialogView.findViewById(R.id.sellpositiveButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener runs first on every tap, before any check, so
                            // it also runs when the input is refused below.
                            positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                            String numString=((EditText)dialogView.findViewById(R.id.sellnum)).getText().toString();
                            String pwd=((EditText)dialogView.findViewById(R.id.sellpwd)).getText().toString();
                            String sms=((EditText)dialogView.findViewById(R.id.sellSms)).getText().toString();
                            // An empty or non-numeric quantity counts as 0, which the checks below refuse.
                            int num=numString.matches("\\d{1,9}")?Integer.valueOf(numString):0;
                            // minNum is checked first, and an entry equal to it passes, e.g. a
                            // minNum of "100" accepts 100 and refuses 99; the zero check after it
                            // still catches a minNum of 0 or below.
                            if(num<Integer.valueOf(minNum)) {
                                Toast toast = Toast.makeText(context, "卖出数量必须大于最小数量:" + minNum, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                return;
                            }
                            if (num<=0){
                                Toast toast = Toast.makeText(context, "卖出数量必须大于0", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                return;
                            }
                            // The password and the SMS code only have to be non-empty; their
                            // content is not checked here.
                            if(pwd==null || pwd.isEmpty()) {
                                Toast toast = Toast.makeText(context, "交易密码不为空", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                return;
                            }
                            if (sms==null || sms.isEmpty()){
                                Toast toast=Toast.makeText(context, "短信验证码不为空", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                return;
                            }
                            // The sale sends the token, buyerId as buyId, the current user as
                            // sellId, the order id, the encrypted password, the quantity text
                            // exactly as typed (digits only after the check above) and iscop "0".
                            // A null buyerId or orderId is sent as the text "null" through
                            // String.valueOf.
                            String authToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
                            Map<String, String> params = new HashMap<>();
                            params.put("access_token", authToken);
                            params.put("buyId", String.valueOf(buyerId));
                            params.put("sellId", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
                            params.put("orderId",String.valueOf(orderId));
                            // The password is passed through PasswordEncryptor.encrypt with the
                            // user id, and the plain text is never put in the map.
                            params.put("password", PasswordEncryptor.encrypt(UserSessionHelper.getSelf(context).getUserId(),pwd));
                            params.put("num",numString);
                            params.put("iscop", String.valueOf(0));
                            HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).sellOrderUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onError(Call call, Exception e) {
                                            Toast toast=Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                        }

                                        // The dialog stays open after any response, so closing it
                                        // is left to positiveListener. onError shows the error.
                                        @Override
                                        public void onResponse(ObjectResult<String> result) {
                                            Toast toast=Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                        }
                                    });
                            }
                    });

                }
            }else{
                //否则隐藏
                dialogView.findViewById(R.id.sellpositiveButton).setVisibility(View.GONE);
            }
            //设置取消按钮
            if(negativeText!=null){
                ((Button)dialogView.findViewById(R.id.sellnegativeButton)).setText(negativeText);
                // Without a listener the label is set but taps do nothing; the dialog never
                // dismisses itself, so closing it is up to this listener.
                if(negativeListener!=null){
                    ((Button)dialogView.findViewById(R.id.sellnegativeButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }else{
                // With no label, the cancel button is hidden entirely.
                dialogView.findViewById(R.id.sellnegativeButton).setVisibility(View.GONE);
            }
            //设置内容
            if(price!=null){
                ((TextView)dialogView.findViewById(R.id.sellprice)).setText("  "+price+"  CNY");
            }else if(customView!=null){
                //如果没有价格信息，则把该界面设置成用户自定义View
                ((LinearLayout)dialogView.findViewById(R.id.sellcontent)).removeAllViews();
                ((LinearLayout)dialogView.findViewById(R.id.sellcontent)).addView(customView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // dialogView was already added with addContentView; setContentView makes it the
            // dialog's content, and the dialog is returned unshown, so the caller must call
            // show().
            dialog.setContentView(dialogView);
            return dialog;
        }
    }
}
