/*
 * Sorts DetentionCentre objects for an indexed list by comparing only their sort letters through
 * SideBarPinyinComparator.
 */
package com.rennera.mit.songwuyou.utils;

import com.rennera.mit.songwuyou.bean.DetentionCentre;

import java.util.Comparator;

/**
 * Orders detention centres by their sort letter, "A" to "Z" with "#" last. Entries with the same letter
 * keep their order, so each letter's entries stay together.
 */
public class PinyinComparator implements Comparator<DetentionCentre> {

    private final SideBarPinyinComparator letterComparator = new SideBarPinyinComparator();

    @Override
    public int compare(DetentionCentre o1, DetentionCentre o2) {
        // Centre names within one letter are never compared, so two centres under "G" return 0.
        return letterComparator.compare(o1.getSortLetters(), o2.getSortLetters());
    }
}
