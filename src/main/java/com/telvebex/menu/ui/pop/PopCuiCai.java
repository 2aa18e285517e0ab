/*
 * Pop-up activity that sends a hurry request for one table: for the whole table, or for one big
 * category, small category or food picked from that table's current sale list. showPopCuiCai can
 * store a BllBase in a static map under the request code, and passes the table number and request
 * code as extras. Choosing a mode on the radio group resets the selection and reloads the list
 * through tableSaleList. Typing in the search box filters the loaded rows by code, and tapping a
 * row sets selecteValue. ok sends the request through the DeskManger call for that mode, and
 * finishSelf returns the chosen code and table number and broadcasts a table refresh.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.ResponseSaleList;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.FoodBigCatInfo;
import com.telvebex.menu.dal.FoodSmallCatInfo;
import com.telvebex.menu.modal.RowDeskSaleList;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopCuiCai extends PopActivityBase {
	/**
	 * Static, so entries outlive the activity and are shared by every instance; keys are "k" plus
	 * the request code, e.g. request code 7 gives "k7", which getExtraObj builds the same way.
	 */
	private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();
	private static final String kPopTableNo = "kPopTableNo";
	private static final String kPopRequestCode = "kPopRequestCode";
	private static final String kPopValue = "kPopValue";
	/**
	 * Mode values stored in cuiWay; the four branches in ok, loadData, loadSearchData,
	 * itemSelected and the adapter compare against exactly these.
	 */
	private static int ByTableNo = 1;
	private static int ByCatNo = 2;
	private static int BySCatNo = 3;
	private static int ByFoodNo = 4;
	private ResultListAdapter listAdapter;
	private LinearLayout layout;

	private ListView resultList;
	private TextView tvDesc;
	private EditText edtSch;
	// 催菜，餐台，菜类，小菜类，菜
	private int cuiWay;
	private String tableNo;
	/**
	 * Code of the tapped category or food, null until a row is tapped and reset to null on every
	 * mode change; it is sent with the hurry request and returned to the caller.
	 */
	private String selecteValue;

	/**
	 * Rows the list view shows; loadSearchData may swap in a filtered list, and the adapter reads
	 * this field on every call, so it always sees the current one.
	 */
	private List<Object> listResult = new ArrayList<Object>();
	/**
	 * Full unfiltered rows of the last load; search filters from here, so an empty copy means
	 * nothing is loaded and search does nothing.
	 */
	private List<Object> listResultCopy = new ArrayList<Object>();
	/**
	 * Read from the starting intent, 0 if absent; finishSelf hands it back as the result code.
	 */
	private int requestCode;

	public static String getValue(Intent intent) {
		return getStringValueIn(intent, kPopValue);
	}

	public static String getTableNo(Intent intent) {
		return getStringValueIn(intent, kPopTableNo);
	}

	public static BllBase getExtraObj(int requestCode) {
		return extraObj.get("k" + requestCode);
	}

	private static String getStringValueIn(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	/**
	 * A null bll stores nothing, so an entry left by an earlier call with the same request code
	 * stays; a non-null bll replaces it.
	 */
	public static void showPopCuiCai(Activity context, String tableNo, int requestCode, BllBase bll) {
		if (bll != null) {
			extraObj.put("k" + requestCode, bll);
		}

		Intent intent = new Intent();
		intent.setClass(context, PopCuiCai.class);
		intent.putExtra(kPopTableNo, tableNo);
		intent.putExtra(kPopRequestCode, requestCode);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_cuicai);

		layout = (LinearLayout) this.findViewById(R.id.popCuiCai);

		Intent intent = this.getIntent();
		if (intent != null) {
			this.tableNo = intent.getStringExtra(kPopTableNo);
			this.requestCode = intent.getIntExtra(kPopRequestCode, 0);
		}

		// Matches the radio button checked below; setChecked runs before the listener is attached,
		// so loadData does not run at start and table mode begins with an empty list.
		cuiWay = ByTableNo;

		tvDesc = (TextView) findViewById(R.id.tvDesc);

		tvDesc.setText(getString(R.string.table_no) + ":" + this.tableNo);

		edtSch = (EditText) findViewById(R.id.edtSearch);
		edtSch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also fires when loadData clears the text; that call finds listResultCopy empty
				// and returns.
				loadSearchData(edtSch.getText().toString());
			}
		});

		listAdapter = new ResultListAdapter(this);
		resultList = (ListView) findViewById(R.id.resultList);
		resultList.setAdapter(listAdapter);

		// 默认选中按餐台催菜
		RadioButton rb1 = (RadioButton) findViewById(R.id.byTableNo);
		rb1.setChecked(true);

		((RadioGroup) findViewById(R.id.rgCuiWay)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.byTableNo) {
					cuiWay = ByTableNo;
					tvDesc.setText(getString(R.string.table_no) + ":" + tableNo);
				} else if (checkedId == R.id.byCatNo) {
					cuiWay = ByCatNo;
				} else if (checkedId == R.id.bySCatNo) {
					cuiWay = BySCatNo;
				} else if (checkedId == R.id.byFoodNo) {
					cuiWay = ByFoodNo;
				}

				// Runs for every mode, including table mode, where it only empties the list.
				loadData();
			}
		});
	}

	public void close(View view) {
		this.close();
	}

	public void close() {
		this.finish();
	}

	public void ok(View view) {
		// Big-category and small-category modes both go through catHurry with the picked code;
		// selecteValue is passed as is, null if no row was tapped.
		if (cuiWay == ByTableNo) {
			this.showLoading(false);
			// In each branch the listener hides the loading indicator, shows the server message
			// and finishes, without checking whether the request succeeded.
			new DeskManger().deskHurry(new OperationListener() {
				@Override
				public void whenFinished(OperationEvent event) {
					PopCuiCai.this.hideLoading();
					PopCuiCai.this.showLongTips(event.getMessage());
					PopCuiCai.this.finishSelf();
				}
			}, tableNo);
		} else if (cuiWay == ByCatNo) {
			this.showLoading(false);
			new DeskManger().catHurry(new OperationListener() {
				@Override
				public void whenFinished(OperationEvent event) {
					PopCuiCai.this.hideLoading();
					PopCuiCai.this.showLongTips(event.getMessage());
					PopCuiCai.this.finishSelf();
				}
			}, tableNo, this.selecteValue);
		} else if (cuiWay == BySCatNo) {
			this.showLoading(false);
			new DeskManger().catHurry(new OperationListener() {
				@Override
				public void whenFinished(OperationEvent event) {
					PopCuiCai.this.hideLoading();
					PopCuiCai.this.showLongTips(event.getMessage());
					PopCuiCai.this.finishSelf();
				}
			}, tableNo, this.selecteValue);
		} else if (cuiWay == ByFoodNo) {
			this.showLoading(false);
			new DeskManger().foodHurry(new OperationListener() {
				@Override
				public void whenFinished(OperationEvent event) {
					PopCuiCai.this.hideLoading();
					PopCuiCai.this.showLongTips(event.getMessage());
					PopCuiCai.this.finishSelf();
				}
			}, tableNo, this.selecteValue);
		} else {
			this.finishSelf();
		}
	}

	private void finishSelf() {
		Intent intent = new Intent();
		intent.putExtra(kPopValue, this.selecteValue);
		intent.putExtra(kPopTableNo, this.tableNo);

		// The request code goes back as the result code, next to the chosen code and table number.
		setResult(requestCode, intent);
		this.finish();
		this.broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}

	private void loadData() {
		// Lists and selection are cleared before the search text, so the text watcher fired by
		// setText finds no rows and does not bring back old ones.
		listResultCopy.removeAll(listResultCopy);
		listResult.removeAll(listResult);
		selecteValue = null;
		edtSch.setText("");

		// Table mode hurries the whole table and needs no list, so the adapter is refreshed with
		// the empty lists and no request is made.
		if (cuiWay != ByFoodNo && cuiWay != ByCatNo && cuiWay != BySCatNo) {
			listResultCopy.addAll(listResult);
			listAdapter.notifyDataSetChanged();
			return;
		}

		this.showLoading(false);
		// The answer arrives later; cuiWay is read again inside the callback, so rows are built
		// for whichever mode is current when it returns.
		new DeskManger().tableSaleList(new OperationListener() {
			@Override
			public void whenFinished(OperationEvent event) {
				PopCuiCai.this.hideLoading();
				ResponseSaleList response = (ResponseSaleList) event.getResponse();
				if (response.isOK()) {
					// A mode switched twice gets two answers; only the last one's rows stay.
					listResult.clear();
					listResultCopy.clear();
					List<RowDeskSaleList> listRow = response.getListRow();
					if (cuiWay == ByCatNo) {
						for (RowDeskSaleList info : listRow) {
							// 数量为0和等叫的菜忽略,菜所属类别为空的菜忽略
							if ("0".equals(info.getSaleQty()) || info.isPrintStateDengJiao() || info.getBcatno() == null) {
								continue;
							}

							FoodBigCatInfo cate = new FoodBigCatInfo();
							cate.CatName = info.getBcatname();
							cate.CatNo = info.getBcatno();
							// contains uses equals, so whether two rows of the same big category
							// collapse into one entry depends on FoodBigCatInfo.equals; order
							// follows first appearance in the sale list.
							if (!listResult.contains(cate)) {
								listResult.add(cate);
							}
						}
					} else if (cuiWay == BySCatNo) {
						for (RowDeskSaleList info : listRow) {
							// 数量为0和等叫的菜忽略,菜所属类别为空的菜忽略
							if ("0".equals(info.getSaleQty()) || info.isPrintStateDengJiao() || info.getScatno() == null) {
								continue;
							}

							FoodSmallCatInfo cate = new FoodSmallCatInfo();
							cate.CatName = info.getScatName();
							cate.CatNo = info.getScatno();
							if (!listResult.contains(cate)) {
								listResult.add(cate);
							}
						}
					} else if (cuiWay == ByFoodNo) {
						for (RowDeskSaleList info : listRow) {
							// 数量为0和等叫的菜忽略
							if ("0".equals(info.getSaleQty()) || info.isPrintStateDengJiao()) {
								continue;
							}

							// Food rows are not merged, so a food that appears in two sale rows is
							// listed twice.
							listResult.add(info);
						}
					}

					// The copy is taken before any search, so it holds the full set that later
					// filters start from.
					listResultCopy.addAll(listResult);
					listAdapter.notifyDataSetChanged();
				}
			}
		}, tableNo);
	}

	private void loadSearchData(String sch) {
		if (listResultCopy.size() == 0) {
			return;
		}

		// Empty text puts the full set back into whatever list object listResult currently refers
		// to.
		if (StringUtils.isEmptyString(sch)) {
			listResult.removeAll(listResult);
			listResult.addAll(listResultCopy);
			listAdapter.notifyDataSetChanged();
		} else {
			// Matching is a case-insensitive substring test on the code only, not the name; e.g.
			// "a0" becomes "A0" and keeps CatNo "A01" but drops "B02".
			sch = sch.toUpperCase();
			List<Object> tmp = new ArrayList<Object>();
			if (cuiWay == ByCatNo) {
				for (Object info : listResultCopy) {
					FoodBigCatInfo realInfo = (FoodBigCatInfo) info;
					if (realInfo.CatNo.toUpperCase().indexOf(sch) != -1) {
						tmp.add(info);
					}
				}
			} else if (cuiWay == BySCatNo) {
				for (Object info : listResultCopy) {
					FoodSmallCatInfo realInfo = (FoodSmallCatInfo) info;
					if (realInfo.CatNo.toUpperCase().indexOf(sch) != -1) {
						tmp.add(info);
					}
				}
			} else if (cuiWay == ByFoodNo) {
				for (Object info : listResultCopy) {
					RowDeskSaleList realInfo = (RowDeskSaleList) info;
					if (realInfo.getPluno().toUpperCase().indexOf(sch) != -1) {
						tmp.add(info);
					}
				}
			}

			// The field now points at a new list, leaving listResultCopy untouched for the next
			// search.
			listResult = tmp;
			listAdapter.notifyDataSetChanged();
		}
	}

	private void itemSelected(int pos) {
		// pos indexes the list as currently filtered, the same list the adapter drew from.
		Object obj = listResult.get(pos);
		if (cuiWay == ByCatNo) {
			FoodBigCatInfo info = (FoodBigCatInfo) obj;
			tvDesc.setText(getString(R.string.by_catno) + ":" + info.CatNo);
			selecteValue = info.CatNo;
		} else if (cuiWay == BySCatNo) {
			FoodSmallCatInfo info = (FoodSmallCatInfo) obj;
			tvDesc.setText(getString(R.string.by_scatno) + ":" + info.CatNo);
			selecteValue = info.CatNo;
		} else if (cuiWay == ByFoodNo) {
			RowDeskSaleList info = (RowDeskSaleList) obj;
			tvDesc.setText(getString(R.string.by_foodno) + ":" + info.getPluno());
			selecteValue = info.getPluno();
		}

		// Redraws so the tapped row gets the selected background and the old one loses it.
		listAdapter.notifyDataSetChanged();
	}

	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ResultListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				// Recycled cells keep their old listener, text and background, so all three are
				// set again below for this position.
				convertView = this.layoutInflater.inflate(R.layout.listcell_four, null);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemSelected(pos);
				}
			});

			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
			TextView tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
			TextView tvCol4 = (TextView) convertView.findViewById(R.id.tvCol4);
			// Width 0 with weight 1 lets the fourth column share the row by weight; height is 50.
			tvCol4.setLayoutParams(new LinearLayout.LayoutParams(0, 50, 1f));

			// Only food mode fills the third column with the price, so it is cleared first to drop
			// text left in a recycled cell.
			tvCol3.setText("");
			Object obj = listResult.get(pos);
			if (cuiWay == ByCatNo) {
				FoodBigCatInfo info = (FoodBigCatInfo) obj;
				tvCol1.setText(info.CatNo);
				tvCol2.setText(info.CatName);

				// A row is highlighted when its code equals selecteValue, so the selection stays
				// marked after a search as long as the row is still listed.
				if (selecteValue != null && selecteValue.equals(info.CatNo)) {
					convertView.setBackgroundResource(R.drawable.bg_cell_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.bg_transparent);
				}
			} else if (cuiWay == BySCatNo) {
				FoodSmallCatInfo info = (FoodSmallCatInfo) obj;
				tvCol1.setText(info.CatNo);
				tvCol2.setText(info.CatName);

				if (selecteValue != null && selecteValue.equals(info.CatNo)) {
					convertView.setBackgroundResource(R.drawable.bg_cell_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.bg_transparent);
				}
			} else if (cuiWay == ByFoodNo) {
				RowDeskSaleList info = (RowDeskSaleList) obj;
				tvCol1.setText(info.getPluno());
				tvCol2.setText(info.getPluName());
				tvCol3.setText(info.getSalePrice());

				if (selecteValue != null && selecteValue.equals(info.getPluno())) {
					convertView.setBackgroundResource(R.drawable.bg_cell_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.bg_transparent);
				}
			}

			return convertView;
		}
	}
}
