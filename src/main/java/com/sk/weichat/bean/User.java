package com.sk.weichat.bean;

/**
 * The signed-in user, as the session holds it.
 */
public class User {
    private final String userId;
    private final int isAuth;

    public User(String userId, int isAuth) {
        this.userId = userId;
        this.isAuth = isAuth;
    }

    public String getUserId() {
        return userId;
    }

    /** 1 once the real-name check has passed. */
    public int getIsAuth() {
        return isAuth;
    }
}
