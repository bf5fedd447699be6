/*
 * Formats, truncates and rounds Number values, working from their toString text through
 * BigDecimal. trunc and round on fractional input return an anonymous Number from getNumberByStr,
 * which keeps the digit text and reparses it on every accessor call. The string methods return
 * null for null input and the numeric ones return 0. Integer-typed values pass through round
 * unchanged.
 */
package com.valvoza.framework.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {
	private NumberUtil() {
	}

	/**
	 * 获取11,234.10 数据型字串
	 * @param p_num
	 * @return
	 */
	public static String getThousandthStr(Number p_num){
		if(p_num==null) return null;
		DecimalFormat v_df=null;
		// The fraction digits in the input's text set the pattern's decimal places. For example,
		// Double 1234.5 gives "###,##0.0" and "1,234.5", and an Integer gives "###,##0" with no
		// point.
		BigDecimal v_bigDecimal=new BigDecimal(p_num.toString());
		String v_numstr=v_bigDecimal.toString();
		if(v_numstr.indexOf(".")>0){
			int v_pointCnt = v_numstr.split("\\.")[1].length();
			String v_pointFormat = "###,##0.";
			if(v_pointCnt>0){
				while(v_pointCnt>0){
					v_pointFormat+="0";
					v_pointCnt--;
				}
			}
			v_df=new DecimalFormat(v_pointFormat);
		}else{
			v_df=new DecimalFormat("###,##0");
		}
		double v_number=0;
		try {
			v_number=Double.parseDouble(v_numstr);
		} catch (Exception e) {
			v_number=0;
		}
		return v_df.format(v_number);
	}
	
	/**
	 * 根据一个数据型转换成一个没有逗号的字符型
	 * 如果是一个double为123.45566388888888
	 * 有可能返回的结果：有为“123.45566388888888”
	 * @param p_num
	 * @return
	 */
	public static String toChar(Number p_num){
		if(p_num==null) return null;
		BigDecimal v_bigDecimal=new BigDecimal(p_num.toString());
		return  v_bigDecimal.toString();
	}

	/**
	 * 求整
	 * @param p_num
	 * @return
	 */
	public static Number trunc(Number p_num){
		if(p_num==null) return 0;
		BigDecimal v_bigDecimal=new BigDecimal(p_num.toString());
		// toPlainString avoids exponent notation, so the text before the point is the integer
		// part, truncated toward zero. For example, -12.7 gives "-12".
		return getNumberByStr(v_bigDecimal.toPlainString().split("\\.")[0]);
	}
	
	/**
	 * 四舍五入
	 * @param p_num
	 * @return
	 */
	public static Number round(Number p_num){
		if(p_num==null) return 0;
		if(p_num instanceof Float || p_num instanceof Double){
			// Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
			BigDecimal v_bigDecimal=new BigDecimal(Math.round(Double.parseDouble(p_num.toString())));
			return getNumberByStr(v_bigDecimal.toString());
		}else{
			return p_num;
		}
	}
	/**
	 * 四舍五入到p_pointSize位小数
	 * 
	 * @param p_num
	 * @param p_pointSize
	 * @return
	 */
	public static Number round(Number p_num, int p_pointSize){
		if(p_num==null) return 0;
		if(p_num instanceof Float || p_num instanceof Double){
			float v_pointCnt=1;
			if(p_pointSize>0){
				// A p_pointSize of zero or less keeps the factor at 1, which rounds to an integer.
				// Example: 1234.6789 with 2 gives 123467.89, rounded to 123468, divided by 100.
				v_pointCnt=(float)Math.pow(10, p_pointSize);
			}
			Double v_tmpNum=Double.valueOf(Math.round(Double.parseDouble(p_num.toString())*v_pointCnt)) ;
			// new BigDecimal(double) holds the exact binary value of the quotient, so the stored
			// text can carry many more digits than p_pointSize.
			BigDecimal v_bigDecimal= new BigDecimal(v_tmpNum/v_pointCnt);
			return getNumberByStr(v_bigDecimal.toString());
		}else{
			return p_num;
		}
	}
	
	/**
	 * 得容保留p_pointSize位小数，在后面补0
	 * 
	 * p_num    p_pointSize  result
	 * -------- ------------ ---------
	 * 999.255     2         999.25
	 * 123.456     2         123.45
	 * 999.255     6         999.255000
	 * 123.456     6         123.456000
	 * 
	 * @param p_num
	 * @param p_pointSize
	 * @return
	 */
	public static Number trunc(Number p_num, int p_pointSize){
		if(p_num==null) return 0;
		BigDecimal v_bigDecimal=new BigDecimal(p_num.toString());
		// Builds exactly p_pointSize fraction digits, copying them from the input and padding with
		// zeros. For example, 123.456 with 2 gives "123.45", and 999.255 with 6 gives
		// "999.255000". Input without a point is returned without a fraction.
		String[] v_numstrArr = v_bigDecimal.toPlainString().split("\\.") ;
		String v_numstr=v_numstrArr[0];
		if(v_numstrArr.length>1){
			String v_pointstr="";
			while(p_pointSize>v_pointstr.length()){
				if(v_pointstr.length()>=v_numstrArr[1].length()){
					v_pointstr+="0";
				}else{
					v_pointstr+=v_numstrArr[1].substring(v_pointstr.length(), v_pointstr.length()+1);
				}
			}
			v_numstr+="."+v_pointstr;
		}
		return getNumberByStr(v_numstr);
	}
	
	/**
	 * intValue and longValue parse with Integer and Long, so they throw NumberFormatException when
	 * the text has a fraction part. doubleValue and floatValue accept both forms.
	 */
	private static Number getNumberByStr(String p_numstr){
		final String v_numstr=p_numstr;
		return new Number(){
			private static final long serialVersionUID = 1L;
			
			@Override
			public long longValue() {
				return Long.parseLong(v_numstr);
			}
			@Override
			public int intValue() {
				return Integer.parseInt(v_numstr);
			}
			@Override
			public float floatValue() {
				return Float.parseFloat(v_numstr);
			}
			@Override
			public double doubleValue() {
				return Double.parseDouble(v_numstr);
			}
		};
	}
	
	
	public static void main(String[] args) {
		Number p_num=32123;
		double v=round(p_num, 6).doubleValue();
		
		double v2=round(Double.valueOf(999.255), 2).doubleValue();
		System.out.println(getThousandthStr(round(Double.valueOf(1234.6789), 2).doubleValue()));
		
	}
}
