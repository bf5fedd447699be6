/*
 * Converts between Date values and text with SimpleDateFormat and does day, month and period
 * arithmetic. toChar and toDate check for null and then call the private helpers formatDate and
 * strFormatToDate. trunc and lastDay format the date as year and month text, append a fixed or
 * computed month-day, and parse the result back with yyyyMMdd, so their results fall at midnight
 * in the default time zone. Each call builds its own formatter or Calendar, so no formatter object
 * is shared between calls.
 */
package com.valvoza.framework.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
	/**
	 * Fallback pattern that formatDate uses when the requested pattern is rejected.
	 */
	public  static String DEFAULT_FORMAT="yyyyMMdd";
	/**
	 * trunc and lastDay compare these names with the upper-cased operator. WEEK and XUN have no
	 * branch there, so those operators return the date unchanged.
	 */
	public  static String CYCLE_WEEK="WEEK";
	public  static String CYCLE_XUN="XUN";
	public  static String CYCLE_MONTH="MONTH";
	public  static String CYCLE_QUARTER="QUARTER";
	public  static String CYCLE_HALFYEAR="HALFYEAR";
	public  static String CYCLE_YEAR="YEAR";
	
	private DateUtil() {
	}

	
	/**
	 * 获取当前系统时间
	 * @return
	 */
	public static Date getCurrDate(){
		return new Date(System.currentTimeMillis());
	}
	
	/**
	 * 日期转换为字符串
	 * @param p_date
	 * @param p_format
	 * @return
	 */
	public static String toChar(Date p_date,String p_format){
		if(p_date==null) return null;
		return formatDate(p_date, p_format);
	}
	
	/**
	 * 字符串转换为日期
	 * @param p_datestr
	 * @param p_format
	 * @return
	 */
	public static Date toDate(String p_datestr,String p_format){
		if(p_datestr==null) return null;
		// strFormatToDate returns null rather than throwing when the text does not parse.
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing.
		return strFormatToDate(p_datestr, p_format);
	}
	/**
	 * 日期加若干天
	 * @param p_date
	 * @param p_day
	 * @return
	 */
	public static Date addDay(Date p_date,int p_day){
		
		// Uses the default zone and keeps the time of day, so only the calendar date moves.
		Calendar caledar = Calendar.getInstance();
		caledar.setTime(p_date);
		caledar.add(Calendar.DATE,p_day);
		return caledar.getTime();
	}
	
	/**
	 * 日期加若干月
	 * @param p_date
	 * @param p_month
	 * @return
	 */
	public static Date addMonth(Date p_date,int p_month){
		
		Calendar caledar = Calendar.getInstance();
		caledar.setTime(p_date);
		// Calendar.add clamps to the target month's length, so Jan 31 plus one month gives the
		// last day of February.
		caledar.add(Calendar.MONTH,p_month);
		return caledar.getTime();
	}
	
	/**
	 * 求两个日期之间的天数
	 * @param p_date1
	 * @param p_date2
	 * @return
	 */
	public static int dayBetween(Date p_date1,Date p_date2){
		// Each time is taken in the default zone's local time, so a daylight-saving change between
		// two local midnights still counts as whole days.
		long l1 = p_date1.getTime() + TimeZone.getDefault().getOffset(p_date1.getTime());
		long l2 = p_date2.getTime() + TimeZone.getDefault().getOffset(p_date2.getTime());
		// Gives date1 minus date2 in whole days, and the long division truncates toward zero. For
		// example, 36 hours gives 1 and minus 36 hours gives -1.
		int diff= Integer.parseInt((l1 - l2)/3600L/24/1000 + "");
		return diff;
	}
	
	/**
	 * 求日期在指定周期的截断日期
	 * "MONTH" 变成该月的1号
	 * "QUARTER"变成该季度的第一天
	 * "HALFYEAR"变成该半年的第一天
	 * "YEAR"变成该年的第一天
	 * @param p_date
	 * @param p_oper
	 * @return
	 */
	public static Date trunc(Date p_date, String p_oper){
		if(p_date==null) return null;
		Date v_daterst=null;
		if(p_oper==null) return p_date;
		// Example: 2016-05-17 formats as "201605", plus "01" gives "20160501", which parses to May
		// 1 at 00:00.
		if(p_oper.toUpperCase().equals(CYCLE_MONTH)){
			v_daterst=toDate(formatDate(p_date,"yyyyMM")+"01","yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_QUARTER)){
			// MM text parsed to 1..12 picks the quarter's first month. For example, month 8
			// appends "0701".
			int v_qa_month=Integer.parseInt(formatDate(p_date,"MM"));
			String v_qa_newDateStr=formatDate(p_date,"yyyy");
			if(v_qa_month>=1 && v_qa_month<=3){
				v_qa_newDateStr+="0101";
			}else if(v_qa_month>=4 && v_qa_month<=6){
				v_qa_newDateStr+="0401";
			}else if(v_qa_month>=7 && v_qa_month<=9){
				v_qa_newDateStr+="0701";
			}else if(v_qa_month>=10 && v_qa_month<=12){
				v_qa_newDateStr+="1001";
			}
			v_daterst=toDate(v_qa_newDateStr,"yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_HALFYEAR)){
			// Months 1..6 map to January 1 and 7..12 map to July 1.
			int v_ha_month=Integer.parseInt(formatDate(p_date,"MM"));
			String v_ha_newDateStr=formatDate(p_date,"yyyy");
			if(v_ha_month>=1 && v_ha_month<=6){
				v_ha_newDateStr+="0101";
			}else if(v_ha_month>=7 && v_ha_month<=12){
				v_ha_newDateStr+="0701";
			}
			v_daterst=toDate(v_ha_newDateStr,"yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_YEAR)){
			v_daterst=toDate(formatDate(p_date,"yyyy")+"0101","yyyyMMdd");
		}else {
			// For any other operator the input is returned as is, time of day included.
			v_daterst=p_date;
		}
		return v_daterst;
	}
	
	
	/**
	 * 求日期在指定周期的最后一天
	 * "MONTH" 变成该月的最后一天
	 * "QUARTER"变成该季度的最后一天
	 * "HALFYEAR"变成该半年最后一天
	 * "YEAR"变成该年的最后一天
	 * @param p_date
	 * @param p_oper
	 * @return
	 */
	public static Date lastDay(Date p_date, String p_oper){
		if(p_date==null) return null;
		Date v_daterst=null;
		if(p_oper==null) return p_date;
		if(p_oper.toUpperCase().equals(CYCLE_MONTH)){
			int v_mo_year=Integer.parseInt(formatDate(p_date,"yyyy"));
			int v_mo_month=Integer.parseInt(formatDate(p_date,"MM"));
			int v_mo_day=Integer.parseInt(formatDate(p_date,"dd"));
			// Only the month length is wanted, and the month is zero-based here, hence the minus
			// one. For February 2016, getActualMaximum gives 29.
			GregorianCalendar calendar=new GregorianCalendar(v_mo_year, v_mo_month-1, v_mo_day, 0, 0, 0); 
			int monthLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);	
			// Year and month text plus the day count gives yyyyMMdd. For example, "201602" plus 29
			// gives "20160229".
			String v_mo_newDateStr=formatDate(p_date,"yyyy")+formatDate(p_date,"MM");	
			if(monthLength<10){
				v_mo_newDateStr+="0"+monthLength;
			}else {
				v_mo_newDateStr+=monthLength;
			}
			v_daterst=toDate(v_mo_newDateStr,"yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_QUARTER)){
			int v_qu_month=Integer.parseInt(formatDate(p_date,"MM"));
			String v_qu_newDateStr=formatDate(p_date,"yyyy");
			if(v_qu_month>=1 && v_qu_month<=3){
				// Quarter ends are fixed days, since none of them depends on leap years.
				v_qu_newDateStr+="0331";
			}else if(v_qu_month>=4 && v_qu_month<=6){
				v_qu_newDateStr+="0630";
			}else if(v_qu_month>=7 && v_qu_month<=9){
				v_qu_newDateStr+="0930";
			}else if(v_qu_month>=10 && v_qu_month<=12){
				v_qu_newDateStr+="1231";
			}
			v_daterst=toDate(v_qu_newDateStr,"yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_HALFYEAR)){
			int v_ha_month=Integer.parseInt(formatDate(p_date,"MM"));
			String v_ha_newDateStr=formatDate(p_date,"yyyy");
			if(v_ha_month>=1 && v_ha_month<=6){
				v_ha_newDateStr+="0630";
			}else if(v_ha_month>=7 && v_ha_month<=12){
				v_ha_newDateStr+="1231";
			}
			v_daterst=toDate(v_ha_newDateStr,"yyyyMMdd");
		}else if(p_oper.toUpperCase().equals(CYCLE_YEAR)){
			v_daterst=toDate(formatDate(p_date,"yyyy")+"1231","yyyyMMdd");
		}else {
			// For any other operator the input date is returned unchanged.
			v_daterst=p_date;
		}
		return v_daterst;
	}
	
	/**
	 * Returns an empty string, not null, for a null date. A null or invalid pattern makes the
	 * constructor throw, and the catch then falls back to DEFAULT_FORMAT.
	 */
	private static String formatDate(Date p_date, String p_format) {
		if(p_date==null) return "";
		java.text.SimpleDateFormat dateformat = null;
		
		try {
			dateformat = new java.text.SimpleDateFormat(p_format);
		}
		catch (Exception e) {
			dateformat = new java.text.SimpleDateFormat(DEFAULT_FORMAT);
		}
		
		String datestring = dateformat.format(p_date);
		
		return datestring;
	}
	
	
	private static Date strFormatToDate(String dateString, String sf) { 
		// With a ParsePosition, parse returns null on failure instead of throwing ParseException,
		// and text after the matched part is ignored. A bad pattern is caught below and also
		// yields null.
		ParsePosition pos = new ParsePosition(0); 
		Date dt;
				
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(sf); 
			dt = sdf.parse(dateString, pos);
		}
		catch (Exception e) {
			dt = null;
		}
		
		return dt;
	}

	public static void main(String[] args) {
		// Prints the whole days from 2016-06-20 midnight to now.
		System.out.println(dayBetween(DateUtil.getCurrDate(), DateUtil.toDate("20160620", "yyyyMMdd")));

	}

}
