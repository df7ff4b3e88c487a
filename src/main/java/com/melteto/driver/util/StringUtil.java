/*
 * Validates phone and ID card input by matching the whole string against a pattern; null fails
 * both checks.
 */
package com.melteto.driver.util;

/**
 * 输入校验
 */
public class StringUtil {

	// 手机号：11位，1开头，第二位3-9
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	// 身份证号：15位数字，或17位数字加数字或X
	public static boolean isIdCard(String idCard) {
		return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
