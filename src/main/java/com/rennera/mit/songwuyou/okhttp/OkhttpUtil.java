/*
 * Sends form POSTs through one lazily built OkHttpClient and delivers the results on the main
 * thread. okHttpPost builds the form and enqueues the call. Its OkHttp callback reads the body on
 * a background thread, then posts the outcome through a main-looper Handler. ServerInterceptor
 * sits in the client and may rewrite each request's origin before it is sent.
 */
package com.rennera.mit.songwuyou.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All requests go through one OkHttpClient. When the system property "app.server" is set (for
 * example http://127.0.0.1:8080), each request's scheme, host and port are replaced by it;
 * unset, requests go to the URL the caller gives.
 */
public class OkhttpUtil {

    private static final String SERVER_PROPERTY = "app.server";

    private static OkHttpClient okHttpClient;

    /**
     * The shared client. A client made from it with newBuilder() keeps the server setting.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        // synchronized makes concurrent first calls build only one client.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ServerInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Posts params as a form, asynchronously. The callback runs later on the main thread:
     * onResponse with the body for a 2xx answer, onFailure otherwise. A null value is left out.
     */
    public static void okHttpPost(String url, Map<String, String> params, final CallBackUtil.CallBackString callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map sends an empty form.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // An unparsable url makes Request.Builder throw IllegalArgumentException here, on the
        // caller's thread, before anything is enqueued.
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // enqueue calls back on an OkHttp thread; posting through this Handler moves the results
        // to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read here, off the main thread, and only the finished String
                        // is posted.
                        final String body = response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponse(body);
                            }
                        });
                    } else {
                        // A non-2xx status goes through this callback's own onFailure, so it is
                        // posted to the main thread like a network error; a 500 puts code 500 in
                        // the message.
                        onFailure(call, new IOException("服务器错误：" + response.code()));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // Closing in finally frees the connection on every path, including failed
                    // statuses whose body is never read.
                    response.close();
                }
            }
        });
    }

    /**
     * Applies the "app.server" setting to every request of the shared client. It is read per
     * request, so setting it later still takes effect.
     */
    private static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && server.length() > 0) {
                HttpUrl target = HttpUrl.get(server);
                // Only the origin changes; the path and query of the request are kept. A value
                // with no port gets the scheme's default, 80 for http.
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
