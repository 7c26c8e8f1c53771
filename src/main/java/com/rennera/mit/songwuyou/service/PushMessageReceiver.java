/*
 * Handles JPush callbacks through the SDK's JPushMessageReceiver. onMessage parses a custom
 * message's JSON, posts it as a notification and forwards the raw text by local broadcast to
 * CommonUserMainActivity. It repeats MyReceiver's handling but reads the text from
 * CustomMessage.message instead of intent extras. The other callbacks, for registration,
 * connection, tags, aliases, commands and notification events, have empty bodies.
 */
package com.rennera.mit.songwuyou.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.rennera.mit.songwuyou.CommonUserMainActivity;

import org.json.JSONObject;

/**
 * JPush callback receiver. Only custom messages lead to a visible notification and an in-app
 * broadcast to the open home screen, and every other callback does nothing.
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    public PushMessageReceiver() {
    }

    /**
     * @param context  上下文
     * @param customMessage 收到的消息实体类
     * 接收自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        processCustomMessage(context, customMessage);
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {
        // The payload is a JSON object string: for example
        // {"title":"T","message":"M","entity":"E"} gives a notification titled T with text M,
        // while text that is not JSON makes the constructor below throw.
        String message = customMessage.message;
        try {
            JSONObject object = new JSONObject(message);

            // A missing key makes getString throw, and the catch then drops both the notification
            // and the broadcast without any trace.
            String msg = object.getString("message");
            String title = object.getString("title");
            String entity = object.getString("entity");

            new SongNotificationUtils(context, 0).sendNotification(title, msg);
            // The broadcast carries the whole JSON text, not the parsed fields, under KEY_MESSAGE,
            // so the receiving screen must parse it again.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CommonUserMainActivity.MESSAGE_RECEIVED_ACTION)
                    .putExtra(CommonUserMainActivity.KEY_MESSAGE, message));

        } catch (Exception e) {

        }
    }

    /**
     * Notifications that JPush displays itself get no extra handling here when they arrive, are
     * dismissed or are opened.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {

    }

    @Override
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onConnected(Context context, boolean b) {

    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {

    }

    //点击消息
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {

    }


    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {

    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {

    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {

    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

}
