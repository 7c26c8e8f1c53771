/*
 * Describes one inviter returned by the server: avatar, firm, name, creation time and a numeric
 * user type.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteUser implements Serializable {

    //    "headImg 头像",
    @SerializedName("headImg")
    @Expose(deserialize = false)
    private String headImg;


    //"lawyerMechanism 律所",
    @SerializedName("lawyerMechanism")
    @Expose(deserialize = false)
    private String lawyerMechanism;

    //"userInfoName 名字",
    @SerializedName("userInfoName")
    @Expose(deserialize = false)
    private String userInfoName;

//    "userCreatetime 创建时间"

    @SerializedName("userCreatetime")
    @Expose(deserialize = false)
    private String userCreatetime;

    /**
     * userType is an int, unlike the string fields, so an unfilled value reads as 0 instead of
     * null.
     */
    @SerializedName("userType")
    @Expose(deserialize = false)
    private int userType;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getLawyerMechanism() {
        return lawyerMechanism;
    }

    public void setLawyerMechanism(String lawyerMechanism) {
        this.lawyerMechanism = lawyerMechanism;
    }

    public String getUserInfoName() {
        return userInfoName;
    }

    public void setUserInfoName(String userInfoName) {
        this.userInfoName = userInfoName;
    }

    public String getUserCreatetime() {
        return userCreatetime;
    }

    public void setUserCreatetime(String userCreatetime) {
        this.userCreatetime = userCreatetime;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
