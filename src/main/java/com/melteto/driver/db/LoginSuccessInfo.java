/*
 * Gson model of the login response, with the driver list nested under result.
 */
package com.melteto.driver.db;

/**
 * 登录返回
 */
public class LoginSuccessInfo extends BaseInfo {

	private LoginItemJsonInfo result;

	public LoginItemJsonInfo getResult() {
		return result;
	}
}
