/*
 * A read-only Gson bean for one tracking event. A field whose key is absent stays null.
 */
package com.rennera.mit.songwuyou.bean;

/**
 * One tracking event of a parcel (elements of ExpressDetail's "list"): {status, time}.
 */
public class ExpressDetailItem {

    /**
     * The event text.
     */
    private String status;
    private String time;

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}
