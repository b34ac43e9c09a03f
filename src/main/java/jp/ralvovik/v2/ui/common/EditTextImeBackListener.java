package jp.ralvovik.v2.ui.common;

/**
 * Told by EditTextBackEvent when Back is released while the soft keyboard is up.
 */
public interface EditTextImeBackListener {

	public void onImeBack();
}
