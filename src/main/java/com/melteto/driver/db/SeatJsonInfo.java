/*
 * Gson model whose result holds the shift number and the current direction.
 */
package com.melteto.driver.db;

/**
 * 班次与位置返回
 */
public class SeatJsonInfo extends BaseInfo {

	private Seat result;

	public Seat getResult() {
		return result;
	}

	/**
	 * Static so Gson can create it without an outer instance.
	 */
	public static class Seat {

		private String turnnum;// 班次
		private String now_position;// 当前方向

		public String getTurnnum() {
			return turnnum;
		}

		public String getNow_position() {
			return now_position;
		}
	}
}
