/*
 * Shows the top-level design settings menu, with one row that opens the rate-list design screen
 * and one that opens the order design screen. setupView themes the table and gives each disclosure
 * button the theme's image. It then attaches one DesignSettingClickListener, mode 0 for rate and 1
 * for order, to both the button and the TableRow around it, so a tap anywhere on the row has the
 * same effect. The two static open methods build the next screen, pass 12 as its root screen id
 * and push it with openNextScreen.
 */
package jp.ralvovik.v2.ui.design_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

@SuppressLint("ViewConstructor")
public class DesignSettingContentLayout
        extends BaseContentGroupLayout
{
    public DesignSettingContentLayout(MainActivity activity) {
        super(activity);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.DESIGN_SETTING);
        setTitle("デザイン設定");
        setEnabledTopRightBtn(false);
        setupView();
    }

    public static void openOrderDesignSettings(
            DesignSettingContentLayout this_,
            View view
    ) {
        // Passes 12 and false to the order screen's constructor and no bundle to openNextScreen.
        this_.openNextScreen(
                new DesignOrderSettingContentLayout(
                        this_.getMainActivity(),
                        12,
                        false
                ), null
        );
    }

    public static void openRateDesignSettings(
            DesignSettingContentLayout this_,
            View view
    ) {
        // The 12 becomes the rate screen's root screen id through its setRootScreenId call.
        this_.openNextScreen(
                new DesignRateSettingContentLayout(
                        this_.getMainActivity(),
                        12
                ), null
        );
    }

    private void setupView() {
        TableLayout table = (TableLayout)findViewById(R.id.layout_table);
        getThemeManager().setBgTable(table);

        int[] buttonIds = {
                R.id.button_setting_rate_design,
                R.id.button_setting_order_design,
        };

        {
            // Fetched once before the loop, and the same Drawable object becomes the background of
            // both buttons.
            Drawable drawable = getThemeManager().getImageFromKey("detail_disclosure_button");
            for( int n : buttonIds ) {
                ImageButton button = (ImageButton)findViewById(n);
                button.setBackground(drawable);

                // Stays null for any id the switch does not list, and such a button and its row
                // get no listener.
                DesignSettingClickListener listener = null;
                switch(n) {
                    case R.id.button_setting_rate_design:
                        listener = new DesignSettingClickListener(this, 0);
                        break;
                    case R.id.button_setting_order_design:
                        listener = new DesignSettingClickListener(this, 1);
                        break;
                }
                if( listener != null ) {
                    button.setOnClickListener(listener);
                    // Expects each button's direct parent to be a TableRow, otherwise the cast
                    // throws. setClickable lets the row itself receive taps.
                    TableRow row = (TableRow)button.getParent();
                    row.setClickable(true);
                    row.setOnClickListener(listener);
                }
            }
        }
    }


    /**
     * レイアウトのXMLファイル名を引数のreturn文に指定する
     */
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        return ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.design_setting, null);
    }
}
