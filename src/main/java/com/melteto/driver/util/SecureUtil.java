/*
 * Builds URL-encoded query strings and MD5 signatures as lowercase hex.
 */
package com.melteto.driver.util;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 接口参数拼接与MD5签名
 */
public class SecureUtil {

	/**
	 * 按给定顺序拼成 k1=v1&k2=v2...，值按UTF-8编码
	 */
	public static String getQueryString(String[] keys, String[] values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.length; i++) {
				if (i > 0) {
					sb.append("&");
				}
				// Values are paired to keys by index. A shorter values array fails inside the try
				// and surfaces as a RuntimeException, and a null value is sent as the text null.
				sb.append(keys[i]).append("=").append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * text + key + round 的MD5(小写十六进制)
	 */
	public static String getSecretStr(String text, String key, int round) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + key + round).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, so substring(1) keeps the leading zero:
				// byte 0x0a becomes 10a, then 0a.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
