/*
 * A read-only bean whose three values are all strings, so the amount is never parsed or summed
 * here. The month total comes separately, from MoneyForMonth.
 */
package com.rennera.mit.songwuyou.bean;

/**
 * One money record of a month: a balance flow (in MoneyForMonth) or a withdrawal (in
 * MoneyLogForMonth). Gson maps title, time and money by field name.
 */
public class MoneyDetail {

    /**
     * What the record is, e.g. "服务费" or "提现（审核中）".
     */
    private String title;
    private String time;

    /**
     * Amount as text, shown as sent, e.g. "+100.0" or "-50.0".
     */
    private String money;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }
}
