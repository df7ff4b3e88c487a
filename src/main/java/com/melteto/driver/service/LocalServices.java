/*
 * Keeps one key record, one remember-password/auto-login flag record and one post-login info
 * record in a local database opened through DbUtils in the constructor. Each save method reads the
 * table, removes any existing rows, then saves the new object, so the table should hold at most
 * one row. Each getter returns the first row, or null when the table is empty or the query fails.
 * Every DbException is caught and printed, so callers never see database failures.
 */
package com.melteto.driver.service;

import android.content.Context;

import com.melteto.driver.core.DbUtils;
import com.melteto.driver.core.exception.DbException;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.LoginSaveInfo;

import java.util.List;

/**
 * 保存本地数据库信息类
 */
public class LocalServices {

	/**
	 * Created once per instance in the constructor and shared by all methods below.
	 */
	private DbUtils db;

	public LocalServices(Context context) {
		db = DbUtils.create(context);
	}

	// 把秘钥保存到本地数据库中，以后密钥变化进行更新
	public void savekey(KeyInfo key) {
		try {
			// If findAll throws, control jumps to the catch and the new key is not saved.
			List<KeyInfo> listKey = db.findAll(KeyInfo.class);
			if (listKey != null && listKey.size() > 0) {
				// 删除key表中的所有数据
				clearKey();
			}
			db.save(key);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取密钥，没有时返回null
	 */
	public KeyInfo getKey() {
		try {
			List<KeyInfo> listKey = db.findAll(KeyInfo.class);
			if (listKey != null && listKey.size() > 0) {
				// After savekey(A) then savekey(B), only B should remain, so the first row is the
				// current key.
				return listKey.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除key表中的所有数据
	 */
	public void clearKey() {
		try {
			db.deleteAll(KeyInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户是否记住密码和自动登录
	 * 
	 * @param key
	 */
	public void saveLoginResultFlag(LoginSaveInfo key) {
		try {
			List<LoginSaveInfo> listKey = db.findAll(LoginSaveInfo.class);
			if (listKey != null && listKey.size() > 0) {
				// 删除旧数据
				db.deleteAll(LoginSaveInfo.class);
			}
			db.save(key);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断登录否记住密码和自动登录，没有时返回null
	 */
	public LoginSaveInfo getLoginResultFlag() {
		try {
			List<LoginSaveInfo> listKey = db.findAll(LoginSaveInfo.class);
			if (listKey != null && listKey.size() > 0) {
				return listKey.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户登录后获得的数据保存在本地
	 * 
	 * @param key
	 */
	public void saveLoginSuccessInfo(LoginItemInfo key) {
		try {
			List<LoginItemInfo> listKey = db.findAll(LoginItemInfo.class);
			if (listKey != null && listKey.size() > 0) {
				// 删除旧数据
				db.deleteAll(LoginItemInfo.class);
			}
			// 将新的数据传入
			db.save(key);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户登录后的信息，没有时返回null
	 */
	public LoginItemInfo getLoginItemInfo() {
		try {
			List<LoginItemInfo> listKey = db.findAll(LoginItemInfo.class);
			if (listKey != null && listKey.size() > 0) {
				return listKey.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A failed delete is only printed, so callers cannot tell whether the login info is gone.
	 */
	public void clearLoginItemInfo() {
		try {
			db.deleteAll(LoginItemInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
