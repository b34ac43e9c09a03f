/*
 * Routes changes made on the order design settings screen to the static apply methods of
 * DesignOrderSettingContentLayout. Each instance serves one control: an int value change goes to
 * the color slot that kind selects, and a chooser selection always goes to the animation type
 * handler, whatever kind is.
 */
package jp.ralvovik.v2.ui.design_setting;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.IntValueListener;

public final class DesignOrderSettingCallback implements ChooserSelectionListener, IntValueListener
{
    /**
     * Picks the color slot in onValueChanged. Values 1 to 9 each name one slot, and every other
     * value (0, negative or above 9) falls to the price-up icon color.
     */
    public final int kind;
    public final DesignOrderSettingContentLayout layout;

    public DesignOrderSettingCallback( DesignOrderSettingContentLayout layout, int kind ) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onValueChanged( int color ) {
        switch( this.kind )
        {
            case 1:
                DesignOrderSettingContentLayout.applyPriceDownIconColor(this.layout, color);
                break;
            case 2:
                DesignOrderSettingContentLayout.applyBuyButtonBackgroundColor(this.layout, color);
                break;
            case 3:
                DesignOrderSettingContentLayout.applyBuyButtonTextColor(this.layout, color);
                break;
            case 4:
                DesignOrderSettingContentLayout.applySellButtonBackgroundColor(this.layout, color);
                break;
            case 5:
                DesignOrderSettingContentLayout.applySellButtonTextColor(this.layout, color);
                break;
            case 6:
                DesignOrderSettingContentLayout.applyPriceUpBackgroundColor(this.layout, color);
                break;
            case 7:
                DesignOrderSettingContentLayout.applyPriceUpTextColor(this.layout, color);
                break;
            case 8:
                DesignOrderSettingContentLayout.applyPriceDownBackgroundColor(this.layout, color);
                break;
            case 9:
                DesignOrderSettingContentLayout.applyPriceDownTextColor(this.layout, color);
                break;
            // Any kind not matched above lands here. For example, a callback built with kind 0 or
            // 10 sets the price-up icon color.
            default:
                DesignOrderSettingContentLayout.applyPriceUpIconColor(this.layout, color);
                break;
        }
    }

    @Override
    public final void onItemSelected( ChooserOption chooserOption ) {
        // Uses no kind, so any callback instance registered on a chooser updates the animation
        // type.
        DesignOrderSettingContentLayout.applyAnimationType(
                this.layout,
                chooserOption
        );
    }
}
