/*
 * Popup activity that sends a wake-up request for one table, aimed at the whole table or at one
 * big category, small category or food on it. A caller launches it with showPopQiCai and reads the
 * result back with the static getters. Choosing a mode in the radio group calls loadData, which
 * fetches the table's sale list, fills listResult and keeps the full set in listResultCopy so the
 * search box can filter it. Tapping a row sets selecteValue. Then ok sends the request for the
 * current mode, and finishSelf returns the result and broadcasts a table refresh.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.BllBase;
import com.telvebex.menu.bll.DeskManger;
import com.telvebex.menu.bll.ResponseSaleList;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.OperationEvent;
import com.telvebex.menu.common.OperationListener;
import com.telvebex.menu.dal.FoodBigCatInfo;
import com.telvebex.menu.dal.FoodSmallCatInfo;
import com.telvebex.menu.modal.RowDeskSaleList;
import com.telvebex.menu.ui.R;
import com.telvebex.menu.ui.shared.PopActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopQiCai extends PopActivityBase {
    /**
     * Extra keys shared by the launch intent and the result intent, so getTableNo works on either
     * one.
     */
    private static final String kPopValue = "kPopValue";
    private static final String kPopRequestCode = "kPopRequestCode";
    private static final String kPopTableNo = "kPopTableNo";
    private LinearLayout layout;
    private TextView tvDesc;
    private EditText edtSch;
    private ListView resultList;

    /**
     * listResult is what the adapter shows, and listResultCopy keeps every row from the last load
     * so that clearing the search restores them. A search replaces listResult with a new list,
     * which the adapter picks up because it reads the field on every call.
     */
    private ResultListAdapter listAdapter;
    private List<Object> listResult = new ArrayList<Object>();
    private List<Object> listResultCopy = new ArrayList<Object>();

    private String tableNo;
    /**
     * Number of the row last tapped, either a category number or a food number. Each loadData
     * resets it to null, and finishSelf sends it back in the result.
     */
    private String selecteValue;
    private int requestCode;
    // extra objects handed over by callers, keyed by "k" + request code
    private static Map<String, BllBase> extraObj = new HashMap<String, BllBase>();

    /**
     * Mode values compared against qiWay. Each radio button maps to one of these four ints.
     */
    private static int ByTableNo = 1;
    private static int ByCatNo = 2;
    private static int BySCatNo = 3;
    private static int ByFoodNo = 4;

    /**
     * Current mode. onCreate sets it to ByTableNo to match the radio button it checks.
     */
    private int qiWay;

    public static String getValue(Intent intent) {
        return getStringValueIn(intent, kPopValue);
    }

    public static String getTableNo(Intent intent) {
        return getStringValueIn(intent, kPopTableNo);
    }

    /**
     * Returns the object that showPopQiCai stored under the same request code, or null if none was
     * stored.
     */
    public static BllBase getExtraObj(int requestCode) {
        return PopQiCai.extraObj.get("k" + requestCode);
    }

    private static String getStringValueIn(Intent intent, String key) {
        return intent.getStringExtra(key);
    }

    /**
     * Stores bll under "k" + requestCode before launching, so request 7 uses key "k7". A null bll
     * leaves any earlier entry for that key in place. The popup is started for a result with the
     * same request code.
     */
    public static void showPopQiCai(Activity context, String tableNo,
            int requestCode, BllBase bll) {
        if (bll != null) {
            PopQiCai.extraObj.put("k" + requestCode, bll);
        }
        Intent intent = new Intent();
        intent.setClass(context, PopQiCai.class);
        intent.putExtra(kPopTableNo, tableNo);
        intent.putExtra(kPopRequestCode, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_qicai);

        layout = (LinearLayout) findViewById(R.id.popQiCai);
        Intent intent = getIntent();
        // Without an intent, tableNo stays null and requestCode stays 0.
        if (intent != null) {
            tableNo = intent.getStringExtra(kPopTableNo);
            requestCode = intent.getIntExtra(kPopRequestCode, 0);
        }

        qiWay = ByTableNo;

        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // The header shows the table number until a row is tapped in another mode.
        tvDesc.setText(getString(R.string.table_no) + ":" + tableNo);

        edtSch = ((EditText) findViewById(R.id.edtSearch));
        edtSch.addTextChangedListener(new TextWatcher() {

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
                // Every edit reruns the filter against listResultCopy, including the clear done by
                // loadData.
                loadSearchData(edtSch.getText().toString());
            }
        });

        listAdapter = new ResultListAdapter(this);
        resultList = (ListView) findViewById(R.id.resultList);
        resultList.setAdapter(listAdapter);

        ((RadioButton) findViewById(R.id.byTableNo)).setChecked(true);
        ((RadioGroup) findViewById(R.id.rgQiWay))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Table mode restores the table header. The other modes keep the previous
                        // header until a row is tapped. Every change reloads the list, which also
                        // drops the selection.
                        if (checkedId == R.id.byTableNo) {
                            qiWay = ByTableNo;
                            tvDesc.setText(getString(R.string.table_no) + ":"
                                    + tableNo);
                        } else if (checkedId == R.id.byCatNo) {
                            qiWay = ByCatNo;
                        } else if (checkedId == R.id.bySCatNo) {
                            qiWay = BySCatNo;
                        } else if (checkedId == R.id.byFoodNo) {
                            qiWay = ByFoodNo;
                        }
                        loadData();
                    }
                });
    }

    /**
     * Closes without sending a request, so no result is set on this path.
     */
    public void close(View view) {
        close();
    }

    public void close() {
        finish();
    }

    /**
     * Sends the request for the current mode and closes through finishSelf once the answer
     * arrives, whatever its outcome. The answer's message is shown as a tip. In the category and
     * food modes selecteValue is the number of the row last tapped in this mode, or null if none
     * was tapped.
     */
    public void ok(View view) {
        // Table mode sends only the table number and ignores any selection.
        if (qiWay == ByTableNo) {
            showLoading(false);
            new DeskManger().deskWakeUp(new OperationListener() {
                @Override
                public void whenFinished(OperationEvent event) {
                    hideLoading();
                    showLongTips(event.getMessage());
                    finishSelf();
                }
            }, tableNo);
        } else if (qiWay == ByCatNo) {
            showLoading(false);
            new DeskManger().catWakeUp(new OperationListener() {
                @Override
                public void whenFinished(OperationEvent event) {
                    hideLoading();
                    showLongTips(event.getMessage());
                    finishSelf();
                }
            }, tableNo, selecteValue);
        } else if (qiWay == BySCatNo) {
            showLoading(false);
            // Small-category mode uses the same catWakeUp call as big-category mode, with the
            // small category number as the value.
            new DeskManger().catWakeUp(new OperationListener() {
                @Override
                public void whenFinished(OperationEvent event) {
                    hideLoading();
                    showLongTips(event.getMessage());
                    finishSelf();
                }
            }, tableNo, selecteValue);
        } else if (qiWay == ByFoodNo) {
            showLoading(false);
            new DeskManger().foodWakeUp(new OperationListener() {
                @Override
                public void whenFinished(OperationEvent event) {
                    hideLoading();
                    showLongTips(event.getMessage());
                    finishSelf();
                }
            }, tableNo, selecteValue);
        } else {
            finishSelf();
        }

    }

    /**
     * Puts the selection and the table number into the result and passes requestCode as the result
     * code. It then calls finish, which only schedules the close, so the refresh broadcast after
     * it still runs.
     */
    private void finishSelf() {
        Intent intent = new Intent();
        intent.putExtra(kPopValue, selecteValue);
        intent.putExtra(kPopTableNo, tableNo);
        setResult(requestCode, intent);
        finish();

        broadcast(BroadcastCenter.kBroadcastRefreshTable);
    }

    /**
     * Order matters here. Both lists are emptied before the search box is cleared, so the
     * watcher's loadSearchData returns at once on the empty copy instead of restoring stale rows.
     */
    private void loadData() {
        listResultCopy.removeAll(listResultCopy);
        listResult.removeAll(listResult);
        selecteValue = null;
        edtSch.setText("");

        // Category and food modes build their rows from the table's sale list. Table mode has no
        // rows.
        if (qiWay == ByFoodNo || qiWay == ByCatNo || qiWay == BySCatNo) {
            showLoading(false);
            new DeskManger().tableSaleList(new OperationListener() {

                @Override
                public void whenFinished(OperationEvent event) {
                    hideLoading();

                    // The response is cast without a check, so tableSaleList has to hand back a
                    // ResponseSaleList. If the answer is not OK, the lists stay empty from the
                    // clear above.
                    ResponseSaleList response = (ResponseSaleList) event
                            .getResponse();
                    if (response.isOK()) {
                        // A mode switched twice gets two answers; only the last one's rows stay.
                        listResult.clear();
                        listResultCopy.clear();
                        List<RowDeskSaleList> listRow = response.getListRow();
                        // Quantity is compared as text, so only the exact string "0" is excluded,
                        // and the row must also pass the print-state check. For example, a row
                        // with quantity "2" in big category B01 adds a B01 entry. A second B01 row
                        // is skipped when contains finds an equal entry.
                        if (qiWay == ByCatNo) {
                            for (RowDeskSaleList info : listRow) {
                                if (!"0".equals(info.getSaleQty())
                                        && info.isPrintStateDengJiao()
                                        && info.getBcatno() != null) {
                                    FoodBigCatInfo cate = new FoodBigCatInfo();
                                    cate.CatName = info.getBcatname();
                                    cate.CatNo = info.getBcatno();
                                    if (!listResult.contains(cate)) {
                                        listResult.add(cate);
                                    }
                                }
                            }
                        } else if (qiWay == BySCatNo) {
                            // Same filter as above, keyed on the small category. Rows without a
                            // small category number are skipped.
                            for (RowDeskSaleList info : listRow) {
                                if (!"0".equals(info.getSaleQty())
                                        && info.isPrintStateDengJiao()
                                        && info.getScatno() != null) {
                                    FoodSmallCatInfo cate = new FoodSmallCatInfo();
                                    cate.CatName = info.getScatName();
                                    cate.CatNo = info.getScatno();
                                    if (!listResult.contains(cate)) {
                                        listResult.add(cate);
                                    }
                                }
                            }
                        } else if (qiWay == ByFoodNo) {
                            // Food mode keeps each matching sale row unchanged with no duplicate
                            // check, so a food with two sale rows appears twice.
                            for (RowDeskSaleList info : listRow) {
                                if (!"0".equals(info.getSaleQty())
                                        && info.isPrintStateDengJiao()) {
                                    listResult.add(info);
                                }
                            }
                        }

                        // The copy is filled only after the list is complete, so the search always
                        // filters over the full set.
                        listResultCopy.addAll(listResult);
                        listAdapter.notifyDataSetChanged();
                    }

                }
            }, tableNo);
        } else {
            // In table mode both lists are empty here, so the adapter shows no rows.
            listResultCopy.addAll(listResult);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters listResultCopy into listResult by case-insensitive substring of the number: the
     * category number in the category modes and the food number in food mode. Typing "a1" becomes
     * "A1", which keeps "A12" but not "B01". Does nothing while the copy is empty, which covers
     * table mode and the clear inside loadData.
     */
    private void loadSearchData(String sch) {
        if (listResultCopy.size() == 0) {
            return;
        }
        if (StringUtils.isEmptyString(sch)) {
            // An empty search refills listResult in place from the copy.
            listResult.removeAll(listResult);
            listResult.addAll(listResultCopy);
            listAdapter.notifyDataSetChanged();
        } else {
            sch = sch.toUpperCase();
            List<Object> tmp = new ArrayList<Object>();

            if (qiWay == ByCatNo) {
                for (Object obj : listResultCopy) {
                    FoodBigCatInfo info = (FoodBigCatInfo) obj;
                    if (info.CatNo.toUpperCase().indexOf(sch) != -1) {
                        tmp.add(obj);
                    }
                }
            } else if (qiWay == BySCatNo) {
                for (Object obj : listResultCopy) {
                    FoodSmallCatInfo info = (FoodSmallCatInfo) obj;
                    if (info.CatNo.toUpperCase().indexOf(sch) != -1) {
                        tmp.add(obj);
                    }
                }
            } else if (qiWay == ByFoodNo) {
                for (Object obj : listResultCopy) {
                    RowDeskSaleList info = (RowDeskSaleList) obj;
                    if (info.getPluno().toUpperCase().indexOf(sch) != -1) {
                        tmp.add(obj);
                    }
                }
            }

            // Positions passed to itemSelected refer to this filtered list from now on.
            listResult = tmp;
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * pos indexes the list currently shown, which may be filtered. The header shows the chosen
     * number, and the redraw moves the highlight to the matching row. In table mode no branch
     * matches and only the redraw happens.
     */
    private void itemSelected(int pos) {
        Object obj = listResult.get(pos);
        if (qiWay == ByCatNo) {
            FoodBigCatInfo info = (FoodBigCatInfo) obj;
            tvDesc.setText(getString(R.string.by_catno) + ":" + info.CatNo);
            selecteValue = info.CatNo;
        } else if (qiWay == BySCatNo) {
            FoodSmallCatInfo info = (FoodSmallCatInfo) obj;
            tvDesc.setText(getString(R.string.by_scatno) + ":" + info.CatNo);
            selecteValue = info.CatNo;
        } else if (qiWay == ByFoodNo) {
            RowDeskSaleList info = (RowDeskSaleList) obj;
            tvDesc.setText(getString(R.string.by_foodno) + ":"
                    + info.getPluno());
            selecteValue = info.getPluno();
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the outer listResult. Because it reads the field on every call, a reassigned
     * list shows up after notifyDataSetChanged.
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
            // Cells are recycled, so every text, listener and background below is set on every
            // call, not only for new cells.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listcell_four,
                        null);
            }

            // The listener is replaced on every call so that a recycled cell reports its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemSelected(pos);
                }
            });

            TextView tvCol1 = (TextView) convertView.findViewById(R.id.tvCol1);
            TextView tvCol2 = (TextView) convertView.findViewById(R.id.tvCol2);
            TextView tvCol3 = (TextView) convertView.findViewById(R.id.tvCol3);
            TextView tvCol4 = (TextView) convertView.findViewById(R.id.tvCol4);
            // The fourth column gets zero width, a height of 50 pixels and weight 1, so it shares
            // the leftover width. It is given no text here.
            tvCol4.setLayoutParams(new LinearLayout.LayoutParams(0, 50, 1));
            // Column three is filled only in food mode, so it is cleared first to drop a price
            // left over from a recycled cell.
            tvCol3.setText("");
            Object obj = listResult.get(pos);

            if (qiWay == ByCatNo) {
                FoodBigCatInfo info = (FoodBigCatInfo) obj;
                tvCol1.setText(info.CatNo);
                tvCol2.setText(info.CatName);

                // Highlighting goes by number, so after a new search the chosen row stays
                // highlighted wherever it appears.
                if (selecteValue != null && selecteValue.equals(info.CatNo)) {
                    convertView
                            .setBackgroundResource(R.drawable.bg_cell_selected);
                } else {
                    convertView
                            .setBackgroundResource(R.drawable.bg_transparent);
                }
            } else if (qiWay == BySCatNo) {
                FoodSmallCatInfo info = (FoodSmallCatInfo) obj;
                tvCol1.setText(info.CatNo);
                tvCol2.setText(info.CatName);

                if (selecteValue != null && selecteValue.equals(info.CatNo)) {
                    convertView
                            .setBackgroundResource(R.drawable.bg_cell_selected);
                } else {
                    convertView
                            .setBackgroundResource(R.drawable.bg_transparent);
                }
            } else if (qiWay == ByFoodNo) {
                RowDeskSaleList info = (RowDeskSaleList) obj;
                tvCol1.setText(info.getPluno());
                tvCol2.setText(info.getPluName());
                tvCol3.setText(info.getSalePrice());

                if (selecteValue != null
                        && selecteValue.equals(info.getPluno())) {
                    convertView
                            .setBackgroundResource(R.drawable.bg_cell_selected);
                } else {
                    convertView
                            .setBackgroundResource(R.drawable.bg_transparent);
                }
            }

            return convertView;
        }

    }

}
