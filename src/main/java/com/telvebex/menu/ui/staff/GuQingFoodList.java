/*
 * Shows a list of foods with their remaining quantity, fetched through GuQingManager, inside a
 * given parent view. setup() inflates the layout into rootView, attaches an adapter that reads the
 * listGuQing field, shows a loading indicator and starts the fetch. When the fetch succeeds, the
 * field is replaced with the fetched list and the adapter is told to redraw.
 */
package com.telvebex.menu.ui.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.menu.bll.GuQingManager;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.modal.GuQingListItem;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.ActivityBase;

import java.util.ArrayList;
import java.util.List;

public class GuQingFoodList {

    private Context context;

    private ViewGroup rootView;
    private LayoutInflater layoutInflater;

    private LinearLayout listLayout;

    private ActivityBase activity;

    private GqListAdapter gqListAdapter;

    private List<GuQingListItem> listGuQing;

    public GuQingFoodList(Context context, ActivityBase activity, ViewGroup rootView) {
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
        this.layoutInflater = LayoutInflater.from(context);
        // Starts empty, so the adapter reports zero rows before the fetch completes or if it
        // fails.
        this.listGuQing = new ArrayList<GuQingListItem>();
    }

    public void setup() {
        // Dropping the cached layout makes each setup() call inflate the layout again and reload
        // the list.
        listLayout = null;
        getListLayout();

        ListView listFoods = (ListView) listLayout.findViewById(R.id.listGq);
        gqListAdapter = new GqListAdapter(context);
        listFoods.setAdapter(gqListAdapter);

        activity.showLoading(false);
        final GuQingManager gq = new GuQingManager();
        gq.getList(new OperationListener() {

            @Override
            public void whenFinished(OperationEvent re) {
                activity.hideLoading();
                // On failure the indicator is hidden, but the previous list stays on screen; on
                // the first load that list is empty.
                if (re.getHttpEvent().isSuccess()) {
                    listGuQing = gq.getListGq();
                    gqListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Get list layout.
     *
     * @return LinearLayout
     */
    private LinearLayout getListLayout() {
        if (listLayout == null) {
            View root = layoutInflater.inflate(R.layout.food_gq, rootView);
            listLayout = (LinearLayout) root.findViewById(R.id.layoutGqList);
        }
        return listLayout;
    }

    /**
     * Inner class for data listView
     */
    private class GqListAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own inflater, built from the context passed in, which shadows the
         * outer one.
         */
        private LayoutInflater layoutInflater;

        public GqListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer field on every call, so replacing listGuQing and calling
            // notifyDataSetChanged is enough to show new data.
            return listGuQing.size();
        }

        @Override
        public Object getItem(int position) {
            return listGuQing.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            View view = convertView;
            // Recycled row views are reused as they are; only a new row inflates listcell_gq.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.listcell_gq, null);
            }

            final GuQingListItem food = listGuQing.get(pos);

            // The columns are filled in order with food number, name and remaining quantity.
            TextView tvCol = (TextView) view.findViewById(R.id.tvCol1);
            tvCol.setText(food.getFoodno());
            TextView tvCol1 = (TextView) view.findViewById(R.id.tvCol2);
            tvCol1.setText(food.getFoodName());
            TextView tvCol2 = (TextView) view.findViewById(R.id.tvCol3);
            tvCol2.setText(food.getLeftQty());

            return view;
        }

    }

}
