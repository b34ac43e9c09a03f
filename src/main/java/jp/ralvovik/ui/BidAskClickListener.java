package jp.ralvovik.ui;

/**
 * Declaration order fixes ordinal(); reordering changes any ordinal-based use.
 */
public enum BidAskClickListener {
	NONE, RATE, ORDER;
}
