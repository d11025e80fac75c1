/*
 * Stand-in for the pinyin helper library (not served): a dictionary of words and their readings,
 * one upper-case pinyin per character, that Pinyin reads before its per-character readings.
 */
package com.github.promeg.pinyinhelper;

import java.util.Map;

public abstract class PinyinMapDict {

    public abstract Map<String, String[]> mapping();
}
