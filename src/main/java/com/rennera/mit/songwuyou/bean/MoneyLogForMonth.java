package com.rennera.mit.songwuyou.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One month of withdrawal records (elements of discountRecord/list): {monthDate, allMoney,
 * details:[MoneyDetail]}, the same shape as MoneyForMonth. Gson maps the keys by field name.
 */
public class MoneyLogForMonth {

    private String monthDate;

    /**
     * The month's total withdrawn, as text.
     */
    private String allMoney;

    /**
     * Starts empty, so getDetails is non-null unless JSON supplies null.
     */
    private List<MoneyDetail> details = new ArrayList<>();

    public String getMonthDate() {
        return monthDate;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public List<MoneyDetail> getDetails() {
        return details;
    }
}
