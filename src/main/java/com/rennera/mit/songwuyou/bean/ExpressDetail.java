/*
 * Models a tracking reply: a status code, carrier name and phone, tracking number, and a list of
 * step entries under the JSON key list.
 */
package com.rennera.mit.songwuyou.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Serializable, unlike most of the other beans, so it cannot go into an Intent with
 * putSerializable.
 */
public class ExpressDetail {

    /**
     * An int, so a status that is never filled reads as 0 rather than null.
     */
    @SerializedName("deliverystatus")
    @Expose(deserialize = false)
    private int deliverystatus;

    @SerializedName("expName")
    @Expose(deserialize = false)
    private String expName;

    @SerializedName("number")
    @Expose(deserialize = false)
    private String number;

    @SerializedName("expPhone")
    @Expose(deserialize = false)
    private String expPhone;

    public List<ExpressDetailItem> getItems() {
        return items;
    }

    public void setItems(List<ExpressDetailItem> items) {
        this.items = items;
    }

    /**
     * Starts as an empty list, so getItems returns non-null until setItems or a parser assigns
     * something else.
     */
    @SerializedName("list")
    @Expose(deserialize = false)
    private List<ExpressDetailItem> items = new ArrayList<>();

    public int getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(int deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpPhone() {
        return expPhone;
    }

    public void setExpPhone(String expPhone) {
        this.expPhone = expPhone;
    }

}
