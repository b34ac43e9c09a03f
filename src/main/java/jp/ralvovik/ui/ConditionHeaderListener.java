/*
 * Callbacks for condition clicks, condition resets and sort order changes.
 */
package jp.ralvovik.ui;

public interface ConditionHeaderListener
{
    void onClickCondition();
    void onResetCondition();
    void onChangeOrder(ChooserOption option);
}
