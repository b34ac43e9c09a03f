/*
 * Serves as a single click listener for many screens, choosing a static handler by kind and
 * passing owner, extra and the clicked view. owner and extra are plain Objects and are only cast
 * when a click happens, so a listener built with the wrong types fails with ClassCastException on
 * the first tap, not when it is built. Kinds 0 to 9 each call a named handler, and every other
 * kind treats owner as a WebAppBridge and extra as a button id for page navigation.
 */
package jp.ralvovik.v2.ui.design_setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.webjs.WebAppBridge;

import java.util.List;

import jp.ralvovik.v2.ui.dialogs.AbstractPaletteCollectionView;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.dialogs.PaletteView;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossPeriodSearchSetting;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.security_setting.SecuritySettingContentLayout;
import jp.ralvovik.v2.ui.two_column_menu.TwoColumnMenuAdapter;

public final class DispatchingClickListener implements View.OnClickListener
{
    /**
     * Selects the handler in onClick. For example, 1 calls
     * DesignRateSettingContentLayout.showPopupMenu.
     */
    public final int kind;
    /**
     * The object whose handler runs, cast to the type that kind expects. For case 8 it is an
     * EditText instead.
     */
    public final Object owner;
    /**
     * Extra data for the handler, such as the anchor ImageView for kinds 0 and 1 or the button id
     * string in the default case.
     */
    public final Object extra;

    public DispatchingClickListener( int kind, Object owner, Object extra ){
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick( View view ) {
        switch( this.kind ){
            case 0:
                DesignOrderSettingContentLayout.showPopupMenu(
                        (DesignOrderSettingContentLayout)this.owner,
                        (ImageView)this.extra,
                        view
                );
                break;
            case 1:
                DesignRateSettingContentLayout.showPopupMenu(
                        (DesignRateSettingContentLayout)this.owner,
                        (ImageView)this.extra,
                        view
                );
                break;
            case 2:
                AbstractPaletteCollectionView.onSubViewTap(
                        (AbstractPaletteCollectionView)this.owner,
                        (PaletteView)this.extra,
                        view
                );
                break;
            case 3:
                // extra is cast to Integer here, so it must be a boxed int such as a history color
                // value.
                ColorPickerDialogFragment.onHistoryColorClick(
                        (ColorPickerDialogFragment)this.owner,
                        (Integer)this.extra,
                        view
                );
                break;
            case 4:
                ChartOrderView.onExecuteClick(
                        (ChartOrderView)this.owner,
                        (Button)this.extra,
                        view
                );
                break;
            case 5:
                ChartSettingRowView.onValueTextClick(
                        (ChartSettingRowView)this.owner,
                        (TechParam)this.extra,
                        view
                );
                break;
            case 6:
                // Raw List cast, so the element type is not checked when the listener is built or
                // when it is clicked.
                ProfitLossPeriodSearchSetting.onCurrencyPairClick(
                        (ProfitLossPeriodSearchSetting)this.owner,
                        (List)this.extra,
                        view
                );
                break;
            case 7:
                SecurePasswordSaveTypeSettingContentLayout.onUnlockClick(
                        (SecurePasswordSaveTypeSettingContentLayout)this.owner,
                        (String)this.extra,
                        view
                );
                break;
            // Order reversed from the other cases: owner must be the EditText and extra the
            // SecuritySettingContentLayout.
            case 8:
                SecuritySettingContentLayout.onChangeButtonClick(
                        (EditText)this.owner,
                        (SecuritySettingContentLayout)this.extra,
                        view
                );
                break;
            case 9:
                TwoColumnMenuAdapter.onItemViewClick(
                        (TwoColumnMenuAdapter.ItemViewHolder)this.owner,
                        (TwoColumnMenuAdapter)this.extra,
                        view
                );
                break;
            // Reached by every kind outside 0 to 9, for example 10 or -1.
            default:
                {
                    WebAppBridge bridge = (WebAppBridge)this.owner;
                    String btnId = (String)this.extra;
                    // ページ側のナビゲーション処理を呼び出す
                    String script = "javascript:navigationActionPerformed('" + btnId + "');";
                    // Runs the script in the bridge's WebView by loading that URL.
                    bridge.webView.loadUrl(script);
                }
        }
    }
}
