/*
 * Stand-in for the JPush client SDK (a push service that cannot be had here): used by the app
 * only as a callback parameter type, so it carries nothing.
 */
package cn.jpush.android.api;

public class NotificationMessage {
}
