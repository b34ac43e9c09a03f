/*
 * Carries a server response into a deferred step of the fluctuation layout, queued through post
 * from its callbacks. Mode 0 shows the registration error, 1 the settings fetch error, and any
 * other mode, posted as 2 by onRangeRequest, shows the remaining-registrations notice.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

public final class FluctuateContentRunnable implements Runnable {
    public final int mode;
    public final SpecifiedRateSettingPnsDetailFluctuateContentLayout layout;
    public final Object payload;

    public FluctuateContentRunnable(SpecifiedRateSettingPnsDetailFluctuateContentLayout screen, Object payload, int mode) {
        this.mode = mode;
        this.layout = screen;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object payload = this.payload;
        SpecifiedRateSettingPnsDetailFluctuateContentLayout layout = this.layout;
        switch (mode) {
            case 0:
                layout.onConfirmError(payload);
                return;
            case 1:
                layout.showRangeError(payload);
                return;
            default:
                layout.showRegistrationLimitDialog(payload);
                return;
        }
    }

}
