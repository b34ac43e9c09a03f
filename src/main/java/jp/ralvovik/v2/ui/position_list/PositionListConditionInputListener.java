/*
 * Lets one class act as chooser, date and date-time listener for the position list filter input
 * layout, forwarding each callback to a static bridge on that layout. The kind given at
 * construction selects start or end handling, using the layout's constants 1 to 4. The side
 * selection ignores kind.
 */
package jp.ralvovik.v2.ui.position_list;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

/**
 * 建玉一覧検索条件入力で選択や日時の変更を受けるためのクラス
 */
public final class PositionListConditionInputListener implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {

    public final int kind;

    public final PositionListConditionHeaderView.PositionListConditionInputLayout inputLayout;

    public PositionListConditionInputListener(PositionListConditionHeaderView.PositionListConditionInputLayout inputLayout, int kind) {
        this.kind = kind;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onDateTimeChanged(DateTime data) {
        // Only kind 2 maps to the start time; any other kind, such as 4, is treated as the end
        // time.
        switch (kind) {
            case 2:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onStartTimeChanged(inputLayout, data);
                break;
            default:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onEndTimeChanged(inputLayout, data);
                break;
        }
    }

    @Override
    public final void onDateChanged(SimpleDate data) {
        // Only kind 1 maps to the start date; kind 3 and any other value fall to the end date.
        switch (kind) {
            case 1:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onStartDateChanged(inputLayout, data);
                break;
            default:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onEndDateChanged(inputLayout, data);
                break;
        }
    }

    @Override
    public final void onItemSelected(ChooserOption data) {
        PositionListConditionHeaderView.PositionListConditionInputLayout.onSideSelected(inputLayout, data);
    }
}
