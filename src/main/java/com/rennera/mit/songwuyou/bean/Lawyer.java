/*
 * Holds one lawyer entry as strings: id, avatar, firm, a value keyed lawyerScore, and name.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plain class, not Serializable, with Gson names on each field. deserialize = false applies only
 * under an expose-only Gson, where fields are written but not read.
 */
public class Lawyer {

    //    "userId 律师userId",
    @SerializedName("refLawyerUserId")
    @Expose(deserialize = false)
    private String id;

    //    "headImg 头像",
    @SerializedName("headImg")
    @Expose(deserialize = false)
    private String headImg;

    //    " lawyerMechanism 律所",
    @SerializedName("lawyerMechanism")
    @Expose(deserialize = false)
    private String lawyerMechanism;

    //    "lawyerScore 状态"
    @SerializedName("lawyerScore")
    @Expose(deserialize = false)
    private String lawyerScore;

    //    "lawyerName" : “律师名称”,
    @SerializedName("lawyerName")
    @Expose(deserialize = false)
    private String lawyerName;

    /**
     * The field is called id, but its JSON key is refLawyerUserId. Renaming the field is harmless,
     * while the annotation value must match the server key.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getLawyerScore() {
        return lawyerScore;
    }

    public void setLawyerScore(String lawyerScore) {
        this.lawyerScore = lawyerScore;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }
}
