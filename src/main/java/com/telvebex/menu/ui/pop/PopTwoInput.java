/*
 * Generic popup with a title and two labelled text fields, each optionally prefilled and
 * optionally read-only. Every showPopTwo overload funnels into the ten-argument form, which packs
 * all values into Intent extras. On confirm, ok returns both field texts, which the caller reads
 * through getValue1 and getValue2, and broadcasts a table refresh. Pressing Done on the second
 * field's keyboard confirms as well.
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

public class PopTwoInput extends PopActivityBase {
	
	private LinearLayout layout;
	private TextView tvTitle;
	private TextView tvLine1, tvLine2;
	private EditText edtLine1, edtLine2;
	
	// 参数
	private int requestCode;
	
	/**
	 * Intent参数键
	 */
	private static final String kPopTwoTitle = "kPopTwoTitle";
	private static final String kPopTwoLine1 = "kPopTwoLine1";
	private static final String kPopTwoLine2 = "kPopTwoLine2";
	private static final String kPopTwoValue1 = "kPopTwoValue1";
	private static final String kPopTwoValue2 = "kPopTwoValue2";
	private static final String kPopTwoRequestCode = "kPopTwoRequestCode";
	
	/**
	 * Boolean extras; onCreate treats a missing one as true.
	 */
	private static final String kEditAble1 = "kEditAble1"; // 第一个可编辑
	private static final String kEditAble2 = "kEditAble2"; // 第二个可编辑
	
    /**
     * Static and shared by all instances; a non-null bll is stored under the plain decimal request
     * code, e.g. "12".
     */
    private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();
    
    public static String getValue1(Intent intent) {
    	return getStringValueIn(intent, kPopTwoValue1);
    }
    
    public static String getValue2(Intent intent) {
    	return getStringValueIn(intent, kPopTwoValue2);
    }
    
    private static String getStringValueIn(Intent intent, String key) {
    	return intent.getStringExtra(key);
    }
    
    /**
     * The shorter overloads pass empty prefills, both fields editable, and, where none is given,
     * no bll.
     */
    public static void showPopTwo(Activity context, String title, String line1, String line2, int requestCode) {
    	showPopTwo(context, title, line1, line2, "", "", true, true, requestCode, null);
    }
    
    public static void showPopTwo(Activity context, String title, String line1, String line2, int requestCode, BllBase bll) {
    	showPopTwo(context, title, line1, line2, "", "", true, true, requestCode, bll);
    }
    
    public static void showPopTwo(Activity context, String title, String line1, String line2, String val1, String val2, int requestCode) {
    	showPopTwo(context, title, line1, line2, val1, val2, true, true, requestCode, null);
    }
    
    /**
     * The request code goes both into the extras, so ok can return it, and to
     * startActivityForResult.
     */
    public static void showPopTwo(Activity context, String title, String line1, String line2, String val1, String val2, boolean editAble1, boolean editAble2, int requestCode, BllBase bll) {
    	// 将附加参数保存在内部的Map中，以requestCode作为Key
    	if (bll != null) {
    		extraObj.put("" + requestCode, bll);
    	}
    	
		Intent intent = new Intent();
		intent.setClass(context, PopTwoInput.class);
		intent.putExtra(kPopTwoTitle, title);
		intent.putExtra(kPopTwoLine1, line1);
		intent.putExtra(kPopTwoLine2, line2);
		intent.putExtra(kPopTwoValue1, val1);
		intent.putExtra(kPopTwoValue2, val2);
		intent.putExtra(kEditAble1, editAble1);
		intent.putExtra(kEditAble2, editAble2);
		intent.putExtra(kPopTwoRequestCode, requestCode);

		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_two_input);
		
		layout = (LinearLayout)findViewById(R.id.popTwo);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvLine1 = (TextView)findViewById(R.id.tvLine1);
		tvLine2 = (TextView)findViewById(R.id.tvLine2);
		edtLine1 = (EditText)findViewById(R.id.edtLine1);
		edtLine2 = (EditText)findViewById(R.id.edtLine2);
		
		// 获取参数
		Intent intent = getIntent();
		if (intent != null) {
			tvTitle.setText(intent.getStringExtra(kPopTwoTitle));
			tvLine1.setText(intent.getStringExtra(kPopTwoLine1));
			tvLine2.setText(intent.getStringExtra(kPopTwoLine2));
			edtLine1.setText(intent.getStringExtra(kPopTwoValue1));
			edtLine2.setText(intent.getStringExtra(kPopTwoValue2));
			// Falls back to 0 when the extra is absent; ok hands it back as the result code.
			requestCode = intent.getIntExtra(kPopTwoRequestCode, 0);
			
			boolean editAble1 = intent.getBooleanExtra(kEditAble1, true);
			boolean editAble2 = intent.getBooleanExtra(kEditAble2, true);
			
			// setEnabled blocks editing, and setFocusable(false) also keeps a read-only field from
			// taking focus.
			edtLine1.setEnabled(editAble1);
			edtLine2.setEnabled(editAble2);
			
			edtLine1.setFocusable(editAble1);
			edtLine2.setFocusable(editAble2);
		}
		
		edtLine2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any action id returns true, so the listener consumes every editor action, but
				// only Done confirms.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ok();					
				}
				return true;
			}
		});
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
	
	/**
	 * Both texts are returned whether or not their field was editable. The result code is the
	 * request code the popup was opened with.
	 */
	public void ok() {
		// 关闭
		Intent intent = new Intent();
		// 附加参数
		intent.putExtra(kPopTwoValue1, edtLine1.getText().toString());
		intent.putExtra(kPopTwoValue2, edtLine2.getText().toString());
		
		setResult(requestCode, intent);
		
		finish();
		// 刷新桌台/菜单
		broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}
}
