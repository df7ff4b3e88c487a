/*
 * Callback for HttpUtils.send that also tells Gson which type to parse.
 */
package com.melteto.driver.core.http.callback;

import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调，在主线程执行
 */
public abstract class RequestCallBack<T> {

	private Type resultType;

	// 结果类型取匿名子类的泛型参数
	public RequestCallBack() {
		// Works only for a direct subclass that names a concrete type, e.g. new
		// RequestCallBack<LoginInfo>() {} gives LoginInfo. A raw subclass fails this cast at
		// construction.
		resultType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public RequestCallBack(Class<T> resultType) {
		this.resultType = resultType;
	}

	public Type getResultType() {
		return resultType;
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
