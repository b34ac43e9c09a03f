/*
 * Click listener that passes its stored TextView, its option list and the clicked view to the
 * layout's onSelectorClicked, so each instance binds one TextView to one list of choices.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SelectorClickListener implements View.OnClickListener {
    public final TextView textView;
    public final DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout;
    /**
     * Held as a raw List although the constructor takes an ArrayList, and handed on as the same
     * reference on every click.
     */
    public final List items;

    public SelectorClickListener(DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout, TextView textView, ArrayList items) {
        this.layout = layout;
        this.textView = textView;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        this.layout.onSelectorClicked(this.textView, this.items, view);
    }
}
