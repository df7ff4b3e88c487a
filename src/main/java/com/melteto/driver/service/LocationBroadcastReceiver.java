/*
 * Receives broadcast intents; its action constant is public so senders and registrations can share
 * the same string.
 */
package com.melteto.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定位变化广播接收类
 *
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
	
	public static final String LOCATION_CHANGE_RECIVER = "com.com.kurrent.ecu.services.location.change";

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
