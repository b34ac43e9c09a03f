/*
 * Quote sources with numeric codes.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.check.CommonUtils;
import app.data.TaskDispatcher;

public enum QuoteSource {

    DZH(1),
    REUTERS(2);
    public final int code;
    public ArrayList<Currency> items;

    QuoteSource(int code) {
        this.code = code;
    }

    /**
     * Filters all Currency values once with a TaskDispatcher bound to this source, caches the
     * result in items, and returns that same list afterwards.
     */
    public final List<Currency> getItems() {
        if (this.items == null) {
            this.items = CommonUtils.filterList(Arrays.asList(Currency.values()), new TaskDispatcher(18, this));
        }
        return this.items;
    }
}
