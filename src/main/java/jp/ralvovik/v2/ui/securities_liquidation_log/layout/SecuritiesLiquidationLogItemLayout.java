/*
 * A list-row view that shows one liquidation log entry. The constructor inflates the row layout
 * and keeps its five text views. setSecuritiesLiquidationLogData then fills those views from a
 * SecurListSearchResultDto. It resolves the symbol code to display text through the activity's
 * symbol table, and it colours each swap value red when the value contains a minus sign and white
 * when it does not.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.api.dto.SecurListSearchResultDto;
import jp.ralvovik.v2.theme.ThemeManager;

public class SecuritiesLiquidationLogItemLayout extends LinearLayout {
    private ThemeManager mThemeManager;
    private Context mContext;
    private MainActivity mMainActivity;
    private TextView mCurrencyCode;
    private TextView mDayCount;
    private TextView mSwapBuy;
    private TextView mSwapSell;
    private TextView mLiquidationPrice;

    public SecuritiesLiquidationLogItemLayout(Context context, MainActivity activity) {
        super(context);
        mContext = context;
        mMainActivity = activity;
        setupView();
    }
    public void setupView() {
        // The constructor's Context argument is cast here, so it must itself be a MainActivity,
        // not only the separate activity argument.
        MainActivity activity = (MainActivity) mContext;
        mThemeManager = activity.getThemeManager();

        LayoutInflater.from(mContext).inflate(R.layout.securities_liquidation_log_item_layout, this, true);

        mCurrencyCode =  (TextView) findViewById(R.id.text_currency_pair);
        mDayCount =  (TextView) findViewById(R.id.text_day_count);
        mSwapSell =  (TextView) findViewById(R.id.text_swap_sell);
        mSwapBuy =  (TextView) findViewById(R.id.text_swap_buy);
        mLiquidationPrice =  (TextView) findViewById(R.id.text_liquidation_price);
    }

    public void setSecuritiesLiquidationLogData(SecurListSearchResultDto data) {
        // A null entry returns early, which leaves whatever values the row showed before.
        if (data == null) return;
        SymbolInfo symbolInfo = mMainActivity.raptor.symbolTable.getBySymbolCodeText(data.getSymbolCode());
        // An unknown symbol code, or symbol text that is blank after trimming, is shown as "/".
        if (symbolInfo == null) {
            mCurrencyCode.setText("/");
        } else {
            String text = symbolInfo.symbolText;
            text = text.trim();
            if (text.isEmpty()) {
                text = "/";
            }
            mCurrencyCode.setText(text);
        }
        mDayCount.setText(data.getDayCount());
        // A minus sign anywhere in the string counts, so "-12.5" turns red and "12.5" turns white.
        // Both branches set a colour, so a colour from an earlier entry never carries over.
        if (data.getSwapBuy().indexOf("-") != -1) {
            mSwapBuy.setTextColor(0xFFFF0000);
        } else {
            mSwapBuy.setTextColor(0xFFFFFFFF);
        }
        mSwapBuy.setText(data.getSwapBuy());
        if (data.getSwapSell().indexOf("-") != -1) {
            mSwapSell.setTextColor(0xFFFF0000);
        } else {
            mSwapSell.setTextColor(0xFFFFFFFF);
        }
        mSwapSell.setText(data.getSwapSell());
        mLiquidationPrice.setText(data.getLiquidationPrice());
    }
}
