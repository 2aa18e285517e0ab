/*
 * Popup with a title, one label and one text field that asks for a single value and hands it back
 * to the caller. The showPopOne overloads put the title, label, start value, request code and an
 * optional number flag into the intent. onCreate restores these values, selects the start text
 * and, when the flag is set, switches the field to signed decimal input. ok() returns the edited
 * text under the same key used for the start value, then broadcasts a table refresh. An optional
 * BllBase object passed by the caller is kept in a static map keyed by the request code as text.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

public class PopOneInput extends PopActivityBase {

	private static final String kPopOneTitle="kPopOneTitle";
	private static final String kPopOneLine1="kPopOneLine1";
	private static final String kPopOneValue1="kPopOneValue1";
	private static final String kPopOneTypeNumber="kPopOneInputTypeNumber";
	private static final String kPopOneRequestCode="kPopOneRequestCode";
	
	
	private LinearLayout layout;
	private TextView tvTitle,tvLine1;
	private EditText edtLine1;
	
	private int requestCode;
	/**
	 * The map is static, so it outlives each popup. For example, request code 7 is stored under
	 * "7", and a later call with the same code replaces that entry.
	 */
	private static Map<String, BllBase>  extraObj=new HashMap<String, BllBase> ();
	
	/**
	 * Returns null if the result intent has no value extra.
	 */
	public static String getValue1(Intent intent){
		
		return getStringValueIn(intent,kPopOneValue1);
	}
	
	private static String getStringValueIn(Intent intent,String name){
		
		return intent.getStringExtra(name);
	}
	
	public static void showPopOneNumber(Activity context, String title, String line1, String val1, int requestCode) {

		// Passes a null extra object, so nothing is put in the map.
		showPopOne(context,title, line1, val1, requestCode,true,null);
	}
	
	public static void showPopOne(Activity context,String title, String line1, String val1, int requestCode) {

		showPopOne(context,title, line1, val1, requestCode,false,null);
	}
	
	public static void showPopOne(Activity context,String title,String line1,String val1,int requestCode,boolean number,BllBase extraObject){
		
		if( extraObject!=null ){
			
			extraObj.put(""+requestCode, extraObject);
		}
		
		Intent intent=new Intent();
		intent.setClass(context, PopOneInput.class);
		intent.putExtra(kPopOneTitle, title);
		intent.putExtra(kPopOneLine1, line1);
		intent.putExtra(kPopOneValue1, val1);
		intent.putExtra(kPopOneRequestCode, requestCode);
		
		// The flag is sent as "Y" only for number input; when the extra is absent, onCreate leaves
		// the field as plain text.
		if( number ){
			intent.putExtra(kPopOneTypeNumber, "Y");
		}
		
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_one_input);
		
		layout=(LinearLayout)findViewById(R.id.popOne);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvLine1=(TextView)findViewById(R.id.tvLine1);
		edtLine1=(EditText)findViewById(R.id.edtLine1);
		
		Intent intent=getIntent();
		if(intent!=null){
			tvTitle.setText(intent.getStringExtra(kPopOneTitle));
			tvLine1.setText(intent.getStringExtra(kPopOneLine1));
			edtLine1.setText(intent.getStringExtra(kPopOneValue1));
			// The start value is selected, so typing replaces it instead of appending to it.
			edtLine1.selectAll();
			requestCode=intent.getIntExtra(kPopOneRequestCode, 0);
			
			String number=intent.getStringExtra(kPopOneTypeNumber);
			// The null check is needed because plain-text popups never set the flag.
			if( number!=null && number.equals("Y")){
				// The combined flags allow digits, a decimal point and a leading minus sign.
				edtLine1.setInputType( InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL   | InputType.TYPE_NUMBER_FLAG_SIGNED );
			}
		}
		
		edtLine1.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				
				// Both the Done key and the ok(View) handler reach ok().
				if( actionId==EditorInfo.IME_ACTION_DONE){
					ok();
				}
				
				return true;
			}
			
		});
	}
	
	public void close(View view){
		
		close();
	}

	public void close(){
		
		finish();
	}	
	
	public void ok(View view){
		ok();
	}
	
	public void ok(){
		
		Intent intent=new Intent();
		intent.putExtra(kPopOneValue1, edtLine1.getText().toString() );
		// The request code is passed as the result code, the same way PopList returns its result.
		setResult(requestCode,intent);
		
		finish();
		
		// Sent after finish(), which only schedules the close, so this line still runs.
		broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}
}
