/*
 * Turns an anchor view into a button that opens a grid popover of the user's currency pairs and
 * reports the picked SymbolInfo to a listener. At construction it reads symbol codes from the
 * currency-pair settings that pass a SwitchDispatcher filter. Each showPopover matches those codes
 * against the trading client's symbol table, builds the labels and sizes the popover by
 * orientation. Item clicks come back through onPopoverItemClick, which maps the grid position onto
 * mCPList, shifted by one when the optional "all currency pairs" entry leads the list. The
 * anchor's click listener holds this helper, so callers need not keep a reference.
 */
package jp.ralvovik.v2.ui.common;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import effects.ButtonEffects;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.settings.OrderSettings;

import app.trading.JsonFieldReader;
import app.trading.SymbolInfo;
import app.trading.TradingClient;
import app.trading.SwitchDispatcher;

import app.popover.Popover;

import app.data.TaskDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通貨ペア選択ポップオーバーのヘルパークラス。
 *
 */
public class CurrencyPairPopoverHelper {
    private MainActivity mMainActivity;
    private View mAnchorBtn;
    private OnSelectedCurrencyPairListener mListener;
    /**
     * When true, position 0 is a synthetic "all" entry and real pairs start at position 1.
     */
    private boolean mIsGetAll = false;
    /**
     * Rebuilt on every showPopover in the same order as the labels, so popover positions index
     * into it.
     */
    private List<SymbolInfo> mCPList = null;
    /**
     * When true, the grid keeps its own height instead of the computed one.
     */
    private boolean doShrink = false;
    /**
     * Symbol codes whose order sets the popover order; replaced by setMySymbolCodes.
     */
    private int mySymbolCodes[] = {};

    private static boolean hasSymbolCode(int code, SymbolInfo symbol) {
        return symbol.symbolCode == code;
    }

    private int[] getMySymbolCodes() {
        // One code per filtered settings entry, copied in settings order with duplicates kept.
        ArrayList<OrderSettings> settingsList = CommonUtils.filterList(mMainActivity.getFXManager().getAppSettings().getCurrencyPairSettings(), new SwitchDispatcher(10));
        int mySymbolCodes[] = new int[settingsList.size()];
        for (int i = 0; i < settingsList.size(); i++) {
            int myCP = symbolCodeOf(settingsList.get(i));
            mySymbolCodes[i] = myCP;
        }
        return mySymbolCodes;
    }

    public interface OnSelectedCurrencyPairListener {
        public void onSelectedCurrencyPair(SymbolInfo cp);
    }

    public static void setupCPPopoverInstance(MainActivity activity, View anchorBtn, OnSelectedCurrencyPairListener listener) {
        // The new instance is not stored; the click listener installed by the constructor keeps it
        // reachable from the anchor.
        new CurrencyPairPopoverHelper(activity, anchorBtn, listener);
    }

    public CurrencyPairPopoverHelper(MainActivity activity, View anchorBtn, OnSelectedCurrencyPairListener listener) {
        // Defaults to no "all" entry.
        this(activity, anchorBtn, listener, false);
    }

    public static void setupCPPopoverInstance(MainActivity activity, View anchorBtn, boolean isGetAll, OnSelectedCurrencyPairListener listener) {
        new CurrencyPairPopoverHelper(activity, anchorBtn, listener, isGetAll);
    }

    /**
     * The codes are read from settings once, here; later settings changes are seen only if
     * setMySymbolCodes is called.
     */
    public CurrencyPairPopoverHelper(MainActivity activity, View anchorBtn, OnSelectedCurrencyPairListener listener, boolean isGetAll) {
        mMainActivity = activity;
        mAnchorBtn = anchorBtn;
        ButtonEffects.apply(anchorBtn);
        mAnchorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focus = mMainActivity.getCurrentFocus();
                if (focus != null) {
                	 focus.clearFocus();
                }
                try {
                    showPopover();
                } catch (Exception e) {
                    // Any exception while building the popover is logged, and the anchor is made
                    // clickable again.
                    Log.e(getClass().getSimpleName(), "show CP Popover Exception: " + e.getMessage());
                    mAnchorBtn.setClickable(true);
                }
            }
        });
        mListener = listener;
        // 「すべての通貨ペア」を選択可能にするかどうかを設定
        mIsGetAll = isGetAll;
        // MY通貨ペア設定（通貨ペア選択表示有無設定）取得
        mySymbolCodes = getMySymbolCodes();
    }

    public synchronized void showPopover() {
        // Disabled while the popover is built; re-enabled here on the empty path or by the click
        // listener's exception handler.
        mAnchorBtn.setClickable(false);
        ArrayList<String> symbols = new ArrayList<String>();
        if (mIsGetAll) {
            symbols.add(mMainActivity.getString(R.string.CONDITION_ALL_CURRENCYPAIR));
        }
        TradingClient raptor = mMainActivity.raptor;
        int[] mySymbolCodes = this.mySymbolCodes;
        mCPList = new ArrayList<>();
        for (int myCP : mySymbolCodes) {
            SymbolInfo[] symbolList = raptor.symbolTable.symbolsArray;
            // Linear search for the first symbol with this code; codes missing from the symbol
            // table are skipped, so labels and mCPList stay aligned.
            SymbolInfo matchedSymbol = Arrays.asList(symbolList).stream()
                .filter(s -> hasSymbolCode(myCP, s))
                .findFirst().orElse(null);
            if (matchedSymbol != null) {
                mCPList.add(matchedSymbol);
                // A symbol whose largeDiscernment equals 3 gets a 大口 line above its symbol text.
                symbols.add(matchedSymbol.largeDiscernment != 3 ? matchedSymbol.symbolText : String.format("大口\n%s", matchedSymbol.symbolText));
            }
        }
        // When nothing matched, no popover is shown even if the "all" entry was added, and the
        // anchor becomes usable again.
        if(mCPList == null || mCPList.isEmpty()) {
            mAnchorBtn.setClickable(true);
            return;
        }
        // Closes any popover already open before creating a new one.
        mMainActivity.getHelper().dismissPopover();
        int width = ScreenUtil.getScreenWidth(mMainActivity);
        int height = ScreenUtil.getScreenHeight(mMainActivity);
        int popupWidth = 0;
        int popupHeight = 0;
        // ポップアップを生成
        Popover popover = null;
        if (mMainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
            popupWidth = (int)(width * 0.8);
            popupHeight = (int)(height * 0.5);
            if (mAnchorBtn != null) {
                // The landscape height replaces the 50% figure with four rows of 48 dp; at density
                // 2.0 that is 48 × 2 × 4 = 384 px.
                popupHeight = (int)(48 * mMainActivity.getApplicationContext().getResources().getDisplayMetrics().density * 4);
            }
            popover = mMainActivity.getHelper().createPopover(null, symbols, 5, mAnchorBtn);
        } else {

            // Portrait
            popupWidth = (int)(width * 0.9d);
            popupHeight = (int)(height * 0.8);
            if (mAnchorBtn != null) {
                // In portrait the height is seven rows of 47 dp, e.g. 47 × 2 × 7 = 658 px at
                // density 2.0, and the width is 90% of the screen, e.g. 972 px on a 1080 px
                // screen.
                popupHeight = (int)(47 * mMainActivity.getApplicationContext().getResources().getDisplayMetrics().density * 7);
            }
            popover = mMainActivity.getHelper().createPopover(null, symbols, 3, mAnchorBtn);
        }
        popover.setContentWidth(popupWidth);
        // The computed height is skipped when shrink is set or the popover has no grid.
        if (!doShrink) {
            if (popover.grid != null) {
                popover.grid.setHeight(popupHeight);
            }
        }
        // ポップアップのアイテムクリックを監視
        popover.setOnGridItemClickListener(new TaskDispatcher(29, this));
        // ポップアップを表示
        int offsetY = (int)(47 * mMainActivity.getApplicationContext().getResources().getDisplayMetrics().density);
        // Horizontal offset is the popup width plus 20, e.g. 972 + 20 = 992 in the portrait
        // example; the vertical offset is one 47 dp row.
        int offsetX = popupWidth + 20;
        popover.showAtAnchorInWindow(mAnchorBtn, offsetX, offsetY);
    }

    public static void onPopoverItemClick(CurrencyPairPopoverHelper helper, View view, int position, long id, boolean b) {
        // Passes null as the parent; selectPopoverItem does not use it.
        helper.selectPopoverItem(null, view, position, id, b);
    }

    /**
     * True when the settings entry's display flag is set.
     */
    public static boolean isSelectableSymbol(OrderSettings settings) { return isDisplayed(settings); }
    private static boolean isDisplayed(OrderSettings settings) { return settings.display; }
    private static int symbolCodeOf(OrderSettings settings) { return settings.symbolCode; }

    /**
     * With the "all" entry, position 0 yields a new SymbolInfo filled from JSON holding only
     * symbolText, and position 3 maps to mCPList.get(2). Without it, position 3 maps to
     * mCPList.get(3).
     */
    private void selectPopoverItem(AdapterView<?> parent, View view,
            int pos, long id, boolean b) {
        SymbolInfo selectedCP;
        if (mIsGetAll) {
            if (pos == 0) {
                JsonFieldReader values = new JsonFieldReader();
                JSONObject json = new JSONObject();
                try {
                    json.put("symbolText", mMainActivity.getString(R.string.CONDITION_ALL_CURRENCYPAIR));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.json = json;

                selectedCP = new SymbolInfo();
                SymbolInfo.populateFrom(selectedCP, values);
            } else {
                //先頭に「すべて」を入れているため1個ズレる。
                selectedCP = mCPList.get(pos - 1);
            }
        } else {
            selectedCP = mCPList.get(pos);
        }
        // With no listener, the selection is dropped.
        if(mListener != null) {
            mListener.onSelectedCurrencyPair(selectedCP);
        }
    }

    /**
     * MY通貨ペア設定を行う。
     * @param mySymbolCodes 通貨ペアのコードのint配列
     */
    public void setMySymbolCodes(int[] mySymbolCodes) { this.mySymbolCodes = mySymbolCodes; }

    /**
     * Set before showing; when true, showPopover leaves the grid height unchanged.
     */
    public void setShrink(boolean doShrink) {this.doShrink = doShrink;}
}
