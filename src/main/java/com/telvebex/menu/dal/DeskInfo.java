/*
 * Maps DeskInfo table rows to objects and can link each one to a modal DeskInfo that holds its
 * usage state. Lists can be filtered by room, with RoomInfo.ALL_ROOM_FLAG meaning no filter.
 */
package com.telvebex.menu.dal;

import java.util.List;

public class DeskInfo extends DalBase {
    public String DeskNo;
    public String DeskName;
    public String RoomNo;
    
    /**
     * Null until setDeskInfo is called; while it is unset, isInUse gives false and getCustNumber
     * gives "0".
     */
    private com.telvebex.menu.modal.DeskInfo deskInfo;
    
    public com.telvebex.menu.modal.DeskInfo getDeskInfo()
    {
    	return deskInfo;
    }
    
    public void setDeskInfo(com.telvebex.menu.modal.DeskInfo deskInfo)
    {
    	this.deskInfo = deskInfo;
    }
    
    public boolean isInUse()
    {
    	return this.deskInfo != null ? this.deskInfo.isDeskUsed() : false;
    }
    
    public String getCustNumber()
    {
    	return this.deskInfo != null ? this.deskInfo.getCustNumber() : "0";
    }
    
    private static final String DESK_LIST = "select deskno as DeskNo, deskName as DeskName, roomno as RoomNo from DeskInfo";
    private static final String ROOM_DESK_LIST = "select deskno as DeskNo, deskName as DeskName, roomno as RoomNo from DeskInfo where roomno = ?";
    
    public List<DeskInfo> getList()
    {
        List<DeskInfo> list = dbHelper.queryObjectList(DESK_LIST, this.getClass());
        return list;
    }
    
    public List<DeskInfo> getList(String roomNo)
    {
        // The "-1" flag returns every desk; roomNo must not be null because equals is called on
        // it.
        if(roomNo.equals(RoomInfo.ALL_ROOM_FLAG))
        {
            return getList();
        }
        else
        {
            List<DeskInfo> list = dbHelper.queryObjectList(ROOM_DESK_LIST, new String[] {roomNo}, this.getClass());
            return list;
        }
    }
}
