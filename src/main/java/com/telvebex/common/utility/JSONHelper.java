/*
 * Copies an object's public instance fields into a JSON object and back by reflection, with field
 * names as keys.
 */
package com.telvebex.common.utility;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 对象与JSON互转，只处理公有字段
 */
public class JSONHelper {

	public static String toJSON(Object obj) {
		JSONObject json = new JSONObject();
		try {
			// getFields includes inherited public fields; null values are left out, and an
			// exception ends the loop, returning whatever was put so far.
			for (Field field : obj.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.get(obj) != null)
					json.put(field.getName(), field.get(obj));
			}
		} catch (Exception e) {
		}
		return json.toString();
	}

	public static <T> T parseObject(String data, Class<T> clazz) {
		try {
			JSONObject json = new JSONObject(data);
			// Needs a public no-argument constructor. Only String, int, float and boolean fields
			// are filled; fields of other types are skipped, missing keys leave defaults, and a
			// value that fails to convert makes the whole result null.
			T obj = clazz.newInstance();
			for (Field field : clazz.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()))
					continue;
				Class<?> type = field.getType();
				if (type == String.class)
					field.set(obj, json.getString(field.getName()));
				else if (type == int.class)
					field.setInt(obj, json.getInt(field.getName()));
				else if (type == float.class)
					field.setFloat(obj, (float) json.getDouble(field.getName()));
				else if (type == boolean.class)
					field.setBoolean(obj, json.getBoolean(field.getName()));
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}
