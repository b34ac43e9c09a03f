package jp.ralvovik.v2.base;

/**
 * Told when the page up / page down button of the bar is tapped (see SecondBarLayout).
 */
public interface OnPageMoveListener {

	public void onPageUp();

	public void onPageDown();
}
