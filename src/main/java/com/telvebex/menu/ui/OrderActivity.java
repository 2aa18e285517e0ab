/*
 * Shows the menu as paged grids of foods, chosen by a main category and a subcategory, each shown
 * as a row of buttons built from the food category lists. Picking a category runs updateUI, which
 * highlights the chosen buttons, loads that subcategory's foods into listData (cached per
 * subcategory number) and counts the pages. It then runs updateData, which builds one empty
 * FoodGridView per page, and the pager adapter fills each grid with its slice of listData when
 * that page is created. Cell size comes from the pager's size after the first layout, so no pages
 * exist before it. Order changes, returning to the activity and settling on a page refresh the
 * current grid.
 */
package com.telvebex.menu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.dal.FoodBigCatInfo;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.FoodSmallCatInfo;
import com.telvebex.menu.ui.pop.PopSearch;
import com.telvebex.menu.ui.shared.FoodGridView;
import com.telvebex.menu.ui.shared.MenuActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends MenuActivityBase 
{
	// View控件
	private LinearLayout layoutMainCat, layoutSubCat;
	private TextView tvPage, tvQty;
	private ViewPager viewPager;
	
	// 缓存变量
	private Map<String, List<FoodInfo>> cacheData = new HashMap<>();
	/**
	 * Foods of the selected subcategory; currPageData is the slice for the page the adapter is
	 * building.
	 */
	private List<FoodInfo> listData = new ArrayList<>();
	private List<FoodInfo> currPageData = new ArrayList<>();
	
	// 数值变量
	private List<FoodBigCatInfo> listBigCat;
	private int col = 3, row = 2;
	private int cellHeight = 0, cellWidth = 0, onePageFoodNum = col * row;
	/**
	 * Set on the first global layout so pages are built only once; the listener stays registered
	 * and still sees every later layout pass.
	 */
	private boolean flag = false;
	/**
	 * One grid per page, rebuilt by updateData; its size is the adapter's page count, and
	 * currentPage indexes it.
	 */
	private List<FoodGridView> listViews = new ArrayList<>();
	private List<Button> listMainCatBtns, listSubCatBtns;
	/**
	 * The selected indexes match the ids given to the category buttons, so the click handlers
	 * compare them with view.getId().
	 */
	private int currentPage = 0, totalPage, selectedMainIndex = 0, selectedSubIndex = 0;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		
		// 列数=设置
		ConfigManager cfg = ConfigManager.sharedConfig();
		if (cfg.getDisplayMode().equals(ConfigManager.DisplayMode24))
		{
			col = 4;
			row = 2;
		}
		else if (cfg.getDisplayMode().equals(ConfigManager.DisplayMode34))
		{
			col = 4;
			row = 3;
		}
		else
		{
			col = 3;
			row = 2;
		}
		// Recomputed because the field initializer used the default 3 by 2 grid; for example,
		// DisplayMode34 gives 4 * 3 = 12 foods a page.
		onePageFoodNum = col * row;
		
		// 初始化viewPager
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			public void onPageSelected(int page) 
			{
				// currentPage still holds the previous page here, so this comparison tells the
				// swipe direction before currentPage is updated.
				if (page > currentPage)SoundHelper.getInstance().playTurnRightSound();
				else if(page < currentPage)SoundHelper.getInstance().playTurnLeftSound();
				
				currentPage = page;
				tvPage.setText((currentPage + 1) + " / " + totalPage);
				// The grid refresh is deferred; see refreshData(int).
				refreshData(page);
			}

			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) 
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
			}
		
		});
		
		// 初始化变量
		layoutMainCat = (LinearLayout)findViewById(R.id.layoutMainCat);
		layoutSubCat = (LinearLayout)findViewById(R.id.layoutSubCat);
		tvPage = (TextView)findViewById(R.id.tvPage);
		tvQty = (TextView)findViewById(R.id.tvQty);
		
		myPagerAdapter = new MyPagerAdapter(this);
		viewPager.setAdapter(myPagerAdapter);

		// 布局完成后（首次）获取viewPager尺寸并生成页面
		ViewTreeObserver vto = viewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Width and height are 0 until layout, so cell size and pages wait for this
				// callback; for example, a 1200 by 600 pager with 4 columns and 2 rows gives 300
				// by 300 cells.
				if (!flag)
				{
					flag = true;
					
					// 获取显示内容的单元格尺寸
					cellWidth = viewPager.getWidth()/col;
					cellHeight = viewPager.getHeight()/row;
					
					// 生成页面
					updateData();
				}
			}
		});
		
		// 生成UI
		genMainCategoryUI();
		// These run before layout: genSubCategoryUI(0) shows the first main category's
		// subcategories and updateUI computes totalPage, which updateData uses once the layout
		// callback fires.
		genSubCategoryUI(0);
		updateUI();
		
		// 控件
		tvQty.setText(OrderManager.sharedManager().getDisplayTotalQuantity() + "");
		
		SoundHelper.getInstance().playFlipSound();
	}

	@Override
	protected void doDestroyWork() 
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return tapBackButton();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected boolean tapBackButton()
	{
		Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
		// CLEAR_TOP brings back an existing HomeActivity in the task and closes the activities
		// above it instead of stacking a new one; returning true consumes the back key.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// cellHeight > 0 means the first layout has run. refreshData indexes listViews by
		// currentPage and skips a category that has no pages.
		if (cellHeight > 0)
		{
			refreshData();
			// 刷新份数
			tvQty.setText(OrderManager.sharedManager().getDisplayTotalQuantity() + "");
		}
	}

	// 内存不足
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		// listData keeps referencing the list it already holds; the next loadSubCatFoods call for
		// a subcategory reads it from storage again.
		cacheData.clear();
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent,String progress, String broadcast) 
	{
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		
		// broadcast must not be null here.
		if(broadcast.equals(BroadcastCenter.kBroadcastOrderChanged))
		{
			refreshData();
			
			// 同步这个信息给PopSearch
			broadcast(PopSearch.class, broadcast);
			
			// 更新份数
			tvQty.setText(OrderManager.sharedManager().getDisplayTotalQuantity() + "");
		}
	}

	// 生成主分类
	private void genMainCategoryUI()
	{
		// Rebuilds both button rows and resets both selections to the first entry; with no main
		// categories it stops after clearing, leaving both rows empty.
		layoutMainCat.removeAllViews();
		layoutSubCat.removeAllViews();
		listMainCatBtns = new ArrayList<Button>();
		listSubCatBtns = new ArrayList<Button>();
		
		// 加载菜品主分类
		listBigCat = (new FoodBigCatInfo()).getList();
		selectedMainIndex = 0;
		selectedSubIndex = 0;
		
		if (listBigCat == null)listBigCat = new ArrayList<FoodBigCatInfo>();
		if (listBigCat.size() == 0)return;
		
		// 生成UI
		int idx = 0;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		for (FoodBigCatInfo bCat : listBigCat)
		{
			Button btn = new Button(this);

			btn.setTextSize(20);
			btn.setPadding(0, 0, 0, 0);
			btn.setText("      " + bCat.CatName + "      ");
			btn.setTextColor(getResources().getColor(R.color.white));
			btn.setBackgroundResource(R.drawable.bg_main_cat_selected);
			// The id is the button's position in listBigCat, which the click handler uses as the
			// new selectedMainIndex.
			btn.setId(idx);
			btn.setLayoutParams(layoutParams);
			layoutMainCat.addView(btn);
			listMainCatBtns.add(btn);
			
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Clicking the already selected category does nothing. Otherwise the old
					// button gets bg_main_cat_selected back, the subcategory row is rebuilt for
					// the new main category with its first entry selected, and updateUI followed
					// by updateData reload the foods and pages.
					if (selectedMainIndex != view.getId())
					{
						if (listMainCatBtns.size() > selectedMainIndex)
						{
							listMainCatBtns.get(selectedMainIndex).setBackgroundResource(R.drawable.bg_main_cat_selected);
						
							selectedMainIndex = view.getId();
							genSubCategoryUI(selectedMainIndex);
						}
						
						updateUI();
						updateData();
					}
				}
			});	
			
			idx++;
		}
	}
	
	private void genSubCategoryUI(int mainIndex)
	{
		layoutSubCat.removeAllViews();
		// Empties the shared list in place, so the click handlers see the new buttons.
		listSubCatBtns.removeAll(listSubCatBtns);
		selectedSubIndex = 0;
		
		// An index past the end leaves the subcategory row empty, and updateUI then finds no
		// subcategory button to load foods from.
		if ((listBigCat == null) || (listBigCat.size()-1 < mainIndex))return;
		
		// 加载菜品子分类
		FoodBigCatInfo bCat = listBigCat.get(mainIndex);
		List<FoodSmallCatInfo> listSubCat = bCat.getSmallCatList(); 
		
		// 生成UI
		int idx = 0;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		for (FoodSmallCatInfo sCat : listSubCat)
		{
			Button btn = new Button(this);
			
			btn.setText("      " + sCat.CatName + "      ");
			btn.setTextColor(getResources().getColor(R.color.white));
			btn.setTextSize(17);
			btn.setPadding(0, 0, 0, 0);
			btn.setId(idx);
			btn.setBackgroundResource(R.drawable.bg_sub_cat_selected);
			// The subcategory number stored in the tag is the key updateUI passes to
			// loadSubCatFoods.
			btn.setTag(sCat.CatNo);
			btn.setLayoutParams(layoutParams);
			
			listSubCatBtns.add(btn);
			layoutSubCat.addView(btn);
			
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(selectedSubIndex != view.getId())
					{
						if (listSubCatBtns.size() > selectedSubIndex)
						{
							listSubCatBtns.get(selectedSubIndex).setBackgroundResource(R.drawable.bg_sub_cat_selected);
							selectedSubIndex = view.getId();
						}
						
						updateUI();
						updateData();
					}
				}
			});
			
			idx++;
		}
		
	}

	// 初始化界面
	private void updateUI()
	{
		// Resets paging; totalPage stays 0 when no subcategory button exists, so updateData then
		// builds no pages.
		currentPage = totalPage = 0;
		
		if (listMainCatBtns.size() > selectedMainIndex)
		{
			listMainCatBtns.get(selectedMainIndex).setBackgroundResource(R.drawable.bg_main_cat_hl);
		}
		
		if (listSubCatBtns.size() > selectedSubIndex)
		{
			Button btn = listSubCatBtns.get(selectedSubIndex);
			btn.setBackgroundResource(R.drawable.bg_sub_cat_hl);
			
			// 将数据加载到listData
			loadSubCatFoods(btn.getTag().toString());
			
			// 计算页码
			computeTotalPage();
		}
	}

	// 重新计算页码、生成页面
	private void updateData()
	{
		// 重置片段
		listViews.removeAll(listViews);
		
		// 清除全部view
		viewPager.removeAllViews();
		
		// 添加新的片段
		for (int i = 0; i < totalPage; i++)
		{
			FoodGridView grid = new FoodGridView(this);
			grid.setup(null, cellWidth, cellHeight, col, false);
			listViews.add(grid);
		}
		
		// 生成新的集合
		tvPage.setText((currentPage+1) + " / " + totalPage);
		// The adapter returns POSITION_NONE for every item, so this makes the pager drop its old
		// pages and create the new ones; it then shows the first page without animation.
		myPagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
	}
	
	private void refreshData()
	{
		// Guards against a category with no pages, where listViews is empty.
		if (currentPage < listViews.size())
			listViews.get(currentPage).refresh();
	}
	
	// 延迟800毫秒后，若仍停留在该页则刷新
	private void refreshData(final int page)
	{
		// A background thread waits 800 ms and then posts back to the UI thread, so a quick run of
		// swipes refreshes only the page the user stops on.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try 
				{
					Thread.sleep(800);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				handler.post(new Runnable(){
					public void run(){
						OrderActivity.this.refreshDataDelay(page);
					}
				});
			}
		};
		new Thread(runnable).start();
	 }
	
	private void refreshDataDelay(final int page)
	{
		// Skips the refresh if the user moved to another page during the delay.
		if (currentPage == page)
		{
			refreshData();
		}
	}
	
	// 加载菜品
	private void loadSubCatFoods(String subCatNo)
	{
		List<FoodInfo> data = cacheData.get(subCatNo);
		
		if (data == null)
		{
			// Stored under the subcategory number, so switching back to this subcategory reuses
			// the list.
			data = (new FoodInfo()).getSaleFood(subCatNo);
			cacheData.put(subCatNo, data);
		}
		
		listData = data;
	}
		
	// 计算总页数
	private void computeTotalPage()
	{
		int total = listData.size();
		
		// An empty subcategory still gets one page, showing an empty grid. Otherwise the page
		// count rounds up: with 6 foods a page, 13 foods give 13 / 6 = 2, and the remainder of 1
		// makes it 3 pages.
		if (total == 0)
		{
			totalPage = 1;
		}
		else
		{
			if (total < onePageFoodNum)
			{
				totalPage = 1;
			}
			else
			{
				totalPage = total/onePageFoodNum;
				
				if ((total % onePageFoodNum) != 0)totalPage++;
			}
		}
	}
	
	// 加载指定页的菜品
	private void loadCurrentPageFoods(int page)
	{
		int total = listData.size();
		
		if (total == 0)
		{
			currPageData = new ArrayList<FoodInfo>(listData);
		}
		else
		{
			if (total < onePageFoodNum)
			{
				currPageData = new ArrayList<FoodInfo>(listData);
			}
			else
			{
				// This is an inclusive range of the page's foods, clipped at the end: with 6 a
				// page and 13 foods, page 2 gives from 12 and to 17, which is clipped to 12, so
				// one food.
				int from = onePageFoodNum * page;
				int to = onePageFoodNum * (page + 1) - 1;
				
				if (to > total-1)to = total-1;
				currPageData = new ArrayList<FoodInfo>();
				for (int i = from; i <= to; i++)
				{
					currPageData.add(listData.get(i));
				}
			}
		}
	}
		
	public void quickMode(View view)
	{
		Intent intent = new Intent();
		intent.setClass(OrderActivity.this, QuickOrderActivity.class);
		startActivity(intent);
	}
	
	public void search(View view)
	{
		PopSearch.showPopSearch(OrderActivity.this);
	}
	
	public void goToOrderList(View view)
	{
		Intent intent = new Intent();
		intent.setClass(OrderActivity.this, OrderListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The pages are the FoodGridViews in listViews themselves, added to and removed from the pager
	 * as it needs them.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		private LayoutInflater layoutInflater;
		
		public MyPagerAdapter(Context context)
		{
			super();
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			// After updateData shortens listViews, the pager may still destroy old positions that
			// have no grid left to remove.
			if (listViews.size() > position)
			{
				((ViewPager)container).removeView(listViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			// Fills currPageData with this position's slice, then hands it to the grid; the last
			// argument tells the grid whether it is the page currently shown.
			loadCurrentPageFoods(position);
			
			FoodGridView grid = listViews.get(position);
			grid.setup(currPageData, cellWidth, cellHeight, col, (currentPage == position));
			((ViewPager)container).addView(grid);
			
			return grid;
		}  
		
		@Override
		public int getItemPosition(Object object)  
		{  
		    return POSITION_NONE;  
		} 
	}
}
