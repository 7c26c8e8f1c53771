/*
 * Stand-in for the JPush client SDK (a push service that cannot be had here): the callback of
 * JPushInterface.setAliasAndTags, code 0 meaning done.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
