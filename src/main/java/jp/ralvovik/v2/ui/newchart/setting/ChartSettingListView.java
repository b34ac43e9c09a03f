/*
 * Stacks setting rows vertically and lines their controls up in columns. Measuring gives every
 * child the full width and adds up their heights. Layout finds the widest label, switch, value,
 * colour and line-type control across all ChartSettingRowView children, writes those widths into
 * every row, then places the children top to bottom. Each row reads those widths in its own
 * layout, so the rows line up like a table.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ChartSettingListView extends ViewGroup {

    public ChartSettingListView(Context context) {
        super(context);
        init(context);
    }

    public ChartSettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartSettingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {

    }

    /**
     * サイズ決定
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Inner width leaves out the left and right padding, and every child is placed at this
        // full width.
        int width = (r - l) - (getPaddingLeft() + getPaddingRight());
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int labelPreferredWidth = 0;
        int switchBtnPreferredWidth = 0;
        int valueTextPreferredWidth = 0;
        int colorBtnPreferredWidth = 0;
        int lineTypeBtnPreferredWidth = 0;
        // Widest element per column, so that all rows line up
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Children of other types are still stacked below but add nothing to the column
            // widths.
            if (view instanceof ChartSettingRowView) {
                ChartSettingRowView row = (ChartSettingRowView) view;
                // A missing control leaves its column unchanged; for example, label widths of 80
                // and 120 in two rows give 120 to both.
                if (row.labelView != null) {
                    labelPreferredWidth = Math.max(labelPreferredWidth, row.labelView.getMeasuredWidth());
                }
                if (row.switchBtn != null) {
                    switchBtnPreferredWidth = Math.max(switchBtnPreferredWidth, row.switchBtn.getMeasuredWidth());
                }
                if (row.valueText != null) {
                    valueTextPreferredWidth = Math.max(valueTextPreferredWidth, row.valueText.getMeasuredWidth());
                }
                if (row.colorBtn != null) {
                    colorBtnPreferredWidth = Math.max(colorBtnPreferredWidth, row.colorBtn.getMeasuredWidth());
                }
                if (row.lineTypeBtn != null) {
                    lineTypeBtnPreferredWidth = Math.max(lineTypeBtnPreferredWidth, row.lineTypeBtn.getMeasuredWidth());
                }
            }
        }
        // This pass must run before the placement loop, because each child's layout call runs that
        // row's onLayout, which reads these widths.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ChartSettingRowView) {
                ChartSettingRowView row = (ChartSettingRowView) view;
                row.labelPreferredWidth = labelPreferredWidth;
                row.switchBtnPreferredWidth = switchBtnPreferredWidth;
                row.valueTextPreferredWidth = valueTextPreferredWidth;
                row.colorBtnPreferredWidth = colorBtnPreferredWidth;
                row.lineTypeBtnPreferredWidth = lineTypeBtnPreferredWidth;
            }
        }
        // Children are placed in child order with no gap, each at its measured height, so y ends
        // at the top padding plus the sum of all heights.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int height2 = view.getMeasuredHeight();
            view.layout(x, y, x + width, y + height2);
            y += height2;
        }
    }

    /**
     * 子要素のサイズを計測
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets the exact parent width and an unbounded height. The list's own height is
        // the sum of the children plus vertical padding, e.g. three 40px rows without padding give 120.
        int pw = MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Leaving the height unbounded lets each row size its height from its own controls.
            int specWidth = MeasureSpec.makeMeasureSpec(pw, MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(child, specWidth, specHeight);
            height += child.getMeasuredHeight();
        }
        int width = pw;
        setMeasuredDimension(width, height);
    }
}
