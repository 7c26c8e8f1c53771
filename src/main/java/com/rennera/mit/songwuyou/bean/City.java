/*
 * A bean for a city, with a setter for every field. This lets the client build the located city
 * itself and assign the index letter after parsing. It is Serializable, so a City can be put in an
 * Intent or Bundle.
 */
package com.rennera.mit.songwuyou.bean;

import java.io.Serializable;

/**
 * An open service city (elements of "ptCities"), or the located city. Gson maps cityId and
 * cityName by field name; sortLetters is set on the client.
 */
public class City implements Serializable {

    private String cityId;
    private String cityName;

    /**
     * Index letter of the pinyin list, "A" to "Z" or "#".
     */
    private String sortLetters;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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
