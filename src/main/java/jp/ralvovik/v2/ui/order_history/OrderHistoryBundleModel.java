/*
 * Holds an insertion-ordered map from order IDs to their loaded OrderData arrays, plus a Cursor
 * that steps through those IDs one position at a time. The constructor seeds every ID with a null
 * array. setCache later fills the entry for the array's first order ID, and getCache reads the
 * entry for the cursor's selected ID. forward and backward dispatch an "onChangeTarget" event only
 * when the selected ID actually changes.
 */
package jp.ralvovik.v2.ui.order_history;

import app.check.CommonUtils;

import app.trading.OrderData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.logging.EventBus;
import app.logging.Event;

class OrderHistoryBundleModel {

    /**
     * A LinkedHashMap keeps keys in the order they were added, so the positions used by indexOf
     * and getAt follow the constructor's list; a null value means the orders for that ID are not
     * loaded yet.
     */
    private final Map<String, OrderData[]> cache = new LinkedHashMap<>();

    public final Cursor cursor = new Cursor();

    public class Cursor {

        public EventBus onChangeTarget = new EventBus();
        /**
         * forward and backward step from this index. initSelectedId sets it, and an unknown ID
         * leaves -1, so forward then lands on index 0.
         */
        private int backUpIndex;
        private String selectId;

        /**
         * 指定したIDを選択する。
         *
         * @param aId 選択するID
         */
        public void initSelectedId(final String aId) {

            selectId = aId;
            backUpIndex = indexOf(aId);
        }

        /**
         * 選択中のIDを取得。
         *
         * @return 選択中のID
         */
        public String getSelectedId() {

            return selectId;
        }

        public boolean isHead() {
            return !isDefinedAt(indexOf(selectId) - 1);
        }

        public boolean hasNext() {
            return isDefinedAt(indexOf(selectId) + 1);
        }

        public void forward() {

            String beforeSelectId = selectId;
            // Clamped to the last key: with three keys and backUpIndex 2, min(2, 3) keeps the last
            // ID selected and no event is sent.
            selectId = getAt(Math.min(cache.size() - 1, backUpIndex + 1));
            backUpIndex = indexOf(selectId);

            if (!CommonUtils.stringsMatch(beforeSelectId, selectId)) {
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
            }
        }

        public void backward() {

            String beforeSelectId = selectId;
            selectId = getAt(Math.max(0, backUpIndex - 1));
            backUpIndex = indexOf(selectId);

            if (!CommonUtils.stringsMatch(beforeSelectId, selectId)) {
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
            }
        }
    }

    public OrderHistoryBundleModel(List<String> aKeys) {
        for (String key : aKeys) {
            addKey(key);
        }
    }

    public int indexOf(final String aId) {

        int result = -1;
        if (this.cache.isEmpty()) {
            return result;
        }
        int i = 0;
        for (String key : cache.keySet()) {
            if (matchesKey(aId, key)) {
                result = i;
                break;
            }
            i++;
        }

        return result;
    }

    private void addKey(final String key) {
        this.cache.put(key, null);
    }

    public String getAt(final int index) {
        // An out-of-range index gives null; an in-range index copies the keys into a new list on
        // each call.
        final String result = isDefinedAt(index) ? new ArrayList<>(this.cache.keySet()).get(index) : null;
        return result;
    }

    public OrderData[] getCache() {
        return this.cache.get(this.cursor.getSelectedId());
    }

    public boolean isDefinedAt(final int index) {
        return !this.cache.isEmpty() &&
                index >= 0 &&
                this.cache.size() > index;
    }

    public boolean isEmpty() {
        return this.cache.isEmpty();
    }

    public void setCache(final OrderData[] listOfInfo) {
        // Reads element 0, so the array must be non-empty; an order ID not already among the keys
        // is appended after the existing ones.
        this.cache.put(listOfInfo[0].getOrderId(), listOfInfo);
    }

    static boolean matchesKey(String id, String key) {
        return key.equals(id);
    }
}
