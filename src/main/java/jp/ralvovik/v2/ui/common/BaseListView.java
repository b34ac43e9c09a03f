/*
 * ListView subclass that keeps the context in a protected field when built with attributes; the
 * plain-context constructor stores null there.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * リストビュー基底クラス。
 */
public class BaseListView extends ListView {
	protected Context mContext;

	public BaseListView(Context context) {
		super(context);
		mContext = null;
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
}
