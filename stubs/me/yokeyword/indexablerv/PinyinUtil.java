/*
 * Stand-in for the indexable list library (not served): the pinyin an entry is sorted by, and its
 * index letter, through the pinyin helper (com.github.promeg.pinyinhelper, on pinyin4j).
 */
package me.yokeyword.indexablerv;

import com.github.promeg.pinyinhelper.Pinyin;

public final class PinyinUtil {

    private PinyinUtil() {
    }

    /** The text's upper-case pinyin, without separators ("长虹" gives "CHANGHONG"). */
    public static String getPingYin(String text) {
        return text == null ? "" : Pinyin.toPinyin(text, "").toUpperCase();
    }

    /** The letter A to Z the pinyin starts with, "#" for anything else. */
    static String getIndexLetter(String pinyin) {
        char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
