/*
 * Carries one demand as strings from the server JSON, with the money and creation time kept as
 * text. It is Serializable so whole objects can pass between screens. Getters and setters only
 * move values, and nothing here parses or checks them.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Demand implements Serializable {

    //"demandId":"需求id",
    @Expose(deserialize = false)
    @SerializedName("demandId")
    private String demandId;
    //"cityName":"地区名称",
    @Expose(deserialize = false)
    @SerializedName("cityName")
    private String cityName;
    //    "demandRemark":"留言备注",
    @Expose(deserialize = false)
    @SerializedName("demandRemark")
    private String demandRemark;
    //    "policeName":"所在看点",
    @Expose(deserialize = false)
    @SerializedName("policeName")
    private String policeName;
    //    "demandMoney":"服务费"
    @Expose(deserialize = false)
    @SerializedName("demandMoney")
    private String demandMoney;
    //"demandCreatetime":"创建时间"
    @Expose(deserialize = false)
    @SerializedName("demandCreatetime")
    private String demandCreatetime;

    //"demandStore":"收藏"
    @Expose(deserialize = false)
    @SerializedName("demandStore")
    private String demandStore;

    public String getDemandStore() {
        return demandStore;
    }

    public void setDemandStore(String demandStore) {
        this.demandStore = demandStore;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDemandRemark() {
        return demandRemark;
    }

    public void setDemandRemark(String demandRemark) {
        this.demandRemark = demandRemark;
    }

    public String getPoliceName() {
        return policeName;
    }

    public void setPoliceName(String policeName) {
        this.policeName = policeName;
    }

    /**
     * The amount is a String, so callers must parse it before doing arithmetic. A null or
     * non-numeric value is passed through unchanged.
     */
    public String getDemandMoney() {
        return demandMoney;
    }

    public void setDemandMoney(String demandMoney) {
        this.demandMoney = demandMoney;
    }

    public String getDemandCreatetime() {
        return demandCreatetime;
    }

    public void setDemandCreatetime(String demandCreatetime) {
        this.demandCreatetime = demandCreatetime;
    }
}
