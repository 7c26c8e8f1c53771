/*
 * A bean for an express company. Its id and name have only getters, so they come from parsing,
 * while sortLetters is set on the client before sorting. It is Serializable, so it can travel in
 * an Intent.
 */
package com.rennera.mit.songwuyou.bean;

import java.io.Serializable;

/**
 * An express company (elements of appPtLogistics/list). Gson maps logisticsId and logisticsName
 * by field name; sortLetters is set on the client.
 */
public class ExpressCompany implements Serializable {

    private String logisticsId;
    private String logisticsName;

    /**
     * Index letter of the pinyin list, "A" to "Z" or "#".
     */
    private String sortLetters;

    public String getLogisticsId() {
        return logisticsId;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * LetterSortAdapter takes only the first character of this value as the section. Null or empty
     * means the row gets no header.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
