package app.dispatch;

import app.logging.Event;
import app.settings.PushNotificationChannels;
import app.trading.OrderSubmitter;
import app.trading.PushReceiveThread;
import app.trading.PushSession;
import jp.ralvovik.v2.base.BaseContentLayout;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.change_password.ChangePasswordContentLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;

/**
 * A task posted to a looper or a view, the kind picks what it does with target:
 * 2 sends the push notification settings, 3 runs one account update, 4 notes a heartbeat (BCN) of the push session,
 * 5 reports an ARS refusal of the push stream, 6 runs a callback, 7 ends the wait for the order
 * events (order time-out), and 8, 10, 11, 14, 18, 19, 20 are the screens' follow-ups.
 */
public final class ArrivalTask implements Runnable {
    public final int kind;
    public final Object target;

    public ArrivalTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ((PushNotificationChannels) this.target).buildRequest();
                return;
            case 3:
                ((state.Store) this.target).refresh();
                return;
            case 4:
                // The heartbeat timer drops the session when this time gets too old.
                ((PushSession) this.target).lastTime = System.currentTimeMillis();
                return;
            case 5: {
                PushReceiveThread thread = (PushReceiveThread) this.target;
                // Goes to the session's server messages, which turn ARS into "onARSRejected".
                thread.client.pendingCancels.dispatch(new Event(thread, null, "ARS"));
                return;
            }
            case 6:
                ((Runnable) this.target).run();
                return;
            case 7:
                ((OrderSubmitter) this.target).finish();
                return;
            case 8:
                BaseContentLayout.startScreenOnLayout((BaseContentLayout) this.target);
                return;
            case 10:
                AutoSettlementContentLayout.onUpdateCompletePosted((AutoSettlementContentLayout) this.target);
                return;
            case 11:
                ChangePasswordContentLayout.dispatchChangeSuccess((ChangePasswordContentLayout) this.target);
                return;
            case 14:
                QuickOrderLayout.lockOrderGroup((QuickOrderLayout) this.target);
                return;
            case 18:
                ((SpecifiedRateSettingDetailContentLayout) this.target).showSubmitResult();
                return;
            case 19:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callReloadSetting((SpecifiedRateSettingPnsDetailArrivalContentLayout) this.target);
                return;
            case 20:
                ((SpecifiedRateSettingPnsDetailFluctuateContentLayout) this.target).refreshSettings();
                return;
            default:
                throw new IllegalArgumentException("ArrivalTask kind " + this.kind);
        }
    }
}
