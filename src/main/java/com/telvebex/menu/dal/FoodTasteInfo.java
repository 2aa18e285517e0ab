/*
 * Reads links between foods and tastes and resolves the tastes that apply to a food. getList
 * returns the raw food and taste pairs, getTasteInfoList joins TasteInfo to return full taste rows
 * for one food, and getTasteInfo lazily resolves this link's own taste.
 */
package com.telvebex.menu.dal;

import com.telvebex.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodTasteInfo extends DalBase {
    public String FoodNo;
    public String TasteNo;

    private TasteInfo tasteInfo;
    
    private static final String DATA_LIST = "select foodno as FoodNo, tasteno as TasteNo from FoodTasteInfo";
    private static final String DATA_LIST1 = "select foodno as FoodNo, tasteno as TasteNo from FoodTasteInfo where foodno = ?";
    /**
     * The left join keeps a link whose taste row is missing; such a row has TasteNo set and the
     * TasteInfo columns null.
     */
    private static final String DATA_LIST_TASTE = "select ft.TasteNo as TasteNo, t.TasteName as TasteName, t.TasteCatNo as TasteCatNo, t.QtyStyle as QtyStyle, t.AmtStyle as AmtStyle, t.TasteAmt as TasteAmt from FoodTasteInfo ft left join TasteInfo t on t.TasteNo = ft.TasteNo where ft.FoodNo = ?";
    
    public List<FoodTasteInfo> getList(String foodNo)
    {
    	List<FoodTasteInfo> list;
        // A null or empty food number lists the links for all foods instead of filtering.
        if(StringUtils.isEmptyString(foodNo))
        {
        	list = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        }
        else
        {
        	list = dbHelper.queryObjectList(DATA_LIST1, new String[] {foodNo},  this.getClass());
        }
        
        if(list == null)
        {
            list = new ArrayList<FoodTasteInfo>();
        }
		
        return list;
    }
    
    public List<TasteInfo> getTasteInfoList(String foodNo)
    {
    	List<TasteInfo> tasteInfos = dbHelper.queryObjectList(DATA_LIST_TASTE, new String[] {foodNo}, TasteInfo.class);
		
    	if(tasteInfos == null)
    	{
    		tasteInfos = new ArrayList<TasteInfo>();
    	}
    	
        return tasteInfos;
    }
    
    public TasteInfo getTasteInfo() 
    {
        // Resolved on the first call and cached on this object; if the lookup gives null, it runs
        // again on the next call.
        if(tasteInfo == null)
        {
            tasteInfo = new TasteInfo().getTasteInfo(this);
        }
        
        return tasteInfo;
    }
}
