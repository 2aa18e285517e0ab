/*
 * Asks for a user code and a password, then checks whether that user holds the permission tied to
 * the request code it was opened with. showPopAuth puts the title text and the request code into
 * extras and also passes the request code to startActivityForResult, so onCreate can read back
 * which check to run. confirm validates the two fields and runs the CashierInfo check for the
 * ZengSong or Tuicai request code. On success, ok returns the user code under kPopValue, which the
 * caller reads with getUserName.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.dal.CashierInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

public class PopAuth extends PopActivityBase {
	private static final String kPopTitle = "kPopTitle";
	private static final String kPopRequestCode = "kPopRequestCode";
	public static final String kPopValue = "kPopValue";

	private EditText edtUserName;
	private EditText edtUserPwd;
	private LinearLayout layout;
	private TextView tvTitle;
	private int requestCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_auth);
		this.layout = ((LinearLayout) findViewById(R.id.pop_login));
		this.tvTitle = ((TextView) findViewById(R.id.tvTitle));
		this.edtUserName = ((EditText) findViewById(R.id.userName));
		this.edtUserPwd = ((EditText) findViewById(R.id.userPwd));

		this.edtUserPwd
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// When the password editor reports action id 6, the same confirm path as
						// the button runs; the listener returns true for every action, so the
						// editor action is always consumed.
						if (actionId == 6) {
							confirm();
						}
						return true;
					}
				});

		Intent i = getIntent();
		if (i != null) {
			this.tvTitle.setText(i.getStringExtra(kPopTitle));
			// Defaults to 0 when the extra is absent.
			this.requestCode = i.getIntExtra(kPopRequestCode, 0);
		}
	}

	public static void showPopAuth(Activity activity, int title_id,
			int requestcode) {
		String title = activity.getString(title_id);
		Intent intent = new Intent();
		intent.setClass(activity, PopAuth.class);
		intent.putExtra(kPopTitle, title);
		intent.putExtra(kPopRequestCode, requestcode);
		activity.startActivityForResult(intent, requestcode);
	}

	/**
	 * Reads the user code that ok put into the result intent.
	 */
	public static String getUserName(Intent pIntent) {
		return getStringValueIn(pIntent, kPopValue);
	}

	private static String getStringValueIn(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	public void close(View view) {
		close();
	}

	public void close() {
		finish();
	}

	public void confirm(View view) {
		confirm();
	}

	public void confirm() {
		String uname = edtUserName.getText().toString();
		String pwd = edtUserPwd.getText().toString();

		// The user code is checked before the password, so with both fields empty only the
		// user-code tip appears.
		if (StringUtils.isEmptyString(uname)) {
			showShortTips(R.string.input_usercode);
		} else if (StringUtils.isEmptyString(pwd)) {
			showShortTips(R.string.input_password);
		} else {
			// 赠送密码权限判断
			if (requestCode == OrderManager.RequestCode_Change_ZengSong) {
				CashierInfo cashierInfo = new CashierInfo();
				if (cashierInfo.HasAuthZengSong(uname, pwd)) {
					ok();
					// The broadcast is sent after ok has requested finish, so listeners learn that
					// ZengSong permission was granted in addition to getting the activity result.
					broadcast(BroadcastCenter.kBroadcastZengSongAuthOk);
				} else {
					showShortTips(R.string.auth_failed);
				}
			} else if (requestCode == OrderManager.RequestCode_Tuicai) {
				CashierInfo cashierInfo = new CashierInfo();
				if (cashierInfo.HasTuiCaiAuth(uname, pwd)) {
					ok();
				} else {
					showShortTips(R.string.auth_failed);
				}
			}
		}
	}

	public void ok() {
		Intent intent = new Intent();
		// Returns RESULT_OK with the entered user code; the password is not passed back.
		intent.putExtra(kPopValue, this.edtUserName.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
