/*
 * Click handler that forwards a tap to one of two static openers on DesignSettingContentLayout,
 * passing the stored layout and the tapped view; the mode fixed at construction picks the opener.
 */
package jp.ralvovik.v2.ui.design_setting;

import android.view.View;

public final class DesignSettingClickListener implements View.OnClickListener {
    public final int mode;
    public final DesignSettingContentLayout contentLayout;

    public DesignSettingClickListener(DesignSettingContentLayout contentLayout, int mode) {
        this.mode = mode;
        this.contentLayout = contentLayout;
    }

    @Override
    public final void onClick(View view) {
        // mode 0 はレート設定、それ以外は注文設定
        switch (mode) {
            case 0:
                DesignSettingContentLayout.openRateDesignSettings(contentLayout, view);
                break;
            // Any mode other than 0, including negative or unknown values, falls through to the
            // order opener.
            default:
                DesignSettingContentLayout.openOrderDesignSettings(contentLayout, view);
                break;
        }
    }
}
