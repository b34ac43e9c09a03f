/*
 * Shows a confirmation list in which each row holds up to two label/value boxes side by side.
 * Callers fill the adapter with ConfirmContentItem objects through addItem, setItem or setItems.
 * getView reuses or creates a ConfirmContentItemLayout and hands it the item at that position. The
 * layout builds its fixed view tree once in its constructor, and setItem only changes texts, top
 * padding and the right box's visibility, so recycled rows carry no stale right-hand content.
 */
package jp.ralvovik.v2.ui.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isb_vietnam.lib.views.FontFitTextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class ConfirmContentAdapter extends BaseListAdapter {

    /**
     * The same context as the base class's mContext, already cast once so that rows can be built
     * from it.
     */
    private MainActivity mainActivity;

    private final List<ConfirmContentItem> list = new ArrayList<>();

    public ConfirmContentAdapter(Context context) {
        super(context);
        this.mainActivity = (MainActivity) context;
    }

    public void addItem(ConfirmContentItem item) {
        list.add(item);
    }

    public void clearItem() {
        list.clear();
    }

    /**
     * Counts the stored items, so every position from 0 to getCount() - 1 is one list entry.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        // An empty list or a position at or past the end gives null; other positions give their
        // item.
        return (list.isEmpty() || list.size() <= position) ? null : list.get(position);
    }

    /**
     * Overrides the three-argument getView directly, so the base class's even/odd row colouring is
     * not applied to these rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ConfirmContentItemLayout convertItem;
        if (convertView == null) {
            convertItem = new ConfirmContentItemLayout(mainActivity);
            convertItem.setClickable(true);
            convertItem.setFocusable(true);
        } else {
            // A recycled view is assumed to be one this adapter created earlier; any other view
            // type fails this cast.
            convertItem = (ConfirmContentItemLayout) convertView;
        }

        // Every row is refilled here, recycled or new, which is why setItem must reset each text
        // and visibility it touches.
        convertItem.setItem(list.get(position));
        return convertItem;
    }

    public void setItem(int index, ConfirmContentItem item) {
        list.set(index, item);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setItems(List<ConfirmContentItem> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    /**
     * Builds one row as a horizontal pair of equal-width boxes. Each box holds a one-line label on
     * the left and a right-aligned value that is fitted to its space.
     */
    public class ConfirmContentItemLayout extends LinearLayout {

        private MainActivity mainActivity;

        private static final int DEFAULT_PADDING = 10;

        private LinearLayout leftContent, rightContent;
        private TextView leftLabel, rightLabel;
        private FontFitTextView leftValue, rightValue;

        public ConfirmContentItemLayout(Context context) {
            super(context);

            mainActivity = (MainActivity) context;
            ThemeManager mThemeManager = mainActivity.getThemeManager();

            // ------------------------------------------
            // View layout
            // ------------------------------------------
            // 1 LinearLayout
            //  |--2 LinearLayout : leftContent
            //     |-- 3 TextView : leftLabel
            //     |-- 4 FontFitTextView : leftValue
            //  |--5 LinearLayout : rightContent
            //     |-- 6 TextView : rightLabel
            //     |-- 7 FontFitTextView : rightValue

            AbsListView.LayoutParams root = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            setLayoutParams(root);
            setOrientation(LinearLayout.HORIZONTAL);

            // Sets the base padding; setItem later adds the item's extra top padding to this
            // value.
            setPadding(dp2px(DEFAULT_PADDING), dp2px(DEFAULT_PADDING), dp2px(DEFAULT_PADDING), dp2px(DEFAULT_PADDING));

            // A width of 0 with weight 1 makes the two boxes split the row equally; the height is
            // then fixed at 35dp.
            LayoutParams unitParam = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            unitParam.height = dp2px(35);

            // labelParam and valueParam are shared by the left and right views. Changing either
            // object later changes both sides.
            LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            labelParam.setMargins(dp2px(5), 0, dp2px(1), 0);

            LayoutParams valueParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            valueParam.setMargins(dp2px(1), 0, dp2px(5), 0);

            // 2 left content
            leftContent = new LinearLayout(context);

            // Left box margins are 2dp outside and 1dp toward the middle, which mirrors the right
            // box.
            unitParam.setMargins(dp2px(2), 0, dp2px(1), 0);
            leftContent.setLayoutParams(unitParam);

            leftContent.setOrientation(LinearLayout.HORIZONTAL);
            leftContent.setBackgroundResource(R.drawable.bg_order_rect_rounded_all_corner);
            // The drawable set on the line above is then replaced by the theme's background.
            ThemeManager.setBackground(leftContent, mThemeManager.formatOrderRectBackground());

            // 3 left label
            leftLabel = new TextView(context);
            leftLabel.setLayoutParams(labelParam);
            leftLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftLabel.setTextSize(14);
            leftLabel.setLines(1);
            mThemeManager.formatTextLabel(leftLabel);
            leftContent.addView(leftLabel);

            // 4 left value
            leftValue = new FontFitTextView(context);
            leftValue.setLayoutParams(valueParam);
            leftValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            leftValue.setLines(1);
            mThemeManager.formatTextLabel(leftValue);
            leftContent.addView(leftValue);

            addView(leftContent);

            // 5 right content
            rightContent = new LinearLayout(context);
            // A new params object is needed because the right box uses different margins. Calling
            // setMargins on the left box's object would also move the left box.
            unitParam = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            unitParam.height = dp2px(35);
            unitParam.setMargins(dp2px(1), 0, dp2px(2), 0);
            rightContent.setLayoutParams(unitParam);

            rightContent.setOrientation(LinearLayout.HORIZONTAL);
            rightContent.setBackgroundResource(R.drawable.bg_order_rect_rounded_all_corner);
            ThemeManager.setBackground(rightContent, mThemeManager.formatOrderRectBackground());

            // 6 right label
            rightLabel = new TextView(context);
            rightLabel.setLayoutParams(labelParam);
            rightLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rightLabel.setTextSize(14);
            rightLabel.setLines(1);
            mThemeManager.formatTextLabel(rightLabel);
            rightContent.addView(rightLabel);

            // 7 right value
            rightValue = new FontFitTextView(context);
            rightValue.setLayoutParams(valueParam);
            rightValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rightValue.setLines(1);
            mThemeManager.formatTextLabel(rightValue);
            rightContent.addView(rightValue);

            addView(rightContent);
        }

        /**
         * A null item blanks the left texts and hides the right box. In that case the padding
         * stays whatever this recycled row last had.
         */
        public void setItem(ConfirmContentItem item) {
            if (item == null) {
                leftLabel.setText("");
                leftValue.setText("");
                rightContent.setVisibility(View.GONE);
            } else {
                // The item's padding is added in raw pixels, not converted from dp. Example: at
                // density 2.0 with padding 4, the top padding is 20 + 4 = 24px and the other sides
                // are 20px.
                setPadding(dp2px(DEFAULT_PADDING), dp2px(DEFAULT_PADDING) + item.getPadding(), dp2px(DEFAULT_PADDING), dp2px(DEFAULT_PADDING));

                leftLabel.setText(item.getLeftLabel());
                // A null or empty value is shown as "-" so the box never looks blank; the label is
                // shown as given.
                leftValue.setText((item.getLeftValue() == null || item.getLeftValue().equals("")) ? "-" : item.getLeftValue());

                // The right box is hidden only when both its label and its value are null. An
                // empty-string value still shows the box with "-".
                if (item.getRightLabel() == null && item.getRightValue() == null) {
                    rightContent.setVisibility(View.GONE);
                } else {
                    rightContent.setVisibility(View.VISIBLE);
                    rightLabel.setText(item.getRightLabel());
                    rightValue.setText((item.getRightValue() == null || item.getRightValue().equals("")) ? "-" : item.getRightValue());
                }
            }
        }

        /**
         * Scales by screen density and truncates toward zero. Example: 35dp at density 2.625 gives
         * 91.875, stored as 91.
         */
        private int dp2px(float dpVal) {
            Resources resources = this.getResources();
            float scale = resources.getDisplayMetrics().density;
            return (int) (dpVal * scale);
        }
    }

    /**
     * Holds the texts for one row; a side stays null until its setter is called. Each setter
     * returns the item, so calls can be chained.
     */
    public static class ConfirmContentItem {
        private String leftLabel = null;
        private String leftValue = null;
        private String rightLabel = null;
        private String rightValue = null;
        /**
         * Only one padding is kept for both sides, so whichever setter runs last decides it.
         * Example: setLeftItem("A", "1", 8).setRightItem("B", "2") leaves the padding at 0.
         */
        private int padding = 0;

        public ConfirmContentItem setLeftItem(String label, String value) {
            return setLeftItem(label, value, 0);
        }

        public ConfirmContentItem setRightItem(String label, String value) {
            return setRightItem(label, value, 0);
        }

        public ConfirmContentItem setLeftItem(String leftLabel, String leftValue, int padding) {
            this.leftLabel = leftLabel;
            this.leftValue = leftValue;
            this.padding = padding;

            return this;
        }

        public ConfirmContentItem setRightItem(String rightLabel, String rightValue, int padding) {
            this.rightLabel = rightLabel;
            this.rightValue = rightValue;
            this.padding = padding;

            return this;
        }

        public String getLeftLabel() {
            return leftLabel;
        }

        public String getLeftValue() {
            return leftValue;
        }

        public int getPadding() {
            return padding;
        }

        public String getRightLabel() {
            return rightLabel;
        }

        public String getRightValue() {
            return rightValue;
        }
    }
}
