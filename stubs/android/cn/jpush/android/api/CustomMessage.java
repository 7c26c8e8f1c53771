/*
 * Stand-in for the JPush client SDK (a push service that cannot be had here): a custom message,
 * whose text is the payload the app parses.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
