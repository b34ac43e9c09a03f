package jp.ralvovik.v2.ui.position_list;

import java.util.List;

import jp.ralvovik.ui.Condition;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListAdapter;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListItem;

import app.logging.TypedEventListener;
import app.logging.Filter;

/**
 * The type target must have depends on which method is called: PositionDetailContentLayout for
 * test, List for onEvent, PositionListContentLayout for onChangeCondition. Any other type throws
 * ClassCastException.
 */
public final class ConditionBinder implements PositionListConditionHeaderView.PositionListConditionInputLayoutListener, Filter, TypedEventListener {

    public final Object target;

    public ConditionBinder(Object target) {
        this.target = target;
    }

    @Override
    public boolean test(Object item) {
        return PositionDetailContentLayout.isSameDisplayedPosition((PositionDetailContentLayout) this.target, (PositionListItem) item);
    }

    @Override
    public void onEvent(Object event) {
        PositionListContentLayout.addSortOrderItem((List) this.target, (PositionListAdapter.SortOrder) event);
    }

    @Override
    public void onChangeCondition(Condition condition) {
        ((PositionListContentLayout) this.target).conditionHeader.setCondition(condition);
    }
}
