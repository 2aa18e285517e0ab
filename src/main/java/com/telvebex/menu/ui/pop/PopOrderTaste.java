/*
 * Popup for choosing the tastes of the order item that OrderManager is currently editing.
 * genTasteUI builds one button per taste category, and the highlighted category's tastes are
 * copied into leftData for the left grid. The right grid reads the chosen tastes straight from
 * OrderManager, so it refreshes from shared state and not from a local copy. Tapping a left cell
 * adds that taste and tapping a right cell removes it; a custom name and price can also be added.
 * The Back key and ok both close the popup and tell OrderManager to confirm the taste change.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.TasteCatInfo;
import com.telvebex.menu.dal.TasteInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopOrderTaste extends PopActivityBase {

	private LinearLayout layoutTasteCat;
	private EditText edtTasteName,edtTastePrice;
	private GridView gridLeft,gridRight;
	
	private  LeftGridAdapter gridAdapterLeft;
	private RightGridAdapter gridAdapterRight;
	
	/**
	 * Copy of the tastes in the selected category; loadTasteData empties and refills it on each
	 * category change.
	 */
	private    List<TasteInfo> leftData=new ArrayList<TasteInfo>();
	
	/**
	 * Index of the highlighted category; it matches the id given to that category's button in
	 * genTasteUI.
	 */
	private  int selectedTasteCatIndex=0;
	/**
	 * The button highlighted last, so its background can be reset when another category is tapped.
	 */
	private View lstSelectedTasteCatView;
	List<TasteCatInfo>  arrTasteCatInfo = new ArrayList<TasteCatInfo> ();
	
	
	/**
	 * Started without a request code, because the result is delivered through
	 * OrderManager.confirmTasteChanged instead.
	 */
	public static void showPopOrderTaste(Activity context){
		
		Intent intent=new Intent();
		intent.setClass(context, PopOrderTaste.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_order_taste);
		
		layoutTasteCat=(LinearLayout)findViewById(R.id.layoutTasteCat);
		edtTasteName=(EditText)findViewById(R.id.edtTasteName);
		edtTastePrice=(EditText)findViewById(R.id.edtTastePrice);
		gridLeft=(GridView)findViewById(R.id.gridLeft);	
		gridRight=(GridView)findViewById(R.id.gridRight);	
		
		// The adapters are created before loadListData because it and loadTasteData call
		// notifyDataSetChanged on them.
		gridAdapterLeft=new LeftGridAdapter(this);
		gridAdapterRight=new RightGridAdapter(this);
		
		loadListData();
		
		gridLeft.setAdapter(gridAdapterLeft);
		gridRight.setAdapter(gridAdapterRight);		
	}
	
	public void addNewTaste(View view){
		
		final String name=edtTasteName.getText().toString();
		final String price=edtTastePrice.getText().toString();
		
		// An empty name is ignored. The price goes through parseToFloat with 0.0 as its fallback.
		if( !StringUtils.isEmptyString(name)){
			
			OrderManager.sharedManager().addTaste(TasteInfo.CustomPriceTaste(name, StringUtils.parseToFloat(price, (float)0.0)));
			gridAdapterRight.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returning true tells onKeyDown the Back key was handled, so the default handling is skipped.
	 */
	protected boolean tapBackButton() {
		ok();
		return true;
	}	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through ok, so leaving by the Back key confirms tastes the same way the ok
		// button does; other keys keep their default handling.
		if( keyCode==KeyEvent.KEYCODE_BACK){
			
			return tapBackButton();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void ok(View view){
		ok();
	}
	
	
	public void ok() {

		this.finish();
		
		// Called after finish(), which only schedules the close, so the confirmation still runs.
		OrderManager.sharedManager().confirmTasteChanged();
	}
	
	private void loadListData() {
		genTasteUI();
		
		loadTasteData();
		
		gridAdapterRight.notifyDataSetChanged();
	}
	
	private void loadTasteData(){
		
		// Removing the list from itself empties it.
		leftData.removeAll(leftData);
		// Runs only when the index names an existing category; for example, with 3 categories,
		// indexes 0 to 2 pass.
		if( arrTasteCatInfo.size()>0 &&  selectedTasteCatIndex <= arrTasteCatInfo.size()-1){
			TasteCatInfo cat=arrTasteCatInfo.get(selectedTasteCatIndex);
			leftData.addAll(cat.getArrTasteInfos());
			gridAdapterLeft.notifyDataSetChanged();
		}
	}
	
	
	private void genTasteUI() {
		layoutTasteCat.removeAllViews();
		arrTasteCatInfo.removeAll(arrTasteCatInfo);
		// The index and the last-highlighted view are reset together, so the first button built
		// below becomes the selection.
		selectedTasteCatIndex=0;
		lstSelectedTasteCatView=null;
		// Replaces the cleared list with a fresh category list from TasteCatInfo.
		arrTasteCatInfo=new TasteCatInfo().getPackTasteCatList();
		int idx=0;

		// A single LayoutParams object is shared by every button, and each pass of the loop sets
		// the same margins on it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
		);		
		for(TasteCatInfo cat:arrTasteCatInfo){
			Button btn=new Button(this);
			btn.setText("      "+cat.TasteCatName+"      ");
			btn.setTextSize(15);
			
			layoutParams.setMargins(10, 5, 10, 5);
			btn.setPadding(0, 0, 0, 0);			
			btn.setTextColor(getResources().getColor(R.color.light_black));
			// The loop index becomes the button id, and the click handler reads it back as the
			// category index; for example, the third button gets id 2.
			btn.setId(idx);
			btn.setLayoutParams(layoutParams);
			
			// Records the first button as highlighted, matching the index reset to 0 above.
			if( idx==0){
				lstSelectedTasteCatView=btn;
			}
			
			layoutTasteCat.addView(btn);
			
			if(selectedTasteCatIndex==idx){
				btn.setBackgroundResource(R.drawable.bg_taste_cat_hl);
			}
			else{
				btn.setBackgroundResource(R.drawable.bg_taste_cat);
			}
			
    		btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					// Tapping the category that is already selected does nothing.
					if( selectedTasteCatIndex!=view.getId()){
						
						selectedTasteCatIndex=view.getId();
				    	view.setBackgroundResource(R.drawable.bg_taste_cat_hl);
				    	
				    	if( lstSelectedTasteCatView!=null){
				    		lstSelectedTasteCatView.setBackgroundResource(R.drawable.bg_taste_cat);
				    	}
				    	
				    	lstSelectedTasteCatView=view;		
				    	loadTasteData();
					}
				}
    			
    		});
    		
    		idx++;
		}
						
	}	

	private class LeftGridAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;
		
		public LeftGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.grid_taste, null);
			}
			
			// Captured as final so the click adds the taste this cell was last bound to.
			final TasteInfo taste=leftData.get(position);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					OrderManager.sharedManager().addTaste(taste);
					// Only the right grid is refreshed, because adding changes OrderManager's list
					// and not leftData.
					gridAdapterRight.notifyDataSetChanged();
				}
				
			});
			
			TextView tvRow1=(TextView)convertView.findViewById(R.id.tvRow1);
			TextView tvRow2=(TextView)convertView.findViewById(R.id.tvRow2);
			
			tvRow1.setText(taste.TasteName);
			tvRow2.setText(taste.getCellDisplay());
			
			return convertView;
		}
		
	}
	
	private class RightGridAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;
		
		public RightGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The count is read live from OrderManager, so notifyDataSetChanged after each add or
			// remove is enough to redraw the grid.
			return OrderManager.sharedManager().tasteSize();
		}

		@Override
		public Object getItem(int position) {
			return  OrderManager.sharedManager().getTaste(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.grid_taste, null);
			}
			
			final TasteInfo taste=OrderManager.sharedManager().getTaste(position);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Removes the exact taste bound to this cell, then redraws the grid from
					// OrderManager's updated list.
					OrderManager.sharedManager().removeTaste(taste);
					gridAdapterRight.notifyDataSetChanged();
				}
				
			});
			
			TextView tvRow1=(TextView)convertView.findViewById(R.id.tvRow1);
			TextView tvRow2=(TextView)convertView.findViewById(R.id.tvRow2);
			
			tvRow1.setText(taste.TasteName);
			tvRow2.setText(taste.getCellDisplay());
			
			return convertView;
		}
		
	}
}
