/*
 * Sorts ExpressCompany objects for an indexed list by comparing only their sort letters through
 * SideBarPinyinComparator.
 */
package com.rennera.mit.songwuyou.utils;

import com.rennera.mit.songwuyou.bean.ExpressCompany;

import java.util.Comparator;

/**
 * Orders express companies by their sort letter, "A" to "Z" with "#" last. Entries with the same letter
 * keep their order, so each letter's entries stay together.
 */
public class ExpressPinyinComparator implements Comparator<ExpressCompany> {

    private final SideBarPinyinComparator letterComparator = new SideBarPinyinComparator();

    @Override
    public int compare(ExpressCompany o1, ExpressCompany o2) {
        // Company names within one letter are never compared, so two companies under "S" return 0.
        return letterComparator.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
