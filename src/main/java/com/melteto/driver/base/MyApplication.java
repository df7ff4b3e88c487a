/*
 * Holds the current car id for the whole app, set through setCar_id.
 */
package com.melteto.driver.base;

import android.app.Application;

/**
 * 程序的全局变量
 */
public class MyApplication extends Application {

	// 当前车辆ID
	private String car_id;

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
}
