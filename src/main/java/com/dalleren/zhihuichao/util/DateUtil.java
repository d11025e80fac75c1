/*
 * Parses and compares date-time strings in the yyyy-MM-dd HH:mm:ss or yyyy-MM-dd form, and turns
 * millisecond spans into day, hour and minute text. Every method builds its own SimpleDateFormat
 * through parse, so no formatter is shared between threads. Parse failures never throw out of
 * these methods: each one logs and returns a fallback (the input, 0, "" or null). A caller
 * therefore cannot tell an unparsable value from an equal or zero result.
 */
package com.dalleren.zhihuichao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 日期时间工具类。服务器的时间去掉 "T" 和 "+08:00" 后为 yyyy-MM-dd HH:mm:ss，
 * 与本机按同一格式得到的当前时间直接比较。
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static Date parse(String time, String pattern) throws ParseException {
        // SimpleDateFormat.parse reads only as much text as the pattern needs, so trailing text
        // such as milliseconds is ignored; it uses the device's default time zone.
        return new SimpleDateFormat(pattern).parse(time);
    }

    /**
     * 记录列表用：只取时分秒，如 "2020-05-06 08:09:10.123" 得 "08:09:10"（日期显示在分组标题里）
     */
    public static String formatTimeEight(String time) {
        return formatTimeEight(time, 0);
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 开头的时间（后面可带毫秒等）整理成统一格式：
     * type 为 1 时得 yyyy-MM-dd HH:mm:ss，其余得 HH:mm:ss。解析不了时原样返回。
     */
    public static String formatTimeEight(String time, int type) {
        try {
            Date date = parse(time, DATE_TIME);
            return new SimpleDateFormat(type == 1 ? DATE_TIME : "HH:mm:ss").format(date);
        } catch (ParseException e) {
            LogUtil.i("DateUtil/formatTimeEight-->" + e.getMessage());
            return time;
        }
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间：time2 不早于 time1 时为 true（如 time1 是截止时间、time2 是当前时间，true 即已过期）
     */
    public static boolean compareTwoTime2(String time1, String time2) {
        // Unparsable input gives 0 here, so it counts as expired.
        return compareDate(time2, time1) > -1;
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间：date1 晚于 date2 得 1，早于得 -1，相同（或解析不了）得 0
     */
    public static int compareDate(String date1, String date2) {
        return compare(date1, date2, DATE_TIME);
    }

    /**
     * 两个 yyyy-MM-dd 日期：date1 早于 date2 得 1，晚于得 -1，同一天（或解析不了）得 0
     */
    public static int compareDate1(String date1, String date2) {
        // The arguments are swapped on purpose, e.g. "2020-01-01" against "2020-01-02" compares
        // the later date first and gives 1.
        return compare(date2, date1, DATE);
    }

    private static int compare(String date1, String date2, String pattern) {
        try {
            // signum squeezes compareTo's result into -1, 0 or 1.
            return Integer.signum(parse(date1, pattern).compareTo(parse(date2, pattern)));
        } catch (ParseException e) {
            LogUtil.i("DateUtil/compare-->" + e.getMessage());
            return 0;
        }
    }

    /**
     * 从 startTime 到 endTime 相差的整天数（endTime 早于 startTime 时为负），解析不了时为 0
     */
    public static long dateDiff(String startTime, String endTime, String format) {
        try {
            // Division truncates toward zero, so 47 hours apart gives 1 and minus 47 hours gives
            // -1.
            return (parse(endTime, format).getTime() - parse(startTime, format).getTime()) / DAY;
        } catch (ParseException e) {
            LogUtil.i("DateUtil/dateDiff-->" + e.getMessage());
            return 0;
        }
    }

    /**
     * 从 startTime 到 endTime 的时长，格式同 formatDuring；endTime 较早时各项带负号，解析不了时为 ""
     */
    public static String dateDiffStr(String startTime, String endTime, String format) {
        try {
            return formatDuring(parse(endTime, format).getTime() - parse(startTime, format).getTime());
        } catch (ParseException e) {
            LogUtil.i("DateUtil/dateDiffStr-->" + e.getMessage());
            return "";
        }
    }

    /**
     * 毫秒数转为 "X天X小时X分钟"，不足一分钟的部分舍去，如 26 小时得 "1天2小时0分钟"
     */
    public static String formatDuring(long mss) {
        long days = mss / DAY;
        // Java's % keeps the sign of the dividend, so a negative span makes every part negative,
        // e.g. -26 hours gives "-1天-2小时0分钟".
        long hours = (mss % DAY) / HOUR;
        // Taking the remainder by an hour drops whole days and hours at once, since a day is a
        // whole number of hours.
        long minutes = (mss % HOUR) / MINUTE;
        return days + "天" + hours + "小时" + minutes + "分钟";
    }

    /**
     * 某年某月（month 从 1 开始）的天数
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so today's day of month cannot push the month over, e.g.
        // setting February while today is the 31st.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // For example, year 2020 and month 2 give 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * yyyy-MM-dd 日期按从新到旧排列，返回新的列表
     */
    public static List<String> invertOrderList(List<String> list) {
        // Sorting a copy leaves the caller's list untouched.
        List<String> result = new ArrayList<>(list);
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // The reversed arguments put newer dates first.
                return DateUtil.compare(o2, o1, DATE);
            }
        });
        return result;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 开头的文字转为 Date，解析不了时为 null
     */
    public static Date stringToDate(String time) {
        try {
            return parse(time, DATE_TIME);
        } catch (ParseException e) {
            LogUtil.i("DateUtil/stringToDate-->" + e.getMessage());
            return null;
        }
    }
}
