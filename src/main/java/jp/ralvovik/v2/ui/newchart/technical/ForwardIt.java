/*
 * Iterates over a list whose range can be reset with init, letting one instance walk many windows
 * of the same list in turn.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import java.util.Iterator;
import java.util.List;

/**
 * 被反復中のあるコレクションから順反復できるイテレータの拡張。
 * 範囲の設定ができる機能を足す。
 */
public class ForwardIt<T> implements Iterator<T> {
    private List<T> data;

    private int index = 0;
    private int lastIndex;

    public ForwardIt(List<T> data) {
        this.data = data;
        this.lastIndex = data.size() - 1;
    }

    @Override
    public boolean hasNext() {
        return this.index <= lastIndex;
    }

    /**
     * Restricts iteration to length items from index; init(4, 3) visits 4, 5 and 6.
     */
    public void init(int index, int length) {
        this.index = index;
        this.lastIndex = index + length - 1;
    }

    @Override
    public T next() {
        return this.data.get(this.index++);
    }
}
