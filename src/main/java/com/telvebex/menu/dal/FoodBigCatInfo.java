/*
 * Loads big food categories and lazily attaches each category's small categories. Equality and
 * hashing use only CatNo, so two rows with the same category number count as the same key in sets
 * and maps.
 */
package com.telvebex.menu.dal;

import java.util.ArrayList;
import java.util.List;

public class FoodBigCatInfo extends DalBase {

    public String CatNo;
    public String CatName;
    
    private List<FoodSmallCatInfo> listSCat;
    
    private static final String DATA_LIST = "select bcatno as CatNo, bcatName as CatName from FoodBigCatInfo";
    
    public List<FoodBigCatInfo> getList()
    {
        List<FoodBigCatInfo> list = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        return list;
    }
    
    public List<FoodSmallCatInfo> getSmallCatList()
    {
        // Loaded once per object and cached; a null query result is replaced by an empty list, so
        // later calls skip the query too.
        if(listSCat == null)
        {
        	List<FoodSmallCatInfo> scatInfos = new FoodSmallCatInfo().getList(CatNo);
        	
        	if(scatInfos == null)
        	{
        		scatInfos = new ArrayList<FoodSmallCatInfo>();
        	}
        	
        	listSCat = scatInfos;
        }
        
        return listSCat;
    }
    
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if(obj != null && obj instanceof FoodBigCatInfo)
		{
			if(this == obj)
			{
				result = true;
			}
			else
			{
				FoodBigCatInfo other = (FoodBigCatInfo)obj;
				result = this.CatNo.equals(other.CatNo);
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		// Only CatNo feeds the hash, consistent with equals; a null CatNo gives 31.
		result = 31 * result + (CatNo == null ? 0 : CatNo.hashCode());
		return result;
	}
}
