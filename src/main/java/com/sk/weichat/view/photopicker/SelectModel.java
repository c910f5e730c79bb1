/*
 * Single or multiple picking, stored by PhotoPickerIntent under select_count_mode.
 */
package com.sk.weichat.view.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
