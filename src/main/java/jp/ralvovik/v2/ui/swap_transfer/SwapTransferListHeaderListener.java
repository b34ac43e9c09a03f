/*
 * Reacts to the list screen's condition header and works directly on the screen's package-private
 * fields. Picking a sort order re-sorts the list in place and records that order in the condition.
 * Tapping the condition opens the input screen, and a reset rebuilds the list. A condition sent
 * back from the input screen only replaces the header's condition.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderListener;

class SwapTransferListHeaderListener implements ConditionHeaderListener {
    final SwapTransferListContentLayout contentLayout;

    public SwapTransferListHeaderListener(SwapTransferListContentLayout contentLayout) {
        this.contentLayout = contentLayout;
    }

    @Override
    public void onChangeOrder(ChooserOption option) {
        // The option's tag holds the SortOrder constant that was attached when the options were
        // built.
        this.contentLayout.sortOrder = (SwapTransferListAdapter.SortOrder) option.tag;
        this.contentLayout.adapter.sort(this.contentLayout.sortOrder);
        this.contentLayout.adapter.notifyDataSetChanged();
        // Scrolls back to the top after re-sorting.
        this.contentLayout.listView.setSelection(0);
        // ソート順だけはフィルタのダイアログを介さないので、ここで保持しておく
        ((SwapTransferListConditionHeaderView.ConditionForSwapTransferList) this.contentLayout.conditionHeader.getCondition()).sortOrder = this.contentLayout.sortOrder;
    }

    @Override
    public void onClickCondition() {
        // Wraps this listener in a callback adapter so the input screen's condition change returns
        // through forwardConditionChange.
        SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout inputLayout = new SwapTransferListConditionHeaderView.SwapTransferListConditionInputLayout(this.contentLayout.getMainActivity(), this.contentLayout.conditionHeader.getCondition(), new SwapTransferCallbackAdapter(this));
        inputLayout.setRootScreenId(this.contentLayout.getScreenId());
        this.contentLayout.openNextScreen(inputLayout, null);
    }

    @Override
    public void onResetCondition() {
        // Passes false, so the reset rebuilds the list without clearing the current selection.
        this.contentLayout.refreshSwapTransferList(false);
    }

    private void applyCondition(Condition condition) {
        // Only replaces the header's condition; the list itself is not rebuilt here.
        this.contentLayout.conditionHeader.setCondition(condition);
    }

    public static void forwardConditionChange(SwapTransferListHeaderListener listener, Condition condition) {
        listener.applyCondition(condition);
    }
}
