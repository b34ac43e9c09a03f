/*
 * One click listener shared by many views; the action code chosen at construction decides how
 * target is cast and what runs. Actions 0 to 5 are handled here: a checkbox toggle, a chooser
 * dialog, a throttled color picker, and date, month and time dialogs. Every other action casts
 * target to a content layout and passes the clicked view to its handler.
 */
package jp.ralvovik.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import app.data.TaskDispatcher;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.SimpleDate;
import app.trading.YearMonth;
import app.settings.ThrottleGate;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementConfirmContentLayout;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.bank_account.BankAccountContentLayout;
import jp.ralvovik.v2.ui.cfd_new_account.CfdNewAccountContentLayout;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;
import jp.ralvovik.v2.ui.currency_pair_order_setting.CurrencyPairOrderContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignOrderSettingContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignRateSettingContentLayout;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.login.CreateDemoAccountCompleteContentLayout;
import jp.ralvovik.v2.ui.login.CreateDemoAccountConfirmContentLayout;
import jp.ralvovik.v2.ui.my_number.MyNumberContentLayout;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.close.CloseOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order_init_value_setting.OrderInitValueSettingContentLayout;
import jp.ralvovik.v2.ui.quick_deposit.QuickDepositContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.securities_liquidation_log.SecuritiesLiquidationLogContentLayout;
import jp.ralvovik.v2.ui.server_saved_setting.ServerSavedSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;
import jp.ralvovik.v2.ui.two_column_menu.TwoColumnMenuView;

public final class ViewClickDispatcher implements android.view.View.OnClickListener {

	public final int action;

	/**
	 * Its runtime type must match what the action expects, or the cast in onClick throws
	 * ClassCastException.
	 */
	public final Object target;

	public ViewClickDispatcher(int action, Object source) {
		super();
		this.action = action;
		this.target = source;
	}

	@Override
	public void onClick(View view) {
		switch (action) {
			case 0: {
				CheckableImageView that = (CheckableImageView) target;

				// The state is flipped first, so the listener receives the new value read back
				// from that.checked.
				that.setChecked(!that.checked);
				CheckedChangeListener listener = that.onCheckedChangeListener;
				if (listener != null) {
					listener.onCheckedChanged(that, that.checked);
				}
				break;
			}
			case 1: {
				ChooserView that = (ChooserView) target;

				// Leaves showing the option dialog to ChooserView's static helper.
				ChooserView.showDialog(that);
				break;
			}
			case 2: {
				ColorPickerView that = (ColorPickerView) target;

				ThrottleGate selector = that.selector;
				// The timestamp is recorded before the dialog opens, so a second tap made while
				// the selector reports throttled opens nothing.
				if (!selector.isThrottled()) {
					selector.updateTimestamp();
					// The view's context must be a MainActivity, whose fragment manager hosts the
					// dialog; the returned dialog gets a TaskDispatcher bound to this view for
					// color changes.
					ColorPickerDialogFragment.show(that.title, that.selectedColor, that.defaultColor,
							((MainActivity) that.getContext()).getFragmentManager())
							.setOnColorChangedListener(new TaskDispatcher(21, that));
				}
				break;
			}
			case 3: {
				DateView that = (DateView) target;

				// Today comes from the server calendar, not the device clock, and is the default
				// for both the initial selection and the upper bound.
				SimpleDate today = that.getActivity().raptor.getServerCalendar().toLocalDate();
				SimpleDate selected = that.date != null ? that.date : today;

				// Any dialog still open from an earlier tap is dismissed before a new one replaces
				// the field.
				that.dismissDialog();
				// DatePickerDialog takes a zero-based month, hence month - 1: SimpleDate month 3
				// opens the picker on month index 2.
				that.dialog = new DatePickerDialog(that.getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog,
						new DatePickerListener(0, that), selected.year,
						selected.month - 1, selected.day);

				if (that.dialogTitle != null) {
					// The title is set only when the view has one; otherwise the dialog keeps its
					// default title.
					that.dialog.setTitle(that.dialogTitle);
				}

				// DatePickerダイアログの日付選択可能範囲を設定
				// 設定した範囲のみカレンダーが選択可能となる
				SimpleDate defaultMinDate = that.minDate != null ? that.minDate : new SimpleDate(1998, 1, 1);
				// Bounds are passed as epoch milliseconds from the Calendar that DateUtil builds;
				// without a minDate, the fixed floor in the code applies.
				that.dialog.getDatePicker().setMinDate(DateUtil.dateToCalendar(defaultMinDate).getTime().getTime());
				SimpleDate defaultMaxDate = that.maxDate != null ? that.maxDate : today;
				// Without a maxDate, dates after the server's today cannot be picked.
				that.dialog.getDatePicker().setMaxDate(DateUtil.dateToCalendar(defaultMaxDate).getTime().getTime());

				// Shown only after both bounds are set, so the first display already limits the
				// calendar.
				that.dialog.show();

				break;
			}
			case 4: {
				MonthView that = (MonthView) target;

				// The server's current year and month serve as the default selection and the
				// default upper bound.
				SimpleDate today = that.getActivity().raptor.getServerCalendar().toLocalDate();

				int month = today.month;
				int year = today.year;

				// A stored month wins; otherwise the picker opens on the server's current month.
				YearMonth selectedMonth = that.month != null ? that.month : new YearMonth(year, month);

				that.dismissDialog();
				// The picked month comes back through a TaskDispatcher bound to this view,
				// registered as the dialog's MonthPickedListener.
				that.dialog = new RMonthPickerDialog(new android.view.ContextThemeWrapper(that.getActivity(),
						android.R.style.Theme_DeviceDefault_Light_Dialog), selectedMonth,
						new TaskDispatcher(23, that));

				if (that.label != null) {
					// The label goes through RMonthPickerDialog.setTitle, which writes to that
					// dialog's own title view.
					that.dialog.setTitle(that.label);
				}

				YearMonth defaultStartDate = that.monthStart != null ? that.monthStart : new YearMonth(1998, 1);
				// minMonth and maxMonth must be assigned before show, because
				// RMonthPickerDialog.onCreate runs when the dialog is first shown and reads both
				// to build its year pages.
				that.dialog.minMonth = defaultStartDate;
				YearMonth defaultEndDate = that.monthEnd != null ? that.monthEnd : new YearMonth(year, month);
				that.dialog.maxMonth = defaultEndDate;

				that.dialog.show();

				break;
			}
			case 5: {
				TimeSelectorView that = (TimeSelectorView) target;

				// Without a stored time, the picker opens at zero hours and zero minutes.
				ExpireTime selected = that.time != null ? that.time : new ExpireTime(0, 0, 0);

				that.dismissDialog();
				// The final true selects the 24-hour clock; TimeSetListener receives the chosen
				// time for this view.
				that.timeDialog = new TimePickerDialog(that.getActivity(),
						android.R.style.Theme_DeviceDefault_Light_Dialog, new TimeSetListener(that), selected.hour,
						selected.minute, true);
				that.timeDialog.show();

				break;
			}
			// Cases 6 to 27 only forward to the target's click handler, passing the clicked
			// view.
			case 6: {
				AutoSettlementConfirmContentLayout that = (AutoSettlementConfirmContentLayout) target;
				AutoSettlementConfirmContentLayout.dispatchExecuteClick(that, view);
				break;
			}
			case 7: {
				AutoSettlementContentLayout that = (AutoSettlementContentLayout) target;
				AutoSettlementContentLayout.onExecuteButtonClicked(that, view);
				break;
			}
			case 8: {
				BankAccountContentLayout that = (BankAccountContentLayout) target;
				BankAccountContentLayout.onLaunchButtonClicked(that, view);
				break;
			}
			case 9: {
				CfdNewAccountContentLayout that = (CfdNewAccountContentLayout) target;
				CfdNewAccountContentLayout.dispatchLaunchClick(that, view);
				break;
			}
			case 10: {
				CustomSegmentedGroup that = (CustomSegmentedGroup) target;
				CustomSegmentedGroup.forwardChildClick(that, view);
				break;
			}
			case 11: {
				SecureEditTextView that = (SecureEditTextView) target;
				SecureEditTextView.togglePasswordVisibility(that, view);
				break;
			}
			case 12: {
				CurrencyPairOrderContentLayout that = (CurrencyPairOrderContentLayout) target;
				that.handleResetClick(view);
				break;
			}
			case 13: {
				DesignOrderSettingContentLayout that = (DesignOrderSettingContentLayout) target;
				DesignOrderSettingContentLayout.dispatchResetClick(that, view);
				break;
			}
			case 14: {
				DesignRateSettingContentLayout that = (DesignRateSettingContentLayout) target;
				DesignRateSettingContentLayout.onResetMenuClick(that, view);
				break;
			}
			case 15: {
				CreateDemoAccountCompleteContentLayout that = (CreateDemoAccountCompleteContentLayout) target;
				CreateDemoAccountCompleteContentLayout.onBackToRootClick(that, view);
				break;
			}
			case 16: {
				CreateDemoAccountConfirmContentLayout that = (CreateDemoAccountConfirmContentLayout) target;
				CreateDemoAccountConfirmContentLayout.onBackClicked(that, view);
				break;
			}
			case 17: {
				MyNumberContentLayout that = (MyNumberContentLayout) target;
				MyNumberContentLayout.dispatchLaunchButtonClick(that, view);
				break;
			}
			case 18: {
				CloseOrderLayout that = (CloseOrderLayout) target;
				CloseOrderLayout.onOrderMethodClick(that, view);
				break;
			}
			case 19: {
				CloseOrderNMOPropertiesLayout that = (CloseOrderNMOPropertiesLayout) target;
				that.onConfirmTap(view);
				break;
			}
			case 20: {
				OrderInitValueSettingContentLayout that = (OrderInitValueSettingContentLayout) target;
				OrderInitValueSettingContentLayout.onDisplayOrderableLotsClicked(that, view);
				break;
			}
			case 21: {
				QuickDepositContentLayout that = (QuickDepositContentLayout) target;
				QuickDepositContentLayout.onSetupClick(that, view);
				break;
			}
			case 22: {
				RateContentLayout that = (RateContentLayout) target;
				RateContentLayout.handleTopBarTagClick(that, view);
				break;
			}
			case 23: {
				SecurePasswordSaveTypeSettingContentLayout that = (SecurePasswordSaveTypeSettingContentLayout) target;
				SecurePasswordSaveTypeSettingContentLayout.onSaveDialogClosed(that, view);
				break;
			}
			case 24: {
				SecuritiesLiquidationLogContentLayout that = (SecuritiesLiquidationLogContentLayout) target;
				that.handleMonthlyClick(view);
				break;
			}
			case 25: {
				ServerSavedSettingContentLayout that = (ServerSavedSettingContentLayout) target;
				ServerSavedSettingContentLayout.callOnLaunchClicked(that, view);
				break;
			}
			case 26: {
				SpecifiedRateSettingPnsDetailArrivalContentLayout that = (SpecifiedRateSettingPnsDetailArrivalContentLayout) target;
				SpecifiedRateSettingPnsDetailArrivalContentLayout.callOnBackClick(that, view);
				break;
			}
			case 27: {
				SpecifiedRateSettingPnsDetailFluctuateContentLayout that = (SpecifiedRateSettingPnsDetailFluctuateContentLayout) target;
				that.onCloseClick(view);
				break;
			}
			// Every action above 27, and any negative one, lands here and requires a
			// TwoColumnMenuView target.
			default: {
				TwoColumnMenuView that = (TwoColumnMenuView) target;
				TwoColumnMenuView.handleCloseClick(that, view);
				break;
			}
		}
	}
}
