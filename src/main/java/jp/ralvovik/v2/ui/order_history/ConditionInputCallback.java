/*
 * Forwards results from chooser, date and date-time pickers to one order-history condition input
 * layout. The kind given at construction picks which apply method of the layout each callback
 * calls, and any kind a switch does not name takes that switch's default branch.
 */
package jp.ralvovik.v2.ui.order_history;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

// 種別(kind)ごとに検索条件入力レイアウトの処理を呼び分けるコールバック
public final class ConditionInputCallback implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {
    /**
     * Only 0 sends chooser selections to applyOrderDiv, only 3 sends date-time changes to
     * applyStartDateTimeChange, and only 2 sends date changes to applyStartDateChange; for
     * example, kind 1 reaches applySide, applyEndDateChange and applyEndDateTimeChange.
     */
    public final int kind;
    public final OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout layout;
    public ConditionInputCallback(OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }
    @Override
    public final void onItemSelected(ChooserOption a0) {
        switch (kind) {
            case 0:
                layout.applyOrderDiv(a0);
                break;
            default:
                layout.applySide(a0);
                break;
        }
    }
    @Override
    public final void onDateTimeChanged(DateTime a0) {
        switch (kind) {
            case 3:
                layout.applyStartDateTimeChange(a0);
                break;
            default:
                layout.applyEndDateChange(a0);
                break;
        }
    }
    @Override
    public final void onDateChanged(SimpleDate a0) {
        switch (kind) {
            case 2:
                layout.applyStartDateChange(a0);
                break;
            default:
                layout.applyEndDateTimeChange(a0);
                break;
        }
    }
}
