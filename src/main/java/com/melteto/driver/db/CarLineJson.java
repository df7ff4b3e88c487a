/*
 * Gson model for responses whose result object holds the lists of CarLineJsonInfo.
 */
package com.melteto.driver.db;

/**
 * 返回结果为列表的接口
 */
public class CarLineJson extends BaseInfo {

	private CarLineJsonInfo result;

	public CarLineJsonInfo getResult() {
		return result;
	}
}
