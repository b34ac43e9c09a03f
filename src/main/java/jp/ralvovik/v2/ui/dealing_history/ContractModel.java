/*
 * Keeps contracts keyed by exec id in the order they were added and lets a cursor step through
 * them one at a time. Positions are found by walking the key set. The cursor remembers the index
 * of its selection, so each step moves from there and stops at either end. A change of selection
 * is announced on onChangeTarget, and a step that lands on the same id sends nothing.
 */
package jp.ralvovik.v2.ui.dealing_history;

import app.check.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.logging.EventBus;
import app.logging.Event;

class ContractModel {
    public final Cursor cursor = new Cursor();
    private final Map<String, DealingHistoryContentLayout.Contract> cache = new LinkedHashMap<>();

    public ContractModel(List<DealingHistoryContentLayout.Contract> data) {
        data.forEach(this::addContract);
    }

    private void addContract(DealingHistoryContentLayout.Contract contract) {
        // A repeated exec id replaces the stored contract but keeps the position of the first one.
        cache.put(contract.getExecId(), contract);
    }

    public int indexOf(String id) {
        if (cache.isEmpty())
            return -1;

        int i = 0;
        for (String key : cache.keySet()) {
            if (matchesId(id, key))
                return i;
            i++;
        }
        return -1;
    }

    static boolean matchesId(String id, String key) {
        return key.equals(id);
    }

    public String getAt(int i) {
        if (isDefinedAt(i)) {
            return new ArrayList<>(cache.keySet()).get(i);
        }
        return null;
    }

    public DealingHistoryContentLayout.Contract getCache() {
        return cache.get(cursor.getSelectedId());
    }

    public boolean isDefinedAt(int i) {
        if (cache.isEmpty())
            return false;

        if (i < 0)
            return false;

        return (cache.size() > i);
    }

    public boolean isEmpty() {
        return cache.isEmpty();
    }

    public class Cursor {
        public EventBus onChangeTarget = new EventBus();
        private String selectId;
        /**
         * Index of selectId as of the last change; it is -1 when the id is unknown, so the next
         * step in either direction lands on index 0.
         */
        private int backUpIndex;

        public void backward() {
            String oldId = selectId;
            selectId = getAt(Math.max(0, backUpIndex - 1));
            backUpIndex = indexOf(selectId);
            if (!CommonUtils.stringsMatch(oldId, selectId))
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
        }

        public void forward() {
            String oldId = selectId;
            // On an empty cache the target is getAt(-1), which is null, so the selection is
            // cleared.
            selectId = getAt(Math.min(cache.size() - 1, backUpIndex + 1));
            backUpIndex = indexOf(selectId);
            if (!CommonUtils.stringsMatch(oldId, selectId))
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
        }

        public String getSelectedId() {
            return selectId;
        }

        public boolean hasNext() {
            return isDefinedAt(indexOf(selectId) + 1);
        }

        public void initSelectedId(String id) {
            selectId = id;
            backUpIndex = indexOf(selectId);
        }

        public boolean isHead() {
            // An unknown selection gives index -2 here, so it counts as the head.
            return !isDefinedAt(indexOf(selectId) - 1);
        }
    }
}
