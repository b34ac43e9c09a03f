/*
 * Single callback object that serves four listener interfaces by handing each call to a method on
 * or about its target. Each method casts target to the type it needs, so the target must match the
 * callback that is invoked. onChangeCondition needs a NewsListConditionListener, and accept needs
 * a NewsDetailContentLayout or NewsListContentLayout depending on kind. A mismatch throws
 * ClassCastException.
 */
package jp.ralvovik.v2.ui.news;

import app.trading.Listener;
import app.trading.JsonArrayWrapper;
import app.trading.NewsSource;

import jp.ralvovik.ui.Condition;

import app.logging.TypedEventListener;
import app.logging.Filter;

public final class NewsCallbacks implements Filter, TypedEventListener, NewsListConditionHeaderView.NewsListConditionInputLayoutListener, Listener {
    /**
     * Read only by accept: 4 selects the detail path, and every other value, such as the 7 used by
     * the list search, selects the list error path.
     */
    public final int kind;
    public final Object target;

    public NewsCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // override
    @Override
    public final boolean test(Object data) {
        return ((NewsListConditionHeaderView.ConditionForNewsList) this.target).isSelectedVendor((NewsSource) data);
    }

    // override
    @Override
    public final void onEvent(Object data) {
        NewsListContentLayout.addVendorId((JsonArrayWrapper) this.target, (NewsSource) data);
    }

    // override
    @Override
    public final void onChangeCondition(Condition data) {
        ((NewsListConditionListener) this.target).handleConditionChange(data);
    }

    // override
    @Override
    public final void accept(Object data) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 4:
                NewsDetailContentLayout.handleDetailRequest((NewsDetailContentLayout) target, data);
                return;
            default:
                NewsListContentLayout.postSearchError((NewsListContentLayout) target, data);
                return;
        }
    }
}
