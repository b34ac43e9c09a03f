/*
 * Routes a RadioGroup check change to one of nine layouts, so one listener class can serve many
 * screens. The constructor pairs a kind with a target object, and onCheckedChanged casts target to
 * the type that kind expects. It then forwards the group and checked id, either to an instance
 * method on the target or to a static helper that takes the target as its first argument.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.widget.RadioGroup;

import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.close.CloseOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;

public final class QuickOrderCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public QuickOrderCheckedListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // kind and target must agree: a target of the wrong type makes the cast throw
        // ClassCastException at the first check change, not at construction.
        switch (kind) {
            case 0:
                ((QuickOrderForChart) target).onOrderLockChanged(radioGroup, i);
                return;
            case 1:
                CloseOrderLayout.onOrderMethodCheckedChanged((CloseOrderLayout) target, radioGroup, i);
                return;
            case 2:
                ((CloseOrderNMOPropertiesLayout) target).onOrderLockTap(radioGroup, i);
                return;
            case 3:
                OpenOrderNMOPropertiesLayout.onOrderLockChanged((OpenOrderNMOPropertiesLayout) target, radioGroup, i);
                return;
            case 4:
                QuickOrderLayout.onOrderLockChanged((QuickOrderLayout) target, radioGroup, i);
                return;
            case 5:
                ((PushNotificationSettingContentLayout) target).onNoticeCountriesChanged(radioGroup, i);
                return;
            case 6:
                // Unlike the other cases, the target here is cast to a plain RadioGroup and handed
                // to a static handler.
                SecurePasswordSaveTypeSettingContentLayout.onSaveTypeChanged((RadioGroup) target, radioGroup, i);
                return;
            case 7:
                ((SpecifiedRateSettingDetailContentLayout) target).onConditionChanged(radioGroup, i);
                return;
            // Every kind outside 0 to 7 lands here, so an unexpected kind reaches this layout's
            // handler rather than being rejected.
            default:
                ((SpecifiedRateSettingPnsDetailArrivalContentLayout) target).onImeRadioChanged(radioGroup, i);
                return;
        }
    }
}
