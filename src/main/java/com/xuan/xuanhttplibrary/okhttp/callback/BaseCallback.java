package com.xuan.xuanhttplibrary.okhttp.callback;

import okhttp3.Call;

/**
 * Receives a request's answer: onResponse gets an ObjectResult whose data is read as the given
 * type; onError gets an HTTP error or an unreadable answer.
 */
public abstract class BaseCallback<T> {
    private final Class<T> type;

    public BaseCallback(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    public abstract void onResponse(Object response);

    public abstract void onError(Call call, Exception e);
}
