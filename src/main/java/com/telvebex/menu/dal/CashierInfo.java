/*
 * Reads cashier rows from the CashierInfo table and answers two permission checks by inspecting
 * single characters of the UserAuth string. Each lookup fills new CashierInfo objects through
 * DBHelper, and the instance checks then read one position of the fetched row's UserAuth. A check
 * by cashier ID passes only when exactly one row matches.
 */
package com.telvebex.menu.dal;

import com.telvebex.common.utility.StringUtils;

import java.util.List;

public class CashierInfo extends DalBase {
    public String CashierID;
    public String CashierName;
    public String userPass;
    public String UserAuth;
    
    /**
     * Column aliases match the public field names so that DBHelper can fill them; none of these
     * queries select userPass.
     */
    private static final String DATA_LIST = "select cashierID as CashierID, cashierName as CashierName, userAuth as UserAuth from CashierInfo";
    private static final String DATA_LIST2 = "select cashierID as CashierID, cashierName as CashierName, userAuth as UserAuth from CashierInfo where cashierID = ? and userPass = ?";
    private static final String DATA_LIST3 = "select cashierID as CashierID, cashierName as CashierName, userAuth as UserAuth from CashierInfo where cashierID = ?";
    
    public List<CashierInfo> getList()
    {
        List<CashierInfo> list = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        return list;
    }
    
    public List<CashierInfo> getList(String cashierID,String userPass)
    {
        List<CashierInfo> list = dbHelper.queryObjectList(DATA_LIST2, new String[] {cashierID, userPass}, this.getClass());
        return list;
    }
    
    public List<CashierInfo> getList(String cashierID)
    {
        List<CashierInfo> list = dbHelper.queryObjectList(DATA_LIST3, new String[] {cashierID}, this.getClass());
        return list;
    }
    
	public boolean HasAuthZengSong(String cashierID) 
	{
		boolean result = false;
		
        List<CashierInfo> list = getList(cashierID);
		
    	if(list != null && list.size() == 1)
    	{    		
    		result = list.get(0).HasAuthZengSong();
    	}
    	
		return result;
	}
	
	public boolean HasAuthZengSong(String cashierID,String userPass) 
	{
		boolean result = false;
		
		List<CashierInfo> list = getList(cashierID);
		
		StoreInfo memInfo = new StoreInfo().TAccount();
		if(memInfo != null)
		{
			String tacc = memInfo.Value;
			
			// When a TAccount store value exists, the stored password is the lowercased
			// StringUtils.toMD5String of that value, the cashier ID and the entered password
			// joined in that order, e.g. "T1", "07" and "pw" hash the string "T107pw".
			String pwd = StringUtils.toMD5String(tacc + cashierID + userPass).toLowerCase();
			list = getList(cashierID, pwd);
			if(list == null || list.size() != 1)
			{
				return result;
			}
		}
		else
		{
			// Without a TAccount row, the entered password is matched exactly as given.
			list = getList(cashierID, userPass);
			if(list == null || list.size() != 1)
			{
				return result;
			}
		}
		
		result = list.get(0).HasAuthZengSong();
		
		return result;
	}
	
	public boolean HasAuthZengSong() 
	{
		boolean result = false;
		
		// The flag is index 19, the 20th character, and must be "Y"; a null or shorter UserAuth
		// means no permission.
		if(UserAuth != null && UserAuth.length() >= 20)
		{
			result = UserAuth.substring(19, 20).equals("Y");
		}
		
		return result;
	}
	
    public boolean HasTuiCaiAuth(String cashierID) 
	{
		boolean result = false;
		
        List<CashierInfo> list = getList(cashierID);
		
    	if(list != null && list.size() == 1)
    	{    	
    		
    		result = list.get(0).HasTuiCaiAuth();
    	}
    	
		return result;
	}
	
	public boolean HasTuiCaiAuth(String cashierID,String pwd) 
	{
		boolean result = false;
		
		// Unlike the HasAuthZengSong variant, pwd is matched directly against userPass without
		// TAccount hashing.
		List<CashierInfo> list = getList(cashierID,pwd);
		
    	if(list != null && list.size() == 1)
    	{    	
    		result = list.get(0).HasTuiCaiAuth();
    	}
    	
		return result;
	}
	
	public boolean HasTuiCaiAuth() 
	{
		boolean result = false;
		
		// Same scheme at index 14, e.g. a 15-character string ending in "Y" passes and a
		// 14-character one never does.
		if(UserAuth != null && UserAuth.length() >= 15)
		{
			result = UserAuth.substring(14, 15).equals("Y");
		}
		
		return result;
	}
}
