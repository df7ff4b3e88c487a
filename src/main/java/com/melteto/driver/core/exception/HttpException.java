/*
 * The failure handed to RequestCallBack.onFailure; its cause, when set, tells timeouts apart from
 * other I/O errors.
 */
package com.melteto.driver.core.exception;

import java.net.SocketTimeoutException;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	// 是否请求超时
	public boolean isConnectTimeout() {
		return getCause() instanceof SocketTimeoutException;
	}
}
