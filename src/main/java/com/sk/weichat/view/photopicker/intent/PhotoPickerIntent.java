/*
 * An Intent already aimed at PhotoPickerActivity; its setters put extras under the picker's own
 * key constants.
 */
package com.sk.weichat.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.view.photopicker.PhotoPickerActivity;
import com.sk.weichat.view.photopicker.SelectModel;

import java.util.ArrayList;

/**
 * Opens the photo picker; its result holds the picked paths as "select_result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        // The enum goes in as a Serializable extra.
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, paths);
    }
}
