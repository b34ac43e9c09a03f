/*
 * Builds and arranges one editable row for a TechParam: a label always, plus a switch, a numeric
 * value box, a colour button and a line-type button, each only when the parameter calls for it.
 * build creates the controls, and setParam fills them and wires their clicks to the static
 * handlers below. Those handlers open pickers or popovers and write the chosen value back into the
 * row. The enclosing list sets the per-column widths that onLayout uses, and the getParam methods
 * read the edited values back, with fixed results for controls the row lacks.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;

import app.check.CommonUtils;

import app.settings.ThrottleGate;

import app.trading.FixedDecimal;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.SwitchButton;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;

public class ChartSettingRowView extends ViewGroup {
    /**
     * Layers the button template under a rounded solid swatch inset 5 px on each side; OR-ing in
     * 0xFF000000 forces full opacity, so 0x00336699 is drawn as 0xFF336699.
     */
    private LayerDrawable makeShapeButton(int color) {
        Resources res = this.getResources();
        Drawable template = this.getContext().getDrawable(R.drawable.color_select_button);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        shape.setColor(0xFF000000 | color);
        Drawable[] drawables = new Drawable[] { template, shape };
        LayerDrawable layer = new LayerDrawable(drawables);
        layer.setLayerInset(1, 5, 5, 5, 5);
        return layer;
    }

    public TextView labelView = null;
    public SwitchButton switchBtn = null;
    public TextView valueText = null;
    public Button colorBtn = null;
    public Button lineTypeBtn = null;
    private int color;
    private ChartEnums.LineType lineType;
    private TechParam param;
    private MainActivity mainActivity;

    public ChartSettingRowView(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        init();
    }

    private void init() {
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        // Sets 5dp of padding on every side, for example 10 px at density 2; onMeasure and
        // onLayout both account for it.
        final int d = (int) (5 * density);
        this.setPadding(d, d, d, d);
    }

    /**
     * build must run before the row is laid out, because onLayout reads labelView without a null
     * check. Each optional control is created only when its flag or value is present; otherwise
     * its field stays null, which the getters and layout test for.
     */
    public void build(TechParam param) {
        this.param = param;
        this.labelView = new TextView(this.getContext());
        this.labelView.setText(param.text);
        this.labelView.setTextColor(Color.WHITE);
        this.addView(this.labelView);
        if (param.hasEnabled) {
            this.switchBtn = new SwitchButton(this.mainActivity);
            this.addView(this.switchBtn);
        }
        if (param.param != null) {
            this.valueText = new TextView(this.mainActivity);
            this.addView(this.valueText);
        }
        if (param.hasLineColor) {
            this.colorBtn = new Button(this.getContext());
            this.addView(this.colorBtn);
        }
        if (param.hasLineType) {
            this.lineTypeBtn = new Button(this.getContext());
            this.addView(this.lineTypeBtn);
        }
        this.setParam(param);
    }

    /**
     * The parent list writes these column widths before layout; if nothing sets them they stay 0,
     * and the controls are placed with zero width.
     */
    public int labelPreferredWidth;
    public int switchBtnPreferredWidth;
    public int valueTextPreferredWidth;
    public int colorBtnPreferredWidth;
    public int lineTypeBtnPreferredWidth;

    /**
     * サイズ決定
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        int height = (b - t) - (getPaddingTop() + getPaddingBottom());
        // Columns are placed left to right in a fixed order, 10dp apart, each centred vertically;
        // for example, an inner height of 40 and a 30 px child give a dy of 5.
        int margin = (int) (10 * density);
        int padding = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        {
            int placeWidth = this.labelPreferredWidth;
            int placeHeight = this.labelView.getMeasuredHeight();
            int dy = (height - placeHeight) / 2;
            this.labelView.layout(x, y + dy, x + placeWidth, y + dy + placeHeight);
            x += (placeWidth + margin + padding);
        }
        if (this.switchBtn != null) {
            int placeWidth = this.switchBtnPreferredWidth;
            int placeHeight = this.switchBtn.getMeasuredHeight();
            int dy = (height - placeHeight) / 2;
            this.switchBtn.layout(x, y + dy, x + placeWidth, y + dy + placeHeight);
            x += (placeWidth + margin + padding);
        }
        if (this.valueText != null) {
            int placeWidth = this.valueTextPreferredWidth;
            int placeHeight = this.valueText.getMeasuredHeight();
            int dy = (height - placeHeight) / 2;
            this.valueText.layout(x, y + dy, x + placeWidth, y + dy + placeHeight);
            x += (placeWidth + margin + padding);
        }
        if (this.colorBtn != null) {
            int placeWidth = this.colorBtnPreferredWidth;
            int placeHeight = this.colorBtn.getMeasuredHeight();
            int dy = (height - placeHeight) / 2;
            this.colorBtn.layout(x, y + dy, x + placeWidth, y + dy + placeHeight);
            x += (placeWidth + margin + padding);
        }
        // The last column does not advance x, so no trailing margin is added.
        if (this.lineTypeBtn != null) {
            int placeWidth = this.lineTypeBtnPreferredWidth;
            int placeHeight = this.lineTypeBtn.getMeasuredHeight();
            int dy = (height - placeHeight) / 2;
            this.lineTypeBtn.layout(x, y + dy, x + placeWidth, y + dy + placeHeight);
        }
    }

    /**
     * 子要素のサイズを計測
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pw = MeasureSpec.getSize(widthMeasureSpec);
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        int height = 0;
        // Children get an unbounded width and an exact height of 30dp plus padding. The row ends
        // up as tall as its tallest child plus its own vertical padding, and as wide as the parent
        // spec size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int specWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int specHeight = MeasureSpec.makeMeasureSpec(getPaddingTop() + (int) (30 * density) + getPaddingBottom(), MeasureSpec.EXACTLY);
            measureChild(child, specWidth, specHeight);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += (getPaddingTop() + getPaddingBottom());
        int width = pw;
        setMeasuredDimension(width, height);
    }

    /**
     * Each getter reports the row's edited value, or a fixed result when the row lacks that
     * control: LINE, false, opaque black or null.
     */
    public ChartEnums.LineType getParamLineType() {
        if (this.lineTypeBtn != null) {
            return this.lineType;
        } else {
            return ChartEnums.LineType.LINE;
        }
    }

    public boolean getParamEnabled() {
        if (this.switchBtn != null) {
            return this.switchBtn.isChecked();
        } else {
            return false;
        }
    }

    public int getParamColor() {
        if (this.colorBtn != null) {
            return this.color;
        } else {
            return 0xFF000000;
        }
    }

    /**
     * The box holds unscaled digits written by setParam or the picker, so parse receives an
     * integer string.
     */
    public FixedDecimal getParamValue() {
        if (this.valueText != null) {
            return FixedDecimal.parse(this.valueText.getText().toString());
        } else {
            return null;
        }
    }

    public static String lineTypeText(ChartEnums.LineType lineType) {
        return lineType.text;
    }

    /**
     * index comes from the popover and is looked up in the same array whose labels were shown, so
     * the order must match onLineTypeBtnClick.
     */
    public static void onLineTypeSelected(ChartSettingRowView self, ChartEnums.LineType[] lineTypes, View v, int index, long id, boolean checked) {
        self.lineType = lineTypes[index];
        self.lineTypeBtn.setText(self.lineType.text);
    }

    public static void onColorBtnClick(ChartSettingRowView self, View v) {
        // A tap is dropped while the gate reports throttled; otherwise the timestamp is refreshed
        // before the dialog opens, so a quick second tap meets the gate.
        if (self.fireControlTimer.isThrottled()) {
            return;
        } else {
            self.fireControlTimer.updateTimestamp();
        }
        ColorPickerDialogFragment.show(self.labelView.getText().toString(), self.color, self.defaultColor, self.mainActivity.getFragmentManager())
                .setOnColorChangedListener(c -> {
                    self.color = c;
                    self.colorBtn.setBackground(self.makeShapeButton(self.color));
                });
    }

    public static void onValueTextClick(ChartSettingRowView self, TechParam param, View v) {
        // The box's current text is parsed as a long for the picker's starting value, so it must
        // stay plain decimal digits or parseLong throws. A change writes the new number back as
        // text, and cancel leaves it as it was.
        PickerDialog.show(
                self.getContext(),
                param.text,
                Long.parseLong(self.valueText.getText().toString()),
                2,
                999,
                new PickerRespondResultListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onChange(long l) {
                        self.valueText.setText(String.format("%d", l));
                    }
                }
        );
    }

    public static void onLineTypeBtnClick(ChartSettingRowView self, View v) {
        // Labels are built from values() in declaration order, and the same array goes to the
        // dispatcher, so the chosen grid index maps straight back to a LineType.
        ChartEnums.LineType[] lineTypes = ChartEnums.LineType.values();
        String[] sss = CommonUtils.mapToStringArray(Arrays.asList(lineTypes), ChartSettingRowView::lineTypeText);
        self.mainActivity.getHelper().displayPopover(null, sss, 1, v).setOnGridItemClickListener(new TaskDispatcher(18, self, lineTypes));
    }

    /**
     * This gate belongs to one row and is used only by onColorBtnClick.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    public int defaultColor;

    public void setParam(TechParam param) {
        final float density = this.getContext().getResources().getDisplayMetrics().density;

        this.param = param;

        if (this.switchBtn != null) {
            this.switchBtn.setChecked(param.enabled);
        }
        if (this.valueText != null) {
            // The value box is at least 60dp wide, with black right-aligned text on a white
            // rounded rectangle and 5dp padding.
            int defaultPix = 0 + (int) (60 * density);
            this.valueText.setMinimumWidth(defaultPix);
            this.valueText.setMinWidth(defaultPix);
            // Shows the parameter's unscaled integer; param.param must be non-null here, which
            // build ensures only for the TechParam it created the box for.
            this.valueText.setText(Long.toString(param.param.unscaled));
            this.valueText.setTextColor(0xFF000000);
            this.valueText.setGravity(Gravity.RIGHT);
            final int buttonPadding = (int) (5 * density);
            this.valueText.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            final GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(0xFFFFFFFF);
            shape.setCornerRadius(5 * density);
            this.valueText.setBackground(shape);
            this.valueText.setOnClickListener(new DispatchingClickListener(5, this, param));
        }
        if (this.colorBtn != null) {
            this.colorBtn.setBackground(this.makeShapeButton(param.lineColor));
            int defaultPix = 0 + (int) (80 * density);
            this.colorBtn.setMinimumWidth(defaultPix);
            this.colorBtn.setMinWidth(defaultPix);
            // The starting colour comes from the parameter until the colour picker replaces it.
            this.color = param.lineColor;
            this.colorBtn.setOnClickListener(new RowClickListener(this, 0));
        }
        if (this.lineTypeBtn != null) {
            this.mainActivity.getThemeManager().formatBottomBarBtn(this.lineTypeBtn, 3, 1, Color.GRAY);
            int defaultPix = 0 + (int) (80 * density); // lineBtn幅
            this.lineTypeBtn.setMinimumWidth(defaultPix);
            this.lineTypeBtn.setMinWidth(defaultPix);
            // The row keeps its own copy of the line type, shown on the button and changed by
            // onLineTypeSelected.
            this.lineType = param.lineType;
            this.lineTypeBtn.setText(this.lineType.text);
            this.lineTypeBtn.setOnClickListener(new RowClickListener(this, 1));
        }
    }
}
