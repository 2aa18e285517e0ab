/*
 * Shows a popup list of choices and returns the position of the tapped row to the caller.
 * showPopList passes a title and a request code as intent extras, and onCreate reads them back.
 * The request code decides what loadData puts in the list and how getView draws each row. Only the
 * item-size request code fills the list, from OrderManager's temporary food info. Tapping a row
 * stores its position, returns it in the result intent and, for item sizes, asks OrderManager to
 * confirm the chosen size.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodItemSize;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopList extends PopActivityBase {

	private static final String kPopTitle="kPopTitle";
	private static final String kPopSelectedIndex="kPopSelectedIndex";
	private static final String kPopRequestCode="kPopRequestCode";
	
	
	private LinearLayout layout;
	private TextView tvTitle;
	
	private ListView dataList;
	private List<Object> listResult=new ArrayList<Object>();
	private ResultListAdapter listAdapter;
	private int requestCode;
	private int selectedIndex;
	
	/**
	 * Returns 0 when the extra is absent, which cannot be told apart from a real choice of the
	 * first row.
	 */
	public static int getSelectedIndex(Intent data){
		
		return data.getIntExtra(kPopSelectedIndex, 0);
	}

	/**
	 * The request code goes into the extras so the popup can choose its data, and also to
	 * startActivityForResult so the caller gets it back.
	 */
	public static void showPopList(Activity context,String title,int requestCode){
		
		Intent intent=new Intent();
		intent.setClass(context, PopList.class);
		intent.putExtra(kPopTitle, title);
		intent.putExtra(kPopRequestCode, requestCode);
		context.startActivityForResult(intent, requestCode);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_list);
		layout=(LinearLayout)findViewById(R.id.popList);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		
		Intent intent=getIntent();
		if(intent!=null){
			// With no extra the code falls back to 0, and loadData then fills the list only if 0
			// equals the item-size code.
			requestCode=intent.getIntExtra(kPopRequestCode, 0);
			tvTitle.setText(intent.getStringExtra(kPopTitle));
		}
		
		listAdapter=new ResultListAdapter(this);
		dataList=(ListView)findViewById(R.id.dataList);
		dataList.setAdapter(listAdapter);
		// Must run after requestCode is read, because loadData branches on it.
		loadData();
		
	}
	
	private void finishSelf(){
		Intent intent=new Intent();
		intent.putExtra(kPopSelectedIndex, selectedIndex);
		// The request code is passed as the result code, so the caller receives it as resultCode
		// rather than a standard result constant.
		setResult(requestCode,intent);
		finish();
		
		// finish() only schedules the close, so this confirmation still runs, using the index
		// stored by itemSelected.
		if(requestCode==OrderManager.RequestCode_ItemSize){
			OrderManager.sharedManager().confirmItemSizeFoodAdd(selectedIndex);
		}
	}
	
	private void loadData(){
		
		if(requestCode==OrderManager.RequestCode_ItemSize){
			
			// The rows are FoodItemSize objects, and getView casts them back under the same
			// request-code check.
			listResult.addAll(OrderManager.sharedManager().getTmpFoodInfo().getArrFoodItemSize());
		}
	}

	private void itemSelected(int pos){
		
		selectedIndex=pos;
		finishSelf();
	}
	
	private class ResultListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		
		public ResultListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.listcell_one, null);
			
			// The listener is set again on every bind, so a recycled row reports the position it
			// now shows rather than an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					itemSelected(pos);
				}
			});
			
			TextView tvCol1=(TextView)convertView.findViewById(R.id.tvCol1);
			
			if(requestCode==OrderManager.RequestCode_ItemSize){
				FoodItemSize item=(FoodItemSize)listResult.get(pos);
				// For example, an ItemSize of "Large" shows as "Large - " followed by the display
				// sale price.
				tvCol1.setText(item.ItemSize+" - "+ item.getDisplaySalePrice());
			}
			else{
				// Cleared so a recycled row does not keep text from an earlier bind.
				tvCol1.setText("");
			}
			
			return convertView;
		}
	}

}
