/*
 * Builds a rate list screen: it inflates a base layout, adds a column header that depends on the
 * rate type, and attaches a RateListAdapter set to the same type. updateData replaces all rows and
 * redraws the list. updateRowData changes one symbol's rate and redraws only its row when that row
 * is on screen. Touch listeners given to this layout go to the adapter, which attaches them to the
 * rows it builds.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.ObjectList;

import app.trading.AnimationType;
import app.trading.Rate;
import app.trading.SymbolInfo;

import java.util.HashMap;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.design_setting.RDesign;
import jp.ralvovik.v2.ui.newchart.technical.ConditionDispatcher;
import jp.ralvovik.v2.ui.rate.adapter.RateListAdapter;
import jp.ralvovik.v2.ui.rate.data.ERateType;

public class RateListLayout extends LinearLayout {

    protected CustomListView mRateListView;
    protected RateListAdapter mRateListAdapter;

    public RateListLayout(Context context, ERateType rateType) {
        super(context);

        // レイアウトのInflate
        LayoutInflater.from(context).inflate(R.layout.rate_base, this, true);
        // RateListViewの取得
        this.mRateListView = findViewById(R.id.list_rate);

        MainActivity mainActivity = (MainActivity) context;
        RDesign rateDesign = mainActivity.getFXManager().getAppSettings().design;
        // 画面密度
        float metrics = getResources().getDisplayMetrics().density;

        TextView[] headerText = null;
        switch (rateType) {
        case E_RATELIST:
            // リストヘッダー作成
            final String[] headerLists = new String[] { "通貨ペア", "BID", "SP", "ASK", "前日比"};
            // Width 0 lets the weights alone split the header: they sum to 39, so the currency
            // column takes 10/39 and SP takes 5/39.
            final int[] headerWeights = new int[] { 10, 8, 5, 8, 8 };
            headerText = new TextView[headerLists.length];
            for (int i = 0; i < headerLists.length; i++) {
                headerText[i] = new TextView(context);
                headerText[i].setText(headerLists[i]);
                headerText[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, headerWeights[i]));
                headerText[i].setGravity(Gravity.CENTER);
            }
            // In icon mode the BID and ASK headers get 15 dp right padding, which moves their
            // centred text left of the column centre.
            if (rateDesign.getRateAnimationType() == AnimationType.ICON) {
                headerText[1].setPadding(0, 0, (int) (15 * metrics), 0);
                headerText[3].setPadding(0, 0, (int) (15 * metrics), 0);
            }
            break;
        case E_RATEPANEL_SMALL:
            final String[] headersSmall = new String[] { "通貨ペア", "BID", "SP", "ASK"};
            // Weights sum to 9, giving SP one ninth of the width; SP's 3 dp and ASK's 45 dp right
            // paddings are set after the loop.
            final int[] headerWeightsSmall = new int[] { 2, 3, 1, 3 };
            final int[] headerGravitySmall = new int[] {
                Gravity.LEFT,
                Gravity.CENTER,
                Gravity.RIGHT,
                Gravity.RIGHT,
            };
            headerText = new TextView[headersSmall.length];
            for (int i = 0; i < headersSmall.length; i++) {
                headerText[i] = new TextView(context);
                headerText[i].setText(headersSmall[i]);
                headerText[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, headerWeightsSmall[i]));
                headerText[i].setGravity(headerGravitySmall[i]);
            }
            headerText[2].setPadding(0, 0, (int) (3 * metrics), 0);
            headerText[3].setPadding(0, 0, (int) (45 * metrics), 0);
            break;
        // The large panel gets no header, so headerText stays null and no header row is added
        // below.
        case E_RATEPANEL_LARGE:
            break;
        }

        if (headerText != null) {
            LinearLayout headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.setBackgroundColor(Color.WHITE);
            final int padding5 = (int) (5 * metrics);
            headerLayout.setPadding(padding5, padding5, padding5, padding5);
            for(int i=0; i < headerText.length; i++) {
                headerText[i].setTextColor(mainActivity.getThemeManager().getColorFromKey("TABLEVIEW_HEADER_TEXT_COLOR"));
                headerLayout.addView(headerText[i]);
            }
            LinearLayout parent = findViewById(R.id.layout_list_header);
            parent.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // RateListAdapterの設定
        this.mRateListAdapter = new RateListAdapter(context);
        // setRateType also flags the adapter so that its first row view is newly built in this
        // layout type.
        this.mRateListAdapter.setRateType(rateType);
        this.mRateListView.setAdapter(this.mRateListAdapter);
    }

    /**
     * 同じ通貨ペアであるかを判別する
     * @param ifCP 比較する通貨ペア
     * @param eventCP 比較する通貨ペア
     * @return true : 同じ通貨ペア / false : 異なる通貨ペア
     */
    public static boolean isSameCP(SymbolInfo ifCP, SymbolInfo eventCP) {
        // eventCP must be non-null, since its equals is the one called.
        return compareSymbols(ifCP, eventCP);
    }

    private static boolean compareSymbols(SymbolInfo ifCP, SymbolInfo eventCP) {
        return eventCP.equals(ifCP);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // super is not called, so this layout gets no listener of its own; the adapter uses the
        // listener for row views it builds.
        this.mRateListAdapter.setOnTouchListener(touchListener);
    }

    /**
     * RateListViewの更新を行う
     */
    public void updateData(HashMap<SymbolInfo, Rate> rateMap, ObjectList symbolList) {
        this.mRateListAdapter.setRateMap(rateMap, symbolList);
        // notifyDataSetChanged makes the list request every visible row again through getView.
        this.mRateListAdapter.notifyDataSetChanged();
    }

    /**
     * RateListViewの個別更新を行う
     */
    public void updateRowData(SymbolInfo symbol, Rate rate, ObjectList symbolList) {
        this.mRateListAdapter.updateRateMap(symbol, rate);
        // The row index is looked up in symbolList, which matches the adapter position because
        // setRateMap built the map in the same order.
        final int index = CommonUtils.indexOfFirst(symbolList, new ConditionDispatcher(13, symbol));

        // インデックスがRateListViewに表示されている物である場合
        if (index >= this.mRateListView.getFirstVisiblePosition() &&
            index <= this.mRateListView.getLastVisiblePosition()) {
            // List children hold only the visible rows, so the child index is the row index minus
            // the first visible position: a first visible position of 5 and index 7 give child 2.
            final View convertView = this.mRateListView.getChildAt(index - this.mRateListView.getFirstVisiblePosition());
            // The result is ignored, because getView refreshes the passed view in place, either
            // rebinding its symbol or pushing the new rate.
            this.mRateListAdapter.getView(index, convertView);
        }
    }
}
