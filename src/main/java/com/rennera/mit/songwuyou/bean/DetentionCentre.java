/*
 * Holds one location record as delivered by the server, all as strings: name, address, submission
 * method, region ids with fallback names, map coordinates, prices and an expected count. A
 * sortLetters field outside the JSON mapping sits alongside them with its own accessors. Accessors
 * only store and return values, and no parsing or validation happens here.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetentionCentre implements Serializable {

    @Expose(deserialize = false)
    @SerializedName("policeId")
    private String policeId;

    @Expose(deserialize = false)
    @SerializedName("policeName")
    private String policeName;

    @Expose(deserialize = false)
    @SerializedName("policeDelivery")
    private String policeDelivery;

    @Expose(deserialize = false)
    @SerializedName("policeService")
    private String policeService;

    /**
     * The province, city and area ids come paired with otherProvinceName, otherCityName and
     * otherAreaName. Both sets are plain strings, and nothing here ties one to the other.
     */
    @Expose(deserialize = false)
    @SerializedName("refProvinceId")
    private String refProvinceId;

    @Expose(deserialize = false)
    @SerializedName("refCityId")
    private String refCityId;

    @Expose(deserialize = false)
    @SerializedName("refAreaId")
    private String refAreaId;

    @Expose(deserialize = false)
    @SerializedName("otherProvinceName")
    private String otherProvinceName;

    @Expose(deserialize = false)
    @SerializedName("otherCityName")
    private String otherCityName;

    @Expose(deserialize = false)
    @SerializedName("otherAreaName")
    private String otherAreaName;

    /**
     * Latitude and longitude are strings, so convert them with Double.parseDouble or similar
     * before placing them on a map. Expect a NumberFormatException on an empty or non-numeric
     * value.
     */
    @Expose(deserialize = false)
    @SerializedName("policeLat")
    private String policeLat;

    @Expose(deserialize = false)
    @SerializedName("policeLng")
    private String policeLng;

    /**
     * refMoneyNumber and policeMaxMoney are two separate prices held as text. Compare them only
     * after parsing, since string order puts "100" before "20".
     */
    @Expose(deserialize = false)
    @SerializedName("refMoneyNumber")
    private String refMoneyNumber;

    /**
     * Missing from the key list below, but mapped the same way as the rest.
     */
    @Expose(deserialize = false)
    @SerializedName("policeMaxMoney")
    private String policeMaxMoney;

    //    expectedNumber	string	否	数量
    @Expose(deserialize = false)
    @SerializedName("expectedNumber")
    private String expectedNumber;

//    "policeId":"主键id",
//            "policeName":"看点名称",
//            "policeDelivery":"看点地址",
//            "policeService":"提交方式",
//            "refProvinceId":"省级联动id",
//            "refCityId":"市级联动id",
//            "refAreaId":"县级联动id",
//            "otherProvinceName":"其他省",
//            "otherCityName":"其他市",
//            "otherAreaName":"其他县",
//            "policeLat":"图标纬度",
//            "policeLng":"图标经度",
//            "refMoneyNumber":"司法局价格",
//            "expectedNumber":"预计数量"

    private String sortLetters;

    public String getPoliceMaxMoney() {
        return policeMaxMoney;
    }

    public void setPoliceMaxMoney(String policeMaxMoney) {
        this.policeMaxMoney = policeMaxMoney;
    }


    /**
     * sortLetters has no Gson annotations. Under an expose-only Gson it is neither read nor
     * written; otherwise Gson maps it to a key with its own name.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPoliceId() {
        return policeId;
    }

    public void setPoliceId(String policeId) {
        this.policeId = policeId;
    }

    public String getPoliceName() {
        return policeName;
    }

    public void setPoliceName(String policeName) {
        this.policeName = policeName;
    }

    public String getPoliceDelivery() {
        return policeDelivery;
    }

    public void setPoliceDelivery(String policeDelivery) {
        this.policeDelivery = policeDelivery;
    }

    public String getPoliceService() {
        return policeService;
    }

    public void setPoliceService(String policeService) {
        this.policeService = policeService;
    }

    public String getRefProvinceId() {
        return refProvinceId;
    }

    public void setRefProvinceId(String refProvinceId) {
        this.refProvinceId = refProvinceId;
    }

    public String getRefCityId() {
        return refCityId;
    }

    public void setRefCityId(String refCityId) {
        this.refCityId = refCityId;
    }

    public String getRefAreaId() {
        return refAreaId;
    }

    public void setRefAreaId(String refAreaId) {
        this.refAreaId = refAreaId;
    }

    public String getOtherProvinceName() {
        return otherProvinceName;
    }

    public void setOtherProvinceName(String otherProvinceName) {
        this.otherProvinceName = otherProvinceName;
    }

    public String getOtherCityName() {
        return otherCityName;
    }

    public void setOtherCityName(String otherCityName) {
        this.otherCityName = otherCityName;
    }

    public String getOtherAreaName() {
        return otherAreaName;
    }

    public void setOtherAreaName(String otherAreaName) {
        this.otherAreaName = otherAreaName;
    }

    public String getPoliceLat() {
        return policeLat;
    }

    public void setPoliceLat(String policeLat) {
        this.policeLat = policeLat;
    }

    public String getPoliceLng() {
        return policeLng;
    }

    public void setPoliceLng(String policeLng) {
        this.policeLng = policeLng;
    }

    public String getRefMoneyNumber() {
        return refMoneyNumber;
    }

    public void setRefMoneyNumber(String refMoneyNumber) {
        this.refMoneyNumber = refMoneyNumber;
    }

    /**
     * A count held as a String, which stays null unless set or filled from JSON.
     */
    public String getExpectedNumber() {
        return expectedNumber;
    }

    public void setExpectedNumber(String expectedNumber) {
        this.expectedNumber = expectedNumber;
    }
}
