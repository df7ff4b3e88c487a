/*
 * Holds the request methods, whose names go straight to setRequestMethod.
 */
package com.melteto.driver.core.http.client;

/**
 * 请求方式
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
