/*
 * Gson target for list results, where each entry is a string map.
 */
package com.melteto.driver.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表结果，没有返回的列表为空列表
 */
public class CarLineJsonInfo {

	/**
	 * Kept as the raw string the server sends.
	 */
	private String total;
	/**
	 * An explicit JSON null still replaces the empty list with null; only an absent key keeps it.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> app_info = new ArrayList<Map<String, String>>();// 版本信息
	private List<Map<String, String>> apply_order = new ArrayList<Map<String, String>>();// 已接订单
	private List<Map<String, String>> order_info = new ArrayList<Map<String, String>>();// 预约订单

	public String getTotal() {
		return total;
	}

	public List<Map<String, String>> getResult() {
		return result;
	}

	public List<Map<String, String>> getApp_info() {
		return app_info;
	}

	public List<Map<String, String>> getApply_order() {
		return apply_order;
	}

	public List<Map<String, String>> getOrder_info() {
		return order_info;
	}
}
