/*
 * Click listener whose kind decides how target is cast. Kind 0 treats it as a
 * DealingHistoryPagingAdapter and calls onReadMoreClicked; any other kind treats it as a
 * DealingHistoryContentLayout and calls onRefreshClicked. A kind and target that do not match
 * throw ClassCastException on click.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.view.View;

public final class OnDateBridge implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public OnDateBridge(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((DealingHistoryContentLayout.DealingHistoryPagingAdapter) target).onReadMoreClicked(view);
                return;
            default:
                ((DealingHistoryContentLayout) target).onRefreshClicked(view);
                return;
        }
    }
}
