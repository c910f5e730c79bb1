/*
 * Builds one GET per create() chain. build() turns the url and params into a query-string request
 * on a shared OkHttpClient and wraps it in a RequestCall. Both execute forms enqueue the call on
 * OkHttp's threads and differ only in where the callback runs. HTTP errors and unparsable bodies
 * go to onError rather than onResponse.
 */
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests with the params as query string: create().url(u).params(map).build(), then
 * execute(cb) (callback on the main thread) or executeAsync(cb) (callback on the network thread).
 */
public class HttpRequestBuilder {
    /**
     * Shared by all requests, so they reuse one connection pool and one thread pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private Map<String, String> params;

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a url it cannot parse, so a bad base
        // fails here, before anything is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Each value is URL-encoded and added after any query the url already has. A null
                // map adds no parameters.
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new RequestCall(CLIENT.newCall(new Request.Builder().url(builder.build()).build()));
    }

    public static class RequestCall {
        /**
         * An OkHttp Call runs only once, so calling execute or executeAsync a second time on the
         * same RequestCall throws IllegalStateException.
         */
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        /** Sends now; the callback runs on the main thread. */
        public void execute(BaseCallback callback) {
            send(callback, true);
        }

        /** Sends now; the callback runs on the network thread. */
        public void executeAsync(BaseCallback callback) {
            send(callback, false);
        }

        private void send(final BaseCallback callback, final boolean onMain) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx status becomes an IOException so that it reaches onError, as a
                        // parse failure does.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        deliver(call, ObjectResult.parse(response.body().string(), callback.getType()), null);
                    } catch (Exception e) {
                        deliver(call, null, e);
                    } finally {
                        // Closes the response on every path, including errors.
                        response.close();
                    }
                }

                private void deliver(final Call call, final ObjectResult<?> result, final Exception e) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (e != null) {
                                callback.onError(call, e);
                            } else {
                                callback.onResponse(result);
                            }
                        }
                    };
                    // Main-thread delivery is posted, so the callback runs after the network
                    // thread moves on. Otherwise the callback runs right here, and a throw from
                    // its onResponse is caught above and sent to onError as well.
                    if (onMain) {
                        MAIN.post(r);
                    } else {
                        r.run();
                    }
                }
            });
        }
    }
}
