/*
 * Gson model for responses whose result is a flat map of string values.
 */
package com.melteto.driver.db;

import java.util.Map;

/**
 * 返回结果为键值对的接口
 */
public class LoginInfo extends BaseInfo {

	private Map<String, String> result;

	public Map<String, String> getResult() {
		return result;
	}
}
