/*
 * Android row view that shows one PositionListItem in the position list. The constructor inflates
 * the row layout into itself and caches its child views and the theme manager through setupView.
 * After that, setPositionListItem fills those views from an item and can be called again to rebind
 * the row to another item. The context must be a MainActivity, which supplies both the theme
 * manager and the display metrics used for sizing.
 */
package jp.ralvovik.v2.ui.position_list.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import currency.CurrencyFlagIcon;

import app.trading.AppConfig;
import app.trading.DateTime;

import java.text.DecimalFormat;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListItem;

public class PositionListItemLayout extends RelativeLayout {
    private TextView mBuySell;
    private TextView mCurrencyPair;
    private TextView mEvaluationPrice;
    private TextView mExecPrice;
    private TextView mExecuteTime;
    private TextView mExitPossibleQty;
    private ImageView mFlagLeft;
    private ImageView mFlagRight;
    private TextView mOpenSwapProfitLoss;
    private TextView mPipProfitLoss;
    private TextView mPositionLock;
    private TextView mTotalProfitLoss;
    private TextView mUnfixedYenProfitLoss;

    private ThemeManager mThemeManager;
    private Context mContext;
    private MainActivity mainActivity;

    /**
     * A null item returns early and leaves whatever the row showed before. Symbol, side, lock
     * status and exit quantity are dereferenced without null checks, so a non-null item must
     * supply them all.
     */
    public void setPositionListItem(PositionListItem data) {
        if (data == null) {
            return;
        }
        mCurrencyPair.setText(data.getSymbolCode().symbolText);
        // Both currencies of the pair must be CurrencyFlagIcon instances, or the cast throws
        // ClassCastException.
        mFlagLeft.setImageBitmap(((CurrencyFlagIcon) data.getSymbolCode().currencyPair.base).getFlagBitmap(mThemeManager));
        mFlagRight.setImageBitmap(((CurrencyFlagIcon) data.getSymbolCode().currencyPair.quote).getFlagBitmap(mThemeManager));
        // Only side "1" is shown as a buy, with the buy label styling. Every other value falls to
        // the sell label.
        if (data.getSide().equals("1")) {
            mThemeManager.setupBuyLabel(mBuySell);
            mBuySell.setText("買");
        } else {
            mThemeManager.setupSellLabel(mBuySell);
            mBuySell.setText("売");
        }
        DateTime execDateTime = data.getExecDateTime();
        mExecuteTime.setText(execDateTime != null ? execDateTime.toShortString() : "-");
        mExecPrice.setText(data.getExecPrice());
        mEvaluationPrice.setText(data.getEvaluationPrice());
        // Lock status "1" shows the lock text, and any other value clears the view, so a recycled
        // row does not keep an old lock mark.
        mPositionLock.setText(data.getPositionLockStatus().equals("1") ? "ロック" : "");
        mPipProfitLoss.setText(data.getPipProfitLoss());
        // An empty quantity shows blank. Otherwise it must parse as an int and is shown with
        // thousands grouping, so "12000" becomes "12,000", while text like "1.5" throws
        // NumberFormatException.
        mExitPossibleQty.setText(!data.getExitPossibleQty().equals("") ? new DecimalFormat("#,###").format(Integer.parseInt(data.getExitPossibleQty())) : "");
        mOpenSwapProfitLoss.setText(data.getOpenSwapProfitLoss());
        mUnfixedYenProfitLoss.setText(data.getUnfixedYenProfitLoss());
        mTotalProfitLoss.setText(data.getTotalProfitLoss());
    }

    public PositionListItemLayout(Context context) {
        super(context);
        this.mContext = context;
        setupView();
    }

    /**
     * Converts dp to pixels by screen density and truncates, so 18 dp at density 2.5 gives 45 px.
     * It reads mainActivity, so it works only after setupView has set that field.
     */
    private int dp2px(float dp) {
        DisplayMetrics metrics = this.mainActivity.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    public void setupView() {
        // Throws ClassCastException unless the view was created with a MainActivity as its
        // context.
        this.mainActivity = (MainActivity) this.mContext;
        this.mThemeManager = (this.mainActivity).getThemeManager();

        LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
        // Attaches the inflated children to this view, so the findViewById calls below find them
        // inside this row.
        layoutInflater.inflate(R.layout.position_list_item, this, true);

        this.mExecuteTime = (TextView) findViewById(R.id.ex_time);
        this.mCurrencyPair = (TextView) findViewById(R.id.currency_pair);
        this.mFlagLeft = (ImageView) findViewById(R.id.po_flag1);
        this.mFlagRight = (ImageView) findViewById(R.id.po_flag2);
        this.mBuySell = (TextView) findViewById(R.id.po_bid_ask);
        this.mExecPrice = (TextView) findViewById(R.id.po_exec_price);
        this.mEvaluationPrice = (TextView) findViewById(R.id.po_evaluation_price);
        this.mPositionLock = (TextView) findViewById(R.id.po_position_lock);
        this.mPipProfitLoss = (TextView) findViewById(R.id.po_pip_profit_loss);
        this.mExitPossibleQty = (TextView) findViewById(R.id.po_exit_possible_qty);
        this.mOpenSwapProfitLoss = (TextView) findViewById(R.id.po_open_swap_profit_loss);
        this.mUnfixedYenProfitLoss = (TextView) findViewById(R.id.po_unfixed_yen_profit_loss);
        this.mTotalProfitLoss = (TextView) findViewById(R.id.po_total_profit_loss);

        // When the newLionDesign setting is on (false when absent), both flags share one 18 dp
        // square params object with zero margins.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(18.0f), dp2px(18.0f));
            layoutParams.setMargins(0, 0, 0, 0);
            this.mFlagLeft.setLayoutParams(layoutParams);
            this.mFlagRight.setLayoutParams(layoutParams);
        }
    }
}
