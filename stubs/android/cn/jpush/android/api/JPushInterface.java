/*
 * Stand-in for the JPush client SDK (a push service that cannot be had here), written from the
 * app's own callers only. It keeps the init/debug state and the alias in static fields and
 * answers alias requests at once with success.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static volatile boolean debugMode;
    private static volatile Context appContext;
    private static volatile String alias;
    private static volatile Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // Only stores the context; the real init also starts the push connection.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Records the alias (and tags) and answers the callback with code 0 on the main thread, as a
     * push service reports a finished request.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        // Nothing is sent, so the callback always gets 0, where the real SDK can report failure
        // codes.
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /** The alias last set through setAliasAndTags, or null. */
    public static String getAlias() {
        return alias;
    }
}
