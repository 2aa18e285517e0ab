/*
 * Lets the user pick one of a table's sale lines for which canChengZhong is true, filter those
 * lines by item code, enter a count and submit it through DeskManger.chengZhong. loadData fetches
 * the table's sale list, keeps the matching lines in listResult and mirrors them into
 * listResultCopy. loadSearchData filters that copy by item code whenever the search text changes.
 * Tapping a row calls itemSelected, which sets selectedItem and foodNo and redraws the highlight.
 * ok submits the table number, foodNo, the count and the selected row's item sequence; the
 * callback then returns the table number with the request code as result code and broadcasts a
 * table refresh.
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
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.ResponseSaleList;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.RowDeskSaleList;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopChengZhong extends PopActivityBase {
	private static final String kPopTableNo = "kPopTableNo";
	private static final String kPopRequestCode = "kPopRequestCode";

	private LinearLayout layout;
	private LinearLayout layoutTitle;
	private TextView tvTableNo;
	private TextView tvFoodNo;
	private EditText edtCount;
	private EditText edtSch;

	private ListView resultList;
	private ResultListAdapter listAdapter;

	private String tableNo;
	private int requestCode;
	private List<Object> listResult = new ArrayList<Object>();
	/**
	 * Unfiltered copy of the loaded rows; loadSearchData rebuilds listResult from it, so filtering
	 * never loses rows.
	 */
	private List<Object> listResultCopy = new ArrayList<Object>();
	/**
	 * Static map keyed by "k" plus the request code; showPopChengZhong fills it when objSearch is
	 * non-null and getExtraObj reads it.
	 */
	private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();

	/**
	 * foodNo is set together with selectedItem in itemSelected, while foodCount is read from
	 * edtCount at submit time.
	 */
	private String foodNo;
	private String foodCount;

	private RowDeskSaleList selectedItem;

	public static String getTableNo(Intent intent) {
		return getStringValueIn(intent, kPopTableNo);
	}

	public static BllBase getExtraObj(int requestCode) {
		return extraObj.get("k" + requestCode);
	}

	private static String getStringValueIn(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	public static void showPopChengZhong(Activity activity, String tableNo,
			int requestcode, BllBase objSearch) {
		if (objSearch != null) {
			extraObj.put("k" + requestcode, objSearch);
		}

		Intent intent = new Intent();
		intent.setClass(activity, PopChengZhong.class);
		intent.putExtra(kPopTableNo, tableNo);
		intent.putExtra(kPopRequestCode, requestcode);
		activity.startActivityForResult(intent, requestcode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_chengzhong);
		layout = (LinearLayout) findViewById(R.id.popChengZhong);
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);

		Intent intent = getIntent();
		if (intent != null) {
			tableNo = intent.getStringExtra(kPopTableNo);
			requestCode = intent.getIntExtra(kPopRequestCode, 0);
		}

		tvTableNo = (TextView) findViewById(R.id.tvTableNo);
		tvTableNo.setText(getString(R.string.table_no) + ":" + this.tableNo);

		tvFoodNo = (TextView) findViewById(R.id.tvFoodNo);
		// Tapping the item-code label reloads the sale list from the server, which also clears the
		// search text.
		tvFoodNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutTitle.setVisibility(View.VISIBLE);
				loadData();
			}
		});

		edtCount = (EditText) findViewById(R.id.edtCount);

		edtSch = (EditText) findViewById(R.id.edtSearch);
		edtSch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText("") call inside loadData.
				loadSearchData(edtSch.getText().toString());
			}
		});

		listAdapter = new ResultListAdapter(this);
		resultList = (ListView) findViewById(R.id.resultList);
		resultList.setAdapter(listAdapter);

		layoutTitle.setVisibility(View.VISIBLE);

		// edtSch is assigned before this call, which matters because loadData clears its text.
		loadData();
	}

	public void close(View view) {
		close();
	}

	public void close() {
		finish();
	}

	public void ok(View view) {

		foodCount = edtCount.getText().toString();
		// foodNo is assigned only in itemSelected, together with selectedItem, so passing this
		// check means a row was chosen and selectedItem is non-null for getItemSeq below.
		if (StringUtils.isEmptyString(foodNo)) {
			showShortTips(R.string.by_foodno_error);
		} else {
			// An empty count becomes 1 and is written back into the field so the user sees what
			// was sent.
			if (StringUtils.isEmptyString(foodCount)) {
				foodCount = "1";
				edtCount.setText(foodCount);
			}

			showLoading(false);

			new DeskManger().chengZhong(new OperationListener() {
				public void whenFinished(OperationEvent event) {
					hideLoading();
					showLongTips(event.getMessage());
					// Called whatever the message says, closing the pop and requesting a table
					// refresh.
					finishSelf();
				}
			}, this.tableNo, this.foodNo, this.foodCount, this.selectedItem
					.getItemSeq());
		}
	}

	private void finishSelf() {
		Intent intent = new Intent();
		intent.putExtra(kPopTableNo, this.tableNo);
		setResult(this.requestCode, intent);
		finish();

		// The refresh broadcast is sent after finish has been requested, since finish does not
		// stop the rest of this method from running.
		broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}

	private void loadData() {
		// The copy is cleared before the search text is reset, so the watcher's loadSearchData
		// call finds an empty copy and returns at once instead of restoring the old rows.
		listResultCopy.removeAll(listResultCopy);
		listResult.removeAll(listResult);
		edtSch.setText("");
		showLoading(false);
		new DeskManger().tableSaleList(new OperationListener() {
			public void whenFinished(OperationEvent event) {
				hideLoading();
				ResponseSaleList response = (ResponseSaleList) event
						.getResponse();
				if (response.isOK()) {
					List<RowDeskSaleList> listRow = response.getListRow();

					for (RowDeskSaleList info : listRow) {
						if (info.canChengZhong()) {
							listResult.add(info);
						}
					}

					// The copy is rebuilt only after the response arrives; until then, searches
					// return early.
					listResultCopy.removeAll(listResultCopy);
					listResultCopy.addAll(listResult);

					listAdapter.notifyDataSetChanged();
				}
			}
		}, this.tableNo);
	}

	private void loadSearchData(String sch) {
		// Nothing has loaded yet, so there is nothing to filter.
		if (listResultCopy.size() == 0) {
			return;
		}

		if (StringUtils.isEmptyString(sch)) {
			listResult.removeAll(listResult);
			listResult.addAll(listResultCopy);

			listAdapter.notifyDataSetChanged();
		} else {
			// Case-insensitive substring match on the item code; for example, the search "ab"
			// keeps a row with code "XAB1" and drops one with "XA1".
			sch = sch.toUpperCase();
			List<Object> tmp = new ArrayList<Object>();
			for (Object info : listResultCopy) {
				if (((RowDeskSaleList) info).getPluno().toUpperCase()
						.indexOf(sch) != -1) {
					tmp.add(info);
				}
			}
			// listResult is replaced rather than refilled, which leaves listResultCopy untouched;
			// the adapter reads the field through PopChengZhong.this, so it sees the new list.
			listResult = tmp;
			listAdapter.notifyDataSetChanged();
		}
	}

	private void itemSelected(int pos) {
		// pos indexes the list as currently shown, which may be the filtered listResult.
		Object obj = listResult.get(pos);
		RowDeskSaleList info = (RowDeskSaleList) obj;

		selectedItem = info;

		this.foodNo = info.getPluno();
		tvFoodNo.setText(getString(R.string.by_foodno) + ":" + this.foodNo);

		listAdapter.notifyDataSetChanged();
	}

	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ResultListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return PopChengZhong.this.listResult.size();
		}

		public Object getItem(int position) {
			return PopChengZhong.this.listResult.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(
						R.layout.listcell_tuicai, null);
			}
			// The listener is reattached on each bind so a recycled cell selects the position it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					itemSelected(pos);
				}
			});

			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
			TextView tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
			TextView tvCol4 = (TextView) convertView.findViewById(R.id.tvCol4);
			Object obj = listResult.get(pos);
			RowDeskSaleList info = (RowDeskSaleList) obj;

			// Rows are matched by item sequence rather than position, so the highlight stays on
			// the chosen line after filtering shifts positions.
			if (selectedItem != null
					&& info.getItemSeq().equals(selectedItem.getItemSeq())) {
				convertView.setBackgroundResource(R.drawable.bg_cell_selected);
			} else {
				convertView.setBackgroundResource(R.drawable.bg_transparent);
			}

			tvCol1.setText(info.getPluno());
			tvCol2.setText(info.getPluName());
			tvCol3.setText(info.getSalePrice());
			tvCol4.setText(info.getSaleQty());

			return convertView;
		}
	}

}
