/*
 * Mutable holder for the strings of a driver registration: name, phone, ID card number, licence
 * date and SMS code. It does no checking or conversion, and every getter returns null until its
 * setter is called.
 */
package com.melteto.driver.db;

/**
 * 注册信息
 */
public class RegistRequest {

	private String name;
	private String phone;
	private String idCard;
	private String date;// 驾照领取日期
	private String code;// 短信验证码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
