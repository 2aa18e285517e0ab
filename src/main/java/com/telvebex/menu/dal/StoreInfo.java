/*
 * Reads named settings from the StoreInfo table and keeps an ignored version number in shared
 * preferences. Each named accessor reloads the whole table and returns the first row whose Name
 * ends with the given key, or null if none does. The ignored version is stored as a string and
 * parsed back to an int.
 */
package com.telvebex.menu.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.List;

public class StoreInfo extends DalBase {

    public String Name;
    public String Value;
    public String Remark;
    
    private static final String STORE_LIST = "select pname as Name, pvalue as Value, remark as Remark from StoreInfo";
    
    public StoreInfo StoreNameInfo()
    {
        return GetStoreInfo("StoreName");
    }
    
    public StoreInfo DataVerInfo()
    {
        return GetStoreInfo("BaseDataVer");
    }
    
    public StoreInfo ServerVerInfo()
    {
        return GetStoreInfo("BaseServerVer");
    }
    
    public StoreInfo TAccount()
    {
        return GetStoreInfo("TAccount");
    }
    
    public StoreInfo WarehouseId()
    {
    	return GetStoreInfo("WarehouseId");
    }
    
    public int getIgnoreVersion()
    {
    	SharedPreferences settings = menuApp.getSharedPreferences("ignoreVer", Context.MODE_PRIVATE);
    	// With nothing stored, the default "-1" yields -1.
    	String ignoreVer = settings.getString("ignoreVer", "-1");
    	return Integer.valueOf(ignoreVer);
    }
    
    public void addIgnoreVersion(String ver)
    {
    	SharedPreferences settings = menuApp.getSharedPreferences("ignoreVer", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
	    editor.putString("ignoreVer", ver);
		// commit writes synchronously before returning.
		editor.commit();
    }
    
    private StoreInfo GetStoreInfo(String pname)
    {
        StoreInfo info = null;
        List<StoreInfo> list = getList();
        
        // A null or empty table returns null; rows are checked in query order and the first match
        // wins.
        if(list != null && list.size() > 0)
        {
        	for(int i = 0; i < list.size(); i++)
        	{        		
        		if(list.get(i).Name.endsWith(pname))
        		{
        			info = list.get(i);
        			break;
        		}
        	}
        }
        
        return info;
    }
    
    private List<StoreInfo> getList()
    {
        List<StoreInfo> list = dbHelper.queryObjectList(STORE_LIST, this.getClass());
        
        return list;
    }
}
