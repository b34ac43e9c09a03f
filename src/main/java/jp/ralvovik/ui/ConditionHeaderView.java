/*
 * A header bar with a search condition label, an optional sort order chooser and a cancel button
 * that resets the condition. The constructor inflates the layout, rounds the backgrounds, and
 * attaches click listeners built with codes 0, 1 and 2; the chooser's selection goes to a
 * TaskDispatcher. The static handle and apply methods take the header as an argument: they update
 * its label and cancel button and then call the optional ConditionHeaderListener. The cancel
 * button is tinted dark and clickable only while the current condition is set. A static helper
 * also shows a grid popover of symbols that is sized for the screen orientation.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.data.TaskDispatcher;

import app.popover.OnGridItemClickListener;
import app.popover.Popover;
import app.popover.PopoverGridView;

import app.trading.SwitchDispatcher;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.CustomToast;

public abstract class ConditionHeaderView extends ConstraintLayout
{
    /**
     * This is null until setCondition is called, and handleConditionReset reads it without a
     * check, so a condition must be set before a reset can run.
     */
    private Condition condition;
    protected MainActivity mainActivity;
    private TextView textCondition;
    /**
     * This stays null when useSortOrder is false. setSortOrderItems, setSortOrderSelectedItem and
     * handleOrderClick use it directly, so they need the sort order to be enabled.
     */
    private ChooserView chooserOrder;
    private TextView textOrder;
    private Boolean useSortOrder;
    private ConditionHeaderListener conditionHeaderListener;
    private View layout;

    public ConditionHeaderView(Context context)
    {
        this(context, Boolean.TRUE);
    }

    public ConditionHeaderView(Context context, Boolean useSortOrder)
    {
        super(context);
        this.useSortOrder = useSortOrder;
        // The context must be a MainActivity, because the cast fails for any other context.
        this.mainActivity = (MainActivity) context;
        this.layout = LayoutInflater.from(context).inflate(R.layout.condition_header_view, this, true);
        // Each background must be a ColorDrawable. It is swapped for a GradientDrawable of the
        // same color with a 5dp corner radius, which is 15 px at density 3.
        for (int id : new int[] {R.id.layout_condition, R.id.layout_order })
        {
            LinearLayout linearLayout = (LinearLayout) this.layout.findViewById(id);
            ColorDrawable background = (ColorDrawable) linearLayout.getBackground();
            GradientDrawable newBackground = new GradientDrawable();
            int cornerRadius = (int)(5 * this.getResources().getDisplayMetrics().density);
            newBackground.setCornerRadius(cornerRadius);
            newBackground.setColor(background.getColor());
            linearLayout.setBackground(newBackground);
        }
        this.textCondition = this.layout.findViewById(R.id.text_condition);
        this.textCondition.setTextColor(Color.DKGRAY);
        this.textCondition.setCompoundDrawables(getIconDrawable(R.drawable.baseline_search_white_24), null, null, null);
        this.layout.findViewById(R.id.layout_condition).setOnClickListener(new ActionClickListener(this, 0));

        this.textOrder = this.layout.findViewById(R.id.text_order);
        this.textOrder.setTextColor(Color.DKGRAY);

        // Without a sort order the whole order section is hidden and no chooser is looked up.
        if(this.useSortOrder)
        {
            this.textOrder.setCompoundDrawables(null, null, getIconDrawable(R.drawable.baseline_arrow_drop_down_white_24), null);
            this.layout.findViewById(R.id.layout_order).setOnClickListener(new ActionClickListener(this, 1));
            this.chooserOrder = this.layout.findViewById(R.id.chooser_order);
            this.chooserOrder.setDialogTitle("");
            this.chooserOrder.selectionListener = new TaskDispatcher(22, this);
        }
        else
        {
            this.layout.findViewById(R.id.layout_order).setVisibility(View.GONE);
        }

        ImageView cancelButton = this.layout.findViewById(R.id.image_cancel);
        cancelButton.setImageDrawable(getIconDrawable(R.drawable.baseline_cancel_white_24));
        cancelButton.findViewById(R.id.image_cancel).setOnClickListener(new ActionClickListener(this, 2));
        // The button starts disabled because no condition has been set yet.
        this.updateCancelButton(false);
    }

    public void updateCancelButton(boolean enabled)
    {
        ImageView cancelButton = this.layout.findViewById(R.id.image_cancel);
        if (cancelButton == null)
            return;
        Drawable cancelIcon = cancelButton.getDrawable();
        if (cancelIcon != null)
        {
            // Calling mutate gives this icon its own drawable state, so the tint does not spread
            // to other drawables loaded from the same resource. Enabled means dark gray, and
            // disabled means light gray.
            cancelIcon.mutate().setColorFilter(enabled ? Color.DKGRAY : Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            cancelButton.setImageDrawable(cancelIcon);
        }
        // Clearing clickable and focusable, not just the color, stops a disabled button from
        // firing a reset.
        cancelButton.setFocusable(enabled);
        cancelButton.setClickable(enabled);
    }

    /**
     * The popover lists a fixed first item followed by one string per symbol, as mapped by
     * SwitchDispatcher(3). The anchor is made unclickable before the popover opens, and any
     * popover that is already showing is dismissed first.
     */
    public static void showCPPopover(MainActivity mainActivity, View anchor, List<SymbolInfo> symbols, OnGridItemClickListener listener)
    {
        float scale = mainActivity.getResources().getDisplayMetrics().density;
        int popoverWidth;
        int popoverHeight;
        int numColumns;
        anchor.setClickable(false);
        List<String> popoverItems = new ArrayList<>();
        popoverItems.add(0, "すべて");
        popoverItems.addAll(Arrays.asList(CommonUtils.mapToStringArray(symbols, new SwitchDispatcher(3))));
        mainActivity.getHelper().dismissPopover();
        int screenWidth = ScreenUtil.getScreenWidth(mainActivity);
        // In landscape the grid is 4 rows of 48dp, so at scale 2 it is 384 px tall; it uses 80% of
        // the screen width and 5 columns.
        if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            popoverHeight = (int)(4 * (47 + 1) * scale);
            popoverWidth = (int)(0.8 * screenWidth);
            numColumns = 5;
        }
        else
        {
            // In portrait the grid is 7 rows of 47dp, so at scale 2 it is 658 px tall; it uses 90%
            // of the screen width and 3 columns.
            popoverHeight = (int)(47 * scale * 7);
            popoverWidth = (int)(0.9 * screenWidth);
            numColumns = 3;
        }
        Popover popover = mainActivity.getHelper().createPopover(null, popoverItems, numColumns, anchor);
        popover.setContentWidth(popoverWidth);
        PopoverGridView popoverGridView = popover.grid;
        // The height is applied only when the popover exposes a grid view.
        if (popoverGridView != null)
            popoverGridView.setHeight(popoverHeight);
        if (listener != null)
            popover.setOnGridItemClickListener(listener);
        // The x offset is the popover width plus a 5dp gap, measured from the anchor.
        popover.showAtAnchorInWindow(anchor, (int)(5 * scale) + popoverWidth, 0);
    }

    public static void handleOrderClick(ConditionHeaderView view)
    {
        view.chooserOrder.callOnClick();
    }

    /**
     * The toast is shown first, then the condition is cleared, and the label is rebuilt from the
     * cleared condition's text.
     */
    public static void handleConditionReset(ConditionHeaderView view)
    {
        CustomToast.showToastShort(view.mainActivity, "検索条件をリセットしました");
        view.condition.clear();
        ((TextView) view.layout.findViewById(R.id.text_condition)).setText(view.condition.getText(view.mainActivity.raptor));

        // This uses the condition's own isNotSet after the clear, so a condition that stays set
        // after clearing keeps the button enabled.
        view.updateCancelButton(!view.condition.isNotSet());

        if (view.conditionHeaderListener != null)
        {
            view.conditionHeaderListener.onResetCondition();
        }
    }

    public static void handleConditionClick(ConditionHeaderView view)
    {
        if (view.conditionHeaderListener != null)
        {
            view.conditionHeaderListener.onClickCondition();
        }
    }

    public static void applySortOrder(ConditionHeaderView view, ChooserOption option)
    {
        // The layout params are reset to wrap content so that the label resizes to the new option
        // text.
        view.textOrder.setText(option.text);
        view.textOrder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (view.conditionHeaderListener != null)
        {
            view.conditionHeaderListener.onChangeOrder(option);
        }
    }

    /**
     * Loads the drawable, gives it an 18dp square bounds and tints it dark gray. The bounds are
     * needed because setCompoundDrawables draws the drawable at its bounds.
     */
    public Drawable getIconDrawable(int drawableId)
    {
        Drawable drawable = getResources().getDrawable(drawableId, null);
        int iconSize = (int)(18 * getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public Condition getCondition()
    {
        return this.condition;
    }

    public ChooserView getSortOrderView()
    {
        return this.chooserOrder;
    }

    /**
     * The condition must be non-null. Its text becomes the label, and the cancel button is enabled
     * only when the condition is set.
     */
    public void setCondition(Condition condition)
    {
        this.condition = condition;
        this.textCondition.setText(condition.getText(this.mainActivity.raptor));

        this.updateCancelButton(!condition.isNotSet());
    }

    public void setConditionHeaderListener(ConditionHeaderListener conditionHeaderListener)
    {
        this.conditionHeaderListener = conditionHeaderListener;
    }

    public void setSortOrderItems(ChooserOption[] items)
    {
        this.chooserOrder.setItems(items);
    }

    /**
     * This updates the label and the chooser's selection but does not call the listener, unlike
     * applySortOrder.
     */
    public void setSortOrderSelectedItem(String label, int code)
    {
        this.textOrder.setText(label);
        this.chooserOrder.setSelectedItemByCode(code);
    }

    public static final int INITIAL_STATE = 0;
}
