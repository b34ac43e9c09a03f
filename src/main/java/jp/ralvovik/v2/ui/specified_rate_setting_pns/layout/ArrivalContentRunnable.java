package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

/**
 * This runs a deferred UI step on the view's thread. Mode 0 shows the confirm error and 1 shows
 * the load error. Every other mode shows the accepted registration.
 */
public final class ArrivalContentRunnable implements Runnable {
    public final int mode;
    public final SpecifiedRateSettingPnsDetailArrivalContentLayout layout;
    public final Object payload;

    public ArrivalContentRunnable(SpecifiedRateSettingPnsDetailArrivalContentLayout screen, Object payload, int mode) {
        this.mode = mode;
        this.layout = screen;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object payload = this.payload;
        SpecifiedRateSettingPnsDetailArrivalContentLayout layout = this.layout;
        switch (mode) {
            case 0:
                layout.showConfirmError(payload);
                return;
            case 1:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callShowLoadError(layout, payload);
                return;
            default:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callShowReceivedNotice(layout, payload);
                return;
        }
    }

}
