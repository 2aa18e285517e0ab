/*
 * Builds the size and price options for a food item and turns one option into text for storage.
 * getList reads the food's size rows, adds the food's own base size and prices as an extra option,
 * and sorts all of them by SalePrice1. buildGuaDanData and parseFoodItemSize form a round trip:
 * JSON, then Base64.
 */
package com.telvebex.menu.dal;

import android.util.Base64;

import com.telvebex.common.utility.JSONHelper;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoodItemSize extends DalBase {
    public String FoodNo;
	
    public String ItemSize;
    
    public float SalePrice1;
    
    public float SalePrice2;
    
    public float SalePrice3;
    
    public float MemberPrice;
    
    private static final String DATA_LIST = "select foodno as FoodNo, itemsize as ItemSize, salePrice1 as SalePrice1, " +
    		" salePrice2 as SalePrice2, salePrice3 as SalePrice3, memberPrice as MemberPrice from FoodItemsize where foodno = ?";
    
    public List<FoodItemSize> getList(FoodInfo foodInfo)
    {
        List<FoodItemSize> list = dbHelper.queryObjectList(DATA_LIST, new String[] {foodInfo.FoodNo}, this.getClass());

        if(list == null)
        {
            list = new ArrayList<FoodItemSize>();
        }
        
        // The base option is added only when at least one size row exists, so a food without size
        // rows yields an empty list.
        if(list.size() > 0)
        {
        	FoodItemSize defaultItemSize = new FoodItemSize();
        	
        	defaultItemSize.FoodNo = foodInfo.FoodNo;
        	defaultItemSize.ItemSize = foodInfo.ItemSize;
        	defaultItemSize.SalePrice1 = foodInfo.SalePrice1;
        	defaultItemSize.SalePrice2 = foodInfo.SalePrice2;
        	defaultItemSize.SalePrice3 = foodInfo.SalePrice3;
        	defaultItemSize.MemberPrice = foodInfo.MemberPrice;
        	
        	list.add(defaultItemSize);
        }
        
        // Sorted by SalePrice1 ascending, e.g. 12.0, 8.0 and base 10.0 become 8.0, 10.0, 12.0;
        // Collections.sort is stable, so equal prices keep their order, with the base option after
        // the rows it ties with.
        Collections.sort(list, new Comparator<FoodItemSize>() {
			
			@Override
			public int compare(FoodItemSize object1, FoodItemSize object2) {
				return Float.compare(object1.SalePrice1, object2.SalePrice1);
			}
		});
        
        return list;
    }
    
	public String getDisplaySalePrice() {
		// Two decimal places after the currency unit, e.g. 8.5 shows as "8.50"; String.format uses
		// the default locale.
		return menuApp.getString(R.string.monetary_unit) + String.format("%.2f", SalePrice1);
	}
	
	public String buildGuaDanData() 
    {
        String data = JSONHelper.toJSON(this);
        // getBytes and new String in parseFoodItemSize both use the platform default charset, so
        // both sides need the same one.
        data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        
        return data;
    }
    
	public FoodItemSize parseFoodItemSize(String data)
	{
		FoodItemSize foodItemSize = null;
		
		// Null or empty input returns null without decoding.
		if(!StringUtils.isEmptyString(data))
		{
			data = new String(Base64.decode(data, Base64.DEFAULT));
			foodItemSize = JSONHelper.parseObject(data, FoodItemSize.class);
		}
		
		return foodItemSize;
	}
}
