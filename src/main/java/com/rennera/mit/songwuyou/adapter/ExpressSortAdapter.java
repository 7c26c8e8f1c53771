/*
 * Plugs ExpressCompany into LetterSortAdapter. The row text is logisticsName, and the section
 * comes from the first character of sortLetters. A company with a null or empty letter shows no
 * header and cannot be reached from getPositionForSection.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;

import com.rennera.mit.songwuyou.bean.ExpressCompany;

import java.util.List;

/**
 * Express companies sorted by index letter. The first row of each letter shows that letter above the name.
 */
public class ExpressSortAdapter extends LetterSortAdapter<ExpressCompany> {

    public ExpressSortAdapter(Context context, List<ExpressCompany> list) {
        super(context, list);
    }

    @Override
    protected String getName(ExpressCompany item) {
        return item.getLogisticsName();
    }

    @Override
    protected String getSortLetters(ExpressCompany item) {
        return item.getSortLetters();
    }
}
