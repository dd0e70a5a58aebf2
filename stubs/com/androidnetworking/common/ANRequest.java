/*
 * Stand-in for the networking library that no registry serves: a POST request of headers and form
 * fields, sent through OkHttp; the answer or the error reaches the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsString(StringRequestListener listener) {
        AndroidNetworking.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, listener, null, "connectionError");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // An unsuccessful answer's body and status are thrown away here, whereas the
                // library keeps them on the ANError it hands to onError.
                deliver(call, listener, response.isSuccessful() ? body : null, "responseFromServerError");
            }
        });
    }

    private static void deliver(Call call, StringRequestListener listener, String response, String errorDetail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call.isCanceled()) {
                listener.onError(new ANError("requestCancelledError"));
            } else if (response != null) {
                listener.onResponse(response);
            } else {
                listener.onError(new ANError(errorDetail));
            }
        });
    }

    public static class PostRequestBuilder {
        private final Request.Builder request;
        private final FormBody.Builder body = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            body.add(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        /**
         * OkHttp runs requests in the order they come; the priority changes nothing.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            request.cacheControl(CacheControl.FORCE_NETWORK);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.post(body.build()).build());
        }
    }
}
