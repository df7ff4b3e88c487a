/*
 * Builds signed GET request URLs for the driver backend and sends each one through a single shared
 * HttpUtils, handing the parsed reply to the caller's RequestCallBack. Each endpoint method puts
 * its parameter names and values into parallel arrays and passes them to getSignedUrl.
 * getSignedUrl appends the fixed app_id and app_version pairs, builds the query string and
 * signature through SecureUtil, and appends key and secret. A few methods also record the car id
 * on the MyApplication before sending, so that value is stored even if the request later fails.
 */
package com.melteto.driver.service;

import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.HttpUtils;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.core.http.client.HttpRequest;
import com.melteto.driver.db.BaseInfo;
import com.melteto.driver.db.CarLineJson;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginSuccessInfo;
import com.melteto.driver.db.RegistRequest;
import com.melteto.driver.db.SeatJsonInfo;
import com.melteto.driver.util.SecureUtil;

public class Service {

	/**
	 * Created once in the private constructor and reused for every request this instance sends.
	 */
	private HttpUtils http;
	private static Service service;

	/**
	 * Lazily creates the single instance on the first call; later calls return that same object,
	 * so every caller shares one HttpUtils.
	 */
	public static Service getInstance() {
		if (service == null)
			service = new Service();
		return service;
	}

	private Service() {
		http = new HttpUtils();
	}

	/**
	 * 获取Token信息接口
	 */

	public void getToken(RequestCallBack<LoginInfo> back) {
		String url = "http://api.driverapp.example/api/token/key?token=YOUR_APP_TOKEN";
		System.out.println("url=" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 登录验证码发送
	 * 
	 * @param phone
	 */
	public void getMessage(String phone, String token, RequestCallBack<LoginInfo> back) {
		String[] keys = { "tel" };
		String[] values = { phone };
		// The phone number is the only caller-supplied value; the app_id and app_version pairs are
		// added inside getSignedUrl.
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/driver/message");
		System.out.println("url=" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param code
	 */
	public void getLogin(String phone, String code, String token, RequestCallBack<LoginSuccessInfo> back) {
		String[] keys = { "tel", "type" };
		// The second value, sent under the name "type", is the code argument, so keys and values
		// stay paired by position.
		String[] values = { phone, code };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/driver/get");
		System.out.println("getLogin====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 注册
	 * 
	 * @param requestInfo
	 * @param token
	 * @param back
	 */

	public void getRegist(RegistRequest requestInfo, String token, RequestCallBack<LoginInfo> back) {
		String[] keys = { "name", "tel", "idno", "deriver_start", "msg_code" };
		// The order of these getters must match the key names above, because getSignedUrl pairs
		// names and values by index.
		String[] values = { requestInfo.getName(), requestInfo.getPhone(), requestInfo.getIdCard(),
				requestInfo.getDate(), requestInfo.getCode() };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/driver/add");
		System.out.println("getRegist====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取车辆信息线路接口
	 * 
	 * @param driver_id
	 * @param state
	 */

	public void getCarLineInfo(String driver_id, String state, String token, RequestCallBack<CarLineJson> back) {
		String[] keys = { "driver_id", "stauts" };
		String[] values = { driver_id, "1" };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/car-line/get");
		System.out.println("getCarLineInfo====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 更新车辆信息接口
	 */
	public void setCarLineUpdate(MyApplication application, String car_id, String online, String now_position,
			String token, RequestCallBack<BaseInfo> back) {
		// The car id is stored on the application before the request is built, so it is kept
		// whatever the server replies.
		application.setCar_id(car_id);
		String[] keys = { "car_driver_id", "online", "now_position" };
		String[] values = { car_id, online, now_position };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/car-line/update");
		System.out.println("getCarLineUpdate====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	// 上传车辆地址
	public void setCarUpdate(MyApplication application, String car_id, String run_status, double mjd, double mwd,
			String now_position, String token, RequestCallBack<BaseInfo> back) {

		application.setCar_id(car_id);

		String[] keys = { "car_driver_id", "run_status", "now_position", "lat", "lng" };
		// The doubles are turned into strings with Double.toString, e.g. 30.5 becomes "30.5"; mwd
		// is sent as lat and mjd as lng, matching the key order above.
		String[] values = { car_id, run_status, now_position, mwd + "", mjd + "" };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/car-line/run-status");
		System.out.println("getCarLineUpdate====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取车辆信息与座位信息
	 * 
	 * @param car_id
	 * @param token
	 * @param back
	 */

	public void getSeatInfo(MyApplication application, String car_id, String token,
			RequestCallBack<SeatJsonInfo> back) {
		String[] keys = { "car_driver_id" };
		String[] values = { car_id };
		String url = getSignedUrl(keys, values, token, "http://api.driverapp.example/api/car-seat/seat");
		System.out.println("getSeatInfo====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取车辆信息行驶线路接口
	 * 
	 * @param car_id
	 * @param key
	 * @param back
	 */
	public void getStart(MyApplication application, String car_id, String run_status, double mjd, double mwd,
			String now_position, String key, RequestCallBack<SeatJsonInfo> back) {
		// Uses the same run-status endpoint and parameters as setCarUpdate but does not store the
		// car id on the application.
		String[] keys = { "car_driver_id", "run_status", "now_position", "lat", "lng" };
		String[] values = { car_id, run_status, now_position, mwd + "", mjd + "" };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/car-line/run-status");
		System.out.println("getSeatInfo====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 关闭路线接口
	 * 
	 * @param car_id
	 * @param key
	 * @param back
	 */
	public void getSeatUpdate(MyApplication application, String car_id, String key, RequestCallBack<BaseInfo> back) {
		String[] keys = { "car_driver_id", "is_stop" };
		// Sends is_stop as "1" to the same update endpoint that setCarLineUpdate uses.
		String[] values = { car_id, "1" };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/car-line/update");
		System.out.println("getCarSeatUpdate====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取班次信息
	 * 
	 * @param car_id
	 * @param turnnum
	 * @param key
	 */
	public void getCarSeatList(MyApplication application, String car_id, String turnnum, String key,
			RequestCallBack<CarLineJson> back) {
		String[] keys = { "car_driver_id", "turnnum" };
		String[] values = { car_id, turnnum };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/car-seat/get");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取车辆信息列表
	 * 
	 * @param car_id
	 * @param key
	 * @param back
	 */
	public void getSeatList(MyApplication application, String car_id, String key, RequestCallBack<CarLineJson> back) {
		String[] keys = { "car_driver_id" };
		String[] values = { car_id };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/intercity/user-apply");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 订单详细
	 * 
	 * @param car_id
	 * @param key
	 * @param back
	 */

	public void getXiangXi(MyApplication application, String car_id, String order_id, String key,
			RequestCallBack<LoginInfo> back) {
		String[] keys = { "car_driver_id", "order_id" };
		String[] values = { car_id, order_id };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/intercity/order-info");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 到达车辆接客
	 * 
	 * @param car_id
	 * @param order_id
	 * @param key
	 * @param back
	 */

	public void getJdck(MyApplication application, String car_id, String order_id, String key,
			RequestCallBack<LoginInfo> back) {
		String[] keys = { "car_driver_id", "order_id" };
		String[] values = { car_id, order_id };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/intercity/pick-up");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取预约信息
	 * 
	 * @param car_id
	 * @param key
	 * @param back
	 */

	public void getYuYue(MyApplication application, String car_id, String key, RequestCallBack<CarLineJson> back) {
		String[] keys = { "car_driver_id" };
		String[] values = { car_id };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/intercity/user-order");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 预约接单
	 * 
	 * @param car_id
	 * @param order_id
	 * @param key
	 * @param back
	 */

	public void getJieDan(MyApplication application, String car_id, String order_id, String key,
			RequestCallBack<CarLineJson> back) {
		String[] keys = { "car_driver_id", "order_id" };
		String[] values = { car_id, order_id };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/intercity/apply-order");
		System.out.println("getCarSeatList====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 获取席位
	 * 
	 * @param car_id
	 * @param line_id
	 * @param pre_date
	 * @param key
	 * @param back
	 */

	public void getLineNum(MyApplication application, String car_id, String line_id, String pre_date, String key,
			RequestCallBack<CarLineJson> back) {
		String[] keys = { "car_driver_id", "line_id", "pre_date" };
		String[] values = { car_id, line_id, pre_date };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/car-line-num/get");
		System.out.println("getLineNum====================" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * 路段信息上传
	 * 
	 * @param application
	 * @param car_id
	 * @param mjd
	 * @param mwd
	 * @param key
	 * @param back
	 */
	public void loadCarLog(MyApplication application, String car_id, String mjd, String mwd, String key,
			RequestCallBack<BaseInfo> back) {

		String[] keys = { "car_driver_id", "lng", "lat" };
		// Here the coordinates arrive as strings and are sent unchanged, mjd as lng and mwd as
		// lat.
		String[] values = { car_id, mjd, mwd };
		String url = getSignedUrl(keys, values, key, "http://api.driverapp.example/api/car-log/add");
		System.out.println("url====================提交了" + url);
		http.send(HttpRequest.HttpMethod.GET, url, back);
	}

	/**
	 * Reads the input as consecutive 6-character blocks and converts the 4 hex digits at offsets 2
	 * to 5 of each block into one char. For example, a 12-character input gives n = 2 and parses
	 * substrings [2,6) and [8,12). Characters past the last full block are ignored, and non-hex
	 * digits throw NumberFormatException.
	 */
	public static String ascii2native(String ascii) {
		int n = ascii.length() / 6;
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0, j = 2; i < n; i++, j += 6) {
			String code = ascii.substring(j, j + 4);
			char ch = (char) Integer.parseInt(code, 16);
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * MD5加密 接口拼接
	 * 
	 * @param keys
	 * @param values
	 * @param key
	 * @param url
	 */

	public String getSignedUrl(String[] keys, String[] values, String key, String url) {
		// Stays empty unless the name and value arrays line up, so a mismatched call returns ""
		// instead of a URL.
		String url_all = "";
		String[] allKeys = keyConcate(keys);
		String[] allValues = valuesConcate(values);
		// Both arrays grew by the same two entries, so this check only fails when the caller
		// passed arrays of different lengths.
		if (allKeys.length == allValues.length) {
			String query = SecureUtil.getQueryString(allKeys, allValues);
			// The signature is made in two passes: the query is turned into a secret in mode 1,
			// then that result is turned again in mode 2, both with the same key.
			String secret = SecureUtil.getSecretStr(query, key, 1);
			String secret_two = SecureUtil.getSecretStr(secret, key, 2);
			// The key itself goes into the URL next to the signature, so the request carries both.
			url_all = url + "?" + query + "&key=" + key + "&secret="
					+ secret_two;
		}
		return url_all;
	}

	/**
	 * 固定不变拼接值
	 * 
	 * @param key
	 */
	public String[] keyConcate(String[] key) {
		// Copies the caller's names and adds app_id and app_version at the end. For example,
		// {"tel"} becomes {"tel", "app_id", "app_version"}.
		String[] keys = new String[key.length + 2];
		for (int i = 0; i < key.length; i++) {
			keys[i] = key[i];
		}
		keys[key.length] = "app_id";
		keys[key.length + 1] = "app_version";
		return keys;
	}

	/**
	 * Mirrors keyConcate so the two fixed values land at the same indexes as app_id and
	 * app_version. For example, {phone} becomes {phone, "1", "V1.2.3"}.
	 */
	public String[] valuesConcate(String[] values) {
		String[] keys = new String[values.length + 2];
		for (int i = 0; i < values.length; i++) {
			keys[i] = values[i];
		}
		keys[values.length] = "1";
		keys[values.length + 1] = "V1.2.3";
		return keys;
	}
}
