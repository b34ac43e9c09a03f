/*
 * Keeps the ordered list of notice IDs handed to the detail screen, together with each one's
 * loaded detail, and a cursor that walks that list. The map's keys fix the order, and its values
 * start as null, meaning "not loaded yet", until setCache fills them. Cursor methods find
 * positions through indexOf and getAt. They notify onChangeTarget listeners only when a move
 * actually changes the selected ID.
 */
package jp.ralvovik.v2.ui.notification;

import app.check.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.logging.Event;
import app.logging.EventBus;

/**
 * お知らせ内容モデル
 */
class InformationContentModel {

    // お知らせキャッシュ
    private final Map<String, NotificationDetailContentLayout.InformationContent> cache = new LinkedHashMap<String, NotificationDetailContentLayout.InformationContent>();

    // カーソル
    public final Cursor cursor = new Cursor();

    /**
     * コンストラクタ
     * 
     * @param idList お知らせIDリスト
     */
    public InformationContentModel(List<String> idList) {
        // A LinkedHashMap keeps the list order, and a repeated ID keeps its first position, so
        // positions count distinct IDs.
        for (String s : idList) {
            cache.put(s, null);
        }
    }

    /**
     * idに位置する要素の番号を返す
     * 
     * @param id お知らせID
     * @return お知らせIDの位置。ない場合は-1
     */
    public int indexOf(String id) {
        if (cache.isEmpty()) {
            return -1;
        }

        // Linear scan over the keys in insertion order; for example, keys [a, b, c] with id "c"
        // returns 2.
        int i = 0;
        for (String s : cache.keySet()) {
            if (s.equals(id)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 指定した番号のお知らせIDを返す。無いときは、nullを返す
     * 
     * @return お知らせID
     */
    public String getAt(int index) {
        if (isDefinedAt(index)) {
            // Copies the keys into a new list on each call so they can be indexed.
            return new ArrayList<String>(cache.keySet()).get(index);
        }
        return null;
    }

    /**
     * カーソル位置のお知らせ詳細を返す
     * @return お知らせ詳細
     */
    public NotificationDetailContentLayout.InformationContent getCache() {
        String id = cursor.getSelectedId();
        // Gives null both for an ID whose detail is not loaded yet and for an ID that is not in
        // the list.
        return cache.get(id);
    }

    /**
     * 指定した番号に要素があるか判定
     * 
     * @param index 評価する番号
     * @return 要素があればtrue
     */
    public boolean isDefinedAt(int index) {
        if (cache.isEmpty()) {
            return false;
        }
        if (index < 0) {
            return false;
        }
        return cache.size() > index;
    }

    /**
     * リストが空か判定
     * 
     * @return 空の場合true
     */
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    /**
     * キャッシュを登録
     * @param id お知らせID
     * @param detail お知らせ情報
     */
    public void setCache(String id, NotificationDetailContentLayout.InformationContent detail) {
        // An ID already in the list keeps its position; an unknown ID is appended as a new last
        // position.
        cache.put(id, detail);
    }

    public class Cursor {

        /**
         * Position of the selection that the next step starts from; it is set by initSelectedId
         * and after every move, and it is -1 when the selected ID is not in the list.
         */
        private int backUpIndex;

        private String selectId;

        public EventBus onChangeTarget = new EventBus();

        /**
         * カーソルを一つ前へ移動
         */
        public void backward() {
            String lastCode = selectId;
            // Clamped at 0, so at the head the same ID is selected again and no event fires; from
            // -1 it lands on position 0.
            selectId = getAt(Math.max(0, backUpIndex - 1));
            backUpIndex = indexOf(selectId);

            if (!CommonUtils.stringsMatch(lastCode, selectId)) {
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
            }
        }

        /**
         * カーソルを一つ先へ移動
         */
        public void forward() {
            String lastCode = selectId;
            // Clamped at the last position; for example, with 3 IDs at position 2, min(2, 3) stays
            // at 2 and no event fires.
            selectId = getAt(Math.min(cache.size() - 1, backUpIndex + 1));
            backUpIndex = indexOf(selectId);
            if (!CommonUtils.stringsMatch(lastCode, selectId)) {
                onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
            }
        }

        /**
         * カーソルの位置のお知らせIDを取得
         */
        public String getSelectedId() {
            return this.selectId;
        }

        /**
         * 次があるか判定
         * @return 次があればtrue 
         */
        public boolean hasNext() {
            // The position is recomputed from the selected ID rather than taken from backUpIndex.
            int index = indexOf(selectId);
            return isDefinedAt(index + 1);
        }

        public void initSelectedId(String id) {
            selectId = id;
            backUpIndex = indexOf(selectId);
        }

        /**
         * 先頭位置にいるか判定
         * @return 先頭位置にいればtrue
         */
        public boolean isHead() {
            int index = indexOf(selectId);
            // Also true when the selected ID is not in the list, because indexOf gives -1 and
            // position -2 is never defined.
            return !isDefinedAt(index - 1);
        }
    }

}
