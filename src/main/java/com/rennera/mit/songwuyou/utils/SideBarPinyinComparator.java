/*
 * Comparator for index-letter strings, shared by the City, express and detention-centre
 * comparators.
 */
package com.rennera.mit.songwuyou.utils;

import java.util.Comparator;

/**
 * Orders index letters "A" to "Z", with "#" last.
 */
public class SideBarPinyinComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        // Checked first, so two "#" give 0 rather than 1.
        if (o1.equals(o2)) {
            return 0;
        }
        if ("#".equals(o1)) {
            return 1;
        }
        if ("#".equals(o2)) {
            return -1;
        }
        // The remaining strings compare by char code, so "B" comes before "C".
        return o1.compareTo(o2);
    }
}
