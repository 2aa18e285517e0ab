/*
 * Popup that collects a user code and password and signs in through LoginManager. The Done key on
 * the password field and the login(View) handler both reach login(), which rejects empty fields
 * before showing a loading indicator. The listener hides the indicator, then branches on the HTTP
 * result. On success it broadcasts a login-UI update and closes the popup. On failure the popup
 * stays open and shows a failure tip with the exception.
 */
package com.telvebex.menu.ui.pop;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

public class PopLogin extends PopActivityBase {

	private LinearLayout layout;
	private EditText edtUserName,edtUserPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_login);
		layout=(LinearLayout)findViewById(R.id.pop_login);
		
		edtUserName=(EditText)this.findViewById(R.id.userName);
		edtUserPwd=(EditText)this.findViewById(R.id.userPwd);
		
		edtUserPwd.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				
				// The return value of true consumes every editor action, including ones other than
				// Done.
				if( actionId==EditorInfo.IME_ACTION_DONE){
					login();
				}
				
				return true;
			}
			
		});
	}
	
	/**
	 * The View parameter is unused; it gives the method the signature an android:onClick handler
	 * needs.
	 */
	public void close(View view){
		
		close();
	}
	
	public void close(){
		
		finish();
	}
	
	public void login(View view){
		login();
	}
	
	public void login(){
		
		final String uname=edtUserName.getText().toString();
		final String pwd=edtUserPwd.getText().toString();
		
		// The user code is checked first, so if both fields are empty only the user-code tip
		// appears.
		if( StringUtils.isEmptyString(uname)){
			showShortTips(R.string.input_usercode);
			return;
		}
		else if( StringUtils.isEmptyString(pwd)){
			showShortTips(R.string.input_password);
			return;
		}
		
		showLoading(false);
		LoginManager loginManager=new LoginManager();
		loginManager.setUserCode(uname);
		loginManager.setPassword(pwd);
		loginManager.startLogin(new OperationListener(){

			@Override
			public void whenFinished(OperationEvent e) {
				
				// Hidden before the branch, so the indicator goes away whether the login succeeds
				// or fails.
				hideLoading();
				if( e.getHttpEvent().isSuccess() ){
					broadcast(BroadcastCenter.kBroadcastUpdateLoginUI);
					finish();
					// This still runs after finish(), because finish() only schedules the close.
					showShortTips(e.getMessage() );
				}
				else{
					showShortTips(R.string.login_failed,e.getHttpEvent().getException() );
				}
			}
		});
	}
	
}
