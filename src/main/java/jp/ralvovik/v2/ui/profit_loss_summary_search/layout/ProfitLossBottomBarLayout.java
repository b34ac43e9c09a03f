/*
 * Builds a bottom bar with a single button inflated from a layout resource and styled through the
 * activity's theme manager. setOtherBtnTitle sets that button's text with a small marker on its
 * own line.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class ProfitLossBottomBarLayout extends LinearLayout {
    private Button mBtnOther;
    private Context mContext;

    public Button getDatetimeBtn() {
        return mBtnOther;
    }

    /**
     * Returns the same button as getDatetimeBtn.
     */
    public Button getSortConditionBtn() {
        return mBtnOther;
    }

    public void setOtherBtnTitle(String title) {
        // For the title "ABC" the text is "ABC\n▼", of length 5. Both spans run from 4 to 5 and
        // cover just the marker, because the +1 skips the newline.
        SpannableString oth_txt = new SpannableString(title + "\n▼");
        oth_txt.setSpan(
                new ForegroundColorSpan(Color.RED),
                title.length() + 1,
                oth_txt.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 特定の文字列だけ、文字サイズを変える
        oth_txt.setSpan(
                new RelativeSizeSpan(0.5f),
                title.length() + 1,
                oth_txt.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mBtnOther.setText(oth_txt);
    }

    public ProfitLossBottomBarLayout(Context context) {
        super(context);
        mContext = context;

        setupView();
    }

    public void setupView() {
        // Inflation must come first so that findViewById can find the button. The context must be
        // a MainActivity, because the styling step casts it.
        LayoutInflater.from(getContext()).inflate(R.layout.profit_loss_bottom_bar, this, true);
        mBtnOther = (Button) findViewById(R.id.btn_profitloss_datetime);
        ((MainActivity)mContext).getThemeManager().formatBottomBarBtn(mBtnOther, 3, 1);
    }
}
