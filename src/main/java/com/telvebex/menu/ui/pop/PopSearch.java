/*
 * Popup activity listing every sale food, with a search box that filters by food number or spell
 * name. Each row has buttons that add or remove one unit through the shared OrderManager. Row
 * quantities are read from OrderManager when a row is drawn, so the list redraws when a broadcast
 * with this class's name arrives or when certain child popups return. Tapping a quantity stores
 * the food as OrderManager's temporary food and opens a number input, and onActivityResult then
 * applies the typed quantity. The receiver is registered in onCreate and removed by close or
 * onDestroy.
 */
package com.telvebex.menu.ui.pop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.List;

public class PopSearch extends PopActivityBase {

    private EditText edtSearch;
    private ListView listFood;
    private FoodListAdapter foodListAdapter;

    /**
     * allFoods is what the adapter shows. allFoodsCopy holds the full list, so clearing the search
     * restores it.
     */
    private List<FoodInfo> allFoods;
    private List<FoodInfo> allFoodsCopy;

    public static void showPopSearch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, PopSearch.class);
        context.startActivity(intent);
    }

    /**
     * Receiver for broadcasts whose action is this class's full name. It is null while not
     * registered.
     */
    protected BroadcastReceiver broadcastReceiver2;

    /**
     * Registers at most once: a second call while registered does nothing.
     */
    public void registerBroadcastReceiver2() {
        if (broadcastReceiver2 == null) {
            broadcastReceiver2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Redraws to pick up changed quantities, then selects the search text so the
                    // next keystroke replaces it.
                    foodListAdapter.notifyDataSetChanged();
                    edtSearch.selectAll();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PopSearch.class.getName());
            registerReceiver(broadcastReceiver2, intentFilter);
        }
    }

    /**
     * Sets the field to null after unregistering, so the onDestroy call that follows close does
     * nothing.
     */
    public void unregisterBroadcastReceiver2() {
        if (broadcastReceiver2 != null) {
            unregisterReceiver(broadcastReceiver2);
            broadcastReceiver2 = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_search);

        registerBroadcastReceiver2();

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        listFood = (ListView) findViewById(R.id.listFood);

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadSearchData(edtSearch.getText().toString());
            }
        });

        allFoods = new FoodInfo().getAllSaleFood();
        // A separate list, so the in-place clear in loadSearchData cannot empty the full set.
        allFoodsCopy = new ArrayList<FoodInfo>(allFoods);
        foodListAdapter = new FoodListAdapter(this);
        listFood.setAdapter(foodListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws when resultCode equals the suit code or when requestCode equals the taste or
        // size code. Otherwise, a result code from the quantity edit applies the typed value to
        // the food that the quantity tap stored.
        if (OrderManager.RequestCode_FoodSuit == resultCode
                || OrderManager.RequestCode_FoodTaste == requestCode
                || OrderManager.RequestCode_ItemSize == requestCode) {
            foodListAdapter.notifyDataSetChanged();
        } else if (OrderManager.RequestCode_EDIT_FoodQTY == resultCode) {
            FoodInfo food = OrderManager.sharedManager().getTmpFoodInfo();
            // Input that can't be parsed becomes -1 and is ignored. If the food holds 2, typing 3
            // calls addFood with 3 and false, while typing 2 or 0 changes nothing.
            float qty = StringUtils.parseToFloat(
                    PopOneInput.getValue1(data), -1);
            float oldQty = food.getQuantity();
            if (qty > 0 && qty != oldQty) {
                OrderManager.sharedManager().addFood(food, qty, false);
            }
        }
    }

    /**
     * The back key closes through close, so the receiver is unregistered. Returning true consumes
     * the key.
     */
    protected boolean tapBackButton() {
        close();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return tapBackButton();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void close(View view) {
        close();
    }

    public void close() {
        unregisterBroadcastReceiver2();
        finish();
    }

    /**
     * Case-insensitive substring match over the full copy, checking the food number first and then
     * the spell name, so a food matching both is added once. For example, "GB" keeps a food whose
     * spell name is "gbjd". Returns early while the copy is empty.
     */
    private void loadSearchData(String sch) {
        if (allFoodsCopy.size() == 0) {
            return;
        }
        if (StringUtils.isEmptyString(sch)) {
            // An empty search refills the shown list in place from the copy.
            allFoods.removeAll(allFoods);
            allFoods.addAll(allFoodsCopy);
            foodListAdapter.notifyDataSetChanged();
        } else {
            sch = sch.toUpperCase();
            List<FoodInfo> tmp = new ArrayList<FoodInfo>();
            for (FoodInfo info : allFoodsCopy) {
                if (info.FoodNo.toUpperCase().indexOf(sch) != -1) {
                    tmp.add(info);
                } else if (info.SpellName.toUpperCase().indexOf(sch) != -1) {
                    tmp.add(info);
                }
            }

            // The filtered list replaces allFoods. The adapter reads the field on every call.
            allFoods = tmp;
            foodListAdapter.notifyDataSetChanged();
        }
    }

    private class FoodListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public FoodListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allFoods.size();
        }

        @Override
        public Object getItem(int position) {
            return allFoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled cells get every text and listener set again below, so values from an
            // earlier row don't carry over.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listcell_search,
                        null);
            }

            final FoodInfo info = allFoods.get(pos);

            TextView tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvSpell = (TextView) convertView
                    .findViewById(R.id.tvSpell);
            final TextView tvQty = (TextView) convertView
                    .findViewById(R.id.tvQty);
            Button btnAdd = (Button) convertView.findViewById(R.id.btnAddOne);
            Button btnRemoveOne = (Button) convertView
                    .findViewById(R.id.btnRemoveOne);

            // Add and remove change OrderManager only. This row's quantity text updates the next
            // time the adapter is notified.
            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderManager.sharedManager().addFood(info);
                }
            });

            // Stores the food as OrderManager's temporary food before opening the input, because
            // onActivityResult reads it back to apply the new quantity. The displayed quantity is
            // passed in as the starting value.
            tvQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderManager.sharedManager().setTmpFoodInfo(info, false);
                    PopOneInput.showPopOneNumber(PopSearch.this,
                            getString(R.string.tips),
                            getString(R.string.edit_food_qty),
                            tvQty.getText().toString(),
                            OrderManager.RequestCode_EDIT_FoodQTY);
                }
            });

            btnRemoveOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderManager.sharedManager().removeFood(info.FoodNo);
                }
            });

            tvNo.setText(info.FoodNo);
            tvName.setText(info.FoodName);
            tvSpell.setText(info.SpellName);
            // Quantity text is read from OrderManager when the row is drawn.
            tvQty.setText(OrderManager.sharedManager()
                    .getDisplayFoodQty(info));
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        unregisterBroadcastReceiver2();
        super.onDestroy();
    }
}
