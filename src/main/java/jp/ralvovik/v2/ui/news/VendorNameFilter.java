/*
 * Callback pair for headlines and vendors: test keeps only headlines whose detail flag is 1, and
 * format returns a vendor's display name from ConditionForNewsList.vendorName.
 */
package jp.ralvovik.v2.ui.news;

import app.trading.NewsSource;

import app.logging.Describer;
import app.logging.Filter;
import app.logging.Formatter;

public final class VendorNameFilter implements Filter, Describer, Formatter {
    // override
    @Override
    public final boolean test(Object data) {
        return NewsListContentLayout.hasDetailFlag((NewsListContentLayout.HeadLine) data);
    }

    // override
    @Override
    public final String format(Object input) {
        return NewsListConditionHeaderView.ConditionForNewsList.vendorName((NewsSource) input);
    }
}
