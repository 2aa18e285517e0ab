/*
 * Builds a room selector and a desk grid inside a given parent view and tracks which room and desk
 * the user has picked. genRoomAndTable is the entry point: it drops cached views, then genAllRooms
 * inflates the layout, creates one button per room and creates the grid adapter, and the first
 * room's desks fill the grid. Room buttons and desk cells share the selection fields: a room click
 * swaps the grid's desk list, and a desk click marks that desk and broadcasts its desk number.
 * refreshRoomStateIfNeeded fetches per-desk status into mapRow, which getView merges into each
 * desk as it is drawn.
 */
package com.telvebex.menu.ui.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.DeskInfo;
import com.telvebex.menu.dal.RoomInfo;
import com.telvebex.menu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomTables extends BllBase {

    private Context context;
    private LayoutInflater layoutInflater;
    private LinearLayout roomLayout;
    private ViewGroup rootView;
    private GridView gridTables;
    private GridTableAdapter gridTableAdapter;
    private List<RoomInfo> allRooms;
    private List<DeskInfo> tablesInRoom;
    private Button btnAllRoom = null;

    /**
     * 選擇的Room index
     */
    private int selectedRoomIndex = -1;
    /**
     * 選擇的Room
     */
    private Button selectedRoom = null;
    /**
     * 選擇的Desk
     */
    private DeskInfo selectedDesk = null;
    /**
     * View of the last clicked desk cell; it is cleared whenever a room's desks are loaded.
     */
    private View selectedDeskView = null;

    /**
     * 选择的桌子Index
     */
    private int selectedDeskIndex = -1;

    /**
     * 栽入資源佈局
     */
    private int resource;

    private ActivityBase activity;

    /**
     * row of desk
     */
    private Map<String, com.telvebex.menu.modal.DeskInfo> mapRow;

    public RoomTables(Context context, ViewGroup root, int resource, ActivityBase activity) {
        super();
        this.context = context;
        this.rootView = root;
        this.layoutInflater = LayoutInflater.from(context);
        this.tablesInRoom = new ArrayList<DeskInfo>();
        this.resource = resource;
        this.activity = activity;
        this.mapRow = new HashMap<String, com.telvebex.menu.modal.DeskInfo>();
    }

    public int getSelectedDeskIndex() {
        return selectedDeskIndex;
    }

    public void setSelectedDeskIndex(int selectedDeskIndex) {
        this.selectedDeskIndex = selectedDeskIndex;
    }

    public DeskInfo getSelectedDesk() {
        return selectedDesk;
    }

    public void setSelectedDesk(DeskInfo selectedDesk) {
        this.selectedDesk = selectedDesk;
    }

    public List<DeskInfo> getTablesInRoom() {
        return tablesInRoom;
    }

    public void setTablesInRoom(List<DeskInfo> tablesInRoom) {
        this.tablesInRoom = tablesInRoom;
    }

    public int getSelectedRoomIndex() {
        return selectedRoomIndex;
    }

    public void setSelectedRoomIndex(int selectedRoomIndex) {
        this.selectedRoomIndex = selectedRoomIndex;
    }

    public Button getSelectedRoom() {
        return selectedRoom;
    }

    public void setSelectedRoom(Button selectedRoom) {
        this.selectedRoom = selectedRoom;
    }

    /**
     * Must run before genTableInRoom or refreshRoomStateIfNeeded, because only tablesGrid, reached
     * through genAllRooms, creates gridTableAdapter. Nulling the cached views makes each call
     * inflate the resource into rootView again.
     */
    public void genRoomAndTable() {
        this.roomLayout = null;
        this.gridTables = null;
        btnAllRoom = null;

        // Index 0 matches the first button built below, so that button starts highlighted and the
        // first room's desks are shown.
        this.selectedRoomIndex = 0;
        genAllRooms();

        selectedRoom = btnAllRoom;
        if (allRooms != null && allRooms.size() > 0) {
            this.genTableInRoom(allRooms.get(0));
        }
    }

    public void genAllRooms() {
        LinearLayout layoutRoom = roomLayout();
        // Room buttons are rebuilt from scratch, and the grid is created right after so the
        // adapter exists before any room is clicked.
        layoutRoom.removeAllViews();
        tablesGrid();

        final RoomInfo room = new RoomInfo();
        // A null list leaves the bar empty, and genRoomAndTable then skips loading desks.
        allRooms = room.getList();
        if (allRooms != null) {
            int idx = 0;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(10, 10, 10, 10);
            for (final RoomInfo r : allRooms) {

                Button btn = new Button(context);

                // The first button created is kept so genRoomAndTable can mark it as the selected
                // room.
                if (btnAllRoom == null) {
                    btnAllRoom = btn;
                }

                btn.setText("   " + r.RoomName + "   ");
                btn.setTextSize(15);
                // The button id is the room's position in allRooms, which the click handler
                // compares with selectedRoomIndex; for three rooms the ids are 0, 1 and 2.
                btn.setId(idx);
                btn.setPadding(0, 0, 0, 0);
                btn.setLayoutParams(layoutParams);
                layoutRoom.addView(btn);

                if (selectedRoomIndex == idx) {
                    btn.setBackgroundResource(R.drawable.bg_table_hl);
                } else {
                    btn.setBackgroundResource(R.drawable.table_selected);
                }

                final Button btnSelf = btn;
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clicking the room that is already selected does nothing. Otherwise, with
                        // room 0 selected and button 1 clicked, the index becomes 1, button 1 is
                        // highlighted, button 0 gets the table_selected background and room 1's
                        // desks replace the grid content.
                        if (selectedRoomIndex == view.getId()) {
                            return;
                        }
                        selectedRoomIndex = view.getId();

                        view.setBackgroundResource(R.drawable.bg_table_hl);

                        if (selectedRoom != null) {
                            selectedRoom.setBackgroundResource(R.drawable.table_selected);
                        }
                        selectedRoom = btnSelf;
                        genTableInRoom(r);
                    }
                });
                idx++;
            }
        }
    }

    public void refreshRoomStateIfNeeded() {
        refreshRoomStateIfNeeded(-1);
    }

    /**
     * Shows the loading indicator and asks DeskManger for fresh desk status with the given delay
     * (-1 from the no-argument overload). On success it swaps in the new map and redraws the grid;
     * on failure only the indicator is hidden and the old status stays.
     */
    public void refreshRoomStateIfNeeded(long delay) {
        activity.showLoading(false);
        final DeskManger deskManger = new DeskManger();
        deskManger.refreshDelay(new OperationListener() {

            @Override
            public void whenFinished(OperationEvent re) {
                activity.hideLoading();
                if (re.getHttpEvent().isSuccess()) {
                    mapRow = deskManger.getMapRow();
                    gridTableAdapter.notifyDataSetChanged();
                }
            }
        }, delay);
    }

    public void genTableInRoom(RoomInfo roomInfo) {
        // The desk selection is cleared first because positions in the new list refer to different
        // desks.
        this.selectedDeskIndex = -1;
        this.selectedDesk = null;
        this.selectedDeskView = null;

        this.tablesInRoom = roomInfo.getDesksInRoom();
        // A null desk list is replaced by an empty one so getCount never sees null.
        if (tablesInRoom == null) {
            tablesInRoom = new ArrayList<DeskInfo>();
        }

        gridTableAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the resource into rootView once and caches the rooms container; because the
     * inflater is given a parent, the returned view is rootView itself.
     */
    private LinearLayout roomLayout() {
        if (roomLayout == null) {
            View root = layoutInflater.inflate(resource, rootView);
            roomLayout = (LinearLayout) root.findViewById(R.id.rooms);
        }
        return roomLayout;
    }

    private GridView tablesGrid() {
        if (gridTables == null) {
            // roomLayout() has already put the layout into rootView; it is inflated only if absent.
            View root = rootView.findViewById(R.id.gridTables) != null ? rootView : layoutInflater.inflate(resource, rootView);
            gridTables = (GridView) root.findViewById(R.id.gridTables);
            gridTableAdapter = new GridTableAdapter();
            gridTables.setAdapter(gridTableAdapter);
        }
        return gridTables;
    }

    private class GridTableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tablesInRoom.size();
        }

        @Override
        public Object getItem(int position) {
            return tablesInRoom.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = layoutInflater.inflate(R.layout.tablecell, null);
            }

            RelativeLayout tableBg = (RelativeLayout) view.findViewById(R.id.tbcellBg);

            TextView tv1 = (TextView) view.findViewById(R.id.tbCellTv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tbCellTv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tbCellTv3);

            ImageView img = (ImageView) view.findViewById(R.id.imgView);

            final DeskInfo desk = tablesInRoom.get(position);

            if (mapRow != null) {
                // Looks up this desk's status by desk number each time the cell is drawn; a desk
                // missing from the map gets null and its third line is left blank.
                desk.setDeskInfo(mapRow.get(desk.DeskNo));
            }

            tv1.setText(desk.DeskName);
            tv2.setText(desk.DeskNo);

            if (desk.getDeskInfo() != null) {
                tv3.setText(desk.getDeskInfo().getCustNumber() + activity.getString(R.string.man_unit) + " / "
                        + activity.getString(R.string.monetary_unit) + desk.getDeskInfo().getTotalAmt());
            } else {
                tv3.setText("");
            }

            // Only the cell at selectedDeskIndex shows the check mark; -1 means no cell does.
            if (position == selectedDeskIndex) {
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
            } else {
                img.setImageDrawable(null);
            }

            if (desk.isInUse()) {
                tableBg.setBackgroundResource(R.drawable.bg_table_hl);
            } else {
                tableBg.setBackgroundResource(R.drawable.bg_table_nor);
            }

            tableBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Records the clicked desk, redraws every cell so the check mark moves, then
                    // broadcasts the desk number to listeners.
                    selectedDeskIndex = position;
                    selectedDesk = desk;
                    selectedDeskView = v;

                    gridTableAdapter.notifyDataSetChanged();

                    broadcast(BroadcastCenter.kBroadcastTableSelected, desk.DeskNo);
                }
            });

            return view;
        }

    }
}
