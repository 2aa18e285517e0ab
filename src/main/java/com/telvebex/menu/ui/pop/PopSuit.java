/*
 * Edits one set-meal item, taken from OrderManager's temporary food, in a popup with two lists.
 * The left list holds the meal's component foods, and the right list holds the substitutes for the
 * selected component. Tapping a substitute's change button swaps it with that component in both
 * lists and exchanges their SuitIndex values. Both adapters share selectedFoodInfo and
 * selectedIndex, and the add and remove buttons adjust a local quantity with a floor of 1. The OK
 * button or the back key sets the result, finishes, then writes the quantity back and calls
 * confirmSuitAdd.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopSuit extends PopActivityBase 
{	
	/**
	 * Intent extra key carrying the caller's request code, which ok() hands back as the result
	 * code.
	 */
	private static final String kPopRequestCode = "kPopRequestCode";
	
	/**
	 * The left-list component whose substitutes fill the right list; selectedIndex is its slot in
	 * leftData, which a swap overwrites.
	 */
	private FoodInfo selectedFoodInfo;
	private int selectedIndex;
	/**
	 * List returned by getArrSuitFoods; swaps replace its elements in place.
	 */
	private List<FoodInfo> leftData;
	/**
	 * One list instance reused by loadRightData, so the right adapter keeps reading the same
	 * object.
	 */
	private List<FoodInfo> rightData;
	private ListView leftListView;
	private ListView rightListView;
	private LeftListAdapter leftAdapter;
	private RightListAdapter rightAdapter;
	
	private FoodInfo suitFoodInfo;
	/**
	 * Working quantity; it is stored on the temporary food only in ok().
	 */
	private float foodQty;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvQty;
	private int requestCode;
	
	public static void showPopSuit(Activity activity, int requestCode)
	{
		Intent intent = new Intent();
        intent.setClass(activity, PopSuit.class);
        intent.putExtra(kPopRequestCode, requestCode);
        // The same request code goes into the extra and into startActivityForResult, so the caller
        // can match the result.
        activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
    protected void  onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_suit);
        requestCode = getIntent().getIntExtra(kPopRequestCode, 0);
        
        tvName = (TextView)findViewById(R.id.tvName);
    	tvPrice = (TextView)findViewById(R.id.tvPrice);
    	tvQty =  (TextView)findViewById(R.id.tvQty);
    	leftListView = (ListView)findViewById(R.id.leftList);
    	rightListView = (ListView)findViewById(R.id.rightList);
    	
        // The caller must set OrderManager's temporary food before showing this popup; its suit
        // list drives both lists.
        suitFoodInfo = OrderManager.sharedManager().getTmpFoodInfo();
        leftData = suitFoodInfo.getArrSuitFoods();
        rightData = new ArrayList<FoodInfo>();
        
        // With no components nothing is selected and the right list stays empty.
        if(leftData.size() > 0)
    	{
        	selectedFoodInfo = leftData.get(0);
        	selectedIndex = 0;
        	
    	}

        // For example, a meal with three components shows its name followed by "(3)".
        tvName.setText(suitFoodInfo.FoodName + "(" + leftData.size() + ")");
    	foodQty = suitFoodInfo.getQuantity();
    	tvPrice.setText(suitFoodInfo.getCellDisplayContent());
    	tvQty.setText(StringUtils.removeFloatZero(foodQty));
    	
    	leftAdapter = new LeftListAdapter(this); 
        leftListView.setAdapter(leftAdapter);
        
        rightAdapter = new RightListAdapter(this);
        rightListView.setAdapter(rightAdapter);
        
        if(selectedFoodInfo != null)
        	loadRightData();
    }
	
	public void addOne(View view)
	{
		foodQty += 1;
		tvQty.setText(StringUtils.removeFloatZero(foodQty));
		
		// The price text is read from the temporary food, which does not yet hold foodQty.
		tvPrice.setText(OrderManager.sharedManager().getTmpFoodInfo().getCellDisplayContent());
	}
	
	public void removeOne(View view)
	{
		foodQty -= 1;
		// The small tolerance absorbs float error; for example 1.5 - 1 = 0.5 is raised to 1, while
		// 3 - 1 = 2 is kept.
		if(foodQty < 1.0001)
			foodQty = 1;
		tvQty.setText(StringUtils.removeFloatZero(foodQty));
		
		tvPrice.setText(OrderManager.sharedManager().getTmpFoodInfo().getCellDisplayContent());
	}
	
	/**
	 * Backing out commits the same way as pressing OK.
	 */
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
	
	/**
	 * finish() does not stop this method, so the quantity is still stored and confirmSuitAdd still
	 * runs after the activity is marked to close.
	 */
	public void ok()
	{
		Intent intent = new Intent();
		setResult(requestCode, intent);
        finish();
        
        OrderManager.sharedManager().getTmpFoodInfo().setQuantity(foodQty);
        OrderManager.sharedManager().confirmSuitAdd();
	}
	
	private void loadRightData()
	{
		// Removing the list from itself empties it in place before it is refilled from the
		// selected component.
		rightData.removeAll(rightData);
		rightData.addAll(selectedFoodInfo.getArrSuitChangeFoods());
		
		// The left adapter is notified too, so cells redraw with the new selection highlight.
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}
	
	private class RightListAdapter extends BaseAdapter 
    {
    	private LayoutInflater layoutInflater;
    	
        public RightListAdapter(Context context) 
        { 
        	layoutInflater = LayoutInflater.from(context);
		}

    	public int getCount() 
    	{ 
    		return rightData.size(); 
    	}

    	public Object getItem(int position) 
    	{ 
    		return rightData.get(position); 
    	}

    	public long getItemId(int position) 
    	{ 
    		return position; 
    	}

    	/**
    	 * Recycled cells are rebound here, and a fresh click listener captures the current pos and
    	 * info each time.
    	 */
    	public View getView(final int pos, View convertView, ViewGroup parent) 
    	{
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.listcell_suit_change, null);
			}
			final FoodInfo info = rightData.get(pos);
			
			final Button btnChange = (Button)convertView.findViewById(R.id.btnChange);
			
			btnChange.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// The substitute takes over the component's quantity and OrgFoodNo, and the
					// two foods trade SuitIndex. For example, with left [A, B], B selected at
					// index 1, and right [C, D], tapping D gives left [A, D] and right [C, B],
					// with D selected.
					info.SuitFoodQty = selectedFoodInfo.SuitFoodQty;
					info.OrgFoodNo = selectedFoodInfo.OrgFoodNo;
					
					int tmp = info.SuitIndex;
					info.SuitIndex = selectedFoodInfo.SuitIndex;
					selectedFoodInfo.SuitIndex = tmp;
					
					leftData.remove(selectedIndex);
					leftData.add(selectedIndex, info);
					rightData.remove(pos);
					rightData.add(pos, selectedFoodInfo);
					
					selectedFoodInfo = info;
					
					// The swapped-in food gets a copy of the current right list, so it offers the
					// remaining substitutes plus the component it replaced.
					info.setArrSuitChangeFoods(new ArrayList<FoodInfo>(rightData));
					
					leftAdapter.notifyDataSetChanged();
					rightAdapter.notifyDataSetChanged();
					
					// The price is recomputed from the whole meal's total without taste charges.
					tvPrice.setText(suitFoodInfo.getCellDisplayContent(suitFoodInfo.computeTotalPriceWithoutTaste()));
				}
			});
			
			final ImageView imageView = (ImageView)convertView.findViewById(R.id.imgIcon);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvAmt = (TextView)convertView.findViewById(R.id.tvAmt);
			
			info.setCellImage(imageView, 50);
			tvName.setText(info.FoodName);
			// The surcharge is shown with two decimals after the currency string, so 3.5 becomes
			// "3.50".
			tvAmt.setText(getString(R.string.monetary_unit) + " " + String.format("%.2f", info.SuitChangeAmt));
			
			return convertView;
		}
    }
	
	private class LeftListAdapter extends BaseAdapter 
    {
    	private LayoutInflater layoutInflater;
    	
        public LeftListAdapter(Context context) 
        { 
        	layoutInflater = LayoutInflater.from(context);
		}

    	public int getCount() 
    	{ 
    		return leftData.size(); 
    	}

    	public Object getItem(int position) 
    	{ 
    		return leftData.get(position); 
    	}

    	public long getItemId(int position) 
    	{ 
    		return position; 
    	}

    	public View getView(final int pos, View convertView, ViewGroup parent) 
    	{
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.listcell_suit, null);
			}
			
			final FoodInfo info = leftData.get(pos);
			
			// Reference comparison, so only the exact selected object is highlighted.
			if(selectedFoodInfo == info)
				convertView.setBackgroundResource(R.drawable.bg_cell_selected);
			else
				convertView.setBackgroundResource(R.drawable.list_cell_selected);

			convertView.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View view)
				{
					view.setBackgroundResource(R.drawable.list_cell_selected);
					selectedFoodInfo = info;
					selectedIndex = pos;
					
					// This notifies both adapters, which rebinds every left cell and moves the
					// highlight.
					loadRightData();
				}
		    });	    	
			
			final ImageView imageView = (ImageView)convertView.findViewById(R.id.imgIcon);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvQty = (TextView)convertView.findViewById(R.id.tvQty);
			TextView tvChange = (TextView)convertView.findViewById(R.id.tvChange);
			
			info.setCellImage(imageView, 50);
			tvName.setText(info.FoodName);
			// Quantity without trailing zeros followed by the unit, so 2.0 shows as "2" plus the
			// unit name.
			tvQty.setText(StringUtils.removeFloatZero(info.SuitFoodQty) + info.getUnitName());
			
			// The change marker shows only when substitutes exist; INVISIBLE keeps its space in
			// the layout.
			if(info.getArrSuitChangeFoods().size() > 0)
				tvChange.setVisibility(View.VISIBLE);
			else
				tvChange.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
    }
}
