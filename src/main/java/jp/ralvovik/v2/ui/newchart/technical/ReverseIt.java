/*
 * Walks a list backwards, starting from its last element or from a window chosen by init.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import java.util.Iterator;
import java.util.List;

public class ReverseIt<T> implements Iterator<T> {
	
	private List<T> data;
	private int idx;
	private int limit = 0;
			
	public ReverseIt(List<T> data) {
		this.data = data;
		idx = data.size() - 1;
	}
	
	@Override
	public boolean hasNext() {
		return idx >= limit;
	}
	
	/**
	 * For example, size 10, index 2 and period 3 give idx 7 and limit 5, so next returns elements
	 * 7, 6 and 5.
	 */
	public void init(int index, int period) {
		idx = data.size() - index - 1;
		limit = idx - period + 1;
	}
	
	@Override
	public T next() {
		int i = idx--;
		return data.get(i);
	}
	
}
