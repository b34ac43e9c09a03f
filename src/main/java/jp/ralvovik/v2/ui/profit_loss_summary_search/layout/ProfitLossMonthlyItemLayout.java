/*
 * Shows one month's profit-loss row by inflating a row layout and binding its text views.
 * setProfitLoss_MonthlyData copies each figure from a ProfitLossMonthlyData into a text view,
 * colors it with the plus or minus color, and groups the digits. Both colors are resolved once in
 * the constructor, so rebinding a recycled row needs no resource lookups.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.profit_loss_summary_search.data.ProfitLossMonthlyData;

import compat.ColorResolver;

public class ProfitLossMonthlyItemLayout extends LinearLayout {
    private Context mContext;
    private final int mColorValuePlus;
    private final int mColorValueMinus;

    // 年月
    private TextView mDate;

    // 損益（売買）
    private TextView mProfitLoss;

    // 損益（スワップ）
    private TextView mSwap;

    // 決済損益合計
    private TextView mSettlementLoss;

    // 損益pips
    private TextView mPipProfitLoss;

    // 入金額合計
    private TextView mPayment;

    // 出金額合計
    private TextView mWithdrawal;

    // 入金額－出金額（差引額）
    private TextView mDepositsAndWithdrawalsDifference;

    public ProfitLossMonthlyItemLayout(Context context) {
        super(context);
        mContext = context;

        mColorValuePlus = ColorResolver.getColor(getContext(), R.color.value_plus);
        mColorValueMinus = ColorResolver.getColor(getContext(), R.color.value_minus);

        setupView();
    }

    public void setProfitLoss_MonthlyData(ProfitLossMonthlyData data) {
        // A null row leaves the earlier text and colors in place, which matters when the view is
        // recycled.
        if (data == null) return ;

        String strArray = "";
        int keta = 0;
        // Every "." in the month becomes "/", and the month string must be non-null.
        mDate.setText(data.getMonth().replace(".", "/"));

        // A minus anywhere in the string picks the minus color, so "-0" gets the minus color while
        // "0" gets the plus color.
        if (data.getTransactionProfitLoss().indexOf("-")!=-1) {
            mProfitLoss.setTextColor(mColorValueMinus);
        } else {
            mProfitLoss.setTextColor(mColorValuePlus);
        }
        // parseInt throws NumberFormatException for a string with separators or decimals, or one
        // beyond int range. For example, "-12345" becomes -12345, and %,d then gives "-12,345"
        // under a locale that groups with commas.
        keta = Integer.parseInt(data.getTransactionProfitLoss());
        strArray = String.format("%,d", keta);
        mProfitLoss.setText(strArray);

        if (data.getSwapProfitLoss().indexOf("-")!=-1) {
            mSwap.setTextColor(mColorValueMinus);
        } else {
            mSwap.setTextColor(mColorValuePlus);
        }
        keta = Integer.parseInt(data.getSwapProfitLoss());
        strArray = String.format("%,d", keta);
        mSwap.setText(strArray);

        if (data.getTotalSettledProfitLoss().indexOf("-")!=-1) {
            mSettlementLoss.setTextColor(mColorValueMinus);
        } else {
            mSettlementLoss.setTextColor(mColorValuePlus);
        }
        keta = Integer.parseInt(data.getTotalSettledProfitLoss());
        strArray = String.format("%,d", keta);
        mSettlementLoss.setText(strArray);

        // Pips are a FixedDecimal, so the sign comes from signum rather than a text search, and
        // formatGrouped takes the place of the %,d step.
        if (data.getPipProfitLoss().signum() < 0) {
            mPipProfitLoss.setTextColor(mColorValueMinus);
        } else {
            mPipProfitLoss.setTextColor(mColorValuePlus);
        }
        strArray = data.getPipProfitLoss().formatGrouped();
        mPipProfitLoss.setText(strArray);

        // The last three yen fields follow the same color, parse and grouping steps as the first
        // three.
        if (data.getDepositAmount().indexOf("-")!=-1) {
            mPayment.setTextColor(mColorValueMinus);
        } else {
            mPayment.setTextColor(mColorValuePlus);
        }
        keta = Integer.parseInt(data.getDepositAmount());
        strArray = String.format("%,d", keta);
        mPayment.setText(strArray);

        if (data.getWithdrawalAmount().indexOf("-")!=-1) {
            mWithdrawal.setTextColor(mColorValueMinus);
        } else {
            mWithdrawal.setTextColor(mColorValuePlus);
        }
        keta = Integer.parseInt(data.getWithdrawalAmount());
        strArray = String.format("%,d", keta);
        mWithdrawal.setText(strArray);

        if (data.getNetAmount().indexOf("-")!=-1) {
            mDepositsAndWithdrawalsDifference.setTextColor(mColorValueMinus);
        } else {
            mDepositsAndWithdrawalsDifference.setTextColor(mColorValuePlus);
        }
        keta = Integer.parseInt(data.getNetAmount());
        strArray = String.format("%,d", keta);
        mDepositsAndWithdrawalsDifference.setText(strArray);

        // Asks for a redraw once all eight fields are updated.
        this.invalidate();
    }

    /**
     * Overwrites only the date text and leaves the figures and colors as they are.
     */
    public void setExecDateTime(String date) {
        mDate.setText(date);
    }

    public void setupView() {
        MainActivity activity = (MainActivity) mContext;
        // Inflation must come before the lookups. If any id is missing from the row layout, its
        // field stays null and the first bind throws.
        LayoutInflater.from(mContext).inflate(R.layout.profitloss_monthly_item_layout, this, true);

        mDate = (TextView) findViewById(R.id.date);
        mProfitLoss = (TextView) findViewById(R.id.profitloss);
        mSwap = (TextView) findViewById(R.id.swap);
        mSettlementLoss = (TextView) findViewById(R.id.settlement_profit_loss);
        mPipProfitLoss = (TextView) findViewById(R.id.pip_profit_loss);
        mPayment = (TextView) findViewById(R.id.payment);
        mWithdrawal = (TextView) findViewById(R.id.withdrawal);
        mDepositsAndWithdrawalsDifference = (TextView) findViewById(R.id.deposits_and_withdrawals_difference);
    }
}
