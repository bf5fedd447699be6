/*
 * Tests the static helpers DateUtil, NumberUtil, StringUtil and MySqlParser by passing fixed
 * inputs and comparing the results with expected strings or numbers. The test methods share no
 * state, and dates are compared through the day helper. The cases cover the start and end of
 * periods, leap years, rounding and truncation at a scale, padding, trimming, splitting, emptiness
 * checks and named SQL parameters, plus null input.
 */
package com.valvoza.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvoza.framework.jdbc.MySqlParser;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class UtilsTest {

	/**
	 * Formats to day precision only, so period checks compare the calendar date and ignore the
	 * time of day.
	 */
	private static String day(Date d) {
		return DateUtil.toChar(d, "yyyy-MM-dd");
	}

	@Test
	public void dateUtilTruncatesAndEndsPeriods() {
		Date d = DateUtil.toDate("2016-05-17 15:30", "yyyy-MM-dd HH:mm");
		assertEquals("2016-05-17 15:30", DateUtil.toChar(d, "yyyy-MM-dd HH:mm"));
		// Period names match in either case: "month" is lower case and the later names are upper
		// case. May 17 is in the second quarter, so the quarter starts on April 1, and it is in
		// the first half, so the half year starts on January 1.
		assertEquals("2016-05-01", day(DateUtil.trunc(d, "month")));
		assertEquals("2016-04-01", day(DateUtil.trunc(d, "QUARTER")));
		assertEquals("2016-01-01", day(DateUtil.trunc(d, "HALFYEAR")));
		assertEquals("2016-01-01", day(DateUtil.trunc(d, "YEAR")));
		// "WEEK" gives back the same instant, time included, rather than a truncated date.
		assertEquals(d, DateUtil.trunc(d, "WEEK"));
		// 2016 is a leap year, so February ends on the 29th; in 2015 it ends on the 28th. August
		// is in the third quarter, which ends on September 30.
		assertEquals("2016-02-29", day(DateUtil.lastDay(DateUtil.toDate("20160210", "yyyyMMdd"), "MONTH")));
		assertEquals("2015-02-28", day(DateUtil.lastDay(DateUtil.toDate("20150210", "yyyyMMdd"), "MONTH")));
		assertEquals("2016-09-30", day(DateUtil.lastDay(DateUtil.toDate("20160801", "yyyyMMdd"), "QUARTER")));
		assertEquals("2016-06-30", day(DateUtil.lastDay(d, "HALFYEAR")));
		assertEquals("2016-12-31", day(DateUtil.lastDay(d, "YEAR")));
		// Two days after February 28, 2016 passes the 29th and lands on March 1. One month after
		// January 31 is clamped to February 29 instead of spilling into March.
		assertEquals("2016-03-01", day(DateUtil.addDay(DateUtil.toDate("20160228", "yyyyMMdd"), 2)));
		assertEquals("2016-02-29", day(DateUtil.addMonth(DateUtil.toDate("20160131", "yyyyMMdd"), 1)));
		// The result is the first date minus the second: January 4 minus January 1 is 3, and
		// swapping the dates gives -3.
		assertEquals(3, DateUtil.dayBetween(DateUtil.toDate("20160104", "yyyyMMdd"), DateUtil.toDate("20160101", "yyyyMMdd")));
		assertEquals(-3, DateUtil.dayBetween(DateUtil.toDate("20160101", "yyyyMMdd"), DateUtil.toDate("20160104", "yyyyMMdd")));
		// Unparseable text and null input give null instead of throwing.
		assertNull(DateUtil.toDate("not a date", "yyyyMMdd"));
		assertNull(DateUtil.toChar(null, "yyyy"));
		assertNull(DateUtil.trunc(null, "YEAR"));
	}

	@Test
	public void numberUtilFormatsRoundsAndTruncates() {
		// The BigDecimal keeps its two-decimal scale in the output, while the int gets grouping
		// and no decimals.
		assertEquals("11,234.10", NumberUtil.getThousandthStr(new java.math.BigDecimal("11234.10")));
		assertEquals("1,234,567", NumberUtil.getThousandthStr(1234567));
		assertNull(NumberUtil.getThousandthStr(null));
		assertEquals("123.45", NumberUtil.toChar(123.45));
		// trunc cuts toward zero, so -2.7 becomes -2. round takes 2.5 up to 3.
		assertEquals(-2, NumberUtil.trunc(-2.7).intValue());
		assertEquals(3, NumberUtil.round(2.5).intValue());
		assertEquals(7, NumberUtil.round(7).intValue());
		// 1234.6789 rounded to 2 places is 1234.68. 999.255 truncated to 2 places is 999.25. A
		// scale of 6, above the digits present, leaves 123.456 unchanged.
		assertEquals(1234.68, NumberUtil.round(1234.6789, 2).doubleValue(), 1e-9);
		assertEquals(999.25, NumberUtil.trunc(999.255, 2).doubleValue(), 1e-9);
		assertEquals(123.456, NumberUtil.trunc(123.456, 6).doubleValue(), 1e-9);
		// Read with longValue because 1e10 is beyond the range of int.
		assertEquals(10000000000L, NumberUtil.trunc(1e10).longValue());
		assertEquals(1e10, NumberUtil.trunc(1e10, 2).doubleValue(), 0);
		// A null argument rounds to 0 rather than failing.
		assertEquals(0, NumberUtil.round(null).intValue());
	}

	@Test
	public void stringUtilPadsTrimsSplitsAndTestsEmptiness() {
		assertEquals("00000000ff", StringUtil.lpad("ff", 10, "0"));
		// A null pad string falls back to spaces, as does the two-argument rpad below.
		assertEquals("        ff", StringUtil.lpad("ff", 10, null));
		assertEquals("ff00000000", StringUtil.rpad("ff", 10, "0"));
		assertEquals("ff  ", StringUtil.rpad("ff", 4));
		// Input longer than the target width comes back unchanged.
		assertEquals("toolong", StringUtil.lpad("toolong", 3, "0"));
		assertEquals("ff   ", StringUtil.ltrim("   ff   "));
		assertEquals("   ff", StringUtil.rtrim("   ff   "));
		assertTrue(StringUtil.isEmpty(null));
		// A "0" with surrounding spaces also counts as empty, as well as null.
		assertTrue(StringUtil.isEmpty(" 0 "));
		assertFalse(StringUtil.isEmpty("a"));
		assertArrayEquals(new String[] { "id", "o_code" }, StringUtil.split("id,o_code", ","));
		// "." is taken as a literal separator, not as a regex wildcard.
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a.b", "."));
		assertNull(StringUtil.split(null, ","));
	}

	@Test
	public void mySqlParserFindsAndReplacesNamedParameters() {
		String sql = "select * from t where a=#{a} and b=#{b} or a=#{a}";
		// A repeated name is listed at each occurrence, in order, so that the list lines up with
		// the positional "?" marks from replaceSqlParam.
		assertEquals(Arrays.asList("a", "b", "a"), MySqlParser.getSqlParamList(sql));
		assertEquals("select * from t where a=? and b=? or a=?", MySqlParser.replaceSqlParam(sql));
		// Each comma-separated item is quoted and an inner single quote is doubled. The leading
		// space of " d" is kept. Empty input still yields one empty literal.
		assertEquals("'a','b''c',' d'", MySqlParser.getSqlIn4Str("a,b'c, d"));
		assertEquals("''", MySqlParser.getSqlIn4Str(""));
	}
}
