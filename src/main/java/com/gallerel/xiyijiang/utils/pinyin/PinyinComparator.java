/*
 * A comparator for SortModel lists in which a null section letter counts as "#" and a null pinyin
 * as empty, so neither case throws.
 */
package com.gallerel.xiyijiang.utils.pinyin;

import java.util.Comparator;

/**
 * Orders the services by section letter A-Z with "#" last, then by pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        // Different letters decide the order alone: "#" against "A" gives 1, so "#" comes last
        // even though '#' sorts before 'A' in plain String order.
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            }
            if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        String z1 = o1.getZimu() == null ? "" : o1.getZimu();
        String z2 = o2.getZimu() == null ? "" : o2.getZimu();
        return z1.compareTo(z2);
    }
}
