/*
 * Routes a click in the position detail view to one of two handlers, chosen by the kind fixed at
 * construction. Kind 0 goes to onRelatedOrderClick, and any other value goes to onCloseOrderClick.
 */
package jp.ralvovik.v2.ui.position_list;

import android.view.View;

/**
 * 建玉詳細でクリックを受けるためのクラス
 */
public final class PositionDetailClickListener implements View.OnClickListener {

    public final int kind;

    public final PositionDetailContentLayout layout;

    public PositionDetailClickListener(PositionDetailContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onClick(View data) {
        switch (kind) {
            case 0:
                PositionDetailContentLayout.onRelatedOrderClick(layout, data);
                break;
            default:
                PositionDetailContentLayout.onCloseOrderClick(layout, data);
                break;
        }
    }
}
