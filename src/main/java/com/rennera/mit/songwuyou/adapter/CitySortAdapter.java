/*
 * Plugs City into LetterSortAdapter. The row text is the city name, and the section comes from the
 * first character of sortLetters. Cities with a null or empty letter therefore get no header.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;

import com.rennera.mit.songwuyou.bean.City;

import java.util.List;

/**
 * Cities sorted by index letter. The first row of each letter shows that letter above the name.
 */
public class CitySortAdapter extends LetterSortAdapter<City> {

    public CitySortAdapter(Context context, List<City> list) {
        super(context, list);
    }

    @Override
    protected String getName(City item) {
        return item.getCityName();
    }

    @Override
    protected String getSortLetters(City item) {
        return item.getSortLetters();
    }
}
