/*
 * A Runnable that carries a value and a layout, and later hands the value to one of three static
 * task methods on SecuritySettingContentLayout. The method is chosen by kind: 0 runs the first
 * task, 1 the second, and any other value the third.
 */
package jp.ralvovik.v2.ui.security_setting;

public final class SecuritySettingTask implements Runnable {
    public final int kind;
    public final SecuritySettingContentLayout layout;
    /**
     * The value is held from construction and passed on as it is when the task runs.
     */
    public final Object value;

    public SecuritySettingTask(SecuritySettingContentLayout securitySettingContentLayout, Object obj, int i) {
        this.kind = i;
        this.layout = securitySettingContentLayout;
        this.value = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Object obj = this.value;
                SecuritySettingContentLayout securitySettingContentLayout = this.layout;
                SecuritySettingContentLayout.runFirstTask(securitySettingContentLayout, obj);
                return;
            case 1:
                Object obj2 = this.value;
                SecuritySettingContentLayout securitySettingContentLayout2 = this.layout;
                SecuritySettingContentLayout.runSecondTask(securitySettingContentLayout2, obj2);
                return;
            default:
                Object obj3 = this.value;
                SecuritySettingContentLayout securitySettingContentLayout3 = this.layout;
                SecuritySettingContentLayout.runThirdTask(securitySettingContentLayout3, obj3);
                return;
        }
    }
}
