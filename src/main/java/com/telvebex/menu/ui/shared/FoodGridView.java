/*
 * Compound view that shows foods in a grid and lets the user change their ordered quantity. setup
 * supplies the list, and only its first call fixes the cell size and column count. The adapter
 * fills each cell with name, prices, image and the quantity from OrderManager, and its plus and
 * minus buttons change the order and then redraw that cell's quantity label. Touches on a food
 * image go to one shared gesture detector: a single tap shows a hint through the hosting
 * ActivityBase, and a double tap hands the food to OrderManager and opens LargePicOrderActivity.
 */
package com.telvebex.menu.ui.shared;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.LargePicOrderActivity;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FoodGridView extends LinearLayout {

    /**
     * Used to inflate layouts and start activities, and cast to ActivityBase for hints, so the
     * hosting context must be an ActivityBase.
     */
    private Context context;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Starts empty so the adapter reports zero cells before setup; setup stores the caller's list
     * itself, and the grid reads it from then on.
     */
    private List<FoodInfo> currPageSaleFoods;
    private int cellWidth;
    private int cellHeight;
    /**
     * Set by the first setup call, so cellWidth, cellHeight and the column count never change
     * after it.
     */
    private boolean isSetup = false;

    private MyGestureListener gestureListener;
    private GestureDetector gestureDetector;

    /**
     * Food of the image touched last; a double tap reads it and then clears it.
     */
    private FoodInfo currentFoodInfo;

    public FoodGridView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
        init();
    }

    public FoodGridView(Context context) {

        this(context, null);

        this.context = context;
    }

    /**
     * Runs from the two-argument constructor, inflating the layout into this view and attaching
     * the adapter before setup can be called.
     */
    public void init() {

        currPageSaleFoods = new ArrayList<FoodInfo>();
        LayoutInflater.from(context).inflate(R.layout.food_gridview, this, true);

        gridView = (GridView) findViewById(R.id.gridFoods);
        gridAdapter = new GridAdapter(context);
        gridView.setAdapter(gridAdapter);

        gestureListener = new MyGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setup(List<FoodInfo> salesFoods, int cellWidth, int cellHeight,
            int columnNum, boolean autoRefresh) {

        // A null list keeps the list already shown.
        if (salesFoods != null) {

            this.currPageSaleFoods = salesFoods;
        }

        // Only the first call applies sizes; for example setup(a, 200, 150, 4, true) followed by
        // setup(b, 100, 100, 6, true) shows list b in 200x150 cells and 4 columns.
        if (!isSetup) {

            isSetup = true;

            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;

            gridView.setNumColumns(columnNum);
        }

        // Without autoRefresh a new list is not drawn until refresh() is called or the grid
        // redraws on its own.
        if (autoRefresh) {

            gridAdapter.notifyDataSetChanged();
        }
    }

    public void refresh() {

        gridAdapter.notifyDataSetChanged();
    }

    // 网格GridView的适配器
    private class GridAdapter extends BaseAdapter {

        /**
         * Builds and binds cells straight from currPageSaleFoods, so its count and items always
         * follow the list that setup stored last.
         */
        private LayoutInflater layoutInflater;

        public GridAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return currPageSaleFoods.size();
        }

        @Override
        public Object getItem(int position) {

            return currPageSaleFoods.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only newly inflated cells get the fixed size; recycled cells keep the size they
            // already have, which is the same since the size never changes after the first setup.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.grid_food, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellHeight);
                convertView.setLayoutParams(params);
            }

            final ImageView image = (ImageView) convertView
                    .findViewById(R.id.imgFood);
            // FIT_CENTER keeps the image's aspect ratio, and FIT_XY stretches it to fill the cell.
            if (ConfigManager.sharedConfig().isNotScaleFoodSPic()) {

                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {

                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tvTitle);

            if (ConfigManager.sharedConfig().needResetFontSize()) {

                // The base title size of 17 is multiplied by the configured scale; for example a
                // scale of 1.2 gives 20.4.
                tvTitle.setTextSize(17.0F
                        * ConfigManager.sharedConfig().getFontSizeScale());
            }

            TextView tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
            TextView tvMemberPrice = (TextView) convertView
                    .findViewById(R.id.tvMemberPrice);
            final TextView tvQty = (TextView) convertView
                    .findViewById(R.id.tvQty);
            Button btnAddOne = (Button) convertView
                    .findViewById(R.id.btnAddOne);
            Button btnRemoveOne = (Button) convertView
                    .findViewById(R.id.btnRemoveOne);

            final FoodInfo info = currPageSaleFoods.get(position);
            tvTitle.setText(info.FoodName);
            tvContent.setText(info.getGridSalePrice());
            tvMemberPrice.setText(info.getGridMemberPrice());

            // Image, texts and listeners are set again on every bind because a recycled cell may
            // still hold another food.
            info.setCellImage(image, cellWidth, true);

            float foodQty = OrderManager.sharedManager().getFoodQty(info);
            // The small tolerance treats float quantities that are near zero as none and hides the
            // label.
            if (foodQty < 1e-4) {
                tvQty.setVisibility(INVISIBLE);
            }
            else {

                tvQty.setText(StringUtils.removeFloatZero(foodQty));
                tvQty.setVisibility(VISIBLE);
            }

            image.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    gestureDetector.onTouchEvent(event);
                    currentFoodInfo = info;
                    // Returning true consumes every touch so the detector sees the whole gesture,
                    // and each event records this cell's food for onDoubleTap.
                    return true;
                }

            });

            btnAddOne.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderManager.sharedManager().addFood(info);

                    float foodQty = OrderManager.sharedManager().getFoodQty(
                            info);
                    if (foodQty < 1e-4) {
                        tvQty.setVisibility(INVISIBLE);
                    }
                    else {

                        tvQty.setText(StringUtils.removeFloatZero(foodQty));
                        tvQty.setVisibility(VISIBLE);
                    }
                }
            });

            btnRemoveOne.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removal uses the food number, while adding passes the whole FoodInfo.
                    OrderManager.sharedManager().removeFood(info.FoodNo);

                    float foodQty = OrderManager.sharedManager().getFoodQty(
                            info);
                    if (foodQty < 1e-4) {
                        tvQty.setVisibility(INVISIBLE);
                    }
                    else {

                        tvQty.setText(StringUtils.removeFloatZero(foodQty));
                        tvQty.setVisibility(VISIBLE);
                    }
                }
            });

            return convertView;
        }
    }

    // 检测是否为双击
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            ((ActivityBase) FoodGridView.this.context)
                    .showShortTips(R.string.tip_double_click_foodimage);
            // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so the
            // hint never shows on a double tap.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (currentFoodInfo != null) {

                // The food goes to the next activity through OrderManager, not through intent
                // extras, and is cleared here so a later double tap without a new touch opens
                // nothing.
                OrderManager.sharedManager().setTmpFoodInfo(currentFoodInfo);

                currentFoodInfo = null;

                Intent intent = new Intent();

                intent.setClass(context, LargePicOrderActivity.class);

                context.startActivity(intent);
            }

            return true;
        }
    }
}
