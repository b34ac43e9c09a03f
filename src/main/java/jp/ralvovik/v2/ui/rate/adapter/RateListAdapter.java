/*
 * Keeps an insertion-ordered map from symbol to rate and builds or refreshes one row view per
 * entry for a list. setRateMap rebuilds the map in the order of a given symbol list, updateRateMap
 * changes or appends single entries, and getView turns a row position into the key at that
 * position. setRateType switches which row layout is built and makes the next getView call create
 * a new view instead of reusing the one it is given.
 */
package jp.ralvovik.v2.ui.rate.adapter;

import android.content.Context;
import android.view.View;

import app.settings.ObjectList;

import app.trading.Rate;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.rate.data.ERateType;
import jp.ralvovik.v2.ui.rate.layout.RateListItem;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;
import jp.ralvovik.v2.ui.rate.layout.RatePanelItemLayout;

public class RateListAdapter extends BaseListAdapter {

    private ERateType mRateType;
    /**
     * LinkedHashMap keeps row order: replacing the rate of an existing key keeps its position,
     * while a new key is appended as the last row.
     */
    private final Map<SymbolInfo, Rate> rateMap;
    /**
     * True after setRateType until getView next builds a fresh row; while true, a passed-in view
     * is not reused, because it may have the old layout.
     */
    private boolean isChangeView;

    public RateListAdapter(Context context) {
        super(context);
        this.mRateType = ERateType.E_RATELIST;
        this.rateMap = new LinkedHashMap<>();
        this.isChangeView = false;
    }

    @Override
    public int getCount() {
        return this.rateMap.size();
    }

    /**
     * Position indexes into a fresh copy of the key set on each call, so it follows map order; a
     * position at or past getCount throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View convertView) {
        // 取得対象を取得
        SymbolInfo cp = new ArrayList<>(this.rateMap.keySet()).get(position);

        // ViewがNULLでなく、表示方法を切り替える必要がない場合は再利用する
        if (convertView != null && this.isChangeView == false) {
            final RateListItem item = (RateListItem) convertView;
            // A reused row showing another symbol is rebound through setCP, which fetches that
            // symbol's rate itself; a row already showing it only gets the map's rate, so the
            // price change can be compared with its previous one.
            if (item.getCP().equals(cp) == false) {
                item.setCP(cp);
            } else {
                item.setRate(this.rateMap.get(cp));
            }
        } else {
            // Viewを生成
            switch (this.mRateType) {
                case E_RATELIST:
                    convertView = new RateListItemLayout(this.mContext);
                    break;
                case E_RATEPANEL_SMALL:
                    convertView = new RatePanelItemLayout(this.mContext, RatePanelItemLayout.PanelType.SMALL);
                    break;
                case E_RATEPANEL_LARGE:
                    convertView = new RatePanelItemLayout(this.mContext, RatePanelItemLayout.PanelType.LARGE);
                    break;
                default:
                    break;
            }

            // 表示リストにSymbolをセットとイベントリスナを追加
            ((RateListItem) convertView).setCP(cp);
            convertView.setClickable(true);
            convertView.setFocusable(true);
            convertView.setOnTouchListener(this.mOnTouchListener);

            // 表示方法切替のフラグ管理を初期化
            this.isChangeView = false;
        }

        // ViewにPosition（index）保持させる
        convertView.setTag(Integer.valueOf(position));

        // 生成された View を返す
        return convertView;
    }

    public void setRateMap(HashMap<SymbolInfo, Rate> rateMap, ObjectList symbolList) {
        this.rateMap.clear();
        // Duplicate symbols collapse into one row at the first one's place, and a symbol missing
        // from rateMap gets a null rate entry.
        for (Object symbol : symbolList) {
            this.rateMap.put((SymbolInfo) symbol, rateMap.get(symbol));
        }
    }

    public void setRateType(ERateType rateType) {
        this.mRateType = rateType;
        this.isChangeView = true;
    }

    public void updateRateMap(SymbolInfo cp, Rate rate) {
        this.rateMap.put(cp, rate);
    }
}
