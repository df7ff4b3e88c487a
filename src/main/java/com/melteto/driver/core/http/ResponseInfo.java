/*
 * Carries the parsed result to RequestCallBack.onSuccess; HttpUtils never passes a null result.
 */
package com.melteto.driver.core.http;

/**
 * 请求结果，result为解析后的对象
 */
public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
