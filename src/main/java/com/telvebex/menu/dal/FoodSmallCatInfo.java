/*
 * Loads small food categories, either all of them or those under one big category number. Equality
 * and hashing depend only on CatNo, so a small category is identified by its number alone.
 */
package com.telvebex.menu.dal;

import java.util.List;

public class FoodSmallCatInfo extends DalBase {

    public String CatNo;
    public String CatName;
    public String BigCatNo;
    
    private static final String DATA_LIST = "select scatno as CatNo, scatName as CatName, bcatNo as BigCatNo from FoodSmallCatInfo";
    private static final String DATA_LIST_BY_BIGCATNO = "select scatno as CatNo, scatName as CatName, bcatNo as BigCatNo from FoodSmallCatInfo where bcatNo = ?";
    
    public List<FoodSmallCatInfo> getList()
    {
        List<FoodSmallCatInfo> list = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        
        return list;
    }
    
    public List<FoodSmallCatInfo> getList(String bigCatNo)
    {
        // Returns the DBHelper result with no null check; FoodBigCatInfo.getSmallCatList replaces
        // null with an empty list.
        List<FoodSmallCatInfo> list = dbHelper.queryObjectList(DATA_LIST_BY_BIGCATNO, new String[]{bigCatNo}, this.getClass());
        
        return list;
    }
    
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if(obj != null && obj instanceof FoodSmallCatInfo)
		{
			if(this == obj)
			{
				result = true;
			}
			else
			{
				FoodSmallCatInfo other = (FoodSmallCatInfo)obj;
				result = this.CatNo.equals(other.CatNo);
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		// The hash uses only CatNo, matching equals; a null CatNo gives 31.
		result = 31 * result + (CatNo == null ? 0 : CatNo.hashCode());
		return result;
	}
}
