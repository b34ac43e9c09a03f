package jp.ralvovik.v2.ui.dealing_history;

import app.logging.TypedEventListener;
import app.logging.Filter;
import app.trading.Listener;

import java.util.List;

import jp.ralvovik.ui.Condition;

/**
 * Shared callback that forwards to a layout handler. Each method casts target to a different type,
 * so an instance must only be registered for the callback that matches its target.
 */
public final class DealingHistoryCallback implements TypedEventListener, Filter, DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayoutListener, Listener {
    public final Object target;

    /**
     * kind is not stored; only target decides what the callbacks act on.
     */
    public DealingHistoryCallback(int kind, Object o) {
        this.target = o;
    }

    @Override
    public final void accept(Object o) {
        ((DealingHistoryContentLayout) this.target).onContractsPosted(o);
    }

    @Override
    public final boolean test(Object o) {
        return ContractModel.matchesId((String) this.target, (String) o);
    }

    @Override
    public final void onEvent(Object o) {
        DealingHistoryContentLayout.addSortOrderItem((List) this.target, (DealingHistoryContentLayout.SortOrder) o);
    }

    @Override
    public final void onChangeCondition(Condition condition) {
        // The chosen condition is shown in the header and searched with.
        DealingHistoryContentLayout layout = (DealingHistoryContentLayout) this.target;
        layout.conditionHeader.setCondition(condition);
        layout.getContractInformationByCondition();
    }
}
