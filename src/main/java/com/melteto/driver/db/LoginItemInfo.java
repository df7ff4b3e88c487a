/*
 * Driver record parsed from the login response and saved by DbUtils, whose columns come from these
 * field names.
 */
package com.melteto.driver.db;

/**
 * 司机信息(本地保存)
 */
public class LoginItemInfo {

	private String id;// 司机id
	/**
	 * Gson reads it from the JSON key _id.
	 */
	private String _id;// 车辆司机id(car_driver_id)
	private String status;
	private String name;
	private String tel;
	private String idno;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String get_id() {
		return _id;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getIdno() {
		return idno;
	}
}
