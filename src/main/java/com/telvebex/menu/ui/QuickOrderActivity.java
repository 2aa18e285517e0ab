/*
 * Shows every food on sale in a searchable list beside a detail panel, and lets staff change order
 * quantities from each row. onCreate loads the foods into allFoods and keeps a separate full copy
 * in allFoodsCopy. Typing in the search box filters the copy back into allFoods, which is the list
 * the adapter reads. selectedFood is shared by the row clicks and the adapter: drawing the
 * selected row fills the title, picture and description. Quantity edits go through OrderManager,
 * either directly from the +1/-1 buttons or through a number popup whose result comes back in
 * onActivityResult.
 */
package com.telvebex.menu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.BitmapUtils;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.shared.MenuActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickOrderActivity extends MenuActivityBase {
	
	private EditText edtSearch;
	
	private ImageView imgBg;
	private ImageView imgFood;
	private TextView tvTitle;
	private TextView tvDesc;
	
	private ListView listFood;	
	private FoodListAdapter foodListAdapter;
	
	/**
	 * List the adapter draws from; it is replaced with a filtered list while searching and
	 * refilled from allFoodsCopy when the search box is emptied.
	 */
	private List<FoodInfo> allFoods;
	/**
	 * Unfiltered list kept apart from allFoods, so every search starts from the full set of foods,
	 * however often the text changes.
	 */
	private List<FoodInfo> allFoodsCopy;
	
	/**
	 * Food shown in the detail panel and highlighted in the list; rows are matched to it by
	 * FoodNo, not by object identity.
	 */
	private FoodInfo selectedFood;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the result code equals the quantity-edit code used by the popup opened
		// from a row's quantity text. The food is the one stored in OrderManager just before that
		// popup opened. Unparsable input becomes -1, so "abc" or "0" is ignored, "3" against a
		// current quantity of 2 sets it to 3, and an unchanged value is skipped.
		if (OrderManager.RequestCode_EDIT_FoodQTY == resultCode) {
			FoodInfo food = OrderManager.sharedManager().getTmpFoodInfo();
			float qty = StringUtils.parseToFloat(PopOneInput.getValue1(data), -1);
			float oldQty = food.getQuantity();
			if (qty > 0 && qty != oldQty) {
				OrderManager.sharedManager().addFood(food, qty, false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化界面
		setContentView(R.layout.quick_order);
		//获取id
		this.edtSearch = (EditText) this.findViewById(R.id.edtSearch);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.tvDesc = (TextView) this.findViewById(R.id.tvDesc);
		this.imgBg = (ImageView) this.findViewById(R.id.imgBg);
		this.imgFood = (ImageView) this.findViewById(R.id.imgFood);	
		this.listFood = (ListView) this.findViewById(R.id.foodList);	
		
		//监听器
		this.edtSearch.addTextChangedListener(new TextWatcher() {					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}					
			@Override
			public void afterTextChanged(Editable s) {
				loadSearchData(edtSearch.getText().toString());
		    }
		});
		
		//初始化数据
		allFoods = new FoodInfo().getAllSaleFood();
		// The copy is a new ArrayList, so later changes to allFoods leave allFoodsCopy intact.
		allFoodsCopy = new ArrayList<FoodInfo>(allFoods);
		
		// With no foods on sale nothing is selected, and the detail panel is never filled.
		if (allFoods.size() > 0){
			this.selectedFood = allFoods.get(0);
		}
		
		this.foodListAdapter = new FoodListAdapter(this);
		this.listFood.setAdapter(this.foodListAdapter);
		
		setBackgroundImage();
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {		
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		
		// Row quantities are read from OrderManager while drawing, so redrawing the list picks up
		// the new quantities.
		if (broadcast.equals(BroadcastCenter.kBroadcastOrderChanged)){
			this.foodListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the stored main background scaled to the screen width. Falls back to the bundled
	 * default image when the file is missing or cannot be decoded into a bitmap.
	 */
	private void setBackgroundImage(){
		//设置背景
		String fileName = AppStorageHelper.MainBg;
		File f = new File(fileName);
    	if (!f.exists()){
    		this.imgBg.setImageDrawable(this.getResources().getDrawable(R.drawable.main_bg_def));
    	} else {
    		//根据屏幕大小，缩放图片
    		DisplayMetrics metric = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metric);
    		Bitmap bm = BitmapUtils.getBitmapScaleByWidth(fileName, metric.widthPixels);
    		if (bm != null){
    			this.imgBg.setImageBitmap(bm);
    		} else {
    			//获取图片失败
    			this.imgBg.setImageDrawable(this.getResources().getDrawable(R.drawable.main_bg_def));
    		}
    	}
	}
	
	/**
	 * Rebuilds allFoods from allFoodsCopy for the given text and redraws the list. Does nothing
	 * before any food has been loaded.
	 */
	private void loadSearchData(String sch){
		//搜索菜品编号或者拼音
		if (this.allFoodsCopy.size() == 0) return; //未加载数据
		if (StringUtils.isEmptyString(sch)){
			//清空搜索条件，显示所有数据
			this.allFoods.removeAll(this.allFoods);
			this.allFoods.addAll(this.allFoodsCopy);
			this.foodListAdapter.notifyDataSetChanged();//刷新界面
		} else {
			//根据搜索条件，搜索菜品
			String s = sch.toUpperCase();
			List<FoodInfo> tmp = new ArrayList<FoodInfo>();//搜索结果，重新赋值allFoods
			for (FoodInfo info: this.allFoodsCopy){
				if (info.FoodNo.toUpperCase().indexOf(s) != -1){
					tmp.add(info);
				} else if (info.SpellName.toUpperCase().indexOf(s) != -1){
					tmp.add(info);
				}
			}
			// A new list replaces allFoods instead of editing it in place. The adapter reads the
			// field on every call, so it sees the new list.
			this.allFoods = tmp;
			this.foodListAdapter.notifyDataSetChanged();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	////////////////菜列表///////////////////////////////////////////////////////////////
	  private class FoodListAdapter extends  BaseAdapter  {
		  
		  /**
		   * Adapter over whatever list allFoods holds at the moment; counts and items are read
		   * from the field on each call.
		   */
		  private LayoutInflater layoutInflater;  

		  public FoodListAdapter(Context context) { 
		    this.layoutInflater = LayoutInflater.from(context);   
		  }  
		  
		  @Override
		  public int getCount() {  
		      return allFoods.size();  
		  }  
		  @Override
		  public Object getItem(int position) {
		      return allFoods.get(position);  
		  }  
		  @Override
		  public long getItemId(int position) { 
		      // The id is only the position, so a food's id changes whenever the filter changes.
		      return position;  
		  }  
		  
		  @Override  
		    public View getView(final int pos, View convertView, ViewGroup parent) {
			  // Row views are reused, so the listeners and texts below are set again on every
			  // call. This binds them to the food now at this position.
			  if (convertView==null)  
		          convertView = layoutInflater.inflate(R.layout.listcell_food, null);
			  
		      final FoodInfo info = allFoods.get(pos);

		      //选中菜
		      convertView.setOnClickListener(new View.OnClickListener() {
				  @Override
					public void onClick(View v) {
					  // Redrawing after the selection changes moves the highlight and refills the
					  // detail panel from the new selection.
					  selectedFood = info;
					  foodListAdapter.notifyDataSetChanged();
				  }
			  });
		      
		      // The detail panel is filled as a side effect of drawing the selected row, so it
		      // changes only when that row's view is produced. The tvDesc used here is the
		      // activity's field; the row's own description view is declared below as a local with
		      // the same name.
		      if (selectedFood != null && selectedFood.FoodNo.equals(info.FoodNo)){
		    	  tvTitle.setText(selectedFood.FoodName);
		    	  selectedFood.setCellImage(imgFood, 300);
		    	  tvDesc.setText(selectedFood.Remark);
		    	  convertView.setBackgroundResource(R.drawable.bg_cell_selected);
		      } else {
		    	  convertView.setBackgroundResource(R.drawable.bg_transparent);
		      }
		    	  
			  TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			  TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			  TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			  final TextView tvQty = (TextView) convertView.findViewById(R.id.tvQty);
			  Button btnAdd = (Button) convertView.findViewById(R.id.btnAddOne);
			  Button btnRemoveOne = (Button) convertView.findViewById(R.id.btnRemoveOne);
			  
			  //+1, -1 设置菜品数量
			  btnAdd.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  edtSearch.selectAll();          //重要，保持editText中选中状态，让下次输入自动覆盖
					  // Marks this food as selected without redrawing. The row's quantity text
					  // changes only on the next redraw, such as the one triggered by the
					  // order-changed broadcast.
					  selectedFood = info;
					  OrderManager.sharedManager().addFood(info);
				  }
			  });
			  
			  //编辑数量
			  tvQty.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  
					  // Stores the food so onActivityResult can get it back with getTmpFoodInfo.
					  // The popup starts with the quantity text the row currently shows.
					  OrderManager.sharedManager().setTmpFoodInfo(info, false);
		    		  PopOneInput.showPopOneNumber(QuickOrderActivity.this,
			    		  	getString(R.string.tips), getString(R.string.edit_food_qty), 
			    		  	tvQty.getText().toString(), OrderManager.RequestCode_EDIT_FoodQTY);
				  }
			  });
			  
			  btnRemoveOne.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  edtSearch.selectAll();          //重要，保持editText中选中状态，让下次输入自动覆盖
					  selectedFood = info;
					  // Removal is keyed by FoodNo rather than by the FoodInfo object.
					  OrderManager.sharedManager().removeFood(info.FoodNo);
				  }
			  });
			  //值
			  tvName.setText(info.FoodName);
			  tvDesc.setText(info.Remark);
			  tvPrice.setText(info.getCellDisplayContent());
			  tvQty.setText(OrderManager.sharedManager().getDisplayFoodQty(info));
			  
		      return convertView;  
		  }
	}
}
