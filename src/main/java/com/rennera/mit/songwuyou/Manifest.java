/*
 * Declares one custom permission name as a string constant.
 */
package com.rennera.mit.songwuyou;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE="com.rennera.mit.songwuyou.permission.JPUSH_MESSAGE";
    }
}
