/*
 * Shows the sale lines of one table with their total amount, and can print that table's bill.
 * showPopBill stores an optional BllBase under "k" plus the request code in a static map for
 * getExtraObj, then starts this activity with the table number and request code as extras.
 * onCreate reads those extras, labels the table, attaches the adapter and calls loadData. loadData
 * asks DeskManger for the table's sale list and fills listResult and the total when the response
 * is OK. Both ok and the print callback end by returning the table number, using the request code
 * as the result code.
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

import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.ResponseSaleList;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.RowDeskSaleList;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopBill extends PopActivityBase {
	private static final String kPopTableNo = "kPopTableNo";
	private static final String kPopRequestCode = "kPopRequestCode";

	private LinearLayout layout;
	private TextView tvTableNo;
	private TextView tvTableAmount;
	private ListView resultList;
	private ResultListAdapter listAdapter;

	private String tableNo;
	private int requestCode;
	private List<Object> listResult = new ArrayList<Object>();
	/**
	 * Shared across instances and keyed by "k" plus the request code; for example, request code 5
	 * stores under "k5", and a later showPopBill with the same code replaces that entry.
	 */
	private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();

	public static String getTableNo(Intent intent) {
		return getStringValueIn(intent, kPopTableNo);
	}

	public static BllBase getExtraObj(int requestCode) {
		return extraObj.get("k" + requestCode);
	}

	private static String getStringValueIn(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	public static void showPopBill(Activity activity, String tableNo,
			int requestcode, BllBase objSearch) {
		// A null objSearch leaves any earlier entry for that key in place.
		if (objSearch != null) {
			extraObj.put("k" + requestcode, objSearch);
		}

		Intent intent = new Intent();
		intent.setClass(activity, PopBill.class);
		intent.putExtra(kPopTableNo, tableNo);
		// The request code is sent both as an extra and as the startActivityForResult code so that
		// ok can hand it back.
		intent.putExtra(kPopRequestCode, requestcode);
		activity.startActivityForResult(intent, requestcode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_bill);
		layout = (LinearLayout) findViewById(R.id.popBill);

		Intent i = getIntent();
		if (i != null) {
			tableNo = i.getStringExtra(kPopTableNo);
			requestCode = i.getIntExtra(kPopRequestCode, 0);
		}

		tvTableNo = (TextView) findViewById(R.id.tvTableNo);
		tvTableNo.setText(getString(R.string.table_no) + ":" + this.tableNo);

		tvTableAmount = (TextView) findViewById(R.id.tvTableAmount);

		listAdapter = new ResultListAdapter(this);
		resultList = (ListView) findViewById(R.id.resultList);
		resultList.setAdapter(listAdapter);

		loadData();
	}

	public void close(View view) {
		close();
	}

	public void close() {
		finish();
	}

	public void ok(View view) {
		ok();
	}

	public void ok() {
		Intent intent = new Intent();
		intent.putExtra(kPopTableNo, this.tableNo);
		// The result code is the request code rather than RESULT_OK, so the caller's
		// onActivityResult receives that value as resultCode.
		setResult(this.requestCode, intent);
		finish();
	}

	public void print(View view) {
		// Shows the loading indicator while DeskManger prints; the listener hides it, shows the
		// returned message and closes through ok whatever the message says.
		showLoading(false);
		new DeskManger().printBill(new OperationListener() {
			public void whenFinished(OperationEvent event) {
				hideLoading();
				showLongTips(event.getMessage());
				ok();
			}
		}, this.tableNo);
	}

	private void loadData() {
		// Empties the list before the request so rows from an earlier load are not kept.
		listResult.removeAll(listResult);
		showLoading(false);
		new DeskManger().tableSaleList(new OperationListener() {
			public void whenFinished(OperationEvent event) {
				hideLoading();
				ResponseSaleList response = (ResponseSaleList) event
						.getResponse();
				// On a failed response no rows are added, the total label is not updated and only
				// the returned message is shown.
				if (response.isOK()) {
					List<RowDeskSaleList> listRow = response.getListRow();
					// Float sum of the line totals; for example, 12.5 and 3.25 give 15.75, which
					// is shown with two decimals after the label and the currency unit.
					float amount = 0F;
					for (RowDeskSaleList info : listRow) {
						listResult.add(info);
						amount += info.getTotalMoney();
					}

					tvTableAmount.setText(getString(R.string.table_bill_amount)
							+ ":"
							+ getString(R.string.monetary_unit)
							+ String.format("%.2f", amount));

					// The adapter reads listResult directly, so this refresh is what makes the new
					// rows appear.
					listAdapter.notifyDataSetChanged();
				} else {
					showShortTips(response.getReturnMsg());
				}
			}
		}, this.tableNo);
	}

	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ResultListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return PopBill.this.listResult.size();
		}

		public Object getItem(int position) {
			return PopBill.this.listResult.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(
						R.layout.listcell_five, null);
			}

			TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
			TextView tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
			TextView tvCol4 = (TextView) convertView.findViewById(R.id.tvCol4);
			TextView tvCol5 = (TextView) convertView.findViewById(R.id.tvCol5);
			// Every entry in listResult is a RowDeskSaleList added by loadData, which makes this
			// cast hold.
			RowDeskSaleList info = (RowDeskSaleList) listResult.get(pos);

			tvCol1.setText(info.getPluno());
			tvCol2.setText(info.getPluName());
			tvCol3.setText(info.getSaleQty());
			// The unit price is shown as returned, while the line total is formatted to two
			// decimals.
			tvCol4.setText(getString(R.string.monetary_unit)
					+ info.getSalePrice());
			tvCol5.setText(getString(R.string.monetary_unit)
					+ String.format("%.2f", info.getTotalMoney()));

			return convertView;
		}
	}
}
