/*
 * Static number helpers: decimal rounding through BigDecimal and lenient string-to-long parsing.
 * The private constructor throws, so the class is never instantiated.
 */
package app.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number Utility
 */
public final class NumberUtils {
	private NumberUtils(){
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	/**
	 * 格式化float 或 double类型的 小数点
	 * @param number 需要转换的
	 * @param fraction 保留小数点位数
	 * @param roundMode 取舍位数
	 */
	public static double formatDecimal(double number, int fraction, RoundingMode roundMode) {    
		// valueOf uses the double's shortest decimal form, so 2.675 rounded to 2 places with
		// HALF_UP gives 2.68.
		BigDecimal bigDecimal = BigDecimal.valueOf(number);
		return bigDecimal.setScale(fraction, roundMode).doubleValue(); 
	}

	/**
	 * 字符串转 long，为空或格式不对时返回默认值
	 */
	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			// A null string also lands here.
			return defaultValue;
		}
	}
}
