/*
 * Drives the staff table-operations screen: a RoomTables grid is built inside rootView, the
 * tables_op toolbar buttons are wired to handlers, and each handler opens a popup for the desk
 * currently selected in the grid. The constructor only creates the RoomTables; genRoomAndTable
 * must be called next, because it builds the grid and then attaches the button listeners. Every
 * handler reads the selection from RoomTables and stops with a tip when none is selected.
 * Otherwise it passes the desk number, and usually a DeskManger request code naming the operation,
 * to a Pop class. Refreshing the room state is delegated to RoomTables.
 */
package com.telvebex.menu.ui.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvebex.menu.bll.ConfigManager;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.dal.DeskInfo;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.pop.PopBill;
import com.telvebex.menu.ui.pop.PopChengZhong;
import com.telvebex.menu.ui.pop.PopCuiCai;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.pop.PopQiCai;
import com.telvebex.menu.ui.pop.PopThreeInput;
import com.telvebex.menu.ui.pop.PopTuiCai;
import com.telvebex.menu.ui.pop.PopTwoInput;
import com.telvebex.menu.ui.shared.ActivityBase;
import com.telvebex.menu.ui.shared.RoomTables;

public class RoomTablesOp {

    private Context context;
    private ActivityBase activity;
    private ViewGroup rootView;
    /**
     * Holds the room and table grid and the current selection; each handler below reads the
     * selected desk from here at click time, not when the listeners are attached.
     */
    private RoomTables roomTables;
    private LayoutInflater layoutInflater;

    /**
     * The RoomTables is given the tables_op layout, so the toolbar buttons come from the same
     * layout that setupTableOp later searches.
     */
    public RoomTablesOp(Context context, ActivityBase activity, ViewGroup rootView) {
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
        layoutInflater = LayoutInflater.from(context);
        roomTables = new RoomTables(context, rootView, R.layout.tables_op, activity);
    }

    /**
     * The grid is generated before setupTableOp runs, so the buttons already exist and the lookup
     * there finds them rather than inflating a second copy of tables_op.
     */
    public void genRoomAndTable() {
        roomTables.genRoomAndTable();
        this.setupTableOp();
    }

    private void setupTableOp() {
        // RoomTables has already put tables_op into rootView; it is inflated only if absent. The
        // lookups below search the whole root.
        View view = rootView.findViewById(R.id.btnRefresh) != null ? rootView : layoutInflater.inflate(R.layout.tables_op, rootView);
        // Every id looked up here must exist in tables_op; findViewById returns null for a missing
        // id and the following setOnClickListener call would then throw.
        Button btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are routed to public methods, so the same operations can also be started
                // from outside this class.
                RoomTablesOp.this.refresh();
            }
        });

        Button btnTbOpen = (Button) view.findViewById(R.id.btnTbOpen);
        btnTbOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomTablesOp.this.openTb((Button) v);
            }
        });

        Button btnTbChange = (Button) view.findViewById(R.id.btnTbChange);
        btnTbChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomTablesOp.this.changeTb((Button) v);
            }
        });

        Button btnTbCombine = (Button) view.findViewById(R.id.btnTbCombine);
        btnTbCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomTablesOp.this.combineTb((Button) v);
            }
        });

        Button btnTbOpenAnother = (Button) view.findViewById(R.id.btnTbOpenAnother);
        btnTbOpenAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomTablesOp.this.openAnotherTb((Button) v);
            }
        });

        Button btnTbCancel = (Button) view.findViewById(R.id.btnTbCancel);
        btnTbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomTablesOp.this.cancelTb((Button) v);
            }
        });

        //催菜
        Button btnTbCui = (Button) view.findViewById(R.id.btnTbCui);
        btnTbCui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuiTb((Button) v);
            }
        });

        //起菜
        Button btnTbQi = (Button) view.findViewById(R.id.btnTbQi);
        btnTbQi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qiTb((Button) v);
            }
        });

        //退菜
        Button btnTbTui = (Button) view.findViewById(R.id.btnTbTui);
        btnTbTui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiTb((Button) v);
            }
        });
        //呈重
        Button btnTbChengZhong = (Button) view.findViewById(R.id.btnTbChengZhong);
        btnTbChengZhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chengZhongTb((Button) v);
            }
        });
        //查账
        Button btnTbBill = (Button) view.findViewById(R.id.btnTbBill);
        btnTbBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bill((Button) v);
            }
        });
    }

    /**
     * Whether anything is actually reloaded is decided inside RoomTables.
     */
    public void refresh() {
        roomTables.refreshRoomStateIfNeeded();
    }

    /**
     * Same as refresh but calls the RoomTables overload with 1000L, so the check happens through
     * that overload's timing instead of immediately.
     */
    public void refreshDelay() {
        roomTables.refreshRoomStateIfNeeded(1000L);
    }

    /**
     * Opens a three-field form tagged RequestCode_NewTable, pre-filled with the selected desk
     * number, a customer count of "0" and the logged-in user's code as waiter.
     */
    public void openTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        // With no desk selected, only a short tip appears and no popup opens; every handler below
        // repeats this guard.
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        PopThreeInput.showPopThree(activity, activity.getString(R.string.new_table_title),
                activity.getString(R.string.table_no),
                activity.getString(R.string.cust_no),
                activity.getString(R.string.waiter),
                selectedDesk.DeskNo, "0", ConfigManager.sharedConfig().getUserCode(),
                DeskManger.RequestCode_NewTable);
    }

    /**
     * Two-field form: the old desk number is pre-filled from the selection and the new desk number
     * starts empty for the user to type.
     */
    public void changeTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        PopTwoInput.showPopTwo(activity, activity.getString(R.string.change_table_title),
                activity.getString(R.string.table_no_old), activity.getString(R.string.table_no_new),
                selectedDesk.DeskNo, "", DeskManger.RequestCode_ChangeTable);
    }

    /**
     * Uses the same fields and pre-fill as changeTb, but calls the longer showPopTwo overload with
     * the extra arguments false, true and null and tags the result RequestCode_CombineTable.
     */
    public void combineTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        PopTwoInput.showPopTwo(activity, activity.getString(R.string.combine_table_title),
                activity.getString(R.string.table_no_old), activity.getString(R.string.table_no_new),
                selectedDesk.DeskNo, "", false, true, DeskManger.RequestCode_CombineTable, null);
    }

    /**
     * 续台
     */
    public void openAnotherTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Differs from openTb only in title, request code and customer count: here the count is
        // pre-filled from the desk's current getCustNumber instead of "0".
        PopThreeInput.showPopThree(activity, activity.getString(R.string.renew_table_title),
                activity.getString(R.string.table_no),
                activity.getString(R.string.cust_no),
                activity.getString(R.string.waiter),
                selectedDesk.DeskNo, selectedDesk.getCustNumber(), ConfigManager.sharedConfig().getUserCode(),
                DeskManger.RequestCode_ReNewTable);
    }

    /**
     * 关牌(撤销开台)
     */
    public void cancelTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Only the desk number is collected; the request code RequestCode_CancelTable tells the
        // receiver which operation to perform.
        PopOneInput.showPopOne(activity, activity.getString(R.string.cancel_table_title),
                activity.getString(R.string.table_no),
                selectedDesk.DeskNo, DeskManger.RequestCode_CancelTable);
    }

    /**
     * 催菜
     */
    public void cuiTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // PopCuiCai, PopQiCai, PopTuiCai and PopChengZhong are all called the same way: activity,
        // desk number, a DeskManger request code and null as the last argument.
        PopCuiCai.showPopCuiCai(activity, selectedDesk.DeskNo, DeskManger.RequestCode_CuiCaiTable, null);
    }

    /**
     * 起菜
     */
    public void qiTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Tagged RequestCode_QiCaiTable so its result can be told apart from the otherwise
        // identically shaped cuiTb call.
        PopQiCai.showPopQiCai(activity, selectedDesk.DeskNo, DeskManger.RequestCode_QiCaiTable, null);
    }

    /**
     * 退菜
     */
    public void tuiTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Tagged RequestCode_TuiCaiTable; only the desk number is pre-set, and any dish details
        // are left to PopTuiCai.
        PopTuiCai.showPopTuiCai(activity, selectedDesk.DeskNo, DeskManger.RequestCode_TuiCaiTable, null);
    }

    /**
     * 呈重
     */
    public void chengZhongTb(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Tagged RequestCode_ChengZhongTable; the desk number is the only data taken from the
        // selection.
        PopChengZhong.showPopChengZhong(activity, selectedDesk.DeskNo, DeskManger.RequestCode_ChengZhongTable, null);
    }


    /**
     * 查账、POPUP
     */
    public void bill(Button b) {
        DeskInfo selectedDesk = roomTables.getSelectedDesk();
        if (selectedDesk == null) {
            activity.showShortTips(R.string.selected_table);
            return;
        }
        // Unlike the other handlers, this passes the literal 8 in the request-code position rather
        // than a DeskManger constant.
        PopBill.showPopBill(activity, selectedDesk.DeskNo, 8, null);
    }

}
