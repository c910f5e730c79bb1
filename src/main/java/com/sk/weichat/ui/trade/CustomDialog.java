/*
 * Builds the purchase-request order dialog: a Builder collects the title, price, button labels and
 * listeners, and create inflates the order layout and wires it up. Tapping confirm first calls the
 * caller's listener, then reads and validates the minimum quantity, quantity and trade password
 * fields. If they pass, it posts an order to the configured order address with the session token,
 * user id, quantities, price and encrypted password. The server's reply data or the error message
 * is shown as a centered toast, and this handler does not dismiss the dialog itself.
 */
package com.sk.weichat.ui.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * 求购下单的Dialog
 */

public class CustomDialog extends Dialog {

    /**
     * Plain constructor without the dialog theme; create uses the themed constructor instead.
     */
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the Builder so calls can be chained, and nothing is shown until create
     * is called. The int overloads look their strings up with context.getText.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String price;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        /**
         * Stores the unit price that is shown in the dialog and sent with the order as the "price"
         * parameter.
         */
        public Builder setPrice(String message) {
            this.price = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }
        public Builder setPrice(int price) {
            this.price = (String) context.getText(price);
            return this;
        }
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The custom view is used only when no price is set; see the end of create.
         */
        public Builder setCustomView(View v) {
            contentView = v;
            return this;
        }

        /**
         * The label and listener are set together. In create, a null label hides the button, and a
         * null listener leaves the button without a click handler.
         */
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Reads the builder's fields once, so setter calls made after create do not change a
         * dialog that already exists.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the button handlers can pass this dialog to the caller's
            // listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            View layout = inflater.inflate(R.layout.create_item_order_dlg, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener runs before any validation, so it is called
                                    // even when the input below is then refused.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    String minNumText=((EditText) layout.findViewById(R.id.buyminnum)).getText().toString();
                                    String numText =  ((EditText) layout.findViewById(R.id.buynum)).getText().toString();
                                    String payPassword =  ((EditText) layout.findViewById(R.id.buypaypwd)).getText().toString();
                                    // An empty or non-numeric field counts as 0, which the checks below refuse.
                                    int minNum = minNumText.matches("\\d{1,9}") ? Integer.valueOf(minNumText) : 0;
                                    // Allowing nine digits at most keeps the value below
                                    // Integer.MAX_VALUE, so valueOf cannot throw; a ten-digit
                                    // entry such as 5000000000 is treated as 0.
                                    int num = numText.matches("\\d{1,9}") ? Integer.valueOf(numText) : 0;
                                    if(minNum<=0){
                                        Toast toast= Toast.makeText(context, "最小购买数量必须大于0", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return ;
                                    }
                                    // The checks run in order and stop at the first failure, each
                                    // showing a centered long toast. For example, a minimum of 10
                                    // with a quantity of 5 passes here but fails the next check,
                                    // while a quantity of 2500 fails here.
                                    if(num<=0||num>2000){
                                        Toast toast= Toast.makeText(context, "求购范围1-2000", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return ;
                                    }
                                    // Equal values pass: a minimum of 5 with a quantity of 5 is
                                    // accepted.
                                    if(num<minNum){
                                        Toast toast= Toast.makeText(context, "购买数量必须大于最小购买数量", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return ;
                                    }
                                    // The password is required but gets no further check before it
                                    // is encrypted.
                                    if(payPassword==null || payPassword.isEmpty()){
                                        Toast toast= Toast.makeText(context, "交易密码不为空", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return ;
                                    }
                                    //配置 token
                                    String accessToken = UserSessionHelper.getSelfStatus(MyApplication.getInstance()).accessToken;
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", accessToken);
                                    params.put("userId", String.valueOf(UserSessionHelper.getSelf(context).getUserId()));
                                    // The raw field text is sent rather than the parsed number, so
                                    // an entry like "05" reaches the server as "05".
                                    params.put("num", numText);
                                    params.put("minnum",minNumText);
                                    params.put("price",String.valueOf(price));
                                    // The password is sent only in the form
                                    // PasswordEncryptor.encrypt produces from the user id and the
                                    // typed password.
                                    params.put("password", PasswordEncryptor.encrypt(UserSessionHelper.getSelf(context).getUserId(), payPassword));
                                    HttpRequestBuilder.create().url(UserSessionHelper.getConfig(MyApplication.getInstance()).createOrderUrl)
                                            .params(params)
                                            .build()
                                            .execute(new ObjectCallback(String.class) {
                                                @Override
                                                public void onResponse(Object result) {
                                                    handleResult((ObjectResult<String>) result);
                                                }

                                                public void handleResult(final ObjectResult<String> result) {
                                                    // Whatever text the server returns in the data field
                                                    // is shown as is, since the result is not inspected
                                                    // for success.
                                                    Toast toast= Toast.makeText(context, result.getData(), Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                }

                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    // On failure the exception's message becomes the
                                                    // toast text.
                                                    Toast toast= Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                }
                                            });
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Only forwards the click to the caller's listener; dismissing
                                    // the dialog is left to that listener.
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // A price takes precedence: when set, it fills the price text, padded and followed by
            // CNY, and contentView is ignored. Only when there is no price does contentView
            // replace the children of the content area. For example, a price of "6.5" shows as "
            // 6.5  CNY".
            if (price != null) {
                ((TextView) layout.findViewById(R.id.buyprice)).setText("  "+price+"  CNY");
            } else if (contentView != null) {
                // if no price set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
