/*
 * Lists three constants, NONE, RATE and ORDER, for arrow design.
 */
package jp.ralvovik.ui;

public enum ArrowDesignType {
	NONE, RATE, ORDER;
}
