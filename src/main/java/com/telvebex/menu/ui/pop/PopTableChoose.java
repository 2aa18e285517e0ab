/*
 * Lets the user set the current order's table number, customer count and waiter, then stores them
 * on OrderManager when OK or back is pressed. RoomTables draws the room and table grid into
 * layoutTable. A receiver listening on this class's name as its action copies a selected table
 * into the table field, unless the configuration binds a fixed table. The receiver is registered
 * in onCreate and removed in ok() or onDestroy, whichever runs first.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;
import com.telvebex.menu.ui.shared.RoomTables;

public class PopTableChoose extends PopActivityBase 
{	
	private LinearLayout layoutTable;
	private EditText edtTable;
	private EditText edtCusNum;
	private EditText edtWaiter;
	private RoomTables roomTables;	
	
	/**
	 * Null whenever no receiver is registered; the null checks make registering and unregistering
	 * idempotent.
	 */
	protected BroadcastReceiver broadcastReceiver2;
    
    public static void showPopTableChoose(Activity activity)
	{
		Intent intent = new Intent();
        intent.setClass(activity, PopTableChoose.class);
        activity.startActivity(intent);
	}
    
    public void registerBroadcastReceiver2()
    {
    	if (broadcastReceiver2 == null)
    	{
    		broadcastReceiver2 = new BroadcastReceiver()
    		{
    			@Override
    			public void onReceive(Context context, Intent intent)
    			{
    				// The kind of message is carried as an extra under kBroadcastName, and the
    				// table number under kBroadcastTableSelected.
    				String message = intent.getStringExtra(BroadcastCenter.kBroadcastName);
    				
    				// When a table is bound, selections are ignored so the field keeps its
    				// bound-table text.
    				if(message.equals(BroadcastCenter.kBroadcastTableSelected) && ConfigManager.sharedConfig().isBindTable() == false)
    				{
    					edtTable.setText(intent.getStringExtra(BroadcastCenter.kBroadcastTableSelected));
    				}
    			}
    		};
    		IntentFilter intentFilter = new IntentFilter();  
    		// Senders must use this class's full name as the action for the receiver to get the
    		// message.
    		intentFilter.addAction(PopTableChoose.class.getName());
    		registerReceiver(broadcastReceiver2, intentFilter);
    	}
    }
      
    public void unregisterBroadcastReceiver2()
    {
    	if (broadcastReceiver2 != null)
    	{
    		unregisterReceiver(broadcastReceiver2);
    		// Clearing the field stops onDestroy from unregistering a second time after ok() has
    		// already done so; Android throws if an unregistered receiver is removed.
    		broadcastReceiver2 = null;
    	}
    }
    
    @Override
    protected void  onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_table_choose);
        registerBroadcastReceiver2();
        
        layoutTable = (LinearLayout)findViewById(R.id.layoutTable);
        edtTable = (EditText)findViewById(R.id.edtTable);
        edtCusNum = (EditText)findViewById(R.id.edtCusNum);
        edtWaiter = (EditText)findViewById(R.id.edtWaiter);
        
        roomTables = new RoomTables(this, layoutTable, R.layout.tables, this);
        roomTables.genRoomAndTable();
        
        edtTable.setText(OrderManager.sharedManager().TableNo);
        edtCusNum.setText(OrderManager.sharedManager().CusNum);
        edtWaiter.setText(ConfigManager.sharedConfig().getUserCode());
        
        // Table states are refreshed only when auto refresh is configured.
        if(ConfigManager.sharedConfig().isAutoRefreshTableStatus())
        	roomTables.refreshRoomStateIfNeeded();
        
        edtTable.setEnabled(!ConfigManager.sharedConfig().isBindTable());
        
        if(ConfigManager.sharedConfig().isBindTable())
        {
        	// This replaces the order's table number with a label and the bound number; ok()
        	// stores the bound number itself, not this text.
        	edtTable.setText(getText(R.string.table_bind_number) + ConfigManager.sharedConfig().getBindTableNo());
        }
    }
	
	protected boolean tapBackButton()
	{
		ok();
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	return tapBackButton();
        }
        else
        {
        	return super.onKeyDown(keyCode, event);
        }
 	}
	
	public void ok(View view)
	{
		ok();
	}
	
	public void ok()
	{
		// The receiver is removed first so no broadcast edits the field while the values are being
		// read.
		unregisterBroadcastReceiver2();
		
		if(ConfigManager.sharedConfig().isBindTable())
		{
			OrderManager.sharedManager().TableNo = ConfigManager.sharedConfig().getBindTableNo();
		}
		else
		{
			OrderManager.sharedManager().TableNo = edtTable.getText().toString();
		}
		
		OrderManager.sharedManager().CusNum = edtCusNum.getText().toString();
		OrderManager.sharedManager().Waiter = edtWaiter.getText().toString();
        finish();
	}

    @Override
    protected void onDestroy() {
        // Covers leaving without ok(), so the receiver is not left registered.
        unregisterBroadcastReceiver2();
        super.onDestroy();
    }
}
