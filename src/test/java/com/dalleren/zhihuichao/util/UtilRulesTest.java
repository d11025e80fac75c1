/*
 * Pins the rules of the DateUtil, ColorUtil and DESUtil helpers with fixed inputs. These cover
 * parsing and comparing server times, day differences and ordering, colour-to-hex text and MD5
 * digests. The methods are static and keep no state, so the tests need no Android runtime and can
 * run in any order.
 */
package com.dalleren.zhihuichao.util;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 日期、颜色、密码摘要的规则，成员有效期、安防记录查询、调光和注册都靠它们。
 */
public class UtilRulesTest {

    @Test
    public void memberExpiryComparesServerTimeWithLocalTime() {
        // 服务器时间去掉 T 和 +08:00 后可能带毫秒，整理成与本机时间相同的格式
        String end = DateUtil.formatTimeEight("2024-03-01 12:00:00.1234567", 1);
        // The fraction after the seconds is dropped, leaving the plain yyyy-MM-dd HH:mm:ss form
        // that the comparisons below parse.
        assertEquals("2024-03-01 12:00:00", end);
        // 到了截止时间即过期（EditMemberActivity 与 MainActivity 一致）
        assertTrue(DateUtil.compareTwoTime2(end, "2024-03-01 12:00:00"));
        assertTrue(DateUtil.compareTwoTime2(end, "2024-03-02 00:00:00"));
        assertFalse(DateUtil.compareTwoTime2(end, "2024-03-01 11:59:59"));
        // compareDate returns 1 when its first argument is later, 0 when equal and -1 when
        // earlier.
        assertEquals(1, DateUtil.compareDate("2024-03-01 12:00:01", end));
        assertEquals(0, DateUtil.compareDate(end, end));
        assertEquals(-1, DateUtil.compareDate("2024-02-29 23:00:00", end));
        // 剩余时间：调用方去掉负号后显示
        assertEquals("1天2小时30分钟", DateUtil.dateDiffStr("2024-02-29 09:30:00", end, "yyyy-MM-dd HH:mm:ss"));
        // Swapping the arguments gives the same text with minus signs, which the caller strips.
        assertEquals("1天2小时30分钟",
                DateUtil.dateDiffStr(end, "2024-02-29 09:30:00", "yyyy-MM-dd HH:mm:ss").replace("-", ""));
    }

    @Test
    public void recordTimesAndBadText() {
        // 记录列表的日期在分组标题里，行内只显示时分秒；解析不了的原样显示
        assertEquals("08:09:10", DateUtil.formatTimeEight("2024-03-01 08:09:10"));
        // Text that does not parse is returned unchanged rather than throwing.
        assertEquals("昨天", DateUtil.formatTimeEight("昨天"));
        // An unparseable side makes the comparison 0, the same as equal times.
        assertEquals(0, DateUtil.compareDate("昨天", "2024-03-01 08:09:10"));
        // 门锁报警记录把 +08:00 换成空格，后面多一个空格也要能解析
        assertEquals(DateUtil.stringToDate("2024-03-01 08:09:10"), DateUtil.stringToDate("2024-03-01 08:09:10 "));
        // Only the dash-separated form parses; a slash date gives null.
        assertNull(DateUtil.stringToDate("2024/03/01"));
    }

    @Test
    public void securityQueryRange() {
        // 开始早于结束为 1，同一天为 0，晚于为 -1
        assertEquals(1, DateUtil.compareDate1("2024-02-28", "2024-03-01"));
        assertEquals(0, DateUtil.compareDate1("2024-03-01", "2024-03-01"));
        assertEquals(-1, DateUtil.compareDate1("2024-03-02", "2024-03-01"));
        // 结束日最多比今天晚一天，跨月也按天算
        assertEquals(1, DateUtil.dateDiff("2024-02-29", "2024-03-01", "yyyy-MM-dd"));
        // Backwards gives a negative count; 03-01 to 02-28 is -2 because 2024 has 29 February.
        assertEquals(-2, DateUtil.dateDiff("2024-03-01", "2024-02-28", "yyyy-MM-dd"));
        // month 从 1 开始：2 月闰年 29 天
        assertEquals(29, DateUtil.getDaysByYearMonth(2024, 2));
        // 按天分组时新的一天在前
        assertEquals(Arrays.asList("2024-03-01", "2024-02-29", "2023-12-31"),
                DateUtil.invertOrderList(Arrays.asList("2023-12-31", "2024-03-01", "2024-02-29")));
    }

    @Test
    public void colourSentToLampsDropsOnlyTheHash() {
        // 带透明度的颜色值只取 RGB，大写；调用方去掉第一个字符后发给设备
        String hex = ColorUtil.int2Hex(0xFF7F4020);
        // The alpha byte FF is dropped and the hex is upper case.
        assertEquals("#7F4020", hex);
        // Leading zero digits are kept: 0x0A0B0C gives six characters after the #, never fewer.
        assertEquals("0A0B0C", ColorUtil.int2Hex(0x000A0B0C).substring(1));
    }

    @Test
    public void passwordDigestIsLowerCaseHexMd5() {
        // The known MD5 of "123456", as 32 lower-case hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", DESUtil.getMD5("123456"));
        // 中文按 UTF-8 摘要
        assertEquals("a3eb436c1229a1b8041f4b9976b1939a", DESUtil.getMD5("智慧巢"));
    }
}
