package com.xuan.xuanhttplibrary.okhttp.callback;

import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * A callback whose answer also reaches the typed onResponse(ObjectResult); callers override
 * either form.
 */
public abstract class ObjectCallback<T> extends BaseCallback<T> {

    public ObjectCallback(Class<T> type) {
        super(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Object response) {
        onResponse((ObjectResult<T>) response);
    }

    public void onResponse(ObjectResult<T> result) {
    }
}
