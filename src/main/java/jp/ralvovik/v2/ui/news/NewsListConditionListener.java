/*
 * Handles the condition header's events for the news list: it opens the condition input screen,
 * applies a changed condition and re-runs the search on reset. The input screen reports back
 * through a NewsCallbacks of kind 3 targeting this listener, whose onChangeCondition calls
 * handleConditionChange.
 */
package jp.ralvovik.v2.ui.news;

import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderListener;

class NewsListConditionListener implements ConditionHeaderListener {
    final NewsListContentLayout layout;

    public NewsListConditionListener(NewsListContentLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClickCondition() {
        Condition condition = layout.conditionHeader.getCondition();
        NewsListConditionHeaderView.NewsListConditionInputLayoutListener callback = new NewsCallbacks(3, this);
        NewsListConditionHeaderView.NewsListConditionInputLayout conditionInputLayout = new NewsListConditionHeaderView.NewsListConditionInputLayout(
                layout.getMainActivity(),
                condition,
                callback);
        conditionInputLayout.setRootScreenId(layout.getScreenId());
        layout.openNextScreen(conditionInputLayout, null);
    }

    /**
     * A condition in error has its selected vendors replaced by those saved in app settings before
     * it is stored in the header. searchNews reads the vendors from the header, so it sends the
     * saved set in that case, and the search restarts at page 1.
     */
    void handleConditionChange(Condition data) {
        NewsListConditionHeaderView.ConditionForNewsList newCondition = (NewsListConditionHeaderView.ConditionForNewsList) data;
        boolean hasError = newCondition.isError();
        if (hasError) {
            newCondition.setSelectedVendors(layout.appSettings.getNewsSelectedVendors());
        }
        layout.conditionHeader.setCondition(data);
        layout.searchNews();
    }

    @Override
    public void onResetCondition() {
        layout.searchNews();
    }

    @Override
    public void onChangeOrder(ChooserOption option) {
    }
}
