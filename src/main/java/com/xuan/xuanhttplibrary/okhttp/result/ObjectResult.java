package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's answer {"resultCode":1,"resultMsg":"...","data":...}. For String data an object or
 * array comes as its JSON text.
 */
public class ObjectResult<T> {
    private int resultCode;
    private T data;

    @SuppressWarnings("unchecked")
    public static <T> ObjectResult<T> parse(String body, Class<T> type) {
        JSONObject json = JSON.parseObject(body);
        ObjectResult<T> result = new ObjectResult<>();
        result.resultCode = json.getIntValue("resultCode");
        Object data = json.get("data");
        if (data == null || type == null) {
            result.data = (T) data;
        } else if (type == String.class) {
            result.data = (T) (data instanceof String ? data : JSON.toJSONString(data));
        } else {
            result.data = json.getObject("data", type);
        }
        return result;
    }

    /** 1 for success; a refusal carries its message as data. */
    public int getResultCode() {
        return resultCode;
    }

    public T getData() {
        return data;
    }
}
