/*
 * Sets up the push, location and map SDKs when the process starts, and keeps a shared list of live
 * activities that BaseActivity fills on create and empties on destroy. New activities go to the
 * front of the list, so index 0 is the most recently created one still alive, and exit finishes
 * every entry.
 */
package com.rennera.mit.songwuyou.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.rennera.mit.songwuyou.LocationService;
import com.rennera.mit.songwuyou.exceptionCatch.CrashHandler;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    public static Activity mCurrentActivity;
    public static long lastGetMessageTimeForLogin;
    public static long lastGetMessageTimeForRegister;
    public LocationService locationService;
    public static App ctx;

    public static List<Activity> list = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, before any SDK setup, so getInstance returns this running Application.
        ctx = this;

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());

        // Images load through the app's OkHttp client, so the server setting reaches them too.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkhttpUtil.getOkHttpClient()));

        CrashHandler.getInstance().init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns the newest registered activity. On an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    public static Activity getCurrentActivity(){
        return list.get(0);
    }

    public static App getInstance() {
        if (ctx == null) ctx = new App();
        return ctx;
    }

    /**
     * Inserting at index 0 keeps the newest activity first, which getCurrentActivity depends on.
     */
    public void addActivity(Activity activity){
        list.add(0, activity);
    }

    public void removeActivity(Activity activity){
        list.remove(activity);
    }

    /**
     * Only calls finish on each entry. Entries leave the list later, when each activity's
     * onDestroy calls removeActivity.
     */
    public void exit() {
        for (Activity activity: list){
            activity.finish();
        }
    }

}
