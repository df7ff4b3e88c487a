/*
 * Login result: a total string and the driver records parsed from the result array.
 */
package com.melteto.driver.db;

import java.util.List;

/**
 * 登录返回的司机列表
 */
public class LoginItemJsonInfo {

	private String total;
	private List<LoginItemInfo> result;

	public String getTotal() {
		return total;
	}

	public List<LoginItemInfo> getResult() {
		return result;
	}
}
