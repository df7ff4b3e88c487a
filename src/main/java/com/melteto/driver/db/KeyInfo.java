/*
 * API key row saved by DbUtils, which makes a TEXT column from each field name, so renaming a
 * field changes its column.
 */
package com.melteto.driver.db;

/**
 * 接口密钥(本地保存)
 */
public class KeyInfo {

	private String id;
	private String key;
	private String exprice_time;// 过期时间

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setExprice_time(String exprice_time) {
		this.exprice_time = exprice_time;
	}
}
