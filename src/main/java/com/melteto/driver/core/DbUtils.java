/*
 * Maps objects to rows of the private SQLite database driver.db by reflection. Every operation
 * goes through tableOf, which creates the class's table if it is missing, so tables appear on
 * first use. findAll builds new instances from rows, save inserts one row, and deleteAll empties
 * the table. create shares one instance per application context.
 */
package com.melteto.driver.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melteto.driver.core.exception.DbException;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.LoginSaveInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：每个类一张表(类全名，点换成下划线)，每个非静态字段一个TEXT列
 */
public class DbUtils {

	private static DbUtils instance;

	private Context context;
	private SQLiteDatabase database;

	private DbUtils(Context context) {
		this.context = context;
		database = context.openOrCreateDatabase("driver.db", Context.MODE_PRIVATE, null);
		// 建库时先建好应用保存的表，直接执行的update语句才能运行
		tableOf(KeyInfo.class);
		tableOf(LoginSaveInfo.class);
		tableOf(LoginItemInfo.class);
	}

	/**
	 * 一个应用一个实例
	 */
	public static synchronized DbUtils create(Context context) {
		// Prefers the application context so the shared instance does not hold on to an activity;
		// a context without one is used as it is.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A new instance, which reopens the database, is made when none exists, when the
		// application context differs or when the database was closed.
		if (instance == null || instance.context != app || !instance.database.isOpen()) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from " + tableOf(entityType), null);
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor; failures here or in field.set surface as
				// DbException.
				T entity = entityType.newInstance();
				for (Field field : fieldsOf(entityType)) {
					int index = cursor.getColumnIndex(field.getName());
					// Columns without a matching field are ignored, and a non-String field makes
					// field.set throw.
					if (index >= 0) {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void save(Object entity) throws DbException {
		try {
			ContentValues values = new ContentValues();
			for (Field field : fieldsOf(entity.getClass())) {
				Object value = field.get(entity);
				values.put("\"" + field.getName() + "\"", value == null ? null : String.valueOf(value));
			}
			// insertOrThrow appends a row on every call, so saving the same object twice gives two
			// rows; nothing is ever updated.
			database.insertOrThrow(tableOf(entity.getClass()), null, values);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			database.delete(tableOf(entityType), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	// 表不存在时建表，返回表名
	private String tableOf(Class<?> entityType) throws SQLException {
		String table = entityType.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("create table if not exists " + table + " (");
		List<Field> fields = fieldsOf(entityType);
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append("\"").append(fields.get(i).getName()).append("\" TEXT");
		}
		sql.append(")");
		database.execSQL(sql.toString());
		return table;
	}

	private static List<Field> fieldsOf(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			// Skipping synthetic fields, such as an inner class's outer-instance reference, keeps
			// them from becoming columns.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
