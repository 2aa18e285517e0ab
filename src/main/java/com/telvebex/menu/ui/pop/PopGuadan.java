/*
 * Pop-up activity that lists saved held orders (GuaDan) on the left and previews the foods of the
 * tapped one on the right. Preview and confirmation both go through the shared OrderManager:
 * GuaDanManager restores an order into it, and the food list and total are read back from it. The
 * manager is cleared on open, before each preview, on close and on the back key. ok is the path
 * that ends with a restored order left there, after the saved copy is deleted. Each left row has a
 * delete button that removes its held order after a confirmation dialog.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.GuaDanManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.GuaDan;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopGuadan extends PopActivityBase {
	private ListView leftList;
	private ListView rightList;
	private TextView tvTotalPrice;
	
	private LeftListAdapter leftListAdapter;
	private RightListAdapter rightListAdapter;
	/**
	 * The held order tapped last, matched by reference in the left adapter; null when nothing is
	 * selected or the selected order was deleted.
	 */
	private GuaDan currGuaDan;
	private List<GuaDan> leftData = new ArrayList<GuaDan>();
	private List<FoodInfo> rightData = new ArrayList<FoodInfo>();
	
	public static void showPopGuadan(Activity context){
		Intent intent = new Intent();
		intent.setClass(context, PopGuadan.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_guadan);
		
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		
		leftList = (ListView) findViewById(R.id.leftList);
		rightList = (ListView) findViewById(R.id.rightList);
		
		leftListAdapter = new LeftListAdapter(this);
		leftList.setAdapter(leftListAdapter);
		
		rightListAdapter = new RightListAdapter(this);
		rightList.setAdapter(rightListAdapter);	
		
		// Starts from an empty manager so a preview never mixes with items already in it.
		OrderManager.sharedManager().clearAll();
		this.loadLeftData();
	}
	
	public void loadLeftData(){
		// Replaces the list object; the adapter reads the field on every call, so it sees the new
		// one.
		leftData = new GuaDan().getList();
		leftListAdapter.notifyDataSetChanged();
	}
	
	public void loadRightData(){
		tvTotalPrice.setText("");
		if(currGuaDan != null){
			// Cleared before restoring so the preview shows only this held order's foods.
			OrderManager.sharedManager().clearAll();
			GuaDanManager.sharedManager().restoreOrder(currGuaDan);
			if(GuaDanManager.sharedManager().isSuccess()){
				// rightData now refers to the list the manager returns, and the total is computed
				// from the same restored order.
				rightData = OrderManager.sharedManager().getList();
				tvTotalPrice.setText(getString(R.string.p_amount)+":"+OrderManager.sharedManager().computeTotalAmountWithoutTaste());
			}else{
				rightData.removeAll(rightData);
			}
		}else{
			rightData.removeAll(rightData);
		}
		
		rightListAdapter.notifyDataSetChanged();
	}
	
	protected boolean tapBackButton() {
		this.close();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close, so the manager is cleared the same way as with the close
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.tapBackButton();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void close(View view) {
		this.close();
	}
	
	public void close(){
		OrderManager.sharedManager().clearAll();
		this.finish();
	}
	
	public void ok(View view){
		this.ok();
	}
	
	public void ok(){
		// Clears any preview first, since restoreOrder runs again below on an empty manager.
		OrderManager.sharedManager().clearAll();
		
		// With nothing selected, the popup closes and leaves the manager empty.
		if(currGuaDan != null){
			GuaDanManager.sharedManager().restoreOrder(currGuaDan);
			
			// 恢复挂单失败
			if(!GuaDanManager.sharedManager().isSuccess()){
				this.showShortTips(R.string.guadan_error);
				OrderManager.sharedManager().clearAll();
				return;
			}
			
			// The saved copy is deleted only after a successful restore, so a failed restore keeps
			// it.
			currGuaDan.delete();
		}
		
		this.finish();
	}
	
	private class LeftListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		public LeftListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return leftData.size();
		}

		@Override
		public Object getItem(int position) {
			return leftData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(R.layout.listcell_guadan, null);
			}

			final GuaDan info = leftData.get(pos);
			
			// Compared by reference, so only the row holding the same object as currGuaDan gets
			// the selected background.
			if(currGuaDan == info){
				convertView.setBackgroundResource(R.drawable.bg_cell_selected);
			}else{
				convertView.setBackgroundResource(R.drawable.list_cell_selected);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every row is redrawn so the previous selection loses its highlight, then the
					// right side is refilled for this order.
					v.setBackgroundResource(R.drawable.list_cell_selected);
					currGuaDan = info;
					leftListAdapter.notifyDataSetChanged();
					loadRightData();
				}
			});
			
			TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			Button btnDel = (Button) convertView.findViewById(R.id.btnDel);
			tvTime.setText(info.CreateTime);
			
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PopGuadan.this);  
		            builder.setTitle(R.string.tip)  
		                    .setMessage(R.string.tip_del)
		                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()  
		                    {  
		                 	   public void onClick(DialogInterface dialog, int id)  
		                        {
		                 		   // Clearing the selection first makes loadRightData empty the
		                 		   // right list when the deleted order was the one shown;
		                 		   // otherwise the shown order is restored again.
		                 		   if(currGuaDan == info){
		                 			  currGuaDan = null;
		                 		   }
		                 		   info.delete();
		                 		   leftData.remove(info);
		                 		   leftListAdapter.notifyDataSetChanged();
		                 		   
		                 		   loadRightData();
		                        }  
		                    })
		                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  
		                    {  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which)  
		                        {  
		                            dialog.dismiss();  
		                        }  
		                    });  
		            AlertDialog alert = builder.create();  
		            alert.show();
				}
			});
			
			return convertView;
		}
	}
	
	private class RightListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		public RightListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rightData.size();
		}

		@Override
		public Object getItem(int position) {
			return rightData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(R.layout.listcell_food_guadan, null);
			}

			FoodInfo info = rightData.get(pos);
			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
			TextView tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
			
			// A size, when set, is appended in brackets, e.g. "Rice" with size "L" shows
			// "Rice(L)".
			if(StringUtils.isEmptyString(info.ItemSize)){
				tvCol1.setText(info.FoodName);
			}else{
				tvCol1.setText(info.FoodName+"("+info.ItemSize+")");
			}

			// Suit sub-items show quantity times SuitFoodQty, e.g. 2 suits with SuitFoodQty 3 show
			// 6, and SuitChangeAmt instead of SalePrice1.
			if (info.isSuitSubFood()) {
				tvCol2.setText("" + (info.getQuantity() * info.SuitFoodQty));
				tvCol3.setText("" + info.SuitChangeAmt);
			}else{
				tvCol2.setText("" + info.getQuantity());
				tvCol3.setText("" + info.SalePrice1);
			}

			return convertView;
		}
	}

}
