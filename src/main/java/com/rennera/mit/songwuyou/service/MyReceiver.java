/*
 * Receives JPush broadcasts and, for a custom message, parses its JSON text, shows it as a system
 * notification through SongNotificationUtils and relays the raw text to CommonUserMainActivity by
 * a local broadcast.
 */
package com.rennera.mit.songwuyou.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennera.mit.songwuyou.CommonUserMainActivity;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    public MyReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The message text sits in these extras under JPushInterface.EXTRA_MESSAGE, and any
            // exception from here on is caught, so the broadcast ends quietly.
            Bundle bundle = intent.getExtras();
            // Only custom JPush messages post a notification and the in-app broadcast.
            // Broadcasts for an opened notification take no action.
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            }
        } catch (Exception e) {

        }
    }


    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        try {
            JSONObject object = new JSONObject(message);

            // All three keys must be present because getString throws on a missing key, and the
            // catch then skips both the notification and the local broadcast.
            String msg = object.getString("message");
            String title = object.getString("title");
            String entity = object.getString("entity");

            // Every message uses notification id 0, so a new message replaces the one still on
            // screen.
            new SongNotificationUtils(context, 0).sendNotification(title, msg);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CommonUserMainActivity.MESSAGE_RECEIVED_ACTION)
                    .putExtra(CommonUserMainActivity.KEY_MESSAGE, message));

        } catch (Exception e) {

        }
    }
}
