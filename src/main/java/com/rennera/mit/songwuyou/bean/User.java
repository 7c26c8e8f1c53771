/*
 * Holds the logged-in user as Gson fills it from a login reply. No code here sets a field, so
 * every value comes from the JSON. A key missing from the reply leaves a String field null and an
 * int field 0, so a missing userPerfect reads as profile complete.
 */
package com.rennera.mit.songwuyou.bean;

/**
 * The logged-in user, the "entity" of both login replies. Gson maps the keys by field name.
 */
public class User {

    private String id;
    private String userInfoPhone;
    private String userInfoName;

    /**
     * 1 common user, 2 lawyer.
     */
    private int userType;

    /**
     * 0 是启用 1是冻结 2 失效
     */
    private int userState;

    /**
     * 0 profile complete, 1 not complete.
     */
    private int userPerfect;

    /**
     * Review status: 0 pending, 1 refused, 2 approved.
     */
    private int additStatus;

    /**
     * Avatar URL.
     */
    private String headImg;

    public String getId() {
        return id;
    }

    public String getUserInfoPhone() {
        return userInfoPhone;
    }

    public String getUserInfoName() {
        return userInfoName;
    }

    public int getUserType() {
        return userType;
    }

    public int getUserState() {
        return userState;
    }

    public int getUserPerfect() {
        return userPerfect;
    }

    public int getAdditStatus() {
        return additStatus;
    }

    public String getHeadImg() {
        return headImg;
    }
}
