/*
 * Builds and posts a high-priority system notification that uses the app logo as both small and
 * large icon, with a notification channel on Android 8.0 and later. The constructor prepares the
 * manager and the builder. Each sendNotification call then fills in the title and text and posts
 * the notification under the id given at construction.
 */
package com.rennera.mit.songwuyou.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rennera.mit.songwuyou.R;

public class SongNotificationUtils {
    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    private Context mContext;

    private int notifyId;

    private Notification notification;

    public SongNotificationUtils(Context mContext, int notifyId) {
        this.mContext = mContext;
        this.notifyId = notifyId;
        manager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel, and calling createNotificationChannel again
        // for the existing "static" id on each construction leaves that channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("static", "Primary Channel", NotificationManager.IMPORTANCE_HIGH));

            builder = new NotificationCompat.Builder(mContext, "static");
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }
    }

    public void sendNotification(String title, String content) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.icon_login_logo)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_login_logo));
        // Posting again with the same id replaces the notification already shown, and both
        // receivers pass 0.
        manager.notify(notifyId, builder.build());
    }
}
