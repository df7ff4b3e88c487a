/*
 * Wraps any failure in DbUtils so callers handle one checked exception type.
 */
package com.melteto.driver.core.exception;

/**
 * 本地数据库操作异常
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
