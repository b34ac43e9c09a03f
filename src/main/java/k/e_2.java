package k;

import android.util.LruCache;

/**
 * Memory cache of the theme (ImageCache, DrawableCache): keeps the most recently used entries
 * while their total size, as sizeOf counts it, stays within the size given; the least recently
 * used entry is dropped first and handed to entryRemoved.
 */
public class e_2<K, V> extends LruCache<K, V> {

	public e_2(int maxSize) {
		super(maxSize);
	}
}
