/*
 * Shows a generic dialog with a title and three labelled text fields, started for a result through
 * one of the showPopThree overloads. The labels, starting values and request code travel in the
 * launching intent and are read back in onCreate. ok() returns the three edited strings in a
 * result intent under the same value keys, finishes, then sends a refresh-table broadcast. Callers
 * read the returned strings with getValue1, getValue2 and getValue3 on the result intent.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.HashMap;
import java.util.Map;

public class PopThreeInput extends PopActivityBase {

	// key
	private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();

	// args
	private static final String kPopThreeTitle = "kPopThreeTitle";
	private static final String kPopThreeLine1 = "kPopThreeLine1";
	private static final String kPopThreeLine2 = "kPopThreeLine2";
	private static final String kPopThreeLine3 = "kPopThreeLine3";
	/**
	 * The value keys carry the starting text in the launch intent and the edited text in the
	 * result intent.
	 */
	private static final String kPopThreeValue1 = "kPopThreeValue1";
	private static final String kPopThreeValue2 = "kPopThreeValue2";
	private static final String kPopThreeValue3 = "kPopThreeValue3";
	private static final String kPopThreeRequestCode = "kPopThreeRequestCode";

	// data
	private int requestCode;

	// ui
	private LinearLayout layout;
	private TextView tvTitle;

	private TextView tvLine1;
	private TextView tvLine2;
	private TextView tvLine3;

	private EditText edtLine1;
	private EditText edtLine2;
	private EditText edtLine3;

	// operation result
	public static String getValue1(Intent intent) {
		return getStringValueIn(intent, kPopThreeValue1);
	}

	public static String getValue2(Intent intent) {
		return getStringValueIn(intent, kPopThreeValue2);
	}

	public static String getValue3(Intent intent) {
		return getStringValueIn(intent, kPopThreeValue3);
	}

	/**
	 * getStringExtra gives null when the key is absent, so callers can get null as well as an
	 * empty string.
	 */
	private static String getStringValueIn(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		return value;
	}

	// operation
	public static void showPopThree(Activity context, String title,
			String line1, String line2, String line3, int requestCode) {
		// Overloads without starting values pass empty strings, so the fields open blank;
		// overloads without extra pass null.
		showPopThree(context, title, line1, line2, line3, "", "", "", requestCode, null);
	}

	public static void showPopThree(Activity context, String title,
			String line1, String line2, String line3, int requestCode, BllBase extra) {
		showPopThree(context, title, line1, line2, line3, "", "", "", requestCode, extra);
	}

	public static void showPopThree(Activity context, String title,
			String line1, String line2, String line3, String val1, String val2,
			String val3, int requestCode) {
		showPopThree(context, title, line1, line2, line3, val1, val2, val3,
				requestCode, null);
	}

	public static void showPopThree(Activity context, String title,
			String line1, String line2, String line3, String val1, String val2,
			String val3, int requestCode, BllBase extra) {
		// extra is kept in the static map under the request code as a string, e.g. 42 becomes
		// "42"; a later call with the same code replaces the earlier entry.
		if(extra != null) {
			extraObj.put("" + requestCode, extra);
		}
		Intent intent = new Intent();
		intent.setClass(context, PopThreeInput.class);
		intent.putExtra(kPopThreeTitle, title);
		intent.putExtra(kPopThreeLine1, line1);
		intent.putExtra(kPopThreeLine2, line2);
		intent.putExtra(kPopThreeLine3, line3);
		intent.putExtra(kPopThreeValue1, val1);
		intent.putExtra(kPopThreeValue2, val2);
		intent.putExtra(kPopThreeValue3, val3);
		// The request code is stored as an extra as well as passed to startActivityForResult,
		// because onCreate reads it back to use as the result code in ok().
		intent.putExtra(kPopThreeRequestCode, requestCode);
		context.startActivityForResult(intent, requestCode);
	}

	// life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_three_input);
		layout = (LinearLayout) findViewById(R.id.popThree);

		// ui
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLine1 = (TextView) findViewById(R.id.tvLine1);
		tvLine2 = (TextView) findViewById(R.id.tvLine2);
		tvLine3 = (TextView) findViewById(R.id.tvLine3);

		edtLine1 = (EditText) findViewById(R.id.edtLine1);
		edtLine2 = (EditText) findViewById(R.id.edtLine2);
		edtLine3 = (EditText) findViewById(R.id.edtLine3);

		// bind
		Intent intent = this.getIntent();
		// Without an intent the labels keep the layout's text and requestCode stays 0.
		if (intent != null) {
			tvTitle.setText(intent.getStringExtra(kPopThreeTitle));
			tvLine1.setText(intent.getStringExtra(kPopThreeLine1));
			tvLine2.setText(intent.getStringExtra(kPopThreeLine2));
			tvLine3.setText(intent.getStringExtra(kPopThreeLine3));

			edtLine1.setText(intent.getStringExtra(kPopThreeValue1));
			edtLine2.setText(intent.getStringExtra(kPopThreeValue2));
			edtLine3.setText(intent.getStringExtra(kPopThreeValue3));

			requestCode = intent.getIntExtra(kPopThreeRequestCode, 0);
		}

		// Only the third field submits on Done; returning true consumes every action from it.
		edtLine3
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

	}

	// operation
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
	 * The request code is passed to setResult as the result code, so the caller receives its own
	 * request code as resultCode together with the three field values.
	 */
	public void ok() {
		// result
		Intent intent = new Intent();
		intent.putExtra(kPopThreeValue1, edtLine1.getText().toString());
		intent.putExtra(kPopThreeValue2, edtLine2.getText().toString());
		intent.putExtra(kPopThreeValue3, edtLine3.getText().toString());
		setResult(requestCode, intent);

		// close
		this.finish();

		// broadcast
		broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}

}
