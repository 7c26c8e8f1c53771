/*
 * Holds one review of a lawyer as the server sends it, all as strings: reviewer avatar and name, a
 * demand count, an image address, star rating, time and text. It is Serializable and has only
 * accessors.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Under a Gson made with excludeFieldsWithoutExposeAnnotation, deserialize = false on each field
 * means JSON values are ignored when parsing, and fields stay null until set. With a default Gson
 * the flag has no effect.
 */
public class LawyerComment implements Serializable {

    //    "headImg":"头像",
    @Expose(deserialize = false)
    @SerializedName("headImg")
    private String headImg;

    //    " userInfoName":"名称",
    @Expose(deserialize = false)
    @SerializedName("userInfoName")
    private String userInfoName;

    //    "demandNumber":"需求数量",
    @Expose(deserialize = false)
    @SerializedName("demandNumber")
    private String demandNumber;

    //    "bankCardImage":"图标",
    @Expose(deserialize = false)
    @SerializedName("bankCardImage")
    private String bankCardImage;

    //    "evaluateStars":"评星",
    @Expose(deserialize = false)
    @SerializedName("evaluateStars")
    private String evaluateStars;

    //    "evaluateCreatetime":"时间",
    @Expose(deserialize = false)
    @SerializedName("evaluateCreatetime")
    private String evaluateCreatetime;

    //    "evaluateContect":"需求详情"
    @Expose(deserialize = false)
    @SerializedName("evaluateContect")
    private String evaluateContect;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserInfoName() {
        return userInfoName;
    }

    public void setUserInfoName(String userInfoName) {
        this.userInfoName = userInfoName;
    }

    public String getDemandNumber() {
        return demandNumber;
    }

    public void setDemandNumber(String demandNumber) {
        this.demandNumber = demandNumber;
    }

    public String getBankCardImage() {
        return bankCardImage;
    }

    public void setBankCardImage(String bankCardImage) {
        this.bankCardImage = bankCardImage;
    }

    /**
     * Stars come as text, so parse them before comparing or drawing; for example, "4" becomes 4.
     * Guard against null or non-numeric values.
     */
    public String getEvaluateStars() {
        return evaluateStars;
    }

    public void setEvaluateStars(String evaluateStars) {
        this.evaluateStars = evaluateStars;
    }

    public String getEvaluateCreatetime() {
        return evaluateCreatetime;
    }

    public void setEvaluateCreatetime(String evaluateCreatetime) {
        this.evaluateCreatetime = evaluateCreatetime;
    }

    /**
     * The key is spelled evaluateContect and must stay that way in the annotation to match the
     * server, even if the Java name changes.
     */
    public String getEvaluateContect() {
        return evaluateContect;
    }

    public void setEvaluateContect(String evaluateContect) {
        this.evaluateContect = evaluateContect;
    }
}
