/*
 * Keeps cash-flow history entries keyed by cash-flow id in insertion order and lets a Cursor step
 * through them one at a time. The Cursor shares the outer map. It stores the selected id and a
 * backup index, moves by fetching the neighbouring key by position, and dispatches onChangeTarget
 * on its EventBus when the id changes. Calling initSelectedId before stepping matters: otherwise
 * backUpIndex is 0, so forward lands on the second entry.
 */
package jp.ralvovik.v2.ui.receipt_history;

import app.logging.Event;
import app.logging.EventBus;
import app.check.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CashFlowHistoryModel {

    /**
     * Adding an id that is already present replaces the value but keeps its original position.
     */
    private final Map<String, ReceiptHistoryListContentLayout.CashFlowHistory> cache = new LinkedHashMap<>();

    public final Cursor cursor = new Cursor();

    public CashFlowHistoryModel(List<ReceiptHistoryListContentLayout.CashFlowHistory> list) {
       for (final ReceiptHistoryListContentLayout.CashFlowHistory history : list) {
           addHistory(this, history);
       }
    }

    /**
     * Scans the keys linearly; a null or unknown id yields -1.
     */
    public int indexOf(String id) {
       if (cache.isEmpty()) return -1;

       int i = 0;
       for (final String key : cache.keySet()) {

           if (isSameId(id, key)) {
               return i;
           }

           ++i;
       }

       return -1;

    }

    public static boolean isSameId(String id, String key) {

        return matchesId(id, key);

    }

    private static boolean matchesId(String id, String key) {
        return key.equals(id);
    }

    public static void addHistory(CashFlowHistoryModel critical, ReceiptHistoryListContentLayout.CashFlowHistory cache) {
        critical.putHistory(cache);
    }

    private void putHistory(ReceiptHistoryListContentLayout.CashFlowHistory cache) {
        this.cache.put(cache.getCashFlowId(), cache);
    }

    public String getAt(int index) {
        if (isDefinedAt(index)) {
            // Copies the key set into a list on every call to reach the position.
            return new ArrayList<>(cache.keySet()).get(index);
        }
        else
            return null;
    }

    public ReceiptHistoryListContentLayout.CashFlowHistory getCache() {

        return cache.get(cursor.getSelectedId());

    }

    public boolean isDefinedAt(int index) {

        if (cache.isEmpty()) {
            return false;
        }

        if (0 > index) {
            return false;
        }

        return cache.size() > index;

    }

    public boolean isEmpty() {

        return cache.isEmpty();

    }

    public class Cursor {

        public EventBus onChangeTarget = new EventBus();

        private int backUpIndex;
        private String selectId;

        public void backward() {

            final String oldValue = selectId;

            // With backUpIndex -1 (id not found), Math.max clamps to 0 and selects the first
            // entry; at index 0 the selection stays put.
            selectId = getAt(Math.max(0, backUpIndex - 1));

            backUpIndex = indexOf(selectId);

            if (!CommonUtils.stringsMatch(oldValue, selectId)) {

                onChangeTarget.dispatch(new Event(Cursor.this, selectId, "onChangeTarget"));

            }

        }

        public String getSelectedId() {
            return selectId;
        }

        public void forward() {

            final String oldValue = selectId;

            // On an empty map the bound is -1, so getAt returns null and the selection is cleared;
            // with backUpIndex -1, forward also goes to index 0.
            selectId = getAt(Math.min(cache.size() - 1, backUpIndex + 1));

            backUpIndex = indexOf(selectId);

            if (!CommonUtils.stringsMatch(oldValue, selectId)) {

                onChangeTarget.dispatch(new Event(Cursor.this, selectId, "onChangeTarget"));

            }

        }

        public boolean hasNext() {

            return isDefinedAt(indexOf(selectId) + 1);

        }

        /**
         * A null or unknown selection gives index -1, so isHead is true, and hasNext is true
         * whenever the map is non-empty.
         */
        public boolean isHead() {

            return !isDefinedAt(indexOf(selectId) - 1);

        }

        public void initSelectedId(String selectId) {
            this.selectId = selectId;
            this.backUpIndex = indexOf(this.selectId);
        }

    }

}
