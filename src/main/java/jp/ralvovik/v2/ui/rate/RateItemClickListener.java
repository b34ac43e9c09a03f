/*
 * Popover grid click listener that forwards a click to one of two RateContentLayout handlers,
 * chosen by a fixed kind.
 */
package jp.ralvovik.v2.ui.rate;

import android.view.View;

import app.popover.OnGridItemClickListener;

public final class RateItemClickListener implements OnGridItemClickListener {
    public final int kind;
    public final RateContentLayout layout;

    public RateItemClickListener(RateContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onItemClick(View view, int position, long l, boolean longClick) {
        // Kind 0 handles the rate row popover; any other kind handles the top bar settings
        // popover.
        switch (kind) {
            case 0:
                RateContentLayout.handlePopoverItemClick(layout, view, position, l, longClick);
                return;
            default:
                RateContentLayout.handleTopBarItemClick(layout, view, position, l, longClick);
                return;
        }
    }
}
