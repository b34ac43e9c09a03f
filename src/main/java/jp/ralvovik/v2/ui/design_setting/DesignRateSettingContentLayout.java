/*
 * Builds the rate-list design settings screen from the design_rate_setting layout and binds its
 * chooser and six color pickers to the RDesign held in the app settings. Every picker and the
 * chooser write straight into that shared object when they change, so no separate save step
 * happens here. A kebab icon in the top bar opens a popup whose single item restores the defaults.
 * onResetMenuClick asks for confirmation, resets only the rate_ keys and calls reflectDesign again
 * to rebind the views. setupView uses findViewById, so it expects the views from
 * onCreateContentLayout to exist when the constructor runs.
 */
package jp.ralvovik.v2.ui.design_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import app.trading.AnimationType;

import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.ColorPickerView;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

@SuppressLint("ViewConstructor")
public class DesignRateSettingContentLayout
        extends BaseContentGroupLayout
{
    /**
     * The codes 1 and 2 reach AnimationType.fromCode through the chooser listener in
     * reflectDesign. The labels read background-color animation and icon animation.
     */
    private ChooserOption[] animationTypeItems = new ChooserOption[]{
            new ChooserOption(1, "背景色アニメ"),
            new ChooserOption(2, "アイコンアニメ"),
    };
    /**
     * Set in setupView to the same RDesign object the app settings hold, not a copy, so the
     * setters used below change the app-wide design directly.
     */
    private RDesign design = null;
    /**
     * Created in setupView and read by the static popup and reset handlers, so those handlers must
     * not run before the constructor finishes.
     */
    private PopupWindow popupWindow;

    public DesignRateSettingContentLayout(MainActivity activity, int rootScreenId) {
        super(activity);
        setShowSecondBar(false);
        setRootScreenId(rootScreenId);
        setTitle("レート一覧");
        setEnabledTopRightBtn(false);
        setupView();
    }

    private void setupView() {
        this.design = getMainActivity().getFXManager().getAppSettings().design;

        // Pixels per dp, used to size the popup padding and the icon. For example, 20 dp at
        // density 2.0 gives 40 px.
        float scale = getResources().getDisplayMetrics().density;
        int[] tableIds = {
                R.id.layout_table_1st,
                R.id.layout_table_2nd,
                R.id.layout_table_3rd
        };

        // Applies the theme background to each of the three tables. Each id must exist in the
        // inflated layout, or the cast result is null.
        for( int i = 0; i < tableIds.length; ++i ){
            int id = tableIds[i];

            TableLayout table = (TableLayout)findViewById(id);
            getThemeManager().setBgTable(table);
        }

        // ケバブメニュー
        popupWindow = new PopupWindow(getMainActivity());
        LinearLayout popupLayout = new LinearLayout(getMainActivity());
        // -2 is WRAP_CONTENT, so the popup body sizes to its single text item.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        popupLayout.setLayoutParams(layoutParams1);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setPadding(
                (int)(20 * scale),
                (int)(10 * scale),
                (int)(20 * scale),
                (int)(10 * scale)
        );
        TextView tv = new TextView(getMainActivity());
        // -1 is MATCH_PARENT for the width, so the whole row of the item is tappable.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        tv.setLayoutParams(layoutParams2);
        tv.setText("既定値に戻す");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16f);
        tv.setOnClickListener(new ViewClickDispatcher(14, this));
        popupLayout.addView(tv);
        popupWindow.setContentView(popupLayout);
        // Focusable and outside-touchable, so touches outside the popup reach its window and can
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Both dimensions wrap their content, matching the popup layout parameters.
        popupWindow.setWindowLayoutMode(-2, -2);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.baseline_more_vert_white_24);
        // A minimum of 32 dp on each side keeps the icon large enough to tap at any density. For
        // example, at density 3.0 it is 96 px.
        imageView.setMinimumWidth((int)(scale * 32 ));
        imageView.setMinimumHeight((int)(scale * 32 ));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Kind 1 makes DispatchingClickListener call showPopupMenu with this screen as owner and
        // this icon as the anchor.
        imageView.setOnClickListener(new DispatchingClickListener(1, this, imageView));
        addLayoutToRightTopBar(imageView);
        // Loads the current design values into the views once at construction.
        reflectDesign();
    }

    /**
     * レイアウトのXMLファイル名を引数のreturn文に指定する
     */
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        return ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.design_rate_setting, null);
    }

    /**
     * Can be called more than once. Each call sets the chooser items, the titles, the defaults and
     * the listeners again from the current RDesign values, which is how the screen refreshes after
     * a reset.
     */
    private void reflectDesign() {
        {
            ChooserView chooser =
                    (ChooserView)findViewById(R.id.chooser_animation_type);
            chooser.setItems(animationTypeItems);
            chooser.setDialogTitle("レート更新表示方法");
            // Converts the chosen option's value back to an AnimationType, for example option 2
            // becomes AnimationType.fromCode(2).
            chooser.selectionListener = (ChooserOption item) -> {
                design.setRateAnimationType(AnimationType.fromCode(item.value));
            };
            chooser.setSelectedItemByCode(design.getRateAnimationType().code);
        }

        // Theme defaults, looked up again on each call. Each value is cast to Integer below, so
        // the theme map must hold an Integer under every one of these keys.
        Map<String, Object> defaultDesign = design.getDefaultDesign();
        ColorPickerView view;
        {
            // The same view variable is reused by each block. Each lambda captures design, not
            // view, so it still writes to the right key.
            view = (ColorPickerView)findViewById(R.id.cpv_price_up_background_color);
            view.setSelectedColor(design.getRatePriceUpBackgroundColor());
            view.setTitle("値上がり時背景色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_up_background_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceUpBackgroundColor(color);
            });
        }
        {
            view = (ColorPickerView)findViewById(R.id.cpv_price_up_text_color);
            view.setSelectedColor(design.getRatePriceUpTextColor());
            view.setTitle("値上がり時文字色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_up_text_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceUpTextColor(color);
            });
        }
        {
            view = (ColorPickerView)findViewById(R.id.cpv_price_down_background_color);
            view.setSelectedColor(design.getRatePriceDownBackgroundColor());
            view.setTitle("値下がり時背景色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_down_background_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceDownBackgroundColor(color);
            });
        }
        {
            view = (ColorPickerView)findViewById(R.id.cpv_price_down_text_color);
            view.setSelectedColor(design.getRatePriceDownTextColor());
            view.setTitle("値下がり時文字色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_down_text_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceDownTextColor(color);
            });
        }
        {
            view = (ColorPickerView)findViewById(R.id.cpv_price_up_icon_color);
            view.setSelectedColor(design.getRatePriceUpIconColor());
            view.setTitle("値上がり色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_up_icon_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceUpIconColor(color);
            });
        }
        {
            view = (ColorPickerView)findViewById(R.id.cpv_price_down_icon_color);
            view.setSelectedColor(design.getRatePriceDownIconColor());
            view.setTitle("値下がり色");
            view.setDefaultColor((Integer)defaultDesign.get("rate_price_down_icon_color"));
            view.setOnSelectedColorListener((int color) -> {
                design.setRatePriceDownIconColor(color);
            });
        }
    }

    /**
     * Shows the popup anchored just below the kebab icon.
     */
    public static void showPopupMenu(
            DesignRateSettingContentLayout this_,
            ImageView imageView,
            View view
    ) {
        this_.popupWindow.showAsDropDown(imageView);
    }

    /**
     * Shows the reset confirmation. Cancel changes nothing, and confirm restores only the rate_
     * defaults and redraws the controls.
     */
    public static void onResetMenuClick(
            DesignRateSettingContentLayout this_,
            View view
    ) {
        DesignRateSettingContentLayout self = this_;
        this_.getMainActivity().getHelper().showResetDialog(new ConfirmDialogListener() {
            @Override
            public void onCancelAction() {

            }

            @Override
            public void onConfirmAction() {
                // 既定値にリセット
                self.design.resetForRate();
                // 表示内容を更新
                self.reflectDesign();
            }
        });
        // Closes the popup once showResetDialog returns, whatever the answer turns out to be.
        if( this_.popupWindow.isShowing() ) {
            this_.popupWindow.dismiss();
        }
    }
}
