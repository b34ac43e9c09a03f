/*
 * A click listener whose behavior is chosen by an integer kind. It holds a target view and two
 * extra values captured when it is built. Kind 0 toggles one currency in a country adapter's
 * selection and flips that row's checkbox. Kinds 1 to 4 pass the captured values and the clicked
 * view to chart, push notification, rate setting or rate notification layouts, and every other
 * kind goes to the password registration handler. Each branch casts its values, so the listener
 * must be built with the types that its kind expects.
 */
package jp.ralvovik.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.settings.AppSettings;
import app.trading.Currency;

import app.check.CommonUtils;

import jp.ralvovik.v2.fcm_service.MessagingService;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartQuadSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

public final class ClickHandler implements View.OnClickListener
{
    public final int kind;
    public final View view;
    /**
     * The types of first and second depend on kind. For kind 0 they are the adapter and the
     * currency; for kind 2 they are an AppSettings and the push notification settings.
     */
    public final Object first;
    public final Object second;

    public ClickHandler(View view, Object first, Object second, int kind)
    {
        this.kind = kind;
        this.view = view;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View v)
    {
        // kind selects which screen's click handler receives the captured values.
        switch (kind)
        {
        case 0:
            Currency currency;
            CountryView itemView;
            CountryAdapter adapter;

            itemView = (CountryView)view;
            adapter = (CountryAdapter)first;
            currency = (Currency)second;

            // Each captured value is checked with CommonUtils.requireNonNullParam before the
            // adapter's list or the checkbox is touched.
            CommonUtils.requireNonNullParam(itemView, "$itemView");
            CommonUtils.requireNonNullParam(adapter, "this$0");
            CommonUtils.requireNonNullParam(currency, "$country");
            // The checkbox still shows the state from before this click, so a checked row is being
            // unchecked and its currency leaves the selection. The contains guards keep the list
            // from getting duplicates or failed removals.
            if (itemView.checkBox.isChecked())
            {
                if (adapter.selectedCountries.contains(currency))
                    adapter.selectedCountries.remove(currency);
            }
            else
            {
                if (!adapter.selectedCountries.contains(currency))
                    adapter.selectedCountries.add(currency);
            }

            // The checkbox is flipped only after the list is updated, so the next click reads a
            // state that matches the selection.
            itemView.setChecked(!itemView.checkBox.isChecked());
            // The optional listener is called only once both the list and the checkbox are in
            // their new state.
            if (adapter.checkedListener != null)
                adapter.checkedListener.onCheckedChanged();
            break;
        case 1:
            ((ChartQuadSettingContentLayout)view).showTechnicalPopover((String[])first, (TechnicalKind[])second, v);
            break;
        case 2:
            ((PushNotificationSettingContentLayout)view).saveSettings((AppSettings)first, (MessagingService.PushNotificationSettings)second, v);
            break;
        case 3:
            ((SpecifiedRateSettingDetailContentLayout)view).onAppendClick((RadioGroup)first, (CustomSegmentedGroup)second, v);
            break;
        case 4:
            SpecifiedRateSettingPnsDetailArrivalContentLayout.callOnAppendClick((SpecifiedRateSettingPnsDetailArrivalContentLayout)view, (RadioGroup)first, (CustomSegmentedGroup)second, v);
            break;
        // Every kind other than 0 to 4 lands here, for example 5 or -1.
        default:
            SecurePasswordRegistLayout.handleRegistClick((EditText)view, (EditText)first, (SecurePasswordRegistLayout)second, v);
            break;
        }
    }
}
