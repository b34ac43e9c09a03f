/*
 * Builds a chart indicator settings screen out of picker columns, on/off switches, colour buttons
 * and line-type buttons, then writes the user's choices back into lists on every save. The add
 * methods append one entry per setting to index-aligned lists, which onCreateContentLayout creates
 * before it calls the initView hook. setChartSettings runs the loadSetting hook and then
 * setupView, which turns those lists into views. Pause, destroy and back navigation all call
 * saveSetting, which copies switch and picker state into the lists before the applySetting hook
 * runs. Reset reloads defaults through loadDefaultSetting and rebuilds every container from
 * scratch.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.check.CommonUtils;
import app.picker.PickerGroupLayout;
import app.picker.PickerItemView;
import app.picker.WheelItemData;
import app.settings.ThrottleGate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.RegularIntervalLayout;
import jp.ralvovik.ui.SwitchButton;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;

@SuppressLint("ViewConstructor")
public class BaseChartSetting extends BaseContentGroupLayout {
    public static final int MAX_DATA_COUNT = 999;

    private Context mContext;
    /**
     * Picker column lists: mTitles, mColumnValues and mSettingValues each grow by one entry in
     * addSettingColumn, so index i in each describes the same picker.
     */
    protected List<String> mTitles;
    private List<String> mTitlesC;
    private List<String> mTitlesCV;
    /**
     * Titles passed to the colour dialog, read at the colour button's index; addSettingColorColumn
     * does not append here, so an entry must exist at that index by the time the button is tapped.
     */
    protected List<String> mTitlesColorPicker;
    protected List<String> mTitlesLT;
    protected List<String> mTitlesLTV;
    private List<String> mTitlesV;
    private List<String[]> mColumnValues;
    /**
     * mShowSwitches, mSwitchStateValues and mSwitchers grow together in both addSettingColumn and
     * addSettingColumnSwitchOnly, so the switch lists can be longer than the picker lists.
     */
    private List<Boolean> mShowSwitches;
    private List<Boolean> mShowColorButtons;
    private List<Boolean> mShowLineTypeSpinner;
    /**
     * Each value is a wheel index plus 2: setupView subtracts 2 to place the wheel and saveSetting
     * adds 2 back.
     */
    protected List<Integer> mSettingValues;
    protected List<Integer> mSettingColorValues;
    protected List<Integer> mDefaultColorValues;
    protected List<ChartEnums.LineType> mSettingLineTypeValues;
    protected List<Integer> mSpinnerStateLineType;
    protected List<Boolean> mSwitchStateValues;
    protected List<Boolean> mButtonStateColorValues;
    /**
     * Holds null for every switch that is not shown, so saveSetting keeps the stored state for
     * hidden switches instead of reading a view.
     */
    protected List<SwitchButton> mSwitchers;
    protected List<Button> mVerticalLineTypeSpinner;
    protected List<Button> mLineTypeSpinner;
    private List<Button> mColorButton;
    /**
     * Screen density, used to turn dp sizes into pixels; at density 2.0 a 30 dp row becomes 60 px.
     */
    private final float mScale;
    /**
     * Attached to the scroll view's touch listener; onFling is the only callback that returns
     * true, so no other gesture is consumed.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        // Flings are consumed so that the scroll view does not handle them
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    });
    private PickerGroupLayout mPickerGroupLayout;
    /**
     * The order of this array is also the order of popover entries, so a popover index maps
     * straight back to an item here.
     */
    private final LineItem[] mLineTypes;

    /**
     * The line-type labels are built here because getString needs the resources that exist once
     * the base layout is constructed.
     */
    public BaseChartSetting(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        mScale = getResources().getDisplayMetrics().density;
        mLineTypes = new LineItem[] {
                new LineItem(getString(R.string.chart_line_type_normal), ChartEnums.LineType.LINE),
                new LineItem(getString(R.string.chart_line_type_dot), ChartEnums.LineType.DOTLINE),
                new LineItem(getString(R.string.chart_line_type_bold), ChartEnums.LineType.BOLDLINE),
        };
    }

    /**
     * Pairs a display label with a line type; a button shows the label of whichever item has a
     * matching type.
     */
    public static class LineItem {
        public final String text;
        public final ChartEnums.LineType type;
        public LineItem(String text, ChartEnums.LineType type) {
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Seeds the switch as on, the picker value as 0 and the switch slot as null. The lists exist
     * only after onCreateContentLayout, and entries must be added before setChartSettings builds
     * views. A value left at 0 by loadSetting reaches the wheel as index -2 (0 - 2).
     */
    public void addSettingColumn(String title, String[] values, boolean showChart) {
        this.mTitles.add(title);
        this.mColumnValues.add(values);
        this.mShowSwitches.add(showChart);
        this.mSwitchStateValues.add(true);
        this.mSettingValues.add(0);
        this.mSwitchers.add(null);
    }

    /**
     * Adds one colour slot with a 0 colour and a 0 default, and a null button slot that
     * setUpSettingColorButton fills when the slot is shown.
     */
    public void addSettingColorColumn(String title, boolean showChart) {
        this.mTitlesC.add(title);
        this.mShowColorButtons.add(showChart);
        this.mButtonStateColorValues.add(true);
        this.mSettingColorValues.add(0);
        this.mDefaultColorValues.add(0);
        this.mColorButton.add(null);
    }

    /**
     * Adds a switch with no picker column or title, which shifts switch indexes away from picker
     * indexes from then on.
     */
    public void addSettingColumnSwitchOnly(boolean showChart) {
        this.mShowSwitches.add(showChart);
        this.mSwitchStateValues.add(true);
        this.mSwitchers.add(null);
    }

    /**
     * Every new line-type slot starts as LINE until loadSetting replaces it.
     */
    public void addSettingLineType(String title, boolean showButton) {
         mTitlesLT.add(title);
         mShowLineTypeSpinner.add(showButton);
         mSettingLineTypeValues.add(ChartEnums.LineType.LINE);
         mLineTypeSpinner.add(null);
    }

    /**
     * Saving on destroy as well as on pause is harmless, because saveSetting reads the current
     * view state each time and so stores the same values again.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        saveSetting();
    }

    @Override
    public final void onPauseScreen() {
        super.onPauseScreen();
        saveSetting();
    }

    /**
     * Needs setupView to have run, because it reads mPickerGroupLayout and one picker for each
     * entry in mSettingValues.
     */
    private final void saveSetting() {
        for (int i = 0; i < this.mSwitchStateValues.size(); i++) {
            SwitchButton sw = (SwitchButton) this.mSwitchers.get(i);
            if (sw != null) {
                this.mSwitchStateValues.set(i, sw.isChecked());
            }
        }
        // Pickers are in the order setupView added them, one per mColumnValues entry, which lines
        // them up with mSettingValues.
        ArrayList<PickerItemView> pickers = this.mPickerGroupLayout.getPickerItemsLayout();
        for (int i = 0; i < this.mSettingValues.size(); i++) {
            PickerItemView item = (PickerItemView) pickers.get(i);
            // The offset is restored here; for example a stored 14 is shown as wheel index 12, and
            // saving that selection gives 14 again.
            this.mSettingValues.set(i, Integer.valueOf(item.getSelectedIndex() + 2));
        }
        // applySetting runs only after both lists have been refreshed from the views, so it always
        // sees the latest on-screen choices.
        applySetting();
    }

    @Override
    public final void onBackToPreviousScreen() {
        saveSetting();
    }

    /**
     * Empty hook that runs at the end of every save.
     */
    public void applySetting() {
    }

    @Override
    public String getCurrentCPCode() {
        return super.getCurrentCPCode();
    }

    /**
     * Empty hook, called from onCreateContentLayout once all lists exist, so add methods are safe
     * to call inside it.
     */
    public void initView() {
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // setupView and the colour and line-type builders create their views with this context, so
        // it must be set before setChartSettings.
        this.mContext = getContext();
        View contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chart_setting_detail_layout, null, false);

        // Fresh lists are created on every content creation, which drops any entries added before
        // this point.
        this.mTitles = new ArrayList<>();
        this.mTitlesC = new ArrayList<>();
        this.mTitlesColorPicker = new ArrayList<>();
        this.mTitlesCV = new ArrayList<>();
        this.mTitlesV = new ArrayList<>();
        this.mTitlesLT = new ArrayList<>();
        this.mTitlesLTV = new ArrayList<>();
        this.mColumnValues = new ArrayList<>();
        this.mShowSwitches = new ArrayList<>();
        this.mShowColorButtons = new ArrayList<>();
        this.mShowLineTypeSpinner = new ArrayList<>();
        this.mSettingValues = new ArrayList<>();
        this.mSettingColorValues = new ArrayList<>();
        this.mDefaultColorValues = new ArrayList<>();
        this.mSettingLineTypeValues = new ArrayList<>();
        this.mSwitchStateValues = new ArrayList<>();
        this.mButtonStateColorValues = new ArrayList<>();
        this.mSwitchers = new ArrayList<>();
        this.mColorButton = new ArrayList<>();
        this.mSpinnerStateLineType = new ArrayList<>();
        this.mLineTypeSpinner = new ArrayList<>();
        this.mVerticalLineTypeSpinner = new ArrayList<>();

        initView();
        setShowSecondBar(false);
        return contentView;
    }

    public void loadSetting() {
    }

    public void loadDefaultSetting() {
    }

    /**
     * Values must be loaded before setupView, because the views copy them from the lists as they
     * are built.
     */
    public void setChartSettings() {
        loadSetting();
        setupView(this);
        setupViewForCustomize();
    }

    private void setupView(LinearLayout contentView) {
        // A new picker group is made on each call, which is why resetSetting must clear the old
        // container first.
        this.mPickerGroupLayout = new PickerGroupLayout(this.mContext);
        for (int i = 0; i < this.mColumnValues.size(); i++) {
            WheelItemData colorWheelData = new WheelItemData();
            colorWheelData.label = (String) this.mTitles.get(i);
            colorWheelData.selectedIndex = ((Integer) this.mSettingValues.get(i)).intValue() - 2;
            colorWheelData.values = this.mColumnValues.get(i);

            // For a ChartDmiSetting, every column except the first is built with 1.5f instead of
            // 1.0f.
            PickerItemView colorPickerItem = ((contentView instanceof ChartDmiSetting) && i != 0) ?
                    new PickerItemView(this.mContext, colorWheelData, 1.5f, 6) :
                    new PickerItemView(this.mContext, colorWheelData, 1.0f, 6);
            getMainActivity().getThemeManager().formatTextLabel(colorPickerItem.getTitleView());
            this.mPickerGroupLayout.addItem(colorPickerItem);
        }

        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view_id);
        // The listener returns the detector's result, so only an event the detector reports as a
        // fling is kept from the scroll view.
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        LinearLayout layoutSettingPickerContainer = (LinearLayout) contentView.findViewById(R.id.layout_setting_picker_container);
        LinearLayout.LayoutParams paramsPickerContainer = new LinearLayout.LayoutParams(-1, -1);
        layoutSettingPickerContainer.addView(this.mPickerGroupLayout, paramsPickerContainer);
        if (this.mColumnValues.size() == 0) {
            // This hides the picker area when no column was added.
            layoutSettingPickerContainer.setVisibility(View.GONE);
        }

        // These three read their own lists; each hides its container when nothing in it is shown.
        setUpSettingSwitchButton(contentView);
        setUpSettingColorButton(contentView);
        setUpSettingLineTypeSpinner(contentView);

        final Button resetButton = (Button) contentView.findViewById(R.id.btn_reset_setting);
        getMainActivity().getThemeManager().formatOrderExecutionButton(resetButton);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSetting();
            }
        });

    }

    public void setupViewForCustomize() {

    }

    /**
     * Does nothing while a screen change is underway.
     */
    public void resetSetting() {
        if (isChangingScreen()) {
            return;
        }
        // Defaults are loaded into the lists first; then every container, vertical ones included,
        // is emptied so that setupView does not add a second copy of each view.
        loadDefaultSetting();
        ((LinearLayout) findViewById(R.id.layout_setting_picker_container)).removeAllViews();
        ((ViewGroup) findViewById(R.id.layout_setting_switch_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.layout_setting_color_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.layout_setting_color_vartical_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.layout_setting_switch_vertical_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.layout_setting_spinner_line_type_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.layout_setting_linetype_vartical_container)).removeAllViews();
        // Rebuilds all views from the default values; mSwitchers, mColorButton and
        // mLineTypeSpinner are overwritten only at indexes that are shown.
        setupView(this);
    }

    /**
     * Layers a solid colour fill over the colour_select_button drawable.
     */
    final LayerDrawable makeShapeButton(int color) {
        Resources r = this.getResources();
        Drawable d = this.getContext().getDrawable(R.drawable.color_select_button);
        GradientDrawable niceToHaveBorder = new GradientDrawable();
        niceToHaveBorder.setCornerRadius(5);
        // Forces full opacity, so 0x00FF0000 becomes 0xFFFF0000 and a colour stored without alpha
        // still shows.
        niceToHaveBorder.setColor(0xff000000 | color);
        Drawable[] layers = new Drawable[2];
        layers[0] = d;
        layers[1] = niceToHaveBorder;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // A 5 px inset on each side lets the base drawable show around the fill as a border.
        layerDrawable.setLayerInset(1, 5, 5, 5, 5);
        return layerDrawable;
    }

    public void setUpSettingSwitchButton(LinearLayout contentView) {
        int numberSwitchButton = this.mShowSwitches.size();
        RegularIntervalLayout layoutSwitchContainer = (RegularIntervalLayout) contentView.findViewById(R.id.layout_setting_switch_container);
        LinearLayout.LayoutParams paramsSwitchButton = new LinearLayout.LayoutParams(-2, -2);
        paramsSwitchButton.weight = 1.0f;
        boolean hasVisibleSwitch = false;
        for (int i = 0; i < numberSwitchButton; i++) {
            // A view is added for every index, hidden ones as INVISIBLE, so each switch keeps its
            // slot and position in the row.
            SwitchButton switchButton = new SwitchButton(getMainActivity());
            if (this.mShowSwitches.get(i).booleanValue()) {
                switchButton.setChecked(this.mSwitchStateValues.get(i).booleanValue());
                this.mSwitchers.set(i, switchButton);
                switchButton.setVisibility(View.VISIBLE);
                hasVisibleSwitch = true;
            } else {
                switchButton.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            layoutSwitchContainer.addView(switchButton, params);
        }
        // The row is removed from layout when no switch is shown, so it takes no space.
        if (hasVisibleSwitch) {
            layoutSwitchContainer.setVisibility(View.VISIBLE);
        } else {
            layoutSwitchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The colour picked for colour button index. Only the in-memory value changes here. It is
     * persisted by applySetting, which runs on the next save.
     */
    public static void applyColorFromPicker(BaseChartSetting setting, int index, Button colorButton, int color) {
        setting.mSettingColorValues.set(index, color);
        colorButton.setBackground(setting.makeShapeButton(color));
    }

    /**
     * Adds one container per colour slot, shown or not, and wires each shown button to a colour
     * dialog.
     */
    private void setUpSettingColorButton(LinearLayout contentView) {
        int numberColorButton = this.mShowColorButtons.size();
        LinearLayout layoutColorHorizontalContainer = (LinearLayout) contentView.findViewById(R.id.layout_setting_color_container);

        // Each container is 30 dp high and gets equal weight, so slots share the row width evenly.
        LinearLayout.LayoutParams paramsColorButton = new LinearLayout.LayoutParams(-1, (int) (30 * mScale));
        paramsColorButton.weight = 1.0f;

        LinearLayout.LayoutParams paramsColorButtonHasTitle = new LinearLayout.LayoutParams(-2, -2);
        int margin = (int) (2 * mScale);
        paramsColorButtonHasTitle.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < numberColorButton; i++) {

            if (!this.mShowColorButtons.get(i))
                continue;
        }
        boolean hasVisibleSwitch = false;
        int count1 = 0;
        for (int i = 0; i < numberColorButton; i++) {
            Button colorButton = new Button(mContext);
            TextView textView = new TextView(mContext);
            colorButton.setWidth((int) (80 * mScale));

            LinearLayout colorButtonContainer = new LinearLayout(mContext);
            colorButtonContainer.setGravity(Gravity.CENTER_HORIZONTAL);

            if (this.mShowColorButtons.get(i).booleanValue()) {
                // An empty title goes onto the button; any other title becomes a white label
                // placed before the button in its container.
                if (this.mTitlesC.get(i).isEmpty()) {
                    colorButton.setText(this.mTitlesC.get(i). toString());
                } else {
                    textView.setLayoutParams(paramsColorButtonHasTitle);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(this.mTitlesC.get(i). toString());
                    colorButtonContainer.addView(textView);
                }

                colorButton.setBackground(makeShapeButton(this.mSettingColorValues.get(i).intValue()));
                // count1 grows on every iteration, so it always equals i.
                final int finalCount = count1;
                final Button finalColorButton = colorButton;
                colorButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The gate drops taps that arrive too soon after the last one, so a quick
                        // double tap cannot open two dialogs.
                        if (fireControlTimer.isThrottled()) {
                            return;
                        }
                        fireControlTimer.updateTimestamp();
                        // The dialog is given the title, the current colour and the default colour
                        // for this slot.
                        ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.show
                                (mTitlesColorPicker.get(finalCount), mSettingColorValues.get(finalCount), mDefaultColorValues.get(finalCount), getMainActivity().getFragmentManager());
                        colorPickerDialog.setOnColorChangedListener(color -> applyColorFromPicker(finalCount, finalColorButton, color));
                    }

                    private void applyColorFromPicker(int finalCount, Button finalColorButton, int color) {
                        BaseChartSetting.applyColorFromPicker(BaseChartSetting.this, finalCount, finalColorButton, color);
                    }
                });
                this.mColorButton.set(i, colorButton);
                colorButtonContainer.addView(colorButton);
                hasVisibleSwitch = true;
            }
            count1++;

            // Hidden slots still add an empty container, which keeps the visible buttons in line
            // with their columns.
            layoutColorHorizontalContainer.addView(colorButtonContainer, paramsColorButton);
        }
        if (hasVisibleSwitch) {
            layoutColorHorizontalContainer.setVisibility(View.VISIBLE);
        } else {
            layoutColorHorizontalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line-type button per slot; a tap opens a popover, and the choice is written to
     * mSettingLineTypeValues.
     */
    private void setUpSettingLineTypeSpinner(LinearLayout contentView) {
        int i;
        int numberSpinnerColorButton = this.mShowLineTypeSpinner.size();
        LinearLayout lineSpinnerHorizontalContainer = (LinearLayout) contentView.findViewById(R.id.layout_setting_spinner_line_type_container);
        LinearLayout.LayoutParams paramsLineTypeSpinner = new LinearLayout.LayoutParams(-1, (int) (30 * mScale));
        paramsLineTypeSpinner.weight = 1.0f;
        LinearLayout.LayoutParams paramsLineTypeButton = new LinearLayout.LayoutParams(-1, -2);

        int margin = (int) (3 * mScale);
        paramsLineTypeButton.setMargins(margin, 0, margin, 0);
        boolean hasVisibleSwitch = false;
        int count = 0;
        for (i = 0; i < numberSpinnerColorButton; i++) {
            final Button button = new Button(mContext);
            button.setLayoutParams(paramsLineTypeButton);
            getThemeManager().formatBottomBarBtn(button, 3, 1, Color.GRAY);

            LinearLayout container = new LinearLayout(this.mContext);
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            if (this.mShowLineTypeSpinner.get(i).booleanValue()) {
                // count grows on every iteration, so it equals i here as well.
                ChartEnums.LineType lineType = this.mSettingLineTypeValues.get(count);
                // Finds the first item whose type matches the stored value, which gives the label
                // the button shows.
                LineItem item = Arrays.asList(mLineTypes).stream().filter((x) -> matchesLineType(lineType, x)).findFirst().orElse(null);
                button.setText(item.text);

                final int finalCount = count;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLineTypePopover(BaseChartSetting.this, finalCount, button, v);
                    }
                });

                // Stored at i, the same index used for the value list.
                this.mLineTypeSpinner.set(i, button);
                container.addView(button);

                hasVisibleSwitch = true;
            }
            count++;
            lineSpinnerHorizontalContainer.addView(container, paramsLineTypeSpinner);
        }
        if (hasVisibleSwitch) {
            lineSpinnerHorizontalContainer.setVisibility(View.VISIBLE);
        } else {
            lineSpinnerHorizontalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Compares by identity, which works because enum constants are single instances.
     */
    static boolean matchesLineType(ChartEnums.LineType lineType, LineItem x) {
        return x.type == lineType;
    }

    /**
     * Lists every mLineTypes label in array order, so a grid index from the popover maps back
     * through the same array.
     */
    static void showLineTypePopover(BaseChartSetting baseChartSetting, int finalCount, Button button, View view) {
        baseChartSetting.displayPopover(null,
                CommonUtils.mapToStringArray(Arrays.asList(baseChartSetting.mLineTypes), (LineItem x) -> lineItemText(x)),
                1, view).setOnGridItemClickListener((itemView, index, id, isLastItemWiner) ->
                        forwardLineTypeSelected(baseChartSetting, finalCount, button, itemView, index, id, isLastItemWiner));
    }

    /**
     * Writes the chosen type into the slot's value and updates the button label; saveSetting
     * leaves these values alone and passes them on to applySetting.
     */
    static void forwardLineTypeSelected(BaseChartSetting baseChartSetting, int finalCount, Button button, View view, int index, long id, boolean isLastItemWiner) {
        LineItem lineItem = baseChartSetting.mLineTypes[index];
        baseChartSetting.mSettingLineTypeValues.set(finalCount, lineItem.type);
        button.setText(lineItem.text);
    }

    private static String lineItemText(LineItem x) {
        return x.text;
    }

    /**
     * True when the superclass's shortcut layout is GONE.
     */
    @Override
    public boolean wasLogoutToRootScreen() {
        return mShortcutLayout.getVisibility() == View.GONE;
    }

    /**
     * Shared by all colour buttons, so a tap on one also holds back taps on the others for the
     * same interval.
     */
    final ThrottleGate fireControlTimer = new ThrottleGate();

    /** The text of a line type item, for SettingDispatcher (selector 0). */
    public static String describeLineItem(LineItem x) {
        // Returns the same label used on the line-type buttons and in the popover.
        return lineItemText(x);
    }
}
