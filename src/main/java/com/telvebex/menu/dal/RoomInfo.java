/*
 * Lists rooms for selection with an entry for all rooms first, and lazily loads the desks in a
 * room. That entry's number is ALL_ROOM_FLAG, which DeskInfo.getList treats as no filter.
 */
package com.telvebex.menu.dal;

import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo extends DalBase {
    
    public String RoomNo;
    public String RoomName;
    
    public static final String ALL_ROOM_FLAG = "-1";
    
    private static final String ROOM_LIST = "select roomno as RoomNo, roomName as RoomName from RoomInfo";
    
    private List<DeskInfo> listDeskInRoom;
    
    public RoomInfo() {}
    
    public RoomInfo(String RoomName, String RoomNo)
    {
    	this.RoomName = RoomName;
    	this.RoomNo = RoomNo;
    }
    
    public List<RoomInfo> getList()
    {
        List<RoomInfo> list = dbHelper.queryObjectList(ROOM_LIST, this.getClass());
        
        if(list == null)
        {
            list = new ArrayList<RoomInfo>();
        }
        
        // The all-rooms entry is added only when real rooms exist, so an empty table yields an
        // empty list and first returns null.
        if(list.size() > 0)
        {        	
        	list.add(0, new RoomInfo(menuApp.getString(R.string.all), ALL_ROOM_FLAG));
        }
        
        return list;
    }
    
    public RoomInfo first()
    {
    	List<RoomInfo> roomInfos = getList();
    	
    	RoomInfo selRoom = null;
    	if(roomInfos != null && roomInfos.size() > 0)
    	{
    		// Whenever the list is not empty, this is the all-rooms entry, because getList puts it
    		// at index 0.
    		selRoom = roomInfos.get(0);
    	}
    	
    	return selRoom;
    }
    
    public List<DeskInfo> getDesksInRoom()
    {
    	if(listDeskInRoom == null)
    	{
        	// Cached after the first load; for the all-rooms entry this loads every desk.
        	listDeskInRoom = new DeskInfo().getList(RoomNo);
    	}
    	
    	return listDeskInRoom;
    }
}
