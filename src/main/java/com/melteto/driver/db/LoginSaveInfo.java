/*
 * Phone and state marker saved locally by DbUtils, one TEXT column per field.
 */
package com.melteto.driver.db;

/**
 * 登录手机号与线路状态标识(本地保存)
 */
public class LoginSaveInfo {

	private String id;// 状态标识
	private String phone;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
