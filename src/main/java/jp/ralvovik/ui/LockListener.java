/*
 * Callbacks for switching into and out of a locked state.
 */
package jp.ralvovik.ui;

public interface LockListener
{
    void onLock();
    void onUnlock();
}
