/*
 * Stand-in for the afinal library: a small object store on SQLite. One table per entity class,
 * created on first use, columns from the class's simple fields, an "int id" field as the
 * autoincrement primary key. Holds only the members the app calls.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Saves, finds and deletes entity objects; where clauses are raw SQL from the caller. */
public class FinalDb {
	private static final String DB_NAME = "afinal.db";

	private final SQLiteDatabase db;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Opens the app's database file; callers keep the returned instance. */
	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	/** Inserts the object as a new row; its id field is not written. */
	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ensureTable(clazz);
		// Column names are quoted in the keys ("desc" is a keyword); values go in as parameters.
		ContentValues values = new ContentValues();
		for (Field f : columns(clazz)) {
			Object v = get(f, entity);
			String col = quote(f.getName());
			if (v == null) {
				values.putNull(col);
			} else if (v instanceof Boolean) {
				values.put(col, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Integer) {
				values.put(col, (Integer) v);
			} else if (v instanceof Long) {
				values.put(col, (Long) v);
			} else {
				values.put(col, (String) v);
			}
		}
		db.insertOrThrow(quote(tableName(clazz)), null, values);
	}

	/** All rows of the class's table. */
	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** Rows matching the raw SQL where clause (all rows when null or empty). */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		ensureTable(clazz);
		String sql = "SELECT * FROM " + quote(tableName(clazz));
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				list.add(read(clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Deletes the rows matching the raw SQL where clause (all rows when null or empty). */
	public synchronized void deleteByWhere(Class<?> clazz, String where) {
		ensureTable(clazz);
		String sql = "DELETE FROM " + quote(tableName(clazz));
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		db.execSQL(sql);
	}

	private void ensureTable(Class<?> clazz) {
		if (created.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(tableName(clazz))).append(" (");
		sql.append(idField(clazz) != null ? "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT"
				: "\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(clazz)) {
			sql.append(", ").append(quote(f.getName())).append(f.getType() == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
		created.add(clazz);
	}

	private <T> T read(Class<T> clazz, Cursor c) {
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			T obj = ctor.newInstance();
			Field id = idField(clazz);
			if (id != null) {
				id.set(obj, c.getInt(c.getColumnIndexOrThrow("id")));
			}
			for (Field f : columns(clazz)) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || (c.isNull(i) && f.getType().isPrimitive())) {
					continue;
				}
				Class<?> t = f.getType();
				Object v;
				if (c.isNull(i)) {
					v = null;
				} else if (t == String.class) {
					v = c.getString(i);
				} else if (t == int.class || t == Integer.class) {
					v = c.getInt(i);
				} else if (t == long.class || t == Long.class) {
					v = c.getLong(i);
				} else {
					v = c.getInt(i) != 0;
				}
				f.set(obj, v);
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + clazz.getName(), e);
		}
	}

	/** The "int id" (or Integer id) field, accessible, or null. */
	private static Field idField(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("id");
				if (f.getType() == int.class || f.getType() == Integer.class) {
					f.setAccessible(true);
					return f;
				}
				return null;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** Non-static, non-transient fields of a supported type, except the id field. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		Field id = idField(clazz);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| f.equals(id) || !supported(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean supported(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class
				|| t == Long.class || t == boolean.class || t == Boolean.class;
	}

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
