/*
 * A bottom-bar view that inflates its layout, finds a single date button and styles it through the
 * activity's theme manager. The date button is handed out by both getSortConditionBtn and
 * getDatetimeBtn, and setOtherBtnTitle writes a two-line label on it.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log.layout;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class SecuritiesLiquidationLogBottomBarLayout extends LinearLayout {
    private MainActivity mContext;

    private Button mBtnCurrencyCode;
    private Button mBtnAll;
    private Button mBtndate;

    public SecuritiesLiquidationLogBottomBarLayout(MainActivity context) {
        super(context);
        // mContext has to be assigned before setupView runs, because setupView reads the theme
        // manager from it.
        mContext = context;
        setupView();
    }

    public Button getCurrencyCodeBtn() { return mBtnCurrencyCode; }

    public Button getSortConditionBtn() { return mBtndate; }

    public Button getTradeTypeBtn() { return mBtnAll; }

    public Button getDatetimeBtn() { return mBtndate; }

    public void setTextBtnAllCp(String text) {
    }

    public void setTextBtnAll(String text) {
    }

    /**
     * Puts a small red arrow on the second line. For text "USD" the label is "USD\n▼" (length 5),
     * so both spans cover index 4 to 5, which is only the arrow.
     */
    public void setOtherBtnTitle(String text) {
        String text3 = text + "\n" + "▼";
        SpannableString span3 = new SpannableString(text3);
        span3.setSpan(new ForegroundColorSpan(Color.RED), text.length() + 1, span3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span3.setSpan(new RelativeSizeSpan(0.5f), text.length() + 1, span3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mBtndate.setText(span3);
    }

    public void setupView() {
        // The inflated content is attached to this view (attachToRoot true), so findViewById below
        // can search it directly.
        LayoutInflater.from(getContext()).inflate(R.layout.securities_liquidation_log_top_bar_layout, this, true);
        mBtndate = (Button) findViewById(R.id.btn_date);
        ThemeManager thManager = mContext.getThemeManager();
        thManager.formatBottomBarBtn(mBtndate, 3, 1);
    }
}
