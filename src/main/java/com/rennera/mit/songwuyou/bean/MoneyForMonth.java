/*
 * Groups one month's entries: a month label, a total amount as text, and a list of details that
 * starts empty. It has no Gson annotations, so any JSON keys would match the field names.
 */
package com.rennera.mit.songwuyou.bean;

import java.util.ArrayList;
import java.util.List;

public class MoneyForMonth {

    private String monthDate;
    private String allMoney;

    public List<MoneyDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MoneyDetail> details) {
        this.details = details;
    }

    private List<MoneyDetail> details = new ArrayList<>();

    public String getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(String monthDate) {
        this.monthDate = monthDate;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }
}
