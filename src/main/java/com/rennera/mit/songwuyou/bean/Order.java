/*
 * A bean of a demand as the server sends it: numbers, the three money amounts as doubles, the
 * place, status codes, lawyer details and photo links. Only the four status ints have setters, so
 * a shown order's state, express, receipt and rating flags can be changed in place. It is
 * Serializable, so an Order can be passed in an Intent extra.
 */
package com.rennera.mit.songwuyou.bean;

import java.io.Serializable;

/**
 * A demand (order) as the order lists and the order detail return it. Gson maps the keys by
 * field name.
 */
public class Order implements Serializable {

    private String demandId;
    private String demandNumber;
    private String demandCreatetime;

    /**
     * Money as numbers: service amount, platform fee and lawyer fee.
     */
    private double demandMoney;
    /**
     * These are doubles, so Gson reads them from JSON numbers; a missing key leaves 0.0.
     */
    private double chargeMoney;
    private double deliveryMoney;

    private String policeName;
    private String policeAddress;

    /**
     * 1 waiting for a lawyer, 2 processing, 5 finished, 7 unpaid, 8 cancelled.
     */
    private int demandState;

    /**
     * 0 express information not filled in, 1 filled in.
     */
    private int demandDeliverGoods;

    /**
     * 0/1 未确认/确认收货
     */
    private int demandReceivingGoods;

    /**
     * 0 not rated yet.
     */
    private int demandComment;

    /**
     * The lawyer: avatar URL, name, address and score (numeric text).
     */
    private String headImg;
    private String lawyerName;
    private String lawyerAddress;
    /**
     * The score is kept as text, so a caller that needs a number must parse it.
     */
    private String lawyerScore;

    /**
     * Receipt photo URLs, comma-separated.
     */
    private String demandBackImgLawyer;
    private String userInfoMarryImg;
    private String userInfoPhone;

    public String getDemandId() {
        return demandId;
    }

    public String getDemandNumber() {
        return demandNumber;
    }

    public String getDemandCreatetime() {
        return demandCreatetime;
    }

    public double getDemandMoney() {
        return demandMoney;
    }

    public double getChargeMoney() {
        return chargeMoney;
    }

    public double getDeliveryMoney() {
        return deliveryMoney;
    }

    public String getPoliceName() {
        return policeName;
    }

    public String getPoliceAddress() {
        return policeAddress;
    }

    public int getDemandState() {
        return demandState;
    }

    /**
     * Any int is stored as given; nothing here checks it against the listed codes.
     */
    public void setDemandState(int demandState) {
        this.demandState = demandState;
    }

    public int getDemandDeliverGoods() {
        return demandDeliverGoods;
    }

    /**
     * This changes only this object; the 0/1 value is not validated.
     */
    public void setDemandDeliverGoods(int demandDeliverGoods) {
        this.demandDeliverGoods = demandDeliverGoods;
    }

    public int getDemandReceivingGoods() {
        return demandReceivingGoods;
    }

    /**
     * This changes only this object; the 0/1 value is not validated.
     */
    public void setDemandReceivingGoods(int demandReceivingGoods) {
        this.demandReceivingGoods = demandReceivingGoods;
    }

    public int getDemandComment() {
        return demandComment;
    }

    /**
     * This changes only this object; 0 keeps the order unrated.
     */
    public void setDemandComment(int demandComment) {
        this.demandComment = demandComment;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public String getLawyerAddress() {
        return lawyerAddress;
    }

    public String getLawyerScore() {
        return lawyerScore;
    }

    /**
     * Returns the raw comma-separated string, which callers split on commas themselves.
     */
    public String getDemandBackImgLawyer() {
        return demandBackImgLawyer;
    }

    public String getUserInfoMarryImg() {
        return userInfoMarryImg;
    }

    public String getUserInfoPhone() {
        return userInfoPhone;
    }
}
