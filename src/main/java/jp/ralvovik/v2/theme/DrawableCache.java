/*
 * Caches Drawables by string key on top of e_2. When an entry is removed, the old drawable's
 * callback is cleared, detaching it from whatever it drew for.
 */
package jp.ralvovik.v2.theme;

import android.graphics.drawable.Drawable;

import k.e_2;

public class DrawableCache extends e_2<String, Drawable> {

	public DrawableCache(int size) {
		super(size);
	}

	@Override
	public void entryRemoved(boolean evicted, String key, Drawable oldv,
			Drawable newv) {
		if (oldv != null) {
			oldv.setCallback(null);
		}
	}

}
