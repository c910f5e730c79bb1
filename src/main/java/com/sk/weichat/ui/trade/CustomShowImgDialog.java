/*
 * Builds a dialog from the item_show_img layout that shows either a stored image for a URL or a
 * view the caller supplies, plus an optional single button. The Builder setters only record
 * values, and create() does all the view work. Each create() call inflates a fresh layout and
 * dialog and keeps the found ImageView in the Builder. When a URL is set, the image path is built
 * from the directory and file name, so both must be supplied. The custom view is used only when no
 * URL is set.
 */
package com.sk.weichat.ui.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sk.weichat.R;
import com.sk.weichat.helper.ImageLoadHelper;

import fm.jiecao.jcvideoplayer_lib.l;

import java.io.File;

public class CustomShowImgDialog extends Dialog {

    public CustomShowImgDialog(Context context) {
        super(context);
    }

    public CustomShowImgDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Settings are read only when create() runs, so every setter call must come before it, and the
     * dialog it returns is not yet shown.
     */
    public static class Builder {
        private Context context;
        private String url;//网络请求
        private String fileName;
        private File directory;
        private ImageView imageView;
        private String buttonText;
        private DialogInterface.OnClickListener listener;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDirectory(java.io.File directory) {
            this.directory = directory;
            return this;
        }

        /**
         * The resource text is cast to String, so the resource must resolve to plain text rather
         * than styled text.
         */
        public Builder setUrl(int url) {
            this.url = (String) context.getText(url);
            return this;
        }

        public Builder setFileName(int fileName) {
            this.fileName = (String) context.getText(fileName);
            return this;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        /**
         * The listener gets this dialog and BUTTON_POSITIVE. Nothing in the click handler
         * dismisses the dialog, so the listener must do that if it is wanted.
         */
        public Builder setButton(int buttonText, DialogInterface.OnClickListener listener) {
            this.buttonText = (String) context.getText(buttonText);
            this.listener = listener;
            return this;
        }

        public Builder setButton(String buttonText, DialogInterface.OnClickListener listener) {
            this.buttonText = buttonText;
            this.listener = listener;
            return this;
        }

        public CustomShowImgDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomShowImgDialog dialog = new CustomShowImgDialog(context, R.style.MyDialog);
            View layout = inflater.inflate(R.layout.item_show_img, null);
            // setContentView at the end sets this same layout again before the dialog is returned.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Stored in the Builder field, so a second create() replaces it with the view from the
            // newly inflated layout.
            imageView = (ImageView) layout.findViewById(R.id.showImg);
            // set the confirm button
            if (buttonText != null) {
                ((Button) layout.findViewById(R.id.showImgBtn))
                        .setText(buttonText);
                // With button text but a null listener, the button stays visible and no click
                // handler is attached.
                if (listener != null) {
                    ((Button) layout.findViewById(R.id.showImgBtn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    listener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.showImgBtn).setVisibility(
                        View.GONE);
            }
            // set the content view
            if (url != null) {
                // Example: a directory path of "/data/img" and a fileName of "42" give
                // "/data/img/42.jpg". A null directory throws here, because only url is checked.
                String destFileName = directory.getPath() + "/" + fileName + ".jpg";
                File file = new File(destFileName);
                // When the file is missing, an l is started with the url, 2 and this path, and
                // ImageLoadHelper gets the same File with default_error as both placeholder and
                // error image.
                if (!file.exists()) {
                    new l(url, 2, destFileName).start();
                    ImageLoadHelper.loadImage(context, file, R.mipmap.default_error, R.mipmap.default_error, 0, 0, imageView);
                } else {
                    // An existing file is decoded directly and set as the view's background, not
                    // its image source.
                    imageView.setBackground(Drawable.createFromPath(destFileName));
                }
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
