/*
 * Adds a temporary food to the order. onCreate loads the sale temp food list; tapping a row makes
 * that food current and fills in its name and a quantity of 1. ok() checks the selection and
 * quantity, applies the typed name and price, and hands the food to the order manager. Pressing
 * Done in the price or quantity field also calls ok().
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
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopTempFood extends PopActivityBase {

	// data
	private FoodInfo currFoodInfo;
	/**
	 * Replaced in onCreate by the result of getSaleTempFood; the adapter reads this field on every
	 * call, so it sees the new list after the notify.
	 */
	private List<FoodInfo> listData = new ArrayList<FoodInfo>();

	// ui
	private EditText edtFoodName;
	private EditText edtFoodPrice;
	private EditText edtFoodNum;

	private ListView dataList;
	private DataListAdapter listAdapter;

	// operation
	public static void showPopTempFood(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, PopTempFood.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_temp_food);

		// ui
		edtFoodName = (EditText) findViewById(R.id.edtFoodName);
		edtFoodPrice = (EditText) findViewById(R.id.edtFoodPrice);
		edtFoodNum = (EditText) findViewById(R.id.edtFoodNum);

		edtFoodPrice
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Every action is consumed by returning true; only Done submits.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							ok();
						}
						return true;
					}
				});

		edtFoodNum
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							ok();
						}
						return true;
					}
				});

		dataList = (ListView) findViewById(R.id.dataList);
		listAdapter = new DataListAdapter(this);

		// uicontext
		dataList.setAdapter(listAdapter);

		// bind
		listData = new FoodInfo().getSaleTempFood();
		listAdapter.notifyDataSetChanged();

	}

	public void close(View view) {
		this.close();
	}

	public void close() {
		this.finish();
	}

	public void ok(View view) {
		this.ok();
	}

	/**
	 * Checks in order: a food must be chosen, then the quantity must parse to at least 0.001; an
	 * empty or unparsable quantity gets the -9999.9 default and fails, so "0" or "x" both show the
	 * quantity error.
	 */
	public void ok() {
		if (currFoodInfo == null) {
			showShortTips(R.string.by_foodno_error);
		} else {
			float num = StringUtils.parseToFloat(edtFoodNum.getText()
					.toString(), -9999.9f);
			if (num < 0.001) {
				showShortTips(R.string.food_num_error);
			} else {
    			// set price
				float price = StringUtils.parseToFloat(edtFoodPrice
						.getText().toString(), -9999.9f);
				// The -9999.8 threshold catches the -9999.9 default for a blank or unparsable
				// price and turns it into 0, so a blank price is allowed; e.g. blank gives 0.0,
				// "12.5" gives 12.5.
				if (price < -9999.8) {
					price = 0.f;
				}
    			// set name
    			String name = edtFoodName.getText().toString();
    			// A blank name keeps the food's existing name.
    			if(!StringUtils.isEmptyString(name)) {
    				currFoodInfo.FoodName = name;
    			}
    			currFoodInfo.setQuantity(num);
    			currFoodInfo.SalePrice1 = price;
    			currFoodInfo.setQuantity(num);
    			// The list entry itself is changed above and passed to addFood with its quantity.
    			OrderManager.sharedManager().addFood(currFoodInfo, currFoodInfo.getQuantity());
    			this.finish();
			}
		}
	}

	// list view adapter
	private class DataListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public DataListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.listcell_two,
						null);
			}

			final FoodInfo info = listData.get(pos);
			// Rows are compared by reference with currFoodInfo to choose the selected background.
			if (currFoodInfo == info) {
				convertView.setBackgroundResource(R.drawable.bg_cell_selected);
			} else {
				convertView
						.setBackgroundResource(R.drawable.list_cell_selected);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_cell_selected);
					// Selecting a row fills in the name and a quantity of 1 but leaves the price
					// field as typed.
					currFoodInfo = info;
					edtFoodName.setText(info.FoodName);
					edtFoodNum.setText("1");
					listAdapter.notifyDataSetChanged();
				}
			});

			// bind
			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);

			tvCol1.setText(info.FoodNo);
			tvCol2.setText(info.FoodName);

			return convertView;
		}
	}
}
