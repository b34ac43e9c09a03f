/*
 * Builds the top bar by inflating its layout into this view, keeping the refresh and date buttons
 * for callers to wire up through the getters, and styling the date button through the activity's
 * theme manager.
 */
package jp.ralvovik.v2.ui.economic_calendar.layout;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class EconomicCalendarTopBarLayout extends LinearLayout {
    private ImageButton mBtnRefresh;
    private Button      mBtndate;
    private MainActivity mContext;

    public EconomicCalendarTopBarLayout(MainActivity context) {
        super(context);
        mContext = context;
        setupView();
    }

    public Button getDateBtn() {
        return mBtndate;
    }

    public ImageButton getRefreshBtn() {
        return mBtnRefresh;
    }

    public void setupView() {
        LayoutInflater.from(getContext()).inflate(R.layout.economic_calendar_top_bar_layout, this, true);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtndate = (Button) findViewById(R.id.btn_date);
        // Relies on the MainActivity passed to the constructor, which is why the context is kept
        // with that type.
        mContext.getThemeManager().formatBottomBarBtn(mBtndate, 3, 1);
    }
}
