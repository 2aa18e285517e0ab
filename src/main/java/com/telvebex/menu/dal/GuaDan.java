/*
 * Stores and lists GuaDan records in a local SQLite file, each holding text Content with an
 * auto-increment id and a creation time. createDatabase must run before saveToDb or delete so that
 * the table exists. Reads go through DBHelper, while writes open and close the file themselves.
 */
package com.telvebex.menu.dal;

import android.database.sqlite.SQLiteDatabase;

import com.telvebex.menu.bll.AppStorageHelper;

import java.util.ArrayList;
import java.util.List;

public class GuaDan extends DalBase {
	public int Gid;
	public String Content;
	public String CreateTime;
	
    /**
     * Newest records come first.
     */
    private static final String DATA_LIST = "select gid as Gid, content as Content, createTime as CreateTime from guadan order by createTime desc";
    
    public List<GuaDan> getList()
    {
        List<GuaDan> datas = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        
		if(datas == null)
		{
			datas = new ArrayList<GuaDan>(0);
		}
        
        return datas;
    }    
    
    public void delete()
    {
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppStorageHelper.LocalDbFile, null);
    
	    String sql = "delete from guadan where gid = " + this.Gid;
    	db.execSQL(sql);
    
    	db.close();
    }
    
    public void saveToDb() 
    {
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppStorageHelper.LocalDbFile, null);
    
	    // Only content is inserted; gid and CreateTime come from the autoincrement key and the
	    // column default.
	    String sql = "insert into guadan (content) values(?)";
    	db.execSQL(sql, new Object[] {this.Content});
    	
    	db.close();
    }
    
    /**
     * CreateTime defaults to the local time at insert, as produced by SQLite's datetime function.
     */
    private static String SQL_CREATE = "CREATE TABLE IF NOT EXISTS guadan(" +
			"[gid] INTEGER PRIMARY KEY autoincrement," +
			"[content] text," +
			"[CreateTime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime')))";
    
    public void createDatabase()
    {
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppStorageHelper.LocalDbFile, null);
    	
    	db.execSQL(SQL_CREATE);
    	
    	db.close();
    }
}
