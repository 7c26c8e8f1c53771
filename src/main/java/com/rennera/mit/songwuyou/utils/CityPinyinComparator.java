/*
 * Sorts City objects for an indexed list by comparing only their sort letters through
 * SideBarPinyinComparator.
 */
package com.rennera.mit.songwuyou.utils;

import com.rennera.mit.songwuyou.bean.City;

import java.util.Comparator;

/**
 * Orders cities by their sort letter, "A" to "Z" with "#" last. Entries with the same letter
 * keep their order, so each letter's entries stay together.
 */
public class CityPinyinComparator implements Comparator<City> {

    private final SideBarPinyinComparator letterComparator = new SideBarPinyinComparator();

    @Override
    public int compare(City o1, City o2) {
        // Names within one letter are never compared, so two "B" cities return 0.
        return letterComparator.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
