/*
 * Plugs DetentionCentre into LetterSortAdapter. The row text is policeName, and the section is the
 * first character of sortLetters. A centre with a null or empty letter shows no header and is
 * never found by getPositionForSection.
 */
package com.rennera.mit.songwuyou.adapter;

import android.content.Context;

import com.rennera.mit.songwuyou.bean.DetentionCentre;

import java.util.List;

/**
 * Detention centres sorted by index letter. The first row of each letter shows that letter above the name.
 */
public class SortAdapter extends LetterSortAdapter<DetentionCentre> {

    public SortAdapter(Context context, List<DetentionCentre> list) {
        super(context, list);
    }

    @Override
    protected String getName(DetentionCentre item) {
        return item.getPoliceName();
    }

    @Override
    protected String getSortLetters(DetentionCentre item) {
        return item.getSortLetters();
    }
}
