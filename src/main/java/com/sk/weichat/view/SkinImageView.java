/*
 * An ImageView with only the constructor that layout inflation calls, so it can be used in XML.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SkinImageView extends ImageView {

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
