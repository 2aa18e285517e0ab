/*
 * Lets the user pick tastes for the order manager's temporary food and for each suit sub-food it
 * carries. onCreate builds a food list (the temporary food first, then its suit foods), a row of
 * taste-category buttons, a left grid with the selected category's tastes and a right grid with
 * the tastes already on the selected food. Tapping a left cell adds that taste to currFoodInfo,
 * tapping a right cell removes it, and tapping a food row makes that food current and rebuilds the
 * categories and both grids. The back key and OK both go through ok(), which finishes the screen
 * and then has the order manager confirm the add or the change.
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
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.TasteCatInfo;
import com.telvebex.menu.dal.TasteInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopTaste extends PopActivityBase {

	// args
	private static final String kPopRequestCode = "kPopRequestCode";

	// data
	private int requestCode;
	/**
	 * The food whose tastes the grids show and edit; it starts as the order manager's temporary
	 * food and changes when a row in the food list is tapped.
	 */
	private FoodInfo currFoodInfo;
	/**
	 * Rows of the food list, filled once in onCreate: the temporary food at index 0, then its suit
	 * foods.
	 */
	private List<FoodInfo> listData = new ArrayList<FoodInfo>();
	/**
	 * Tastes shown in the left grid for the selected category; loadTasteData clears and refills
	 * this same list, so the adapter keeps reading the same reference.
	 */
	private List<TasteInfo> leftData = new ArrayList<TasteInfo>();

	// context
	private int selectedTasteCatIndex = 0;
	/**
	 * The category button drawn highlighted, kept so the next category tap can reset its
	 * background; genTasteUI sets it to the first button.
	 */
	private View lstSelectedTasteCatView;

	// ui
	private LinearLayout layoutPopTaste;
	private LinearLayout layoutTasteCat;

	private EditText edtTasteName;
	private EditText edtTastePrice;

	private ListView dataList;
	private DataListAdapter listAdapter;

	private GridView gridLeft;
	private GridView gridRight;

	private LeftGridAdapter gridAdapterLeft;
	private RightGridAdapter gridAdapterRight;

	// operation
	public static void showPopTaste(Activity context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, PopTaste.class);
		intent.putExtra(kPopRequestCode, requestCode);
		context.startActivityForResult(intent, requestCode);
	}

	// life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_taste);

		// context
		currFoodInfo = OrderManager.sharedManager().getTmpFoodInfo();
		// The order matters: DataListAdapter marks the row equal to currFoodInfo as selected, so
		// the main food sits first and is the one selected at start.
		listData.add(currFoodInfo);
		listData.addAll(currFoodInfo.getArrSuitFoods());

		// ui
		layoutPopTaste = (LinearLayout) findViewById(R.id.layoutPopTaste);
		layoutTasteCat = (LinearLayout) findViewById(R.id.layoutTasteCat);

		edtTasteName = (EditText) findViewById(R.id.edtTasteName);
		edtTastePrice = (EditText) findViewById(R.id.edtTastePrice);

		dataList = (ListView) findViewById(R.id.dataList);
		listAdapter = new DataListAdapter(this);

		gridLeft = (GridView) findViewById(R.id.gridLeft);
		gridRight = (GridView) findViewById(R.id.gridRight);

		gridAdapterLeft = new LeftGridAdapter(this);
		gridAdapterRight = new RightGridAdapter(this);

		// uicontext
		loadListData();

		// bind
		dataList.setAdapter(listAdapter);

		// The adapters are bound after loadListData has filled the category row and leftData, so
		// the first layout already shows the first category.
		gridLeft.setAdapter(gridAdapterLeft);
		gridRight.setAdapter(gridAdapterRight);

	}

	// operation
	public void addNewTaste(View view) {
		// Handler for the add button: a non-empty name adds a custom-priced taste to currFoodInfo,
		// and an empty or unparsable price falls back to 0, e.g. a name with price "abc" is added
		// at 0.0; an empty name does nothing.
		String name = edtTasteName.getText().toString();
		String price = edtTastePrice.getText().toString();
		if (!StringUtils.isEmptyString(name)) {
			currFoodInfo.addTaste(TasteInfo.CustomPriceTaste(name,
					StringUtils.parseToFloat(price, 0.f)));
			// The left list is redrawn too, so its colouring shows the food now has a taste.
			gridAdapterRight.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Consuming the back key (returning true) skips the default finish, so the order manager
	 * confirmation in ok() still runs.
	 */
	protected boolean tapBackButton() {
		ok();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return tapBackButton();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ok(View view) {
		this.ok();
	}

	/**
	 * Sets the result, finishes the screen, then confirms the taste edit with the order manager:
	 * the add path when the temporary food is new, the change path otherwise.
	 */
	public void ok() {
		// result
		Intent intent = new Intent();
		setResult(requestCode, intent);

		// close
		this.finish();

		// currFoodInfo
		if (OrderManager.sharedManager().isNewTmpFoodInfo()) {
			OrderManager.sharedManager().confirmBindTasteAdd();
		} else {
			OrderManager.sharedManager().confirmBindTasteChange();
		}
	}

	// ui
	private void loadListData() {
		// Rebuilds everything for the current currFoodInfo; genTasteUI must run first because it
		// resets the category list and the index that loadTasteData reads.
		genTasteUI();
		loadTasteData();
		listAdapter.notifyDataSetChanged();
		gridAdapterRight.notifyDataSetChanged();
	}

	private void loadTasteData() {
		leftData.removeAll(leftData);
		// The bind category shows the selected food's own bound tastes instead of the category's
		// list, so the left grid depends on the food as well as on the category.
		TasteCatInfo cat = arrTasteCatInfo.get(selectedTasteCatIndex);
		if (cat.isBindTasteCat()) {
			leftData.addAll(currFoodInfo.getArrBindTasteInfo());
		} else {
			leftData.addAll(cat.getArrTasteInfos());
		}
		gridAdapterLeft.notifyDataSetChanged();
	}

	List<TasteCatInfo> arrTasteCatInfo = new ArrayList<TasteCatInfo>();

	/**
	 * Recreates the category button row from scratch and resets the selection to the first
	 * category, so switching food always starts on category 0.
	 */
	private void genTasteUI() {
		layoutTasteCat.removeAllViews();

		arrTasteCatInfo.removeAll(arrTasteCatInfo);
		selectedTasteCatIndex = 0;
		lstSelectedTasteCatView = null;

		// Only a food with bound tastes that are not suit-bound gets the list that includes the
		// bind category; the other two cases use the plain food taste category list.
		if (currFoodInfo.hasBindTaste()) {
			if (currFoodInfo.hasSuitBindTaste()) {
				arrTasteCatInfo = new TasteCatInfo().getFoodTasteCatList();
			} else {
				arrTasteCatInfo = new TasteCatInfo()
						.getFoodTasteCatListWithBind();
			}
		} else {
			arrTasteCatInfo = new TasteCatInfo().getFoodTasteCatList();
		}

		int idx = 0;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(10, 5, 10, 5);

		for (TasteCatInfo cat : arrTasteCatInfo) {
			Button btn = new Button(this);
			btn.setText("      " + cat.TasteCatName + "      ");
			btn.setTextSize(15.0f);
			btn.setPadding(0, 0, 0, 0);
			btn.setTextColor(this.getResources().getColor(R.color.light_black));
			// The button id is its index in arrTasteCatInfo, and the click handler reads it back
			// as the new selectedTasteCatIndex; e.g. the third button has id 2.
			btn.setId(idx);
			btn.setLayoutParams(layoutParams);
			if (idx == 0)
				lstSelectedTasteCatView = btn;
			layoutTasteCat.addView(btn);

			if (selectedTasteCatIndex == idx) {
				btn.setBackgroundResource(R.drawable.bg_taste_cat_hl);
			} else {
				btn.setBackgroundResource(R.drawable.bg_taste_cat);
			}

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the category already selected does nothing; otherwise the highlight
					// moves from the previous button to this one and only the left grid is
					// refilled.
					if (selectedTasteCatIndex != view.getId()) {
						selectedTasteCatIndex = view.getId();
						view.setBackgroundResource(R.drawable.bg_taste_cat_hl);
						if (lstSelectedTasteCatView != null)
							lstSelectedTasteCatView
									.setBackgroundResource(R.drawable.bg_taste_cat);
						lstSelectedTasteCatView = view;
						loadTasteData();
					}
				}
			});

			idx++;
		}

	}

	// data list view adapter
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
				convertView = layoutInflater.inflate(
						R.layout.listcell_one_taste, null);
			}

			// Rows are compared by reference with currFoodInfo to choose the selected background.
			final FoodInfo info = listData.get(pos);
			if (currFoodInfo == info) {
				convertView.setBackgroundResource(R.drawable.bg_cell_selected);
			} else {
				convertView
						.setBackgroundResource(R.drawable.list_cell_selected);
			}

			// Tapping a row makes its food current and rebuilds the category row and both grids
			// for it.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_cell_selected);
					currFoodInfo = info;
					loadListData();
				}
			});

			// bind
			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);

			// Suit sub-foods are indented with an arrow and a smaller font so they read as
			// children of the first row.
			if (info.isSuitSubFood()) {
				tvCol1.setTextSize(14.0f);
				tvCol1.setText(" -> " + info.FoodName);
			} else {
				tvCol1.setTextSize(17.0f);
				tvCol1.setText(info.FoodName);
			}

			// A food with at least one taste gets a different text colour, which is why every
			// taste change also refreshes this list.
			if (info.getArrTasteInfo().size() > 0) {
				tvCol1.setTextColor(PopTaste.this.getResources().getColor(
						R.color.mainCategoryBg));
			} else {
				tvCol1.setTextColor(PopTaste.this.getResources().getColor(
						R.color.lightblack));
			}

			return convertView;
		}
	}

	// left grid view adapter
	private class LeftGridAdapter extends BaseAdapter {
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

			final TasteInfo taste = leftData.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The food list is refreshed for its colour and the right grid for the new
					// entry; the left grid does not change.
					currFoodInfo.addTaste(taste);
					listAdapter.notifyDataSetChanged();
					gridAdapterRight.notifyDataSetChanged();
				}
			});

			TextView tvRow1 = (TextView) convertView.findViewById(R.id.tvRow1);
			TextView tvRow2 = (TextView) convertView.findViewById(R.id.tvRow2);

			tvRow1.setText(taste.TasteName);
			tvRow2.setText(taste.getCellDisplay());

			return convertView;
		}
	}

	// right grid view adapter
	private class RightGridAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public RightGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads currFoodInfo on every call, so after a food switch a notify is enough to show
			// the new food's tastes.
			return currFoodInfo.tasteSize();
		}

		@Override
		public Object getItem(int position) {
			return currFoodInfo.getTaste(position);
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

			final TasteInfo taste = currFoodInfo.getTaste(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The taste captured when the cell was bound is removed by object, not by grid
					// position.
					currFoodInfo.removeTaste(taste);
					listAdapter.notifyDataSetChanged();
					gridAdapterRight.notifyDataSetChanged();
				}
			});

			TextView tvRow1 = (TextView) convertView.findViewById(R.id.tvRow1);
			TextView tvRow2 = (TextView) convertView.findViewById(R.id.tvRow2);

			tvRow1.setText(taste.TasteName);
			tvRow2.setText(taste.getCellDisplay());

			return convertView;
		}
	}

}
