/*
 * Loads every reason number and name from RtnReasonInfo and returns the DBHelper result without a
 * null check.
 */
package com.telvebex.menu.dal;

import java.util.List;

public class ReasonInfo extends DalBase {

    public String ReasonNo;
    public String ReasonName;
    
    private static final String DATA_LIST = "select reasonNo as ReasonNo, reasonName as ReasonName  from RtnReasonInfo";
    
    public List<ReasonInfo> getList()
    {
        List<ReasonInfo> list = dbHelper.queryObjectList(DATA_LIST, this.getClass());
        
        return list;
    }
}
