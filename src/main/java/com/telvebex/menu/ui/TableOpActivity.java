/*
 * Standalone screen that shows only the room and table panel, built in onCreate into layoutOp
 * through RoomTablesOp. Table popups report back through onActivityResult, which runs the
 * DeskManger operation matching the result code with the popup's values. A loading overlay shows
 * until the operation's listener hides it and shows the returned message. A table-refresh
 * broadcast asks the panel to refresh after a delay.
 */
package com.telvebex.menu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.pop.PopThreeInput;
import com.telvebex.menu.ui.pop.PopTwoInput;
import com.telvebex.menu.ui.shared.MenuActivityBase;
import com.telvebex.menu.ui.staff.RoomTablesOp;

public class TableOpActivity extends MenuActivityBase {
	
	private LinearLayout layoutOp;
	private RoomTablesOp roomTablesOp;
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {		
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		
		if (broadcast.equals(BroadcastCenter.kBroadcastRefreshTable)){
			// roomTablesOp is assigned in onCreate, which must have run before this refresh is
			// reached.
			this.roomTablesOp.refreshDelay();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DeskManger deskManger = new DeskManger();
		
		// Matched on resultCode: new and renew tables pass three popup values, change and combine
		// pass two, and cancel passes one.
		if (DeskManger.RequestCode_NewTable == resultCode){
			//新开台			
			this.showLoading(false);
			deskManger.newTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopThreeInput.getValue1(data), PopThreeInput.getValue2(data), PopThreeInput.getValue3(data));
					
		} else if (DeskManger.RequestCode_ChangeTable == resultCode){
			//转台	
			this.showLoading(false);
			deskManger.changeTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopTwoInput.getValue1(data), PopTwoInput.getValue2(data));
			
		} else if (DeskManger.RequestCode_CombineTable == resultCode){
			//合台		
			this.showLoading(false);
			deskManger.combineTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopTwoInput.getValue1(data), PopTwoInput.getValue2(data));
			
		} else if (DeskManger.RequestCode_ReNewTable == resultCode){
			//翻台		
			this.showLoading(false);
			deskManger.reNewTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopThreeInput.getValue1(data), PopThreeInput.getValue2(data), PopThreeInput.getValue3(data));
			
		} else if (DeskManger.RequestCode_CancelTable == resultCode){
			//撤台	
			this.showLoading(false);
			deskManger.cancelTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopOneInput.getValue1(data));
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化界面
		setContentView(R.layout.table_op_activity);
		
		this.layoutOp = (LinearLayout) this.findViewById(R.id.layoutOp);
		
		this.roomTablesOp = new RoomTablesOp(TableOpActivity.this, TableOpActivity.this, this.layoutOp);
		// Rooms and tables are generated first and then refreshed, the same order StaffActivity
		// uses when its table menu entry is chosen.
		this.roomTablesOp.genRoomAndTable();
		this.roomTablesOp.refresh();
	}
}
