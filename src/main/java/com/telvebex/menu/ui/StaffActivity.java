/*
 * Staff back-office screen: a left-hand menu of seven actions drives a shared right-hand panel,
 * staffRight. Table management, the sold-out food list, password change and settings each clear
 * staffRight, then build their views in it through helper objects created once in onCreate. Every
 * action except settings, the version check and returning to ordering first calls isLogin. When no
 * one is logged in, isLogin opens the login popup and the action stops there. Table popups report
 * back through onActivityResult, which runs the matching DeskManger operation; broadcasts update
 * the loading text and refresh the tables.
 */
package com.telvebex.menu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.bll.UpdateChecker;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.UpdateInfo;
import com.telvebex.menu.service.ServiceManager;
import com.telvebex.menu.ui.pop.PopLogin;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.pop.PopThreeInput;
import com.telvebex.menu.ui.pop.PopTwoInput;
import com.telvebex.menu.ui.shared.MenuActivityBase;
import com.telvebex.menu.ui.shared.PopConfirm;
import com.telvebex.menu.ui.staff.ChangePassword;
import com.telvebex.menu.ui.staff.GuQingFoodList;
import com.telvebex.menu.ui.staff.RoomTablesOp;
import com.telvebex.menu.ui.staff.Settings;

import java.util.ArrayList;

public class StaffActivity extends MenuActivityBase {
	
	//餐桌管理
	private RoomTablesOp roomTablesOp;
	//设置界面
	private Settings settings;
	//沽清菜列表
	private GuQingFoodList guQingFoodList;
	//修改密码
	private ChangePassword changePassword;
	
	private ListView listMenu;
    private ArrayList<String> arrMenu;
    private MenuListAdapter menuListAdapter;
    
    private LinearLayout staffRight;
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// settings is created in onCreate, so it exists here. Its stop runs every time the screen
    	// stops, not only when the screen is destroyed.
    	settings.stop();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//初始化界面
		setContentView(R.layout.staff);
				
		//版本号
    	TextView tvVerName = (TextView) findViewById(R.id.tvVerName);
    	// Shows the installed version as "v" followed by versionName. If the package lookup fails,
    	// the label keeps its layout text.
    	PackageManager pm = this.getPackageManager();
    	PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			tvVerName.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//登录界面
		setupLoginView();
		
		//菜单
		arrMenu = new ArrayList<String>();
		// The order of these entries is the contract with MenuListAdapter's click handler, which
		// dispatches on positions 0 to 6. Inserting or reordering an entry means changing those
		// branches as well.
		arrMenu.add(this.getString(R.string.tbleOp));
		arrMenu.add(this.getString(R.string.gclb));
		arrMenu.add(this.getString(R.string.changePwd));
		arrMenu.add(this.getString(R.string.setting));
		arrMenu.add(this.getString(R.string.update_data));
		arrMenu.add(this.getString(R.string.check_new_version));
		arrMenu.add(this.getString(R.string.backToOrder));
		
		menuListAdapter = new MenuListAdapter(this);
		this.listMenu = (ListView) findViewById(R.id.listMenu);
		this.listMenu.setAdapter(menuListAdapter);
		
		staffRight = (LinearLayout) findViewById(R.id.staffRight);
		
		//桌台界面
		roomTablesOp = new RoomTablesOp(StaffActivity.this, StaffActivity.this, staffRight);
		// All four helpers draw into the same staffRight. Only one shows at a time because each
		// menu action clears staffRight before calling its helper's setup.
		settings = new Settings(StaffActivity.this, StaffActivity.this, staffRight);
		guQingFoodList = new GuQingFoodList(StaffActivity.this, StaffActivity.this, staffRight);
		changePassword = new ChangePassword(StaffActivity.this, StaffActivity.this, staffRight);
	}	
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {		
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		
		// Progress broadcasts update the loading overlay's text. Table-refresh broadcasts ask
		// roomTablesOp to refresh after a delay, even when the table panel is not currently shown.
		if (broadcast.equals(BroadcastCenter.kProgress)){
			updateLoadingText(progress);
		} else if (broadcast.equals(BroadcastCenter.kBroadcastRefreshTable)){
			this.roomTablesOp.refreshDelay();
		}
	}
	
	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back stops music if needed, closes this screen and returns true to consume the key.
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			ServiceManager.sharedManager().checkIfStopMusic();
			this.finish();
			handle = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}	
		return handle;
	} 
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DeskManger deskManger = new DeskManger();
		
		// The table popups are matched by the result code they return, not by requestCode.
		// New-table and renew-table read three popup values, change and combine read two, and
		// cancel reads one. Each branch shows the loading overlay; its listener hides the overlay
		// and shows the returned message as a long tip.
		if (DeskManger.RequestCode_NewTable == resultCode){
			//新开台			
			this.showLoading(false);
			deskManger.newTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopThreeInput.getValue1(data), PopThreeInput.getValue2(data), PopThreeInput.getValue3(data));
					
		} else if (DeskManger.RequestCode_ChangeTable == resultCode){
			//转台	
			this.showLoading(false);
			deskManger.changeTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopTwoInput.getValue1(data), PopTwoInput.getValue2(data));
			
		} else if (DeskManger.RequestCode_CombineTable == resultCode){
			//合台		
			this.showLoading(false);
			deskManger.combineTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopTwoInput.getValue1(data), PopTwoInput.getValue2(data));
			
		} else if (DeskManger.RequestCode_ReNewTable == resultCode){
			//翻台		
			this.showLoading(false);
			deskManger.reNewTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopThreeInput.getValue1(data), PopThreeInput.getValue2(data), PopThreeInput.getValue3(data));
			
		} else if (DeskManger.RequestCode_CancelTable == resultCode){
			//撤台	
			this.showLoading(false);
			deskManger.cancelTable(new OperationListener() {
	    		@Override
	    		public void whenFinished(OperationEvent event) {
	    			hideLoading();
	    			showLongTips(event.getMessage());
	    		}
	    	}, PopOneInput.getValue1(data));
			
		}
	}
    
    /////////////////////////////////////////////////////////////////////////////////
  	/////// 菜单列表 ///////////////////
  	////////////////////////////////////
  	  private class MenuListAdapter extends BaseAdapter  {
  		  
  		  private LayoutInflater layoutInflater;  

  		  public MenuListAdapter(Context context) { 
  		    this.layoutInflater = LayoutInflater.from(context);   
  		  } 
  		  
  		  @Override
  		  public int getCount() {  
  		      return arrMenu.size();  
  		  }  
  		  @Override
  		  public Object getItem(int position) {
  		      return arrMenu.get(position);  
  		  }  
  		  @Override
  		  public long getItemId(int position) { 
  		      return position;  
  		  }  

  		  @Override  
  		    public View getView(final int pos, View convertView, ViewGroup parent) {
  		      // Row views are reused, so the title and its click listener are set again for each
  		      // position. The listener captures pos to choose the action.
  		      if (convertView==null)  
  		          convertView = layoutInflater.inflate(R.layout.listcell_menu, null);
  		      
  		      TextView tvTitle = (TextView)convertView.findViewById(R.id.listcell_menu_tvTitle);
  		      tvTitle.setText(arrMenu.get(pos));
  		      // Clicks are taken on the title text view rather than the whole row. Each click
  		      // first lets ServiceManager stop music if needed.
  		      tvTitle.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						ServiceManager.sharedManager().checkIfStopMusic();
						if (pos == 0){
							//桌台管理
							StaffActivity.this.tablesOp();
						} else if (pos == 1){
							//沽清列表
							StaffActivity.this.checkFoodExistList();
						} else if (pos == 2){
							//修改密码
							StaffActivity.this.changePassword();
						} else if (pos == 3){
							//设置
							StaffActivity.this.settings();
						} else if (pos == 4){
							//更新数据
							StaffActivity.this.downMenuData();
						} else if (pos == 5){
							//在线更新
							StaffActivity.this.checkUpdate();
						} else if (pos == 6){
							//返回点菜
							Intent intent = new Intent();
							// Opens OrderActivity without finishing this screen, so back returns
							// here.
							intent.setClass(StaffActivity.this, OrderActivity.class);
							startActivity(intent);
						}
					}
				});
  		      
  		      return convertView;  
  		  }
  	}  
  	
  	private void tablesOp(){
		//餐桌管理
  		if (this.isLogin() == false) return;
  		
		// genRoomAndTable runs before refresh on every visit, after the previous panel's views are
		// cleared.
		staffRight.removeAllViews(); //清除原控件
		roomTablesOp.genRoomAndTable();
		roomTablesOp.refresh();
	}
  	
  	private void checkFoodExistList(){
  		//沽清菜列表
  		if (this.isLogin() == false) return;
  		
  		staffRight.removeAllViews(); //清除原控件
  		guQingFoodList.setup();
  	}
  	
  	private void changePassword(){
  		//修改密码
  		if (this.isLogin() == false) return;
  		
  		staffRight.removeAllViews();
  		changePassword.setup();
  	}
  	
    /**
     * Not gated by isLogin, so settings open without a login.
     */
    private void settings(){		
		staffRight.removeAllViews(); //清除原控件
		settings.setup();
	}
    
    private void downMenuData(){
  		//下载菜单数据
  		if (this.isLogin() == false) return;
    	
    	// The loading overlay stays up until the download listener runs.
    	this.showLoading(false);
  		AppStorageHelper storageHelper = new AppStorageHelper();
  		storageHelper.downloadMenuZipFile(new OperationListener() {
  			@Override
  			public void whenFinished(OperationEvent event) {
  				hideLoading();
  				// A download counts as failed only when an HTTP result is present and
  				// unsuccessful. With no HTTP result, the event's message is shown in a confirm
  				// popup, just as on success.
  				if (event.getHttpEvent() != null && !event.getHttpEvent().isSuccess()){
  					showShortTips(R.string.update_data_failed, event.getHttpEvent().getException());
  				} else {
  					PopConfirm.showPopConfirm(StaffActivity.this, getString(R.string.tips), event.getMessage());
  				}
  			}
  		});
  	}
    
    /**
     * Returns the current login state; when false it also opens PopLogin. Callers simply return,
     * so the action does not run by itself after logging in and the menu entry must be chosen
     * again.
     */
    private boolean isLogin(){
    	boolean flag = LoginManager.isLogin();
    	if (!flag){
    		//未登录，显示登录界面
    		Intent intent = new Intent();
    		intent.setClass(StaffActivity.this, PopLogin.class);
    		StaffActivity.this.startActivity(intent);
    	}
    	
    	return flag;
    }
    
    /**
     * Manual version check, not gated by login. If the returned UpdateInfo reports a newer
     * version, a dialog shows its title and message, and OK runs beginUpdate with the loading
     * overlay up until it finishes. Otherwise a dialog says there is no new version.
     */
    private void checkUpdate(){
    	UpdateChecker updateChecker = new UpdateChecker();
    	updateChecker.checkUpdateManual(new OperationListener() {
			@Override
			public void whenFinished(OperationEvent event) {
				UpdateInfo updateInfo = event.getUpdateInfo();
				if (updateInfo.isNewVersionAvailable()){
					AlertDialog.Builder builder = new AlertDialog.Builder(StaffActivity.this);
				    builder.setTitle(updateInfo.getTitle())
				    		.setMessage(updateInfo.getDisplayMessage())
				           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   showLoading(false); //开始下载
				            	   UpdateChecker updateChecker = new UpdateChecker();
				            	   updateChecker.beginUpdate(new OperationListener() {
									@Override
									public void whenFinished(OperationEvent event) {
										hideLoading();
									}
								}, event.getUpdateInfo());
				               }
				           })
				           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                    dialog.dismiss();
				               }
				           });
				    AlertDialog alert = builder.create();
				    alert.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(StaffActivity.this);
				    builder.setTitle(menuApp.getString(R.string.check_new_version))
				    		.setMessage(menuApp.getString(R.string.no_new_version))
				           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   dialog.dismiss();
				           }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
				}
			}
		});
    }
}
