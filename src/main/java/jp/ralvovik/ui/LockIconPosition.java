/*
 * Names the two top corners where a lock icon can be placed.
 */
package jp.ralvovik.ui;

public enum LockIconPosition {
    LEFT_TOP,
    RIGHT_TOP
}
