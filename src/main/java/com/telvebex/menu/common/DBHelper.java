package com.telvebex.menu.common;

import android.database.sqlite.SQLiteDatabase;

import com.telvebex.core.dal.HappySQL;
import com.telvebex.menu.bll.AppStorageHelper;

import java.util.List;

/**
 * Each query opens the local database file and closes it again in finally.
 */
public class DBHelper 
{

	/**
	 * 查询一个对象
	 * @param sql : sql语句
	 * @param c : 要转换的目标类型（对象类型）
	 * @return : 目标类型（对象）
	 */
	public <E> E queryObject(String sql, Class c) 
	{
		return queryObject(sql, null, c);
	}

	/**
	 * 查询一个对象
	 * @param sql : sql语句
	 * @param args : 查询条件
	 * @param c : 要转换的目标类型（对象类型）
	 * @return : 目标类型（对象）
	 */
	public <E> E queryObject(String sql, String[] args, Class c) 
	{
		Object returnObject = null;
		// A missing database file gives null without any attempt to open.
		if (!AppStorageHelper.isLocalDbFileExist()) 
			return (E) returnObject;

		SQLiteDatabase db = null;
		// Callers get null both when the file is missing and when opening or mapping throws.
		try 
		{
			// The file is opened for each call with NO_LOCALIZED_COLLATORS, so no locale collator
			// is set up.
			db = SQLiteDatabase.openDatabase(AppStorageHelper.LocalDbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (args == null) 
				returnObject = HappySQL.sql2VO(db, sql, c);
			else
				returnObject = HappySQL.sql2VO(db, sql, args, c);
		} 
		catch (Exception ex) 
		{
		} 
		finally 
		{
			if (db != null) db.close();
		}
		return (E) returnObject;
	}

	/**
	 * 查询一个集合对象
	 * @param sql : sql语句
	 * @param c : 要转换的目标类型（对象类型）
	 * @return : 目标类型（对象）的集合
	 */
	public List queryObjectList(String sql, Class c) 
	{
		return queryObjectList(sql, null, c);
	}

	/**
	 * 查询一个集合对象
	 * @param sql : sql语句
	 * @param args : 查询条件
	 * @param c : 要转换的目标类型（对象类型）
	 * @return : 目标类型（对象）的集合
	 */
	public List queryObjectList(String sql, String[] args, Class c) 
	{
		List returnList = null;
		// As in queryObject: a missing file or any exception returns null, not an empty list.
		if (!AppStorageHelper.isLocalDbFileExist()) 
			return returnList;
		SQLiteDatabase db = null;
		try 
		{
			db = SQLiteDatabase.openDatabase(AppStorageHelper.LocalDbFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (args == null) 
				returnList = HappySQL.sql2VOList(db, sql, c);
			else
				returnList = HappySQL.sql2VOList(db, sql, args, c);
		} 
		catch (Exception ex) 
		{

		} 
		finally 
		{
			if (db != null) 
				db.close();
		}
		return returnList;
	}

}
