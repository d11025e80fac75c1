/*
 * Stand-in for the pinyin helper library (not served): turns Chinese text into upper-case pinyin,
 * handing each character to the served pinyin4j; the words of the dictionaries given to init()
 * take their own readings first (for characters with more than one).
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static volatile List<PinyinMapDict> dicts = new ArrayList<>();

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Uses the config's dictionaries from now on. */
    public static void init(Config config) {
        dicts = new ArrayList<>(config.dicts);
    }

    /**
     * The pinyin of each character (a character without one as itself), joined by separator. At
     * each place the longest dictionary word starting there is read as the dictionary says.
     */
    public static String toPinyin(String text, String separator) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            String word = null;
            String[] reading = null;
            for (PinyinMapDict dict : dicts) {
                for (Map.Entry<String, String[]> entry : dict.mapping().entrySet()) {
                    String w = entry.getKey();
                    if (text.startsWith(w, i) && (word == null || w.length() > word.length())) {
                        word = w;
                        reading = entry.getValue();
                    }
                }
            }
            if (word != null) {
                for (String r : reading) {
                    tokens.add(r.toUpperCase());
                }
                i += word.length();
            } else {
                tokens.add(toPinyin(text.charAt(i++)));
            }
        }
        return String.join(separator, tokens);
    }

    /** The first pinyin reading of a character, or the character itself. */
    public static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return String.valueOf(c);
        }
    }

    public static final class Config {
        private final List<PinyinMapDict> dicts = new ArrayList<>();

        public Config with(PinyinMapDict dict) {
            dicts.add(dict);
            return this;
        }
    }
}
