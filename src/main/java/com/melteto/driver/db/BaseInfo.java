/*
 * Status and message fields that Gson fills in the response models extending it.
 */
package com.melteto.driver.db;

/**
 * 接口返回的状态和提示
 */
public class BaseInfo {

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
