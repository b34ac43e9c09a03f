/*
 * Enumerates order states with their server codes, display labels and three flags. isOpen marks
 * the still-live states and isInProgress a subset of those, while isFinished marks only the three
 * DONE_ states; EXPIRED, REJECT and CANCEL have all three flags false.
 */
package app.trading;

public enum OrderStatus
{
    ACTIVE(1, "有効注文", true, false, false), 
    INORDER(3, "注文中", true, true, false), 
    DONE_OPEN(17, "成立（新規）", false, false, true), 
    DONE_CLOSE(18, "成立（決済）", false, false, true), 
    DONE_DOTEN(19, "成立（ドテン）", false, false, true), 
    EXPIRED(20, "期限切れ", false, false, false), 
    REJECT(10, "不成立", false, false, false), 
    WAIT(9, "待機中", true, false, false), 
    CANCEL(8, "取消", false, false, false), 
    ACTIVE_CHANGED(23, "注文中（変更済）", true, true, false), 
    WAIT_CHANGED(24, "待機中（変更済）", true, false, false), 
    RATEWAIT(25, "レート配信待ち", true, true, false), 
    RATEWAIT_CHANGED(26, "レート配信待ち（変更済）", true, true, false);
    
    /**
     * Codes are not in declaration order (REJECT, code 10, is declared after EXPIRED, code 20), so
     * ordinal() cannot stand in for code.
     */
    public final int code;
    public final String label;
    public final boolean isOpen;
    public final boolean isInProgress;
    public final boolean isFinished;
    
    private OrderStatus(final int code, final String label, final boolean isOpen, final boolean isInProgress, final boolean isFinished) {
        this.code = code;
        this.label = label;
        this.isOpen = isOpen;
        this.isInProgress = isInProgress;
        this.isFinished = isFinished;
    }
}
