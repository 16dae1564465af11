package com.renrorio.employment.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared code of the cache databases. A table is {name, "key" or "", columns...}: with "key"
 * the first column is the primary key and a row with the same key replaces the old one.
 * Columns are bean property names; values move through the beans' String getters and setters.
 */
abstract class BaseSqliteHelper extends SQLiteOpenHelper {
	private final String[][] tables;

	/**
	 * The version is fixed at 1, so onUpgrade runs only if it is raised. Raising it drops every
	 * table.
	 */
	BaseSqliteHelper(Context context, String dbName, String[]... tables) {
		super(context, dbName, null, 1);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] t : tables) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(t[0]).append(" (");
			// Columns start at index 2, and only that first one can become the primary key.
			// Example: {"area", "", "id", "name"} gives CREATE TABLE area (id TEXT, name TEXT).
			for (int i = 2; i < t.length; i++) {
				sql.append(i > 2 ? ", " : "").append(t[i]).append(" TEXT");
				if (i == 2 && "key".equals(t[1]))
					sql.append(" PRIMARY KEY");
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String[] t : tables)
			db.execSQL("DROP TABLE IF EXISTS " + t[0]);
		onCreate(db);
	}

	private String[] columns(String table) {
		for (String[] t : tables)
			if (t[0].equals(table)) {
				String[] c = new String[t.length - 2];
				System.arraycopy(t, 2, c, 0, c.length);
				return c;
			}
		// A table name not given to the constructor is rejected here.
		throw new IllegalArgumentException(table);
	}

	/** Writes the beans (a null list does nothing); clear empties the table first. */
	void save(String table, boolean clear, List<?> beans) {
		if (beans == null)
			return;
		// All rows are built before the transaction, so a reflection failure writes nothing.
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			for (Object bean : beans) {
				// Null beans are skipped, not stored as empty rows.
				if (bean == null)
					continue;
				ContentValues cv = new ContentValues();
				for (String c : columns(table))
					cv.put(c, (String) bean.getClass().getMethod(accessor("get", c)).invoke(bean));
				rows.add(cv);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		write(table, clear, rows);
	}

	synchronized void write(String table, boolean clear, List<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Clearing and inserting share one transaction, so a failure rolls back and leaves the
			// old rows.
			if (clear)
				db.delete(table, null, null);
			for (ContentValues cv : rows)
				db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** All rows in insertion order, never null. */
	synchronized <T> List<T> load(String table, Class<T> type) {
		List<T> list = new ArrayList<T>();
		String[] cols = columns(table);
		// Ordering by rowid gives insertion order. A replaced row is re-inserted and so moves to
		// the end.
		Cursor cursor = getReadableDatabase().query(table, cols, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				// The bean needs a no-argument constructor and a public setX(String) for every
				// column.
				T bean = type.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cols.length; i++)
					type.getMethod(accessor("set", cols[i]), String.class).invoke(bean,
							cursor.getString(i));
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String accessor(String prefix, String column) {
		// Example: "totalPrice" becomes "getTotalPrice", and "e_uid" becomes "getE_uid".
		return prefix + Character.toUpperCase(column.charAt(0)) + column.substring(1);
	}
}
