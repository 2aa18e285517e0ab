/*
 * Popup that shows the current display user name from ConfigManager and offers to log out or
 * close. Logging out calls LoginManager.logout, broadcasts a login-UI update so listening screens
 * can refresh, and then closes the popup.
 */
package com.telvebex.menu.ui.pop;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

public class PopLogout extends PopActivityBase {

	private LinearLayout layout;
	private TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pop_logout);
		layout=(LinearLayout)findViewById(R.id.pop_logout);
		
		tvContent=(TextView)findViewById(R.id.tvContent);
		tvContent.setText(ConfigManager.sharedConfig().displayUserName());
	}

	public void close(View view){
		
		close();
	}
	
	public void close(){
		
		finish();
	}
	
	public void logout(View view){
		
		LoginManager manager=new LoginManager();
		manager.logout();
				
		// Sent after logout() returns, so the login state has already changed when the broadcast
		// goes out.
		broadcast(BroadcastCenter.kBroadcastUpdateLoginUI);
		finish();
		
	}
}
