/*
 * Builds a vertically stacked, grouped table of caller-supplied item views with rounded outer
 * corners. Items are queued with addTableItem, and nothing is shown until process runs. process
 * clears the container and inflates one row per item, giving the first row rounded top corners,
 * the last rounded bottom corners and the rest square corners. It then hands each row to
 * setupItem, which hosts the item's view and its click handler. Rows report taps through one
 * ClickListener by list position, and calling process again after the list changes rebuilds every
 * row.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

import compat.ColorResolver;

public class RoundedTableView extends LinearLayout {

    private LayoutInflater mInflater;
    private ClickListener mClickListener;

    private LinearLayout mTableViewContainer;
    /**
     * Queued items in display order; their positions become the indices passed to ClickListener.
     */
    private List<RoundedTableItem> mTableItemList;
    private ThemeManager mThemeManager;

    /**
     * Position of the row being built during process. It is reset to 0 at the start of each pass
     * and picks the corner shape as well as serving as the click index.
     */
    private int mIndexController = 0;


    public RoundedTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be a MainActivity, since the theme colours come from its ThemeManager;
        // any other context makes this cast throw ClassCastException.
        mThemeManager = ((MainActivity) context).getThemeManager();

        mTableItemList = new ArrayList<RoundedTableItem>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.rounded_table_view,
                null);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, viewParams);

        // Rows go into this inner container rather than into the view itself, so process can clear
        // and refill it without removing the inflated frame.
        mTableViewContainer = (LinearLayout) view
                .findViewById(R.id.layout_table_container);


    }

    /**
     * Returns the eight radii that GradientDrawable.setCornerRadii expects, as x/y pairs for
     * top-left, top-right, bottom-right and bottom-left. Type 0 rounds only the two top corners by
     * 15 px, type 2 only the two bottom corners, and types 1 and 3 leave every corner square. Any
     * other type also yields all zeros, because Java zero-fills the new array.
     */
    private float[] getCornerArray(int type) {
        float[] mCornerArray = new float[8];
        switch (type) {
            case 0:
                mCornerArray[0] = 15.0f;
                mCornerArray[1] = 15.0f;
                mCornerArray[2] = 15.0f;
                mCornerArray[3] = 15.0f;
                mCornerArray[4] = 0.0f;
                mCornerArray[5] = 0.0f;
                mCornerArray[6] = 0.0f;
                mCornerArray[7] = 0.0f;
                break;
            case 1:
                for (int i = 0; i <= 7; i++) {
                    mCornerArray[i] = 0.0f;
                }
                break;
            case 2:
                mCornerArray[0] = 0.0f;
                mCornerArray[1] = 0.0f;
                mCornerArray[2] = 0.0f;
                mCornerArray[3] = 0.0f;
                mCornerArray[4] = 15.0f;
                mCornerArray[5] = 15.0f;
                mCornerArray[6] = 15.0f;
                mCornerArray[7] = 15.0f;
                break;
            case 3:
                for (int i = 0; i <= 7; i++) {
                    mCornerArray[i] = 0.0f;
                }
                break;
        }
        return mCornerArray;
    }

    /**
     * Puts the item's view inside the row's item container, replacing whatever was there. When the
     * item is clickable, it stores the index as the container's tag so the listener can read it
     * back on a tap. Items with a null view leave the row empty and get no click handler.
     */
    private void setupItem(View view, RoundedTableItem item, final int index) {
        if (item.getView() != null) {
            LinearLayout itemViewContainer = (LinearLayout) view
                    .findViewById(R.id.layout_item_container);
            itemViewContainer.removeAllViews();
            itemViewContainer.addView(item.getView());
            if (item.isClickable()) {
                itemViewContainer.setTag(index);
                itemViewContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is looked up at tap time, so setClickListener may be called
                        // before or after process.
                        if (mClickListener != null) {
                            mClickListener.onClick((Integer) v.getTag());
                        }
                    }
                });
            }
        }
    }

    public void addTableItem(RoundedTableItem item) {
        mTableItemList.add(item);
    }

    public void clearTableItemList() {
        mTableItemList.clear();
    }

    /**
     * Builds a solid fill with the corner shape of getCornerArray(type) and a 1 px stroke in
     * strokeColor.
     */
    public GradientDrawable getGradientDrawable(int type, int fillColor, int strokeColor) {

        float[] mCornerArray = getCornerArray(type);
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(fillColor);
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mGradientDrawable.setCornerRadii(mCornerArray);
        mGradientDrawable.setGradientCenter(0.0f, 0.5f);
        mGradientDrawable.setStroke(1, strokeColor);
        return mGradientDrawable;
    }

    /**
     * The pressed and focused states use fillColorSelected, and every other state falls back to
     * the light gray fill. The empty state set must be added last: a StateListDrawable picks the
     * first entry whose states match, and an empty set matches everything, so moving it up would
     * hide the highlight.
     */
    public StateListDrawable getStateListDrawable(int type, int fillColorSelected,
                                                  int strokeColor) {
        StateListDrawable mStateListDrawable = new StateListDrawable();
        GradientDrawable mGradientDrawableSelected = getGradientDrawable(type,
                fillColorSelected, strokeColor);
        mStateListDrawable.addState(new int[]{
                android.R.attr.state_pressed
        }, mGradientDrawableSelected);
        mStateListDrawable.addState(new int[]{
                android.R.attr.state_focused
        }, mGradientDrawableSelected);
        GradientDrawable mGradientDrawableNormal = getGradientDrawable(type, ColorResolver.getColor(getContext(), R.color.light_gray_color),
                strokeColor);
        mStateListDrawable.addState(new int[]{}, mGradientDrawableNormal);
        return mStateListDrawable;
    }

    /**
     * Rebuilds the rows from mTableItemList, each with a pressed highlight in the theme's
     * NAVIGATION_TINT_COLOR; an empty list leaves the container empty.
     */
    public void process() {
        mTableViewContainer.removeAllViews();
        mIndexController = 0;
        StateListDrawable mBackgroundDrawable;
        // With two or more items, for example three, indices 0, 1 and 2 get corner types 0, 1 and
        // 2, giving a top-rounded, a square and a bottom-rounded row.
        if (mTableItemList.size() > 1) {
            for (RoundedTableItem item : mTableItemList) {
                View view = mInflater.inflate(R.layout.rounded_table_item, null);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                if (mIndexController == 0) {
                    viewParams.setMargins(0, 0, 0, 0);
                    mBackgroundDrawable = getStateListDrawable(0,
                            mThemeManager.getColorFromKey("NAVIGATION_TINT_COLOR"),
                            Color.BLACK);
                } else {
                    int lastIndex = mTableItemList.size() - 1;
                    // Pulling each later row up by 1 px lays its top stroke over the previous
                    // row's bottom stroke, so adjacent rows share one border line instead of two.
                    viewParams.setMargins(0, -1, 0, 0);
                    if (mIndexController == lastIndex) {
                        mBackgroundDrawable = getStateListDrawable(2,
                                mThemeManager.getColorFromKey("NAVIGATION_TINT_COLOR"),
                                Color.BLACK);
                    } else {
                        mBackgroundDrawable = getStateListDrawable(1,
                                mThemeManager.getColorFromKey("NAVIGATION_TINT_COLOR"),
                                Color.BLACK);
                    }
                }

                view.setLayoutParams(viewParams);
                view.setBackground(mBackgroundDrawable);

                setupItem(view, item, mIndexController);

                // Row clickability follows the item, so a row for a non-clickable item does not
                // take the pressed state from its own touches.
                view.setClickable(item.isClickable());

                mTableViewContainer.addView(view);
                mIndexController++;
            }
        } else if (mTableItemList.size() == 1) {
            // A lone item gets corner type 1, so all four corners are square. It also gets a white
            // stroke instead of black and no explicit layout params, and its index stays 0 from
            // the reset above.
            View view = mInflater.inflate(R.layout.rounded_table_item, null);
            StateListDrawable mBackgroundStateListDrawble = getStateListDrawable(1, mThemeManager.getColorFromKey("NAVIGATION_TINT_COLOR"), Color.WHITE);
            view.setBackground(mBackgroundStateListDrawble);
            RoundedTableItem item = mTableItemList.get(0);
            setupItem(view, item, mIndexController);
            view.setClickable(item.isClickable());
            mTableViewContainer.addView(view);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Receives the zero-based position in mTableItemList of the tapped row.
     */
    public interface ClickListener {
        void onClick(int index);
    }


}
