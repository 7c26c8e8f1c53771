/*
 * Creates the Gson lazily under the class lock, so every caller gets the same instance.
 */
package com.rennera.mit.songwuyou.okhttp;

import com.google.gson.Gson;

/**
 * One shared Gson. It is a plain Gson, so @Expose is not honoured and every bean field is read.
 */
public class GsonUtils {

    private static Gson gson;

    public static synchronized Gson getInstanct() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
