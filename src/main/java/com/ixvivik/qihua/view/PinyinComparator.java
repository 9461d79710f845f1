package com.ixvivik.qihua.view;

import java.util.Comparator;

/**
 * Orders contacts by sortLetters: "A" to "Z" first, "#" (and anything missing) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = isOther(o1.sortLetters);
        boolean other2 = isOther(o2.sortLetters);
        if (other1 && other2) {
            return 0;
        }
        if (other1) {
            return 1;
        }
        if (other2) {
            return -1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }

    private static boolean isOther(String letters) {
        return letters == null || letters.length() == 0 || letters.startsWith("#");
    }
}
