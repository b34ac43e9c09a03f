/*
 * Shows one position summary as a row of six text fields, or reuses the same row as a totals line.
 * The constructor inflates the row layout into itself and applies theme formatting at once.
 * setPosSumData then fills every field from a CustomAllCloseData, and setWithPositionProfitLoss
 * switches the row to its summary form.
 */
package jp.ralvovik.v2.ui.order.all_close;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class AllCloseOrderRow extends LinearLayout {
	private TextView mCurrencyPair;
	private TextView mLotNum;
	private TextView mSellBuy;
	private TextView mAvgPrice;
	private TextView mPip;
	private TextView mAvgProf;
	private Context mContext;
    private ThemeManager mThemeManager;
	
	public AllCloseOrderRow(Context context) {
		super(context);
		mContext = context;
		setupView();
	}
	
	public void setupView() {
        // The cast throws ClassCastException unless the row is built with a MainActivity context,
        // which supplies the theme manager used here and in setBuyOrSell.
        MainActivity mainActivity = (MainActivity) mContext;
        mThemeManager = mainActivity.getThemeManager();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With attachToRoot true, inflate returns this row itself, so the cast holds and the
		// lookups below search the row's newly added children.
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.all_close_order_row, this, true);
		mCurrencyPair = (TextView) row.findViewById(R.id.currency_pair);
		mLotNum = (TextView) row.findViewById(R.id.lot_amount);
		mSellBuy = (TextView) row.findViewById(R.id.side);
		mAvgPrice = (TextView) row.findViewById(R.id.average_price);
		mPip = (TextView) row.findViewById(R.id.pip_profit_loss);
		mAvgProf = (TextView) row.findViewById(R.id.total_profit_loss);
        // The pair gets text styling and the four numeric fields get number styling; the side
        // label is styled per item in setBuyOrSell instead.
        mThemeManager.formatTextLabel(mCurrencyPair);
        mThemeManager.formatNumberLabel(mLotNum);
        mThemeManager.formatNumberLabel(mAvgPrice);
        mThemeManager.formatNumberLabel(mPip);
        mThemeManager.formatNumberLabel(mAvgProf);
	}
	
	public void setPosSumData(CustomAllCloseData posSumData) {
		// A null item leaves the row showing whatever it showed before.
		if (posSumData == null) {
			return;
		}
		mCurrencyPair.setText(posSumData.getCP().symbolText);
		mLotNum.setText(posSumData.exit_possible_qty_text());
		setBuyOrSell(posSumData.is_buy(), posSumData.buy_or_sell_text());
		mPip.setText(posSumData.pip_profit_loss_text());
		mAvgPrice.setText(posSumData.exec_price_text());
		mAvgProf.setText(posSumData.total_profit_loss_text());
		// These four are the views setWithPositionProfitLoss hides, so a row that was a summary
		// row shows all fields again; the lot and pip views are never hidden.
		mCurrencyPair.setVisibility(View.VISIBLE);
		mSellBuy.setVisibility(View.VISIBLE);
		mAvgPrice.setVisibility(View.VISIBLE);
		mAvgProf.setVisibility(View.VISIBLE);
	}
	
	// Turns the row into a summary row: only the label and the total stay visible
	public void setWithPositionProfitLoss(String positionProfitLoss) {
		if (positionProfitLoss == null) {
			return;
		}
		mCurrencyPair.setVisibility(View.GONE);
		mSellBuy.setVisibility(View.GONE);
		mLotNum.setText(mContext.getString(R.string.SUM_LABEL));
		mAvgPrice.setVisibility(View.GONE);
		mPip.setText(positionProfitLoss);
		mAvgProf.setVisibility(View.GONE);
	}
	
	/**
	 * The buy or sell theme styling is applied first, then the text, so the label colour always
	 * matches the item's side.
	 */
	private void setBuyOrSell(boolean is_buy, String buy_or_sell_text) {
		if (is_buy == true) {
            mThemeManager.setupBuyLabel(mSellBuy);
		}
		else {
            mThemeManager.setupSellLabel(mSellBuy);
		}
		mSellBuy.setText(buy_or_sell_text);
	}

}
