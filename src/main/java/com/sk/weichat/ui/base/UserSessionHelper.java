/*
 * Every getter reads the preferences afresh, so a sign-in that rewrites them is seen on the next
 * call.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserStatus;

/**
 * Reads the session that sign-in writes to one preferences file: the user id, the access token,
 * the real-name flag and the server base apiUrl.
 */
public class UserSessionHelper {
    public static final String PREFS_NAME = "session";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_IS_AUTH = "isAuth";
    /**
     * These key names must match what sign-in writes; the tests write the session through these
     * same constants.
     */
    public static final String KEY_API_URL = "apiUrl";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UserStatus getSelfStatus(Context context) {
        UserStatus status = new UserStatus();
        // Null when no token is stored.
        status.accessToken = prefs(context).getString(KEY_ACCESS_TOKEN, null);
        return status;
    }

    public static User getSelf(Context context) {
        SharedPreferences prefs = prefs(context);
        // Without a stored session, the user id is null and isAuth is 0.
        return new User(prefs.getString(KEY_USER_ID, null), prefs.getInt(KEY_IS_AUTH, 0));
    }

    public static AppConfig getConfig(Context context) {
        // Builds a new AppConfig on each call from the stored base, or from DEFAULT_API_URL when
        // none is stored.
        return new AppConfig(prefs(context).getString(KEY_API_URL, AppConfig.DEFAULT_API_URL));
    }
}
