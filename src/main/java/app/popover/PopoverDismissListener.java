/*
 * Callback that Popover.onDismiss invokes with the dismissed popover.
 */
package app.popover;

/**
 * ポップオーバーを閉じた時に実行するコールバック
 */
public interface PopoverDismissListener {
    void onDismiss(Popover popup);
}
