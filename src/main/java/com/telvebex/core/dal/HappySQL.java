/*
 * The column-to-field map is built once per query and reused for every row, and the single-object
 * form runs the same query and keeps only the first row. Errors from the query or from reflection
 * propagate to the caller.
 */
package com.telvebex.core.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果转对象：每行一个对象，按列名填充同名的公有字段（String、int、float）
 */
public class HappySQL {

	public static <E> E sql2VO(SQLiteDatabase db, String sql, Class c) throws Exception {
		return sql2VO(db, sql, null, c);
	}

	public static <E> E sql2VO(SQLiteDatabase db, String sql, String[] args, Class c) throws Exception {
		List<E> list = sql2VOList(db, sql, args, c);
		// All rows are still read and built; an empty result gives null.
		return list.size() > 0 ? list.get(0) : null;
	}

	public static List sql2VOList(SQLiteDatabase db, String sql, Class c) throws Exception {
		return sql2VOList(db, sql, null, c);
	}

	public static List sql2VOList(SQLiteDatabase db, String sql, String[] args, Class c) throws Exception {
		List list = new ArrayList();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Indexed by column position; a column with no matching public instance field stays
			// null and is skipped. Matching ignores case, so a field FoodNo takes column foodno,
			// and when two columns share a name only the first is used.
			Field[] fields = new Field[cursor.getColumnCount()];
			for (Field field : c.getFields()) {
				int index = indexOfColumn(cursor, field.getName());
				if (index >= 0 && !Modifier.isStatic(field.getModifiers()))
					fields[index] = field;
			}
			while (cursor.moveToNext()) {
				// The class needs a public no-argument constructor; each row gets a fresh
				// instance.
				Object obj = c.newInstance();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					// SQL NULL leaves the field at its default (null or 0).
					if (field == null || cursor.isNull(i))
						continue;
					Class<?> type = field.getType();
					if (type == String.class)
						field.set(obj, cursor.getString(i));
					else if (type == int.class)
						field.setInt(obj, cursor.getInt(i));
					else if (type == float.class)
						field.setFloat(obj, cursor.getFloat(i));
				}
				list.add(obj);
			}
		} finally {
			// Closed in finally, so a failing constructor or setter does not leave the cursor
			// open.
			cursor.close();
		}
		return list;
	}

	private static int indexOfColumn(Cursor cursor, String name) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getColumnName(i).equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
