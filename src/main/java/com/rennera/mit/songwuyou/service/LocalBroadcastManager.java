/*
 * Forwards three calls to the support-library manager. Each getInstance call makes a new wrapper
 * around that library's single per-process instance, so all wrappers share the same receivers.
 */
package com.rennera.mit.songwuyou.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The app's local broadcast manager: receivers registered here only get broadcasts sent inside
 * this process. It hands every call to the support library's LocalBroadcastManager, which keeps
 * the registrations.
 */
public class LocalBroadcastManager {

    private final android.support.v4.content.LocalBroadcastManager mManager;

    private LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager manager) {
        mManager = manager;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A receiver registered through any wrapper can be removed through any other.
        mManager.unregisterReceiver(receiver);
    }

    /**
     * Returns true when at least one registered receiver matched the intent; the receivers run
     * later on the main thread.
     */
    public boolean sendBroadcast(Intent intent) {
        return mManager.sendBroadcast(intent);
    }
}
