/*
 * A Gson bean for a bank choice: id, display name and logo. It has only getters, so values come
 * only from parsing. It is Serializable, so it can be passed as an Intent extra.
 */
package com.rennera.mit.songwuyou.bean;

import java.io.Serializable;

/**
 * A bank to choose from (elements of ptBankCard/list). Gson maps the keys by field name.
 */
public class Bank implements Serializable {

    private String bankCardId;
    private String bankCardName;

    /**
     * Logo URL.
     */
    private String bankCardImage;

    public String getBankCardId() {
        return bankCardId;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public String getBankCardImage() {
        return bankCardImage;
    }
}
