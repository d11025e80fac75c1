/*
 * Splits text into tokens: each Chinese character becomes its own token carrying its pinyin, and
 * runs of other characters are grouped together. get walks the input once, buffering non-Chinese
 * characters and flushing the buffer whenever the character class changes. toPinyin asks pinyin4j
 * for a reading using the shared upper-case, toneless output format. One instance is shared by all
 * callers, and its format is set only in the constructor.
 */
package com.dalleren.zhihuichao.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音，拼音由 pinyin4j 给出。
 * 每个汉字得一个 PINYIN 记号（target 为不带声调的大写拼音，多音字取第一个读音），
 * 连续的其他字符合成一个记号：ASCII 为 LATIN，其余为 UNKNOWN，两者 target 与 source 相同。
 */
public class HanziToPinyin {

    private static final HanziToPinyin sInstance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** 原文 */
        public String source;
        /** 拼音（非汉字时同原文） */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so a toneless target holds only plain letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        // The starting value does not matter, because the buffer stays empty until a character
        // sets otherType.
        int otherType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String pinyin = toPinyin(c);
            // Characters below 0x80 are ASCII and count as LATIN; anything else pinyin4j has no
            // reading for, such as é, is UNKNOWN.
            int type = pinyin != null ? Token.PINYIN : c < 0x80 ? Token.LATIN : Token.UNKNOWN;
            // A change of class ends the buffered run, e.g. "ab1é" gives LATIN "ab1" and then
            // UNKNOWN "é"; a Chinese character also flushes the buffer, because PINYIN never
            // equals a buffered type.
            if (other.length() > 0 && type != otherType) {
                tokens.add(new Token(otherType, other.toString(), other.toString()));
                other.setLength(0);
            }
            if (pinyin != null) {
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
            } else {
                other.append(c);
                otherType = type;
            }
        }
        // Flushes the run left at the end of the input; an empty input yields an empty list.
        if (other.length() > 0) {
            tokens.add(new Token(otherType, other.toString(), other.toString()));
        }
        return tokens;
    }

    private String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Only the first reading of a character with several readings is used; pinyin4j gives
            // null for characters it has no reading for.
            return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
