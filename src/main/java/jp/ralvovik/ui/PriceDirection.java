package jp.ralvovik.ui;

/**
 * Declaration order fixes ordinal(); reordering changes any ordinal-based use.
 */
public enum PriceDirection {

	/** 変動なし */
	NONE,

	/** 上昇 */
	UP,

	/** 下落 */
	DOWN;
}
