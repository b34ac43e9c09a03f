/*
 * Caches Bitmaps by string key on top of e_2. Each entry's size is reported as the bitmap's byte
 * count, and removal needs no extra cleanup.
 */
package jp.ralvovik.v2.theme;

import android.graphics.Bitmap;

import k.e_2;

public class ImageCache extends e_2<String,Bitmap> {

	public ImageCache(int capacity) {
		super( capacity);
	}
	
	@Override
	public int sizeOf(String key,Bitmap value) {
		return value.getByteCount(); // bytes
	}
	@Override
	public void entryRemoved(boolean evicted, String key,
			Bitmap oldv, Bitmap newv) {
	}
}
