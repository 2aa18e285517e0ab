/*
 * Shows the current order held by the OrderManager singleton as an editable list and sends it.
 * Each row lets the user change quantity, price, print state, taste and the ZengSong flag, or
 * remove the food. Number edits go through PopOneInput; the row is first stored as the manager's
 * temporary food, and onActivityResult writes the entered value back into it. Refreshes are driven
 * by broadcasts: closing a popup rebuilds the list, and an async OrderTask posts
 * kBroadcastOrderAmount to fill in the total. allFoods caches the manager's list for the adapter,
 * and rebuildList fetches it again whenever the order's contents change.
 */
package com.telvebex.menu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.FunctionSupportChecker;
import com.telvebex.menu.bll.GuaDanManager;
import com.telvebex.menu.bll.LoginManager;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.common.OrderTask;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.dal.CashierInfo;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.dal.OrderState;
import com.telvebex.menu.ui.pop.PopAuth;
import com.telvebex.menu.ui.pop.PopGuadan;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.pop.PopOrderTaste;
import com.telvebex.menu.ui.pop.PopSearch;
import com.telvebex.menu.ui.pop.PopTableChoose;
import com.telvebex.menu.ui.pop.PopTempFood;
import com.telvebex.menu.ui.shared.MenuActivityBase;
import com.telvebex.menu.ui.shared.PopConfirm;

import java.util.List;

//点餐

public class OrderListActivity extends MenuActivityBase {
    private ListView foodList;
    private TextView tvOrderTaste;
    private TextView tvTotal;
    private TextView tvAmount;
    /**
     * Reference returned by OrderManager.getList(); getAllFoods fills it lazily and rebuildList
     * replaces it, and the adapter reads rows only through getAllFoods.
     */
    private List<FoodInfo> allFoods;
    private FoodListAdapter foodListAdapter;
    /**
     * Toggled by btnZengSong; while true, every row shows btnCus, and the non-sub-food rows get a
     * handler that flips their ZengSong flag.
     */
    private boolean isZengSongMode;
    /**
     * These three fields remember the row that is waiting for PopAuth, so the
     * kBroadcastZengSongAuthOk handler and onActivityResult can act on it after the popup returns.
     */
    private Button selBtnCus;
    private TextView selTvPrice;
    private FoodInfo selFoodInfo;

    /**
     * Passed to OrderManager.send; it closes the loading indicator that sendOrder opened, then
     * reports the outcome of the send.
     */
    private OperationListener operationListener = new OperationListener() {
        @Override
        public void whenFinished(OperationEvent event) {
            hideLoading();
            if (event.getHttpEvent().isSuccess()) {
                String msg = event.getMessage();
                // A success message that contains this marker text is shown in a confirm dialog
                // the user must dismiss, instead of a transient tip.
                if (msg.indexOf("未成功") != -1) {
                    PopConfirm.showPopConfirm(OrderListActivity.this, getString(R.string.tips), msg);
                } else {
                    showLongTips(event.getMessage());
                }
                // HTTP success alone does not clear the screen; only a response that reports OK
                // wipes the order.
                if (event.getResponse().isOK()) {
                    //此时可以清空界面了
                    clearAll();
                }
                // The logout setting applies after any successful HTTP round trip, even when the
                // response was not OK and the order was kept.
                if (ConfigManager.sharedConfig().isLogoutAfterOrder()) {
                    new LoginManager().logout();
                    broadcast(BroadcastCenter.kBroadcastUpdateLoginUI);
                }
            } else {
                // Transport failure: the error reason from the event is appended under a fixed
                // header, and the order stays on screen so it can be resent.
                String msg = getString(R.string.send_error) + "\n" + getString(R.string.error_reason) + event.getMessage();
                PopConfirm.showPopConfirm(OrderListActivity.this, getString(R.string.tips), msg);
            }
        }
    };

    /**
     * Routes app broadcasts to UI updates; the base class handles each one first.
     */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {
        super.onReceiveBroadcast(context, intent, progress, broadcast);
        if (broadcast.equals(BroadcastCenter.kBroadcastUpdateLoginUI)) {
            if (loginView != null) {
                loginView.showOpContainer();
            }
        } else if (broadcast.equals(BroadcastCenter.kBroadcastOrderAmount)) {
            // Amount computed by the OrderTask started in updateAmountAndCount, formatted with two
            // decimals; a total of 12.5 shows as "12.50".
            tvAmount.setText(getString(R.string.order_amount) + ": " + String.format("%.2f", OrderManager.sharedManager().getTotalAmount()));
        } else if (broadcast.equals(BroadcastCenter.kBroadcastPopClose)) {
            // Any popup may have changed foods, taste, saved orders or table, so all four displays
            // are refreshed from the manager.
            rebuildList();
            updateGuaDanUI();
            tvOrderTaste.setText(OrderManager.sharedManager().getTasteDisplay());
            updateTableNo();
        } else if (broadcast.equals(BroadcastCenter.kBroadcastOrderChanged)) {
            // Forwarded to PopSearch so an open search popup can reflect the changed order.
            broadcast(PopSearch.class, broadcast);
        } else if (broadcast.equals(BroadcastCenter.kBroadcastTableSelected)) {
            // Forwarded to PopTableChoose, passing along the intent extra stored under the
            // broadcast's own name.
            broadcast(PopTableChoose.class, broadcast, intent.getStringExtra(broadcast));
        } else if (broadcast.equals(BroadcastCenter.kBroadcastOrderClearAll)) {
            clearAll();
        } else if (broadcast.equals(BroadcastCenter.kBroadcastZengSongAuthOk)) {
            // Completes a gift toggle that needed authorization, using the row stashed before
            // PopAuth was shown.
            foodListAdapter.changeZengSong(selBtnCus, selTvPrice, selFoodInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit popups return their RequestCode_* constant as the result code; PopAuth answers
        // RESULT_OK to the gift request.
        if (OrderManager.RequestCode_EDIT_FoodQTY == resultCode) {
            // -1 is the fallback for unparsable text, so only a positive number that differs from
            // the current quantity is stored; "2.5" sets 2.5, while "0" and "abc" leave the
            // quantity alone.
            float qty = StringUtils.parseToFloat(PopOneInput.getValue1(data), -1);
            if (qty > 0 && qty != OrderManager.sharedManager().getTmpFoodInfo().getQuantity()) {
                OrderManager.sharedManager().getTmpFoodInfo().setQuantity(qty);
            }
        } else if (OrderManager.RequestCode_EDIT_FoodPrice == resultCode) {
            // -9999.9 marks unparsable input, and the check against -9999.8 avoids exact float
            // equality; zero and negative prices still pass, so "-3" becomes the sale price.
            float price = StringUtils.parseToFloat(PopOneInput.getValue1(data), -9999.9f);
            if (price > -9999.8f && price != OrderManager.sharedManager().getTmpFoodInfo().SalePrice1) {
                OrderManager.sharedManager().getTmpFoodInfo().SalePrice1 = price;
            }
            // Marks the temporary food's price as edited whenever this result arrives, whatever
            // value was parsed.
            OrderManager.sharedManager().getTmpFoodInfo().setIsShijiaChanged(true);
        } else if (OrderManager.RequestCode_Change_ZengSong == requestCode && RESULT_OK == resultCode) {
            String cashierId = PopAuth.getUserName(data);
            // Records which cashier authorized the gift on the stashed row.
            selFoodInfo.setAuthID(cashierId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        setupLoginView();
        // The operation buttons are wired below, so their container is made visible right away.
        loginView.showOpContainer();

        loginView.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopSearch.showPopSearch(OrderListActivity.this);
            }
        });

        loginView.btnOrderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list is empty, foodInfo stays null and no state changes; the default
                // OrderStateJiQi is then never applied.
                FoodInfo foodInfo = null;
                OrderState state;
                state = OrderState.OrderStateJiQi;
                if (getAllFoods().size() > 0) {
                    foodInfo = getAllFoods().get(0);
                    // The first row's next state becomes the target for every row, so the whole
                    // order moves in step through the print states.
                    state = foodInfo.nextPrintState();
                }
                if (foodInfo != null) {
                    for (FoodInfo info : getAllFoods()) {
                        info.setPrintState(state);
                    }
                }
                // Only labels change here, so totals are not recomputed.
                updateList(false);
            }
        });

        loginView.btnTableOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderListActivity.this, TableOpActivity.class);
                startActivity(intent);
            }
        });

        loginView.btnChooseTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopTableChoose.showPopTableChoose(OrderListActivity.this);
            }
        });

        loginView.btnTempFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopTempFood.showPopTempFood(OrderListActivity.this);
            }
        });
        // Label the table button before the user sees it; a bound table from config is applied
        // here too.
        updateTableNo();

        //挂单
        updateGuaDanUI();
        loginView.btnGuaDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current order is parked as a saved order, the screen is cleared and the button
                // offers to restore it.
                if (OrderManager.sharedManager().hasOrder()) {
                    GuaDanManager.sharedManager().saveOrder();
                    clearAll();
                    loginView.btnGuaDan.setText(getString(R.string.qu_dan));
                } else if (GuaDanManager.sharedManager().hasGuaDan()) {
                    // With no current order but saved ones, the picker popup lets the user restore
                    // one.
                    PopGuadan.showPopGuadan(OrderListActivity.this);
                } else {
                    if (OrderManager.sharedManager().hasOrder()) {
                        GuaDanManager.sharedManager().saveOrder();
                        clearAll();
                        loginView.btnGuaDan.setText(getString(R.string.qu_dan));
                    } else {
                        // Reached when there is neither a current order to save nor a saved one to
                        // restore.
                        showShortTips(R.string.pack_nofood);
                    }
                }
            }
        });

        //赠送
        loginView.btnZengSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionSupportChecker checker = new FunctionSupportChecker();
                // ZengSong mode is only available when the checker reports support; otherwise the
                // user is told to update their data.
                if (!checker.getSharedChecker().checkIsSupportZengSong()) {
                    showLongTips(R.string.update_data_ver);
                } else {
                    // The tvCus header shows while the mode is on, and notifying the adapter
                    // re-renders every row's btnCus.
                    isZengSongMode = !isZengSongMode;
                    TextView tvCus = findViewById(R.id.tvCus);
                    if (isZengSongMode) {
                        tvCus.setText(R.string.zengsong);
                        tvCus.setVisibility(View.VISIBLE);
                    } else {
                        tvCus.setText("");
                        tvCus.setVisibility(View.GONE);
                    }
                    foodListAdapter.notifyDataSetChanged();
                }
            }
        });

        foodList = findViewById(R.id.foodList);
        tvOrderTaste = findViewById(R.id.tvOrderTaste);
        tvTotal = findViewById(R.id.tvTotal);
        tvAmount = findViewById(R.id.tvAmount);
        tvOrderTaste.setText(OrderManager.sharedManager().getTasteDisplay());
        tvOrderTaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopOrderTaste.showPopOrderTaste(OrderListActivity.this);
            }
        });
        // INVISIBLE rather than GONE keeps the amount's space in the layout when the total is
        // hidden by config.
        if (ConfigManager.sharedConfig().isHideTotalAmount()) {
            tvAmount.setVisibility(View.INVISIBLE);
        } else {
            tvAmount.setVisibility(View.VISIBLE);
        }
        // Runs before the adapter exists; it only writes tvTotal and starts the async amount task,
        // so no adapter is needed yet.
        updateAmountAndCount();
        // The adapter pulls rows through getAllFoods, which loads allFoods on first use.
        foodListAdapter = new FoodListAdapter(this);
        foodList.setAdapter(foodListAdapter);
        SoundHelper.getInstance().playFlipSound();
    }

    /**
     * A bound table from config overrides whatever table is chosen, on every call, before the
     * button label is built.
     */
    public void updateTableNo() {
        if (ConfigManager.sharedConfig().isBindTable()) {
            OrderManager.sharedManager().TableNo = ConfigManager.sharedConfig().getBindTableNo();
        }
        String tno = OrderManager.sharedManager().TableNo;
        if (!StringUtils.isEmptyString(tno)) {
            loginView.btnChooseTable.setText(getString(R.string.selected_table_no) + OrderManager.sharedManager().TableNo);
        } else {
            loginView.btnChooseTable.setText(R.string.selected_table);
        }
    }

    /**
     * The button reads guan_dan whenever there is a current order or nothing saved, and qu_dan
     * only when the order is empty and a saved order exists.
     */
    public void updateGuaDanUI() {
        if (OrderManager.sharedManager().hasOrder()) {
            loginView.btnGuaDan.setText(getString(R.string.guan_dan));
        } else {
            if (GuaDanManager.sharedManager().hasGuaDan()) {
                loginView.btnGuaDan.setText(getString(R.string.qu_dan));
            } else {
                loginView.btnGuaDan.setText(getString(R.string.guan_dan));
            }
        }
    }

    /**
     * Public, with a View parameter, so it can serve as a click handler; it asks for confirmation
     * before clearing the order.
     */
    public void clearAll(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip)
                .setMessage(R.string.del_all)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearAll();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The manager is cleared first so that rebuildList fetches an empty list; rebuildList then
     * recomputes the count and amount texts that were just blanked.
     */
    private void clearAll() {
        OrderManager.sharedManager().clearAll();
        tvTotal.setText("");
        tvAmount.setText("");
        allFoods.removeAll(allFoods);
        foodListAdapter.notifyDataSetChanged();
        tvOrderTaste.setText("");
        rebuildList();
        updateGuaDanUI();
        updateTableNo();
    }

    /**
     * Checks run in order: login, then table, then the manager's self-check, then the ShiJia
     * check. Any failure stops the send at that step.
     */
    public void sendOrder(View view) {
        if (!LoginManager.isLogin()) {
            loginView.login();
        } else {
            // A bound table from config is copied in just before validation, so it cannot be left
            // empty.
            if (ConfigManager.sharedConfig().isBindTable()) {
                OrderManager.sharedManager().TableNo = ConfigManager.sharedConfig().getBindTableNo();
            }
            // Without a table number the table picker opens instead of sending.
            if (StringUtils.isEmptyString(OrderManager.sharedManager().TableNo)) {
                PopTableChoose.showPopTableChoose(this);
            } else {
                String msg = OrderManager.sharedManager().selfCheckBeforeSend();
                if (msg != null) {
                    showShortTips(msg);
                } else {
                    // Only reached once the general self-check returned null.
                    msg = OrderManager.sharedManager().selfCheckShijiaBeforeSend();
                    if (msg != null) {
                        // The positive button only closes the dialog without sending; the negative
                        // button sets setIgnoreShijia on the manager and sends anyway.
                        new AlertDialog.Builder(view.getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.tips)
                                .setMessage(msg)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderManager.sharedManager().setIgnoreShijia();
                                        // The loading indicator shown here is hidden in
                                        // operationListener when the send finishes.
                                        showLoading(false);
                                        OrderManager.sharedManager().send(operationListener);
                                    }
                                })
                                .show();
                    } else {
                        showLoading(false);
                        OrderManager.sharedManager().send(operationListener);
                    }
                }
            }
        }
    }

    /**
     * The quantity text is set at once, while the amount is computed by an OrderTask that
     * broadcasts kBroadcastOrderAmount back to this class and is shown at that handler.
     */
    public void updateAmountAndCount() {
        tvTotal.setText(getString(R.string.order_qty) + ": " + OrderManager.sharedManager().getDisplayTotalQuantity());
        OrderTask task = new OrderTask();
        task.executeTask(this.getClass(), BroadcastCenter.kBroadcastOrderAmount);//异步更新购物车总价
    }

    /**
     * Lazily takes the manager's list on first use; later calls return the same reference until
     * rebuildList replaces it.
     */
    public List<FoodInfo> getAllFoods() {
        if (allFoods == null) {
            allFoods = OrderManager.sharedManager().getList();
        }
        return allFoods;
    }

    /**
     * Used after any change to which foods exist or how many there are: it refetches the list,
     * redraws the rows and recomputes the totals.
     */
    public void rebuildList() {
        allFoods = OrderManager.sharedManager().getList();
        foodListAdapter.notifyDataSetChanged();
        updateAmountAndCount();
    }

    /**
     * Redraws the rows only; pass true when quantities or prices changed so the totals are
     * recomputed too.
     */
    public void updateList(boolean compute) {
        foodListAdapter.notifyDataSetChanged();
        if (compute) {
            updateAmountAndCount();
        }
    }

    /**
     * Binds each FoodInfo from getAllFoods to a listcell_orderlist row and wires that row's edit
     * controls back to the food.
     */
    private class FoodListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public FoodListAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getAllFoods().size();
        }

        @Override
        public Object getItem(int position) {
            return getAllFoods().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as rows are looked up by index in getAllFoods.
            return position;
        }

        /**
         * Rows are recycled, so every visibility, background, text and listener is set on both
         * branches. Otherwise a reused cell would keep the previous food's state.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listcell_orderlist, null);
            }
            final FoodInfo info = getAllFoods().get(pos);
            LinearLayout layoutBg = convertView.findViewById(R.id.layoutBg);
            Button btnRemoveAll = convertView.findViewById(R.id.btnRemoveAll);
            TextView tvName = convertView.findViewById(R.id.tvName);
            TextView tvCat = convertView.findViewById(R.id.tvCat);
            TextView tvPrice = convertView.findViewById(R.id.tvPrice);
            TextView tvPrintState = convertView.findViewById(R.id.tvPrintState);
            Button btnRemoveOne = convertView.findViewById(R.id.btnRemoveOne);
            TextView tvQty = convertView.findViewById(R.id.tvQty);
            Button btnAddOne = convertView.findViewById(R.id.btnAddOne);
            TextView tvTaste = convertView.findViewById(R.id.tvTaste);
            Button btnCus = convertView.findViewById(R.id.btnCus);
            tvTaste.setText(info.getTasteDisplay());
            // Sub-foods of a suit cannot be edited. They show SuitChangeAmt as the price, and
            // their quantity is the shown quantity times SuitFoodQty, so 2 and 3 display as 6.
            if (info.isSuitSubFood()) {
                btnRemoveAll.setVisibility(View.INVISIBLE);
                btnRemoveOne.setVisibility(View.INVISIBLE);
                btnAddOne.setVisibility(View.INVISIBLE);
                tvPrice.setText(String.format("%.2f", info.SuitChangeAmt));
                tvQty.setText("" + info.getQuantity() * info.SuitFoodQty);
                tvQty.setBackgroundResource(R.drawable.bg_transparent);
                tvTaste.setHint("");
                tvTaste.setBackgroundResource(R.drawable.bg_transparent);
                tvTaste.setOnClickListener(null);
                tvPrice.setOnClickListener(null);
                tvPrice.setBackgroundResource(R.drawable.bg_transparent);
                tvPrice.setTextColor(getResources().getColor(R.color.black));
            } else {
                btnRemoveAll.setVisibility(View.VISIBLE);
                btnRemoveOne.setVisibility(View.VISIBLE);
                btnAddOne.setVisibility(View.VISIBLE);
                tvQty.setText("" + info.getQuantity());
                tvQty.setBackgroundResource(R.drawable.bg_edit_selected);
                // Price text, editability and ZengSong styling are shared with changeZengSong
                // through setPriceUI.
                setPriceUI(tvPrice, info);
                tvTaste.setHint(getString(R.string.food_taste));
                tvTaste.setBackgroundResource(R.drawable.taste_selected);
                tvTaste.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row becomes the manager's temporary food before the taste popup is
                        // requested, so the popup edits this food.
                        OrderManager.sharedManager().setTmpFoodInfo(info, false);
                        broadcast(BroadcastCenter.kBroadcastPopFoodTaste);
                    }
                });
            }
            // Suit parents and their sub-foods share a background so the group reads as one block.
            if (info.isSuitSubFood() || info.isSuitFood()) {
                layoutBg.setBackgroundResource(R.drawable.bg_cell_orderlist_suitfood);
            } else {
                layoutBg.setBackgroundResource(R.drawable.bg_transparent);
            }
            // A size is appended in brackets, for example FoodName "Tea" with ItemSize "L" shows
            // "Tea(L)".
            if (StringUtils.isEmptyString(info.ItemSize)) {
                tvName.setText(info.FoodName);
            } else {
                tvName.setText(info.FoodName + "(" + info.ItemSize + ")");
            }
            tvCat.setText(info.SmallCatName);

            btnRemoveAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
                    builder.setTitle(R.string.tip)
                            .setMessage(R.string.del_food)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removal is by the food's unique key, and rebuildList then
                                    // refetches the list and totals.
                                    OrderManager.sharedManager().removeFoodByUniqueKey(info.getUniqueKey());
                                    rebuildList();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            btnRemoveOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.getInstance().playCancelSound();
                    // The minus button never drops a row: a result below 0.0001 keeps the old
                    // quantity, so 1 stays 1 and 0.5 stays 0.5, while 3 becomes 2.
                    float q = info.getQuantity() - 1;
                    if (q < 0.0001) {
                        q = info.getQuantity();
                    }
                    info.setQuantity(q);
                    rebuildList();
                }
            });

            btnAddOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.getInstance().playNokSound();
                    // Each press adds exactly 1 to the current quantity, so 2.5 becomes 3.5;
                    // rebuildList then recomputes the totals.
                    info.setQuantity(info.getQuantity() + 1);
                    rebuildList();
                }
            });


            // Cycles only this row's print state and restyles the clicked view in place, without
            // redrawing the list.
            tvPrintState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.nextPrintState();
                    if (info.getPrintState() == OrderState.OrderStateJiQi) {
                        v.setBackgroundResource(R.drawable.list_cell_print_state_jq);
                    } else if (info.getPrintState() == OrderState.OrderStateBuChu) {
                        v.setBackgroundResource(R.drawable.list_cell_print_state_bc);
                    } else if (info.getPrintState() == OrderState.OrderStateDengJiao) {
                        v.setBackgroundResource(R.drawable.list_cell_print_state_dj);
                    }
                    ((TextView) v).setText(info.displayPrintState());
                }
            });

            tvQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row must be the temporary food before the popup opens, because
                    // onActivityResult writes the entered quantity into the temporary food.
                    OrderManager.sharedManager().setTmpFoodInfo(info, false);
                    PopOneInput.showPopOneNumber(
                            OrderListActivity.this,
                            getString(R.string.tips),
                            getString(R.string.edit_food_qty),
                            tvQty.getText().toString(),
                            OrderManager.RequestCode_EDIT_FoodQTY);
                }
            });

            // Each of the three known print states has its own background; the text always comes
            // from displayPrintState.
            if (info.getPrintState() == OrderState.OrderStateJiQi) {
                tvPrintState.setBackgroundResource(R.drawable.list_cell_print_state_jq);
            } else if (info.getPrintState() == OrderState.OrderStateBuChu) {
                tvPrintState.setBackgroundResource(R.drawable.list_cell_print_state_bc);
            } else if (info.getPrintState() == OrderState.OrderStateDengJiao) {
                tvPrintState.setBackgroundResource(R.drawable.list_cell_print_state_dj);
            }
            tvPrintState.setText(info.displayPrintState());

            if (isZengSongMode) {
                btnCus.setVisibility(View.VISIBLE);
                // Sub-food rows show the button but get no handler or highlight here.
                if (!info.isSuitSubFood()) {
                    btnCus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isZengSongMode) {
                                // Removing a gift needs no authorization; giving one needs the
                                // logged-in user's ZengSong right or a PopAuth approval.
                                if (info.isZengSong()) {
                                    changeZengSong(btnCus, tvPrice, info);
                                } else {
                                    CashierInfo cashierInfo = new CashierInfo();
                                    if (cashierInfo.HasAuthZengSong(ConfigManager.sharedConfig().getUserCode())) {
                                        changeZengSong(btnCus, tvPrice, info);
                                    } else {
                                        // Stash the row so the auth broadcast can finish the
                                        // toggle after PopAuth returns.
                                        selBtnCus = btnCus;
                                        selTvPrice = tvPrice;
                                        selFoodInfo = info;
                                        PopAuth.showPopAuth(OrderListActivity.this, R.string.zengsong_auth, OrderManager.RequestCode_Change_ZengSong);
                                    }
                                }
                            }
                        }
                    });
                    // A highlighted background marks rows that are currently gifted.
                    if (info.isZengSong()) {
                        btnCus.setBackgroundResource(R.drawable.bg_cus_hl);
                    } else {
                        btnCus.setBackgroundResource(R.drawable.bg_cus);
                    }
                }
            } else {
                // Leaving the mode hides the button and drops its handler, so recycled rows cannot
                // toggle gifts.
                btnCus.setVisibility(View.GONE);
                btnCus.setBackgroundResource(R.drawable.bg_transparent);
                btnCus.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * The null guard covers the auth broadcast arriving when no row was stashed. It flips the
         * flag, restyles the price and button, and recomputes totals, since a gifted food changes
         * the amount.
         */
        public void changeZengSong(Button btnCus, TextView tvPrice, FoodInfo info) {
            if (btnCus != null && tvPrice != null && info != null) {
                if (!info.isSuitSubFood()) {
                    info.setIsZengSong(!info.isZengSong());
                    setPriceUI(tvPrice, info);
                    if (info.isZengSong()) {
                        btnCus.setBackgroundResource(R.drawable.bg_cus_hl);
                    } else {
                        btnCus.setBackgroundResource(R.drawable.bg_cus);
                    }
                    updateAmountAndCount();
                }
            }
        }

        /**
         * Only temp and ShiJia foods get a tappable price, and ShiJia ones use their own
         * highlight. A gifted food's price is then replaced by the zengsong label in tomato with
         * its click removed, whatever its type.
         */
        private void setPriceUI(TextView tvPrice, final FoodInfo info) {
            tvPrice.setText(String.format("%.2f", info.SalePrice1));
            if (info.isTempFood() || info.isShiJiaFood()) {
                if (info.isShiJiaFood()) {
                    tvPrice.setBackgroundResource(R.drawable.bg_edit_sj_selected);
                } else {
                    tvPrice.setBackgroundResource(R.drawable.bg_edit_selected);
                }
                tvPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderManager.sharedManager().setTmpFoodInfo(info, false);
                        // The price popup starts with the row's current two-decimal text, and its
                        // result is handled in onActivityResult under RequestCode_EDIT_FoodPrice.
                        PopOneInput.showPopOneNumber(
                                OrderListActivity.this,
                                getString(R.string.tips),
                                getString(R.string.edit_food_price),
                                tvPrice.getText().toString(),
                                OrderManager.RequestCode_EDIT_FoodPrice);
                    }
                });
            } else {
                tvPrice.setBackgroundResource(R.drawable.bg_transparent);
                tvPrice.setOnClickListener(null);
            }
            if (info.isZengSong()) {
                tvPrice.setText(R.string.zengsong);
                tvPrice.setTextColor(getResources().getColor(R.color.tomato));
                tvPrice.setOnClickListener(null);
            } else {
                tvPrice.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }
}
