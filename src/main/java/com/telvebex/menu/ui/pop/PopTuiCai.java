/*
 * Popup activity for a tuiCai (dish return) at one table: the user picks an ordered item and a
 * reason from one shared list, enters a count, and confirms. The tuiWay mode decides what the list
 * holds. loadData fills listResult and its backup listResultCopy, the search box filters from the
 * backup, and the adapter draws whatever listResult currently holds. ok checks the picked item,
 * reason and count, then calls doTuiCai directly or first opens PopAuth, whose answer returns
 * through onActivityResult. After the server call, finishSelf hands back the table number and
 * broadcasts a table refresh.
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
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.bll.ResponseSaleList;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.CashierInfo;
import com.telvebex.menu.dal.ReasonInfo;
import com.telvebex.menu.modal.RowDeskSaleList;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopTuiCai extends PopActivityBase {
	
	private LinearLayout layout;
	private TextView tvTableNo, tvFoodNo, tvReason;
	private ListView resultList;
	private EditText edtCount, edtSch;
	private LinearLayout layoutTitle;
	
	private ResultListAdapter listAdapter;
	/**
	 * listResult is what the adapter shows; listResultCopy keeps the full unfiltered set for the
	 * current mode so an empty search can restore it. Both hold RowDeskSaleList rows in item mode
	 * and ReasonInfo objects in reason mode.
	 */
	private List<Object> listResult = new ArrayList<Object>();
	private List<Object> listResultCopy = new ArrayList<Object>();
	
	// 参数
	private String tableNo;
	private int requestCode;
	
	/**
	 * foodNo, itemSeq and foodSaleQtys are set only by picking a row in item mode, and reasonNo
	 * only in reason mode. They survive mode switches, so the user can pick an item, switch to
	 * reasons, and pick a reason.
	 */
	private String foodNo, foodCount, reasonNo, itemSeq;
	private float foodSaleQtys;
	
	/**
	 * Kept so getView can highlight the row with the same itemSeq even after filtering shifts
	 * positions.
	 */
	private RowDeskSaleList selectedItem;
	
	// 退菜方式
	private int tuiWay;
	/**
	 * tuiWay holds one of these and decides both what loadData fetches and how each list object is
	 * cast.
	 */
	private static int ByFoodNo = 1;
	private static int ByReason = 2;

	/**
	 * Intent参数键
	 */
	private static final String kPopTableNo = "kPopTableNo";
	private static final String kPopRequestCode = "kPopRequestCode";
	
    /**
     * Static, so entries outlive this activity and are shared by all instances. Keys are "k" plus
     * the request code, e.g. request code 7 is stored and read under "k7".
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
    
    /**
     * A null bll stores nothing, so an earlier entry for the same request code stays in place.
     */
    public static void showPopTuiCai(Activity context, String tableNo, int requestCode, BllBase bll) {
    	// 将附加参数保存在内部的Map中，以requestCode作为Key
    	if (bll != null) {
    		extraObj.put("k" + requestCode, bll);
    	}
    	
		Intent intent = new Intent();
		intent.setClass(context, PopTuiCai.class);
		intent.putExtra(kPopTableNo, tableNo);
		intent.putExtra(kPopRequestCode, requestCode);

		context.startActivityForResult(intent, requestCode);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only the PopAuth confirmation opened from ok is handled here; the authorising user name
    	// it returns becomes the cashier ID.
    	if (requestCode == OrderManager.RequestCode_Tuicai) { // 退菜权限确认弹出层返回值
    		if (resultCode == RESULT_OK) {
    			// 权限确认后退菜
    			String userName = data.getStringExtra(PopAuth.kPopValue);
    			doTuiCai(userName);
    		}
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_tuicai);
		
		layout = (LinearLayout)findViewById(R.id.popTuiCai);
		layoutTitle = (LinearLayout)findViewById(R.id.layoutTitle);
		
		// 获取参数
		Intent intent = getIntent();
		// requestCode falls back to 0 when absent; finishSelf later hands it back as the result
		// code.
		if (intent != null) {
			tableNo = intent.getStringExtra(kPopTableNo);
			requestCode = intent.getIntExtra(kPopRequestCode, 0);
		}
		
		tvTableNo = (TextView)findViewById(R.id.tvTableNo);
		tvTableNo.setText(getString(R.string.table_no) + ":" + tableNo);
		
		tvFoodNo = (TextView)findViewById(R.id.tvFoodNo);
		tvFoodNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching modes reloads the list, which also clears the search text.
				tuiWay = ByFoodNo;
				layoutTitle.setVisibility(View.VISIBLE);
				
				loadData();
			}
		});
		
		edtCount = (EditText)findViewById(R.id.edtCount);
		
		tvReason = (TextView)findViewById(R.id.tvReason);
		tvReason.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutTitle.setVisibility(View.GONE);
				
				tuiWay = ByReason;
				
				loadData();
			}
		});
		
		edtSch = (EditText)findViewById(R.id.edtSearch);
		// 文本变化事件
		edtSch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Filtering runs after every edit, including the setText("") inside loadData.
			@Override
			public void afterTextChanged(Editable s) {
				String sch = edtSch.getText().toString();
				
				loadSearchData(sch);
			}
		});
		
		listAdapter = new ResultListAdapter(this);
		resultList = (ListView)findViewById(R.id.resultList);
		resultList.setAdapter(listAdapter);
		
		// 默认方式
		tuiWay = ByFoodNo;
		layoutTitle.setVisibility(View.VISIBLE);
		loadData();
	}
	
	public void close(View view) {
		close();
	}
	
	public void close() {
		finish();
	}
	
	/**
	 * Checks run in order: an item must be picked, a blank count becomes "1", a reason must be
	 * picked, and the count must be above 0 and not above the picked row's quantity. E.g. with a
	 * quantity of "3", a count of "5" shows warn_max_val, and "abc" parses to 0 and shows
	 * food_num_error.
	 */
	public void ok(View view) {
		// 附加参数
		foodCount = edtCount.getText().toString();
 
		// 数据校验
		if (StringUtils.isEmptyString(foodNo)) {
			showShortTips(R.string.by_foodno_error);
		} else {
			if (StringUtils.isEmptyString(foodCount)) {
				foodCount = "1";
				edtCount.setText(foodCount);
			}
			
			if (StringUtils.isEmptyString(reasonNo)) {
				showShortTips(R.string.by_reason_error);
			} else {
				// 最大值控制
				float isaleqty = StringUtils.parseToFloat(foodCount, 0);
				if (isaleqty > foodSaleQtys) {
					showShortTips(R.string.warn_max_val);
					return;
				}
				if (isaleqty <= 0) {
					showShortTips(R.string.food_num_error);
					return;
				}
				
				// 判断用户是否有退菜权限
				CashierInfo cashier = new CashierInfo();
				// Users who hold the right call doTuiCai with no cashier ID. Others must confirm
				// in PopAuth, and the flow resumes in onActivityResult.
				if (cashier.HasTuiCaiAuth(ConfigManager.sharedConfig().getUserCode())) {
					// 有退菜权限，直接退菜
					doTuiCai(null);
				} else { // 没有退菜权限，弹出退菜权限确认窗体
					PopAuth.showPopAuth(PopTuiCai.this, R.string.tb_tui_auth, OrderManager.RequestCode_Tuicai);	
				}
			}
		}
	}
	
	/**
	 * cashierID is null when the current user holds the right. The callback shows the event
	 * message and closes the popup whatever the outcome.
	 */
	private void doTuiCai(String cashierID) {
		// 退菜
		showLoading(false);
		DeskManger dmgr = new DeskManger();
		dmgr.tuiCai(new OperationListener() {
			
			@Override
			public void whenFinished(OperationEvent event) {
				// 加载完毕
				hideLoading();
				
				showLongTips(event.getMessage());
				
				// 返回结果
				finishSelf();
			}
			
		}, tableNo, foodNo,foodCount, reasonNo, itemSeq, cashierID);
	}
	
	private void finishSelf() {
		// 关闭
		Intent intent = new Intent();
		// 更新数据参数
		intent.putExtra(kPopTableNo, tableNo);
		// The caller receives the request code it opened with as the result code, with the table
		// number as an extra.
		setResult(requestCode, intent);
		
		finish();
		// 刷新桌台/菜单
		broadcast(BroadcastCenter.kBroadcastRefreshTable);
	}
	
	private void loadData() {
		// Both lists are emptied first so objects of the other mode are never cast to the wrong
		// type. Clearing edtSch then finds an empty backup, so the search filter does nothing.
		listResultCopy.removeAll(listResultCopy);
		listResult.removeAll(listResult);
		// 清空搜索条件
		edtSch.setText("");
	
		if (tuiWay == ByFoodNo) { // 按菜品读取
			// 加载桌台已点菜品
	        showLoading(false);
			DeskManger dmgr = new DeskManger();
			
			// The fetch is asynchronous: the list stays empty until this callback adds rows and
			// notifies the adapter.
			dmgr.tableSaleList(new OperationListener() {
				
				@Override
				public void whenFinished(OperationEvent event) {
					// 加载完毕
					hideLoading();
					
					ResponseSaleList response = (ResponseSaleList)event.getResponse();
					if (response.isOK()) { // 数据转换成功
						// 客人已点过的菜单
						List<RowDeskSaleList> listRow = response.getListRow();
						for (RowDeskSaleList info : listRow) {
							// 过滤掉数量是0的情况
							if (!"0".equals(info.getSaleQty())) {
								// 不显示搭配餐定义
								if (!info.isSuitDetail()) {
									listResult.add(info);
								}
							}
						}
						// 数据备份，以备检索之用
						listResultCopy.removeAll(listResultCopy);
						listResultCopy.addAll(listResult);
						
						listAdapter.notifyDataSetChanged();
					}
			}}, tableNo);	
		} else if (tuiWay == ByReason) { // 按原因读取退菜理由列表
			// Reasons load synchronously; a null list leaves the view empty.
			ReasonInfo reasonInfo = new ReasonInfo();
			List<ReasonInfo> list = reasonInfo.getList();
			
			if (list != null) {
				for (ReasonInfo reason : list) {
					listResult.add(reason);
				}
			}
			
			// 数据备份，以备检索之用
			listResultCopy.removeAll(listResultCopy);
			listResultCopy.addAll(listResult);
			
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Matching is a case-insensitive substring test on the item code in item mode or the reason
	 * number in reason mode, e.g. "ab" matches "XAB1".
	 */
	private void loadSearchData(String sch) {
		// 没有数据时，不作检索
		if (listResultCopy.size() == 0) return;
		
		if (StringUtils.isEmptyString(sch)) { // 搜索条件为空时，显示全部
			listResult.removeAll(listResult);
			listResult.addAll(listResultCopy);
			
			listAdapter.notifyDataSetChanged();
		} else { // 搜索
			String s = sch.toUpperCase();
			List<Object> tmp = new ArrayList<Object>();
			
			if (tuiWay == ByFoodNo) {
				for (Object obj : listResultCopy) {
					// 餐品代码匹配
					RowDeskSaleList info = (RowDeskSaleList)obj;
					
					if (info.getPluno().toUpperCase().indexOf(s) != -1) {
						tmp.add(obj);
					}
				}
			} else if (tuiWay == ByReason) {
				for(Object obj : listResultCopy) {
					// 编码匹配
					ReasonInfo reason = (ReasonInfo)obj;
					
					if (reason.ReasonNo.toUpperCase().indexOf(s) != -1) {
						tmp.add(obj);
					}
				}
			}

			// listResult is replaced by a new list rather than refilled. This works because the
			// adapter reads the field on every call; the backup stays untouched.
			listResult = tmp;
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each row is drawn from listResult at call time. Its click listener is rebound with the
	 * current position on every getView, so a recycled view selects the right object.
	 */
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		public ResultListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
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
			View view = convertView;
			
			if (view == null) {
				view = layoutInflater.inflate(R.layout.listcell_tuicai, null);
			}
	
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemSelected(pos);
				}
			});

			TextView tvCol1 = (TextView)view.findViewById(R.id.tvCol1);
			TextView tvCol2 = (TextView)view.findViewById(R.id.tvCol2);
			TextView tvCol3 = (TextView)view.findViewById(R.id.tvCol3);
			TextView tvCol4 = (TextView)view.findViewById(R.id.tvCol4);
			
			Object obj = listResult.get(pos);
			
			if (tuiWay == ByFoodNo) {
				RowDeskSaleList info = (RowDeskSaleList)obj;

				// The highlight compares itemSeq rather than position, so the chosen row stays
				// marked while filtering.
				if (selectedItem != null && info.getItemSeq().equals(selectedItem.getItemSeq())) {
					view.setBackgroundResource(R.drawable.bg_cell_selected);
				} else {
					view.setBackgroundResource(R.drawable.bg_transparent);
				}
				
				tvCol1.setText(info.getPluno());
				tvCol2.setText(info.getPluName());
				tvCol3.setText(info.getSalePrice());
				tvCol4.setText(info.getSaleQty());
			} else if (tuiWay == ByReason) {
				ReasonInfo reason = (ReasonInfo)obj;

				tvCol1.setText(reason.ReasonNo);
				tvCol2.setText(reason.ReasonName);
				// The last two columns are blanked because a recycled view may still show item
				// values.
				tvCol3.setText("");
				tvCol4.setText("");
				
				view.setBackgroundResource(R.drawable.bg_transparent);
			}
			
			return view;
		}
	}
	
	/**
	 * pos indexes the filtered listResult, so the picked object is the one on screen.
	 */
	private void itemSelected(int pos) {
		// 保留的是可用数据
		Object obj = listResult.get(pos);
		
		if (tuiWay == ByFoodNo) {
			RowDeskSaleList info = (RowDeskSaleList)obj;
			
			// 保持选中项
			selectedItem = info;
			
			foodNo = info.getPluno();
			itemSeq = info.getItemSeq();
			tvFoodNo.setText(getString(R.string.by_foodno) + ":" + foodNo);
			
			// 可用数量，控制退菜的最大数量
			foodSaleQtys = StringUtils.parseToFloat(info.getSaleQty(), 0);
			
			// 重设"原因/菜品"显示样式
			listAdapter.notifyDataSetChanged();
		} else if (tuiWay == ByReason) {
			ReasonInfo info = (ReasonInfo)obj;
			
			reasonNo = info.ReasonNo;
			tvReason.setText(getString(R.string.by_reason) + ":" + reasonNo);
		}
	}
}
