package com.rennera.mit.songwuyou.okhttp;

import okhttp3.Call;

/**
 * Result callback of OkhttpUtil. Both methods are called on the main thread, never from inside
 * okHttpPost itself. Activities subclass it anonymously, so it declares no other members: any
 * further name here would hide the activity's own fields and methods in those bodies.
 */
public abstract class CallBackUtil<T> {

    /**
     * The call failed: no connection, or an answer with a non-2xx status.
     */
    public abstract void onFailure(Call call, Exception e);

    /**
     * A 2xx answer, converted to T.
     */
    public abstract void onResponse(T response);

    /**
     * Gets the response body as text.
     */
    public static abstract class CallBackString extends CallBackUtil<String> {
    }
}
