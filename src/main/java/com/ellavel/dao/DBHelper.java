/*
 * Opens the SQLite database "dnb.db" at version 1 and, on first open, creates its tables from the
 * app_sql_create string array. One instance lives in a static field: init must run first, and
 * getDBHelper then hands it to the list, cache, read-mark and favourite code. The write helpers
 * use SQLite replace, so rows that clash on a unique key are overwritten.
 */
package com.ellavel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：栏目 part_list、列表缓存 listinfo、已读记录 readitem、收藏 listitemfa。
 * 表结构和栏目初始数据在资源 app_sql_create 中。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper dbHelper;
	private Context context;

	private DBHelper(Context context) {
		super(context, "dnb.db", null, 1);
		this.context = context;
	}

	public static void init(Context context) {
		dbHelper = new DBHelper(context);
	}

	public static DBHelper getDBHelper() {
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each array entry is one statement, and the entries run in order.
		for (String sql : context.getResources().getStringArray(R.array.app_sql_create)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本 1，没有旧的表结构需要升级
	}

	/**
	 * 读出 table 中满足 where 的第 offset 条起最多 count 条，按列名填入 c 的同名 public 字段
	 */
	public <T> List<T> select(String table, Class<T> c, String where, int offset, int count,
			String... args) throws Exception {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, null,
				offset + "," + count);
		try {
			while (cursor.moveToNext()) {
				T o = c.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					try {
						// Each column is copied as a string into the public field of the same
						// name, so matching fields must be of type String; columns without a field
						// are skipped.
						c.getField(cursor.getColumnName(i)).set(o, cursor.getString(i));
					} catch (NoSuchFieldException e) {
					}
				}
				list.add(o);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public long counts(String table, String where) {
		// where is used as given, with no arguments bound.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where);
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/** 列表缓存：key 为类型加页码，listtype 为类型 */
	public void insert(String key, String json, String listtype) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("json", json);
		cv.put("listtype", listtype);
		// listtype lets a refresh delete every cached page of one type at once.
		getWritableDatabase().replace("listinfo", null, cv);
	}

	public void deleteall(String[] sql) {
		for (String s : sql) {
			getWritableDatabase().execSQL(s);
		}
	}

	/** 把 n_mark 记为已读 */
	public void read(String n_mark) {
		ContentValues cv = new ContentValues();
		cv.put("n_mark", n_mark);
		cv.put("read", "true");
		getWritableDatabase().replace("readitem", null, cv);
	}

	/** 把条目存入收藏，kind 为 0 文章、1 图片 */
	public void fav(Listitem li, String kind) {
		ContentValues cv = new ContentValues();
		cv.put("nid", li.nid);
		cv.put("title", li.title);
		cv.put("des", li.des);
		cv.put("icon", li.icon);
		cv.put("u_date", li.u_date);
		cv.put("ishead", li.ishead);
		cv.put("isad", li.isad);
		cv.put("other", li.other);
		cv.put("n_mark", li.n_mark);
		cv.put("kind", kind);
		getWritableDatabase().replace("listitemfa", null, cv);
	}
}
