/*
 * Stateless string helpers: joining lists and arrays, pinyin conversion through HanziToPinyin, CJK
 * detection, width-limited truncation and reading OkHttp bodies. They also cover regex checks,
 * marker-based extraction, and date parsing and formatting with SimpleDateFormat in the default
 * time zone. getGradeTime builds on getTimeLong and treats its 0 result as a parse failure.
 */
package com.dalleren.zhihuichao.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class StringUtil {
    /**
     * Passwords: 3 to 20 digits and nothing else, since String.matches needs the whole input to
     * match.
     */
    private static final String REGEX_PWD = "\\d{3,20}";
    /**
     * Usernames: a leading ASCII letter followed by 2 to 19 word characters, so 3 to 20 in total.
     */
    private static final String REGEX_USERNAME = "[a-zA-Z]\\w{2,19}";
    /**
     * Codes of up to six digits; the empty string also matches.
     */
    private static final String REGEX_VERITY = "\\d{0,6}";


    /**
     * Joins entries with commas and strips the final one. For example, [1, null, 2] gives "1,2",
     * and a null or empty list gives "". The != "" test compares references, so it drops an
     * element only when it is the very literal object.
     */
    public static String listToString(List<?> list) {
        StringBuffer buffer = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i) != "") {
                    buffer.append(list.get(i));
                    buffer.append(",");
                }
            }
        }
        if (TextUtils.isEmpty(buffer.toString())) {
            return "";
        }

        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * boolean[]转为逗号分隔的字符串
     */
    public static String BoolToBinstr16(boolean[] b) {
        // Every value is followed by a comma, the last included: {true, false} gives
        // "true,false,".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(b[i]);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 获取字符串第一个字的拼音首字母（大写）
     */
    public static String getFirstC(String str) {
        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        ArrayList<HanziToPinyin.Token> tokens = hanziToPinyin.get(str);
        // Throws when the token list is empty or the first target is empty, so str must start with
        // convertible text.
        return tokens.get(0).target.substring(0, 1).toUpperCase();
    }

    /**
     * 将中文转为拼音且全部大写
     */
    public static String getPinYin(String str) {
        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        ArrayList<HanziToPinyin.Token> tokens = hanziToPinyin.get(str);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // Type 2 tokens contribute their target text, and every other token contributes
                // its source text unchanged.
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 是否包含汉字
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    //判断一个字符是否是汉字
    public static boolean isChinese(char c) {
        // Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block. Other CJK ranges and
        // punctuation count as not Chinese.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Returns the longest prefix whose weight stays within length. Each char that encodes to 3
     * UTF-8 bytes weighs 2, and any other char weighs 1. For example, "ab中文" with length 3 weighs
     * 1, then 2, then 4 at 中, so "ab" is returned.
     */
    public static String getLimitSubstring(String str, int length) {
        int count = 0;
        int offset = 0;
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            String s = str.substring(i, i + 1);
            try {
                byte[] b = s.getBytes("UTF-8");
                if (b.length == 3) {
                    count = count + 2;
                } else {
                    count = count + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //超过限制长度时截断
            if (count > length) {
                offset = i;
                return str.substring(0, offset);
            }
        }
        return str;
    }

    public static String convert2str(String[] str) {
        StringBuffer warndays = new StringBuffer();
        warndays.append("[");
        if (str != null && str.length > 0) {
            for (String day : str) {
                // Only "[" is in the buffer before the first element, so commas go before the
                // second and later items. {"a","b"} gives ["a","b"], and null or empty input gives
                // [].
                if (warndays.length() > 1) {
                    warndays.append(",");
                }
                warndays.append("\"");
                warndays.append(day);
                warndays.append("\"");
            }
        }
        warndays.append("]");
        return warndays.toString();
    }

    public static String getResponseBody(ResponseBody body) {
        Charset charset = Charset.forName("UTF-8");
        BufferedSource source = body.source();
        try {
            // Buffers the whole body first. An IOException is printed, and whatever was read so
            // far is used.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // Uses the Content-Type charset when one is present, with UTF-8 as the fallback.
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the source buffer intact, so the body can still be consumed
        // elsewhere.
        return buffer.clone().readString(charset);
    }

    public static boolean matchUsername(String username) {
        return username.matches(REGEX_USERNAME);
    }

    public static boolean matchPwd(String pwd) {
        return pwd.matches(REGEX_PWD);
    }

    public static boolean matchVerity(String verity) {
        return verity.matches(REGEX_VERITY);
    }

    /**
     * 从字符串中截取出某两个字符串中的字符串
     *
     * @param str      :原始字符串
     * @param strStart :截取开始的字符串
     * @param strEnd   :截取结束的字符串
     */

    public static String subString(String str, String strStart, String strEnd) {

        /* 找出指定的2个字符在 该字符串里面的 位置 */

        int strStartIndex = str.indexOf(strStart);

        // strEnd is searched only after the first strStart, so an earlier strEnd is ignored.
        int strEndIndex = str.indexOf(strEnd, strStartIndex + strStart.length());


        /* index 为负数 即表示该字符串中 没有该字符 */

        if (strStartIndex < 0) {

            // A missing marker yields this message text rather than null. When both markers are
            // present, "a[b]c" with "[" and "]" gives "b".
            return "字符串 :---->" + str + "<---- 中不存在 " + strStart + ", 无法截取目标字符串";

        }

        if (strEndIndex < 0) {

            return "字符串 :---->" + str + "<---- 中不存在 " + strEnd + ", 无法截取目标字符串";

        }


        /* 开始截取 */

        String result = str.substring(strStartIndex, strEndIndex).substring(strStart.length());

        return result;

    }

    /**
     * 获取日期字符串中的月份
     */
    public static String getMoth(String calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(calendar);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.MONTH counts from 0, so 1 is added and January gives "1月". Unparseable
            // input returns null.
            return (cal.get(Calendar.MONTH) + 1) + "月";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMonthDay(String calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(calendar);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Day of month without padding; null when parsing fails.
            return cal.get(Calendar.DATE) + "日";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWeekDay(String calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(calendar);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // DAY_OF_WEEK从星期日=1开始
            switch (cal.get(Calendar.DAY_OF_WEEK) - 1) {
                // Subtracting 1 maps Sunday to 0 through Saturday to 6. Null comes back only after
                // a parse failure.
                case 0:
                    return "星期日";
                case 1:
                    return "星期一";
                case 2:
                    return "星期二";
                case 3:
                    return "星期三";
                case 4:
                    return "星期四";
                case 5:
                    return "星期五";
                case 6:
                    return "星期六";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //时间戳转换为时间
    public static String transferLongToDate(String dateFormat, Long millSec) {
        // Formats in the default time zone. millSec must not be null, since it is unboxed.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    public static Long getTimeLong(String time) {
        // Parses local date-time text with a literal T and no zone, read in the default time zone.
        // It returns 0 on failure.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = simpledateformat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    //判断是否是同一天
    public static boolean areSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        // Compares year, month and day of month in the default time zone, ignoring the time of
        // day.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    //正则判断是否包含特殊字符
    public static boolean isSpecialChar(String str) {
        // find() returns true as soon as any listed ASCII or full-width symbol, space, underscore,
        // newline, carriage return or tab appears anywhere.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();

    }

    //判断是否只包含字母和数字
    public static boolean isLetterDigitOrChinese(String str) {
        // Requires one or more ASCII letters or digits only. Empty text or any other character
        // gives false.
        String regex = "^[a-z0-9A-Z]+$";//其他需要，直接修改正则表达式就好
        return str.matches(regex);
    }

    //判断是否包含输入法符号
    public static boolean isConSpeCharacters(String sb) {
        // Every part is optional, so repeated matches strip CJK ideographs, letters, digits, '-',
        // '_' and whitespace in any order. Any leftover character means true: "ab-1" gives false
        // and "ab!" gives true.
        String regEx = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(sb);
        return m.replaceAll("").length() == 0 ? false : true;
    }

    public static int getGradeTime(String a, String b) {
        // _a holds b's time and _b holds a's, so the result is positive when b is later. A parse
        // failure in either gives 0.
        Long _a = getTimeLong(b);
        Long _b = getTimeLong(a);
        if (_a == 0 || _b == 0) {
            return 0;
        }
        Log.i("anki:",_a+"");
        Log.i("anki:",_b+"");
        long _c = _a - _b;
        // Whole hours, truncated toward zero: from 08:00:00 to 10:30:00 on one day gives 2.
        return (int) (_c / 1000 / 60 / 60);
    }
}
