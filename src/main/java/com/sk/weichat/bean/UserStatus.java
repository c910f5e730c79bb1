package com.sk.weichat.bean;

/**
 * The signed-in session's token, sent as access_token with every request.
 */
public class UserStatus {
    public String accessToken;
}
