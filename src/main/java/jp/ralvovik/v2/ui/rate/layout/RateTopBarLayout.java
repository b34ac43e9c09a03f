/*
 * Inflates a bar with a segmented radio group that picks the rate display mode (list, small or
 * large panel) and an image for rate settings. mSelectedRateMode is the shared state:
 * onCheckedChanged and setSelectedMode write it, and setSelectedButtonStyle mirrors it onto the
 * segment. Both user actions tag the touched view with an ERateType and hand it to the single
 * listener from setOnBottomBarItemClick, which reads the mode from the tag.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.trading.AppConfig;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.rate.data.ERateType;

public class RateTopBarLayout extends LinearLayout implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener
{
    private CustomSegmentedGroup rateModeSeg;
    private ImageView imgRateSetting;

    private ERateType mSelectedRateMode = ERateType.E_RATELIST;

    private OnClickListener mOnBottomBarItemClick = null;

    public RateTopBarLayout(Context context) {
        super(context);
        setupView();
    }

    /**
     * Truncates toward zero: 6.5 dp at density 1.5 gives 9.75, returned as 9.
     */
    private int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    private void setSelectedButtonStyle() {
	    // In settings mode the segment keeps whichever button it last had checked.
	    if(mSelectedRateMode == ERateType.E_CP_SETTING) return;
    	
        switch (mSelectedRateMode) {
            case E_RATELIST:
                rateModeSeg.check(R.id.btn_rate_list);
                break;
            case E_RATEPANEL_SMALL:
                rateModeSeg.check(R.id.btn_rate_mode_panel_s);
                break;
            case E_RATEPANEL_LARGE:
                rateModeSeg.check(R.id.btn_rate_mode_panel_l);
                break;
            default:
                return;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        View button = radioGroup.findViewById(radioButtonId);
        switch (radioButtonId) {
            case R.id.btn_rate_list:
            	// Returning on an unchanged mode stops re-entry: the check() in
            	// setSelectedButtonStyle or setSelectedMode fires this listener again, and that
            	// must not forward a second click.
            	if(mSelectedRateMode == ERateType.E_RATELIST) return;
            	
            	mSelectedRateMode = ERateType.E_RATELIST;
            	button.setTag(ERateType.E_RATELIST);
                break;
            case R.id.btn_rate_mode_panel_s:
            	if(mSelectedRateMode == ERateType.E_RATEPANEL_SMALL) return;
            	
            	mSelectedRateMode = ERateType.E_RATEPANEL_SMALL;
            	button.setTag(ERateType.E_RATEPANEL_SMALL);
                break;
            case R.id.btn_rate_mode_panel_l:
            	if(mSelectedRateMode == ERateType.E_RATEPANEL_LARGE) return;
            	
            	mSelectedRateMode = ERateType.E_RATEPANEL_LARGE;
            	button.setTag(ERateType.E_RATEPANEL_LARGE);
                break;
        }

        setSelectedButtonStyle();

        if (mOnBottomBarItemClick != null) {
            mOnBottomBarItemClick.onClick(button);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_rate_setting:
            	// The click alone never sets E_CP_SETTING; only setSelectedMode can, and while
            	// that mode holds, settings clicks are dropped.
            	if(mSelectedRateMode == ERateType.E_CP_SETTING) return;
            	
            	view.setTag(ERateType.E_CP_SETTING);
                break;
        }
        if (mOnBottomBarItemClick != null) {
            mOnBottomBarItemClick.onClick(view);
        }
    }

    public void setOnBottomBarItemClick(OnClickListener listener) {
        mOnBottomBarItemClick = listener;
    }

    /**
     * The check() this triggers hits the unchanged-mode return, so syncing from outside sends no
     * callback back.
     */
    public void setSelectedMode(ERateType type) {
        mSelectedRateMode = type;
        setSelectedButtonStyle();
    }

    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.rate_bottom_bar, this, true);

        rateModeSeg = (CustomSegmentedGroup) findViewById(R.id.seg_rate_mode);
        rateModeSeg.doTheming();
        rateModeSeg.setOnCheckedChangeListener(this);

        imgRateSetting = (ImageView) findViewById(R.id.img_rate_setting);
        imgRateSetting.setOnClickListener(this);

        // Checks the list button for the default mode; any change event this raises returns early
        // because the mode already matches.
        setSelectedButtonStyle();

        // With the flag on, the icon becomes 28 dp square with margins of 5 dp before and 6.5 dp
        // after, e.g. 56 px with 10 and 13 px at density 2.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(28), dp2px(28));
            layoutParams.setMargins(dp2px(5), 0, dp2px(6.5f), 0);
            imgRateSetting.setLayoutParams(layoutParams);
        }
    }
}
