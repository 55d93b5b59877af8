/*
 * Pads an int to at least two digits, e.g. 7 gives "07", 12 gives "12".
 */
package cn.belvotra.util;

public class NumberUtilz {

	/** 将单个数字拼装成双位,如果比9大,返回的为该个int类型数字的String形式  */
	public static String getDoubleDigit(int n) {
		return n > 9 ? String.valueOf(n) : "0" + n;
	}

}
