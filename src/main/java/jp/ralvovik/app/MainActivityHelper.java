/*
 * Builds, shows and dismisses the dialogs, popovers, number pickers and action sheets of the main
 * activity, and maps screen ids to content layouts. Each dialog kind sits in its own field, most
 * show methods first dismiss what that field holds, and closeAllDialogsAndPopover dismisses every
 * kind in turn. showDialog parks a dialog requested while the activity is paused in mBackupDialg,
 * so the activity must call onResumeActivity for it to appear. Popovers pass through setupPopover,
 * which wires a teardown listener, then applyPopoverTheme, which styles them from the activity's
 * ThemeManager. The static getBaseContentGroupLayout and isSupportChangeScreenId accept the same
 * set of screen ids.
 */
package jp.ralvovik.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.trading.AppConfig;

import app.picker.NumberPickerDialog;
import app.picker.PickerDialog;
import app.picker.PickerListener;

import app.popover.Popover;
import app.popover.PopoverDismissListener;
import app.popover.PopoverGridView;

import android.app.ProgressDialog;

import app.picker.PickerCallback;

import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.rakutenReward.RakutenRewardFinishedLayout;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.account_transfer.AccountTransferLayout;
import jp.ralvovik.v2.ui.application_init_setting.ApplicationInitSettingContentLayout;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.bank_account.BankAccountContentLayout;
import jp.ralvovik.v2.ui.cfd_new_account.CfdNewAccountContentLayout;
import jp.ralvovik.v2.ui.change_password.ChangePasswordContentLayout;
import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.ui.currency_pair_order_setting.CurrencyPairOrderContentLayout;
import jp.ralvovik.v2.ui.currency_pair_setting.CurrencyPairContentLayout;
import jp.ralvovik.v2.ui.dealing_history.DealingHistoryContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignSettingContentLayout;
import jp.ralvovik.v2.ui.dialogs.ConfirmDialog;
import jp.ralvovik.v2.ui.dialogs.ErrorDialog;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.download_report.DownloadReportMenuLayout;
import jp.ralvovik.v2.ui.economic_calendar.EconomicCalendar;
import jp.ralvovik.v2.ui.fx_keisan_tool.FXKeisanToolContentLayout;
import jp.ralvovik.v2.ui.home_page.HomePageContentLayout;
import jp.ralvovik.v2.ui.license.LicenseContentLayout;
import jp.ralvovik.v2.ui.mail_delivery_setting.MailDeliverySettingContentLayout;
import jp.ralvovik.v2.ui.manual.ManualContentLayout;
import jp.ralvovik.v2.ui.margin_status.MarginStatusContentLayout;
import jp.ralvovik.v2.ui.minimun_required_margin.MinimumRequiredMarginContentLayout;
import jp.ralvovik.v2.ui.my_number.MyNumberContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.news.NewsListContentLayout;
import jp.ralvovik.v2.ui.notification.NotificationContentLayout;
import jp.ralvovik.v2.ui.order.all_close.AllCloseOrderLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.order_history.OrderHistoryContentLayout;
import jp.ralvovik.v2.ui.order_init_value_setting.OrderInitValueSettingContentLayout;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossMonthly;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossPeriod;
import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;
import jp.ralvovik.v2.ui.quick_deposit.QuickDepositContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;
import jp.ralvovik.v2.ui.receipt_history.ReceiptHistoryListContentLayout;
import jp.ralvovik.v2.ui.secure_password_change.SecurePasswordChangeLayout;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.securities_liquidation_log.SecuritiesLiquidationLogContentLayout;
import jp.ralvovik.v2.ui.security_setting.SecuritySettingContentLayout;
import jp.ralvovik.v2.ui.server_saved_setting.ServerSavedSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting.SpecifiedRateSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;
import jp.ralvovik.v2.ui.swap_transfer.SwapTransferListContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;
import jp.ralvovik.v2.ui.transfer_request.TransferRequestLayout;

/**
 * 
 * Dialog, popover and screen creation helpers for MainActivity
 * 
 */
public class MainActivityHelper {
	
	/**
	 * Sheet shown by displayActionSheet, kept so the next call or dismissActionSheet can close it.
	 */
	private AlertDialog mActionSheetDlg;

	/**
	 * Confirm dialog most recently built by createConfirmDialog, whether or not it was shown.
	 */
	private ConfirmDialog mConfirmDlg;

	/**
	 * Dialog that showDialog was asked to show while the activity was paused. Only one is kept, so
	 * a second request during the same pause replaces the first, and onResumeActivity shows and
	 * clears it.
	 */
	private Dialog mBackupDialg = null;

	/**
	 * Owner activity, used as the context for every dialog and popover and queried for resources,
	 * theme and its paused or destroyed state.
	 */
	private MainActivity mMainActivity;

	static final String TAG = "MainActivityHelper";

	/**
	 * Picker opened by showPicker or showPickerLimitValue; setupPicker styles whatever this field
	 * holds.
	 */
	private PickerDialog mPickerDlg;

	/**
	 * The one popover this helper tracks. The display methods dismiss it before replacing it,
	 * while createPopover and createPopoverWithUseAlways overwrite it without dismissing.
	 */
	private Popover mCustomPopover;

	private ProgressDialog mProgressDlg;

	/**
	 * Error dialog that dismissErrorDlg can close; only showErrorDialog and
	 * showErrorDialogWithEtcButton set it, not createErrorDialog.
	 */
	private ErrorDialog mErrorDlg;

	/**
	 * Every dialog and popover this helper makes is created against this activity.
	 */
	public MainActivityHelper(MainActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}

	/**
	 * Restyles the tracked popover, doing nothing when there is none. The background, the four
	 * arrow shapes and the grid title color are always applied. s is the item count and is passed
	 * to setupPopoverButtonBg, so the per-item button backgrounds are set only when s is at least
	 * 1.
	 */
	private void applyPopoverTheme(final int s) {
		if (this.mCustomPopover != null) {
			ThemeManager xtm = this.mMainActivity
					.getThemeManager();

			Popover pop = this.mCustomPopover;
			ShapeDrawable popoverBg = xtm.getPopoverBg();
			ShapeDrawable arrowUpShape = xtm.getPopoverArrowUpDownBg(true);
			ShapeDrawable arrowDownShape = xtm.getPopoverArrowUpDownBg(false);
			ShapeDrawable arrowLeftShape = xtm.getPopoverArrowLeftRightBg(true);
			ShapeDrawable arrowRightShape = xtm
					.getPopoverArrowLeftRightBg(false);
			pop.scroller.setBackground(popoverBg);
			pop.arrowUp.setBackground(arrowUpShape);
			pop.arrowDown.setBackground(arrowDownShape);
			pop.arrowLeft.setBackground(arrowLeftShape);
			pop.arrowRight.setBackground(arrowRightShape);
			pop = this.mCustomPopover;
			int color = xtm.getPopoverTitleColor();
			PopoverGridView grid = pop.grid;
			if (grid != null) {
				grid.setTitleColor(color);
			}
			// With zero items there are no buttons, so per-item styling is skipped and the grid
			// keeps no background array for the dismiss listener to release.
			if (s <= 0)
				return;

			pop = this.mCustomPopover;
			StateListDrawable[] arrStateListDrawable = xtm
					.setupPopoverButtonBg(s);
			int color2 = xtm.setupPopoverButtonTextColor();
			grid = pop.grid;
			if (grid != null) {
				// Stored on the grid so the listener from setupPopover can detach these drawables
				// when the popover closes.
				grid.itemBackgrounds = arrStateListDrawable;
				grid.itemSpacing = color2;
			}
		}
	}

	/**
	 * Two-button form of createConfirmDialog. It only builds the dialog; showConfirmDialog is the
	 * one that shows it.
	 */
	public ConfirmDialog createConfirmDialog(String title, String message,
			String strOkButton, String strCancelButton,
			ConfirmDialogListener listener) {
		return this.createConfirmDialog(title, message, strOkButton,
				strCancelButton, true, listener);
	}

	/**
	 * Passes true for isEtcButtonInvisible. The dialog is neither shown nor tracked in mErrorDlg.
	 */
	public ErrorDialog createErrorDialog(String title, String message,
			String strButtonText, Integer type,
			View.OnClickListener mOnClickBtnListener) {
		return this.createErrorDialog(title, message, strButtonText, type, true,
				mOnClickBtnListener);
	}

	/**
	 * Replaces any open popover with a new one for the given item names and shows it beside
	 * anchor, which must be non-null here. The anchor stays unclickable until the setupPopover
	 * listener re-enables popover.anchor. The grid height is capped at the content container
	 * height. The width passed to showAtAnchorInWindow is a share of the screen width plus 5 dp.
	 * On a 1080 px portrait screen at density 3 that is 810 + 15 = 825; in landscape the share
	 * drops from 0.75 to 0.45, giving 486 + 15 = 501.
	 */
	public Popover displayPopover(String title, String[] listNames,
			int itemsPerRow, View anchor) {
		anchor.setClickable(false);
		this.dismissPopover();
		this.mCustomPopover = new Popover(this.mMainActivity, title, listNames,
				itemsPerRow);
		this.setupPopover(this.mCustomPopover, anchor);
		this.applyPopoverTheme(listNames.length);
		int containerHeight = this.mMainActivity.mContentGroupLayout
				.getContainerHeight();
		PopoverGridView grid = this.mCustomPopover.grid;
		if (grid != null) {
			grid.setHeightLimit(containerHeight);
		}
		Resources res = this.mMainActivity.getResources();
		int width = ScreenUtil.getScreenWidth(this.mMainActivity);
		Configuration config = res.getConfiguration();
		double ratio = 0.75;
		if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
			ratio = 0.45;
		}
		width = (int) (width * ratio);
		float density = res.getDisplayMetrics().density;
		// Showing a window for a destroyed activity would fail, so the popover is only built,
		// tracked and returned.
		if (!this.mMainActivity.isDestroyedActivity()) {

			this.mCustomPopover.showAtAnchorInWindow(anchor,
					width + (int) (5 * density), 0);
		}
		return this.mCustomPopover;
	}

	/**
	 * Variant of displayPopover that builds the popover with the switch label and stores the touch
	 * event on it before showing. It tolerates a null anchor and a missing content layout, and it
	 * leaves placement to showOnScreen rather than computing a width.
	 */
	public Popover displayPopoverWithUseAlways(String title,
			List<String> listNames, int itemsPerRow, View anchor,
			MotionEvent event) {

		if (anchor != null)
			anchor.setClickable(false);

		this.dismissPopover();
		this.mCustomPopover = this.createPopoverWithUseAlways(title, listNames,
				itemsPerRow, anchor);
		this.mCustomPopover.touchEvent = event;
		if (this.mMainActivity.mContentGroupLayout != null) {
			int containerHeight = this.mMainActivity.mContentGroupLayout
					.getContainerHeight();
			PopoverGridView grid = this.mCustomPopover.grid;
			if (grid != null) {
				grid.setHeightLimit(containerHeight);
			}
		}
		if (!this.mMainActivity.isDestroyedActivity()) {

			this.mCustomPopover.showOnScreen(anchor);
		}

		return this.mCustomPopover;
	}

	/**
	 * On a configuration change such as rotation, the open popover is dismissed. Its grid height
	 * limit is then reset from the container height, which is read after the change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.mCustomPopover != null) {
			this.mCustomPopover.dismiss();
			if (this.mMainActivity.mContentGroupLayout != null) {
				Popover pop = this.mCustomPopover;
				int containerHeight = this.mMainActivity.mContentGroupLayout
						.getContainerHeight();
				PopoverGridView grid = pop.grid;
				if (grid != null) {
					grid.setHeightLimit(containerHeight);
				}
			}
		}
	}

	/**
	 * Wires teardown for a popover; a null popover is ignored. The popover itself is registered as
	 * its PopupWindow's dismiss listener and is given the listener below in dismissListener. This
	 * must run before applyPopoverTheme stores item backgrounds, so that they have a listener to
	 * release them.
	 */
	public void setupPopover(Popover popover, View anchor) {

		if (popover == null)
			return;

		PopoverDismissListener popoverDismissListener = new PopoverDismissListener() {

			@Override
			public void onDismiss(Popover popover) {
				
				PopoverGridView grid = popover.grid;
				if (grid != null) {
					if (grid.itemBackgrounds != null) {
						int length = grid.itemBackgrounds.length;
						for (int i = 0; i < length; i++) {
							// Clearing each background's callback detaches it from the view it was
							// drawn in, so the dismissed grid is not kept reachable through its
							// drawables.
							Drawable drawable = grid.itemBackgrounds[i];
							drawable.setCallback(null);
							drawable.setState(null);
						}
						grid.itemBackgrounds = null;
					}
					grid.gridItemClickListener = null;
				}
				// Dropping the grid click listener and this listener breaks the references between
				// popover, grid and callers before the content view is recycled.
				popover.dismissListener = null;
				View anchor = popover.anchor;
				if (anchor != null) {
					// Undoes the setClickable(false) from the display methods, so the anchor can
					// open a popover again.
					anchor.setClickable(true);
				}
				CommonUtils.recycleView(popover.contentView);
				// Requests a collection right after the references above are dropped; the runtime
				// is free to ignore the request.
				System.gc();
			}
		};
		PopoverDismissListener listener = popoverDismissListener;
		popover.popupWindow.setOnDismissListener(popover);
		popover.dismissListener = listener;
	}

	/**
	 * Shows an error dialog with no icon type.
	 */
	public ErrorDialog showErrorDialog(String title, String message,
			String strButtonText, View.OnClickListener mOnClickBtnListener) {
		return this.showErrorDialog(title, message, strButtonText, null,
				mOnClickBtnListener);
	}

	/**
	 * Single-button form of showPickerLimitValue.
	 */
	public NumberPickerDialog showPickerLimitValue(String title,
			Integer defaultValue, Integer min, PickerListener listener,
			Context context) {

		return this.showPickerLimitValue(title, defaultValue, false, min,
				listener, context);
	}

	/**
	 * The error dialog and any previous confirm dialog are dismissed first. setCancelable(false)
	 * blocks outside taps, so the back key is handled below instead.
	 */
	public ConfirmDialog createConfirmDialog(String title, String message,
			String strOkButton, String strCancelButton, boolean is2Button,
			ConfirmDialogListener listener) {

		this.dismissErrorDlg();
		this.dismissConfirmDlg();
		this.mConfirmDlg = new ConfirmDialog(this.mMainActivity, is2Button);
		this.mConfirmDlg.setTitle(title);
		this.mConfirmDlg.setMessage(message);
		this.mConfirmDlg.setButtonOkLabel(strOkButton);
		this.mConfirmDlg.setButtonCancelLabel(strCancelButton);

		this.mConfirmDlg.setOnClickBtnListener(listener);
		this.mConfirmDlg.setCancelable(false);
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog without onConfirmAction and reports onCancelAction to the
				// listener when there is one. The true return consumes the key; any other key
				// returns false and keeps its normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (listener != null) {
						listener.onCancelAction();
					}
					return true;
				}
				return false;
			}
		};
		this.mConfirmDlg.setOnKeyListener(onKeyListener);

		return this.mConfirmDlg;
	}

	/**
	 * Builds a non-cancelable error dialog, setting the icon only when type is non-null. It does
	 * not touch mErrorDlg, so neither dismissErrorDlg nor closeAllDialogsAndPopover will reach a
	 * dialog made only here.
	 */
	public ErrorDialog createErrorDialog(String title, String message,
			String strButtonText, Integer type, boolean isEtcButtonInvisible,
			View.OnClickListener mOnClickBtnListener) {

		ErrorDialog errorDialog = new ErrorDialog(this.mMainActivity, isEtcButtonInvisible);
		errorDialog.setCancelable(false);
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.setButtonText(strButtonText);
		if (type != null) {
			errorDialog.setIcon(type);
		}
		errorDialog.mOnClickBtnListener = mOnClickBtnListener;
		
		return errorDialog;
	}

	/**
	 * Closes the tracked error dialog and builds the new one through the five-argument overload.
	 * The dialog is recorded before showDialog, so it can be dismissed even while it is only
	 * parked because the activity is paused.
	 */
	public ErrorDialog showErrorDialog(String title, String message,
			String strButtonText, Integer type,
			View.OnClickListener mOnClickBtnListener) {

		this.dismissErrorDlg();
		ErrorDialog errorDialog = createErrorDialog(title, message, strButtonText, type, mOnClickBtnListener);
		this.mErrorDlg = errorDialog;
		this.showDialog(errorDialog);
		
		return errorDialog;
	}

	/**
	 * Opens a number picker whose start value is raised to at least min: defaultValue 3 with min 5
	 * starts at 5, while 8 with min 5 stays 8. Any exception is logged instead of thrown,
	 * including one from unboxing a null defaultValue or min in the comparison. The method then
	 * returns mPickerDlg, which is null if the failure came before the new dialog was stored.
	 */
	public NumberPickerDialog showPickerLimitValue(String title,
			Integer defaultValue, boolean is2Button, Integer min,
			PickerListener listener, Context context) {

		try {

			this.dismissPicker();
			if (defaultValue < min) {
				defaultValue = min;
			}

			NumberPickerDialog pickerDialog = new NumberPickerDialog(title,
					defaultValue, is2Button, min, listener, context);

			pickerDialog.listener = new PickerCallback(21);

			pickerDialog.show();
			// Must be assigned before setupPicker, which reads mPickerDlg rather than its
			// argument.
			this.mPickerDlg = pickerDialog;
			this.setupPicker(pickerDialog);
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(),
					"showPickerLimitValue Exception: " + ex.getMessage(), ex);
		}
		return (NumberPickerDialog) this.mPickerDlg;
	}

	/**
	 * Creates the content layout for screenId, stamps the resolved id on it and applies the
	 * layout's requested orientation to the activity. params becomes bundle only when it is null
	 * or a Bundle, so the cast cannot throw. For any other object, bundle stays null, and only the
	 * quick order and order list screens, which take params as given, still receive it.
	 * isSupportChangeScreenId accepts exactly the ids handled here, so callers can check it first.
	 */
	public static BaseContentGroupLayout getBaseContentGroupLayout(
			MainActivity mainActivity, int screenId, Object params) {

		UIUtils.gc();

		BaseContentGroupLayout contentGroupLayout = null;

		Bundle bundle = null;
		if ((params == null) || (params instanceof Bundle)) {
			bundle = (Bundle) params;
		}

		switch (screenId) {

		case ScreenId.RATE:
			contentGroupLayout = new RateContentLayout(mainActivity, bundle);
			break;
		case ScreenId.QUICK_ORDER:
			contentGroupLayout = new QuickOrderLayout(mainActivity, params);
			break;
		case ScreenId.OPEN_ORDER:
			contentGroupLayout = new OpenOrderLayout(mainActivity, bundle);
			break;
		case ScreenId.POSITION_LIST:
			contentGroupLayout = new PositionListContentLayout(mainActivity,
					bundle);
			break;
		case ScreenId.ORDER_LIST:
			contentGroupLayout = new OrderListContentLayout(mainActivity,
					params);
			break;
		case ScreenId.ORDER_HISTORY:
			contentGroupLayout = new OrderHistoryContentLayout(mainActivity,
					bundle);
			break;
		case ScreenId.DEALING_HISTORY:
			contentGroupLayout = new DealingHistoryContentLayout(mainActivity);
			break;
		case ScreenId.CURRENCY_PAIRS_SETTING:
			contentGroupLayout = new CurrencyPairContentLayout(mainActivity);
			break;
		case ScreenId.ORDER_INIT_SETTING:
			contentGroupLayout = new OrderInitValueSettingContentLayout(
					mainActivity);
			break;
		case ScreenId.ORDER_SETTING_FOR_CUR_PAIR:
			contentGroupLayout = new CurrencyPairOrderContentLayout(
					mainActivity);
			break;
		case ScreenId.APP_INIT_SETTING:
			contentGroupLayout = new ApplicationInitSettingContentLayout(
					mainActivity);
			break;
		case ScreenId.CHART:
			contentGroupLayout = new ChartContentLayout(mainActivity, bundle);
			break;
		case ScreenId.NEWS:
			contentGroupLayout = new NewsListContentLayout(mainActivity, bundle);
			break;
		case ScreenId.MARGIN_STATE:
			contentGroupLayout = new MarginStatusContentLayout(mainActivity);
			break;
		case ScreenId.TRANSFER_REQUEST:
			contentGroupLayout = new TransferRequestLayout(mainActivity, bundle);
			break;
		case ScreenId.INFORMATION_ALL:
			contentGroupLayout = new NotificationContentLayout(mainActivity);
			break;
		case ScreenId.REQUIRED_MARGIN:
			contentGroupLayout = new MinimumRequiredMarginContentLayout(
					mainActivity);
			break;
		case ScreenId.DEPOSITS_N_WITHDRAWALS:
			contentGroupLayout = new ReceiptHistoryListContentLayout(
					mainActivity, bundle);
			break;
		case ScreenId.ALL_CLOSE_ORDERS:
			contentGroupLayout = new AllCloseOrderLayout(mainActivity, bundle);
			break;
		case ScreenId.QUICK_DEPOSIT:
			contentGroupLayout = new QuickDepositContentLayout(mainActivity);
			break;
		case ScreenId.LICENSE:
			contentGroupLayout = new LicenseContentLayout(mainActivity);
			break;
		case ScreenId.AUTO_SETTLEMENT_SETTING:
			contentGroupLayout = new AutoSettlementContentLayout(mainActivity);
			break;
		case ScreenId.SERVER_SAVED_SETTING:
			contentGroupLayout = new ServerSavedSettingContentLayout(
					mainActivity);
			break;
		case ScreenId.MY_NUMBER:
			contentGroupLayout = new MyNumberContentLayout(mainActivity);
			break;
		case ScreenId.BANK_ACCOUNT:
			contentGroupLayout = new BankAccountContentLayout(mainActivity);
			break;
		case ScreenId.MAIL_SEND_SETTING:
			contentGroupLayout = new MailDeliverySettingContentLayout(
					mainActivity, bundle);
			break;
		case ScreenId.PROFITLOSS_MONTHLY:
			contentGroupLayout = new ProfitLossMonthly(mainActivity);
			break;
		case ScreenId.PROFITLOSS_PERIOD:
			contentGroupLayout = new ProfitLossPeriod(mainActivity);
			break;
		case ScreenId.ECONOMIC_CALENDAR:
			contentGroupLayout = new EconomicCalendar(mainActivity);
			break;
		case ScreenId.SECURITIES_LIQUIDATION_LOG:
			contentGroupLayout = new SecuritiesLiquidationLogContentLayout(
					mainActivity);
			break;
		case ScreenId.SPECIFIED_RATE_SETTING:
			contentGroupLayout = new SpecifiedRateSettingContentLayout(
					mainActivity);
			break;
		case ScreenId.BULK_SETTLEMENT_ORDER:
			// shown as the all-close order screen
			contentGroupLayout = new AllCloseOrderLayout(mainActivity, bundle);
			// Reassigned so the layout reports ALL_CLOSE_ORDERS as its id rather than the bulk id
			// passed in.
			screenId = ScreenId.ALL_CLOSE_ORDERS;
			break;
		case ScreenId.HOMEPAGE:
			contentGroupLayout = new HomePageContentLayout(mainActivity);
			break;
		case ScreenId.MANUAL:
			contentGroupLayout = new ManualContentLayout(mainActivity);
			break;
		case ScreenId.PUSH_NOTIFICATION_SETTING:
			contentGroupLayout = new PushNotificationSettingContentLayout(
					mainActivity, ScreenId.PUSH_NOTIFICATION_SETTING);
			break;
		case ScreenId.SPECIFIED_RATE_SETTING_PNS:
			contentGroupLayout = new SpecifiedRateSettingPnsContentLayout(
					mainActivity);
			break;
		case ScreenId.CHANGE_PASSWORD:
			contentGroupLayout = new ChangePasswordContentLayout(mainActivity);
			break;
		case ScreenId.DOWNLOAD_REPORT:
			contentGroupLayout = new DownloadReportMenuLayout(mainActivity);
			break;
		case ScreenId.FX_KEISAN_TOOL:
			contentGroupLayout = new FXKeisanToolContentLayout(mainActivity);
			break;
		case ScreenId.DESIGN_SETTING:
			contentGroupLayout = new DesignSettingContentLayout(mainActivity);
			break;
		case ScreenId.SWAP_TRANSFER:
			contentGroupLayout = new SwapTransferListContentLayout(mainActivity);
			break;
		case ScreenId.CFD_NEW_ACCOUNT:
			contentGroupLayout = new CfdNewAccountContentLayout(mainActivity);
			break;
		case ScreenId.ACCOUNT_TRANSFER:
			contentGroupLayout = new AccountTransferLayout(mainActivity, bundle);
			break;
		case ScreenId.SECURE_PASSWORD_CHANGE:
			contentGroupLayout = new SecurePasswordChangeLayout(mainActivity,
					bundle);
			break;
		case ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING:
			contentGroupLayout = new SecurePasswordSaveTypeSettingContentLayout(
					mainActivity, bundle);
			break;
		case ScreenId.SECURITY_SETTING:
			contentGroupLayout = new SecuritySettingContentLayout(mainActivity);
			break;
		case ScreenId.SECURE_PASSWORD_REGIST:
			// This screen always shows its top-left button and shortcut menu. A new Bundle is made
			// when none was passed; a Bundle that was passed in is changed in place.
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putBoolean("isShowTopLeftButton", true);
			bundle.putBoolean("isShowShortcutMenu", true);
			contentGroupLayout = new SecurePasswordRegistLayout(mainActivity,
					bundle);
			break;
		case ScreenId.RAKUTEN_REWARD_FINISHED:
			contentGroupLayout = new RakutenRewardFinishedLayout(mainActivity);
			break;
		default:
			screenId = -1;
			break;

		}// switch

		contentGroupLayout.setScreenId(screenId);
		// Each screen switch reapplies the new screen's rotation mode as the activity's requested
		// orientation.
		mainActivity.setRequestedOrientation(contentGroupLayout.getRotationOption().rotationMode);
		return contentGroupLayout;

	}// getBaseContentGroupLayout

	/**
	 * Returns true for every id that getBaseContentGroupLayout builds, including
	 * BULK_SETTLEMENT_ORDER, and false for any other value. A new screen needs a case in both
	 * switches.
	 */
	public static boolean isSupportChangeScreenId(int screenId) {

		switch (screenId) {

		case ScreenId.RATE:
		case ScreenId.QUICK_ORDER:
		case ScreenId.OPEN_ORDER:
		case ScreenId.POSITION_LIST:
		case ScreenId.ORDER_LIST:
		case ScreenId.ORDER_HISTORY:
		case ScreenId.DEALING_HISTORY:
		case ScreenId.CURRENCY_PAIRS_SETTING:
		case ScreenId.ORDER_INIT_SETTING:
		case ScreenId.ORDER_SETTING_FOR_CUR_PAIR:
		case ScreenId.APP_INIT_SETTING:
		case ScreenId.CHART:
		case ScreenId.NEWS:
		case ScreenId.MARGIN_STATE:
		case ScreenId.TRANSFER_REQUEST:
		case ScreenId.INFORMATION_ALL:
		case ScreenId.REQUIRED_MARGIN:
		case ScreenId.DEPOSITS_N_WITHDRAWALS:
		case ScreenId.ALL_CLOSE_ORDERS:
		case ScreenId.QUICK_DEPOSIT:
		case ScreenId.LICENSE:
		case ScreenId.AUTO_SETTLEMENT_SETTING:
		case ScreenId.SERVER_SAVED_SETTING:
		case ScreenId.MY_NUMBER:
		case ScreenId.BANK_ACCOUNT:
		case ScreenId.MAIL_SEND_SETTING:
		case ScreenId.PROFITLOSS_MONTHLY:
		case ScreenId.PROFITLOSS_PERIOD:
		case ScreenId.ECONOMIC_CALENDAR:
		case ScreenId.SECURITIES_LIQUIDATION_LOG:
		case ScreenId.SPECIFIED_RATE_SETTING:
		case ScreenId.BULK_SETTLEMENT_ORDER:
		case ScreenId.HOMEPAGE:
		case ScreenId.MANUAL:
		case ScreenId.PUSH_NOTIFICATION_SETTING:
		case ScreenId.SPECIFIED_RATE_SETTING_PNS:
		case ScreenId.CHANGE_PASSWORD:
		case ScreenId.DOWNLOAD_REPORT:
		case ScreenId.FX_KEISAN_TOOL:
		case ScreenId.DESIGN_SETTING:
		case ScreenId.SWAP_TRANSFER:
		case ScreenId.CFD_NEW_ACCOUNT:
		case ScreenId.ACCOUNT_TRANSFER:
		case ScreenId.SECURE_PASSWORD_CHANGE:
		case ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING:
		case ScreenId.SECURITY_SETTING:
		case ScreenId.SECURE_PASSWORD_REGIST:
		case ScreenId.RAKUTEN_REWARD_FINISHED:
			return true;

		}

		return false;
	}// isSupportChangeScreenId

	/**
	 * Sets the done and cancel labels from string resources and makes the picker non-cancelable.
	 * It styles mPickerDlg, so that field must already hold the dialog being set up.
	 */
	private void setupPicker(PickerDialog pickerdialog) {
		this.mPickerDlg.setOkText(this.mMainActivity
				.getString(R.string.BUTTON_DONE));
		this.mPickerDlg.setCancelText(this.mMainActivity
				.getString(R.string.ALERTVIEW_BUTTON_CANCEL));
		this.mPickerDlg.setCancelable(false);
	}

	/**
	 * Shows dialog at once while the activity is running, parks it in mBackupDialg while paused,
	 * and drops it once the activity is destroyed. Exceptions from show are logged, not thrown.
	 */
	private void showDialog(Dialog dialog) {
		try {
			if (!this.mMainActivity.isDestroyedActivity()) {
				if (this.mMainActivity.isPausedActivity()) {
					// A second dialog requested in the same pause overwrites this one, so only the
					// last request appears on resume.
					this.mBackupDialg = dialog;
				} else {
					dialog.show();
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "showDialog Exception: "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * Closes every tracked dialog kind and the popover. Each dismiss method tolerates an empty
	 * field, so calling this when nothing is open, or twice in a row, does nothing further.
	 */
	public void closeAllDialogsAndPopover() {
		this.dismissConfirmDlg();
		this.dismissErrorDlg();
		this.dismissPicker();
		this.dismissPopover();
		this.dismissProgressDlg();
		this.dismissActionSheet();
	}

	/**
	 * Builds, wires and themes a popover and makes it the tracked one without showing it; any
	 * popover tracked before is replaced, not dismissed.
	 */
	public Popover createPopover(String title, List<String> listNames,
			int itemsPerRow, View anchor) {
		this.mCustomPopover = new Popover(this.mMainActivity, title, listNames,
				itemsPerRow);
		this.setupPopover(this.mCustomPopover, anchor);
		this.applyPopoverTheme(listNames.size());
		return this.mCustomPopover;
	}

	/**
	 * Same as createPopover, but the popover is also given the POPOVER_SWITCH_LABEL string.
	 */
	public Popover createPopoverWithUseAlways(String title,
			List<String> listNames, int itemsPerRow, View anchor) {
		this.mCustomPopover = new Popover(
				this.mMainActivity,
				title,
				listNames,
				itemsPerRow,
				this.mMainActivity
						.getString(R.string.POPOVER_SWITCH_LABEL));
		this.setupPopover(this.mCustomPopover, anchor);
		this.applyPopoverTheme(listNames.size());
		return this.mCustomPopover;
	}

	public void dismissActionSheet() {
		if (this.mActionSheetDlg != null) {
			this.mActionSheetDlg.dismiss();
			this.mActionSheetDlg = null;
		}
	}

	/**
	 * Always leaves mConfirmDlg null, whether or not a dialog was open.
	 */
	public void dismissConfirmDlg() {
		if (this.mConfirmDlg != null) {
			this.mConfirmDlg.dismiss();
		}
		this.mConfirmDlg = null;
	}

	public void dismissErrorDlg() {
		if (this.mErrorDlg != null) {
			this.mErrorDlg.dismiss();
		}
		this.mErrorDlg = null;
	}

	public void dismissPicker() {
		if (this.mPickerDlg != null) {
			this.mPickerDlg.dismiss();
			this.mPickerDlg = null;
		}
	}

	public void dismissPopover() {

		if (this.mCustomPopover == null) {
			return;
		}
		this.mCustomPopover.dismiss();
		this.mCustomPopover = null;
	}

	public void dismissProgressDlg() {

	}

	/**
	 * Replaces any open action sheet with one built by UIUtils.createActionSheet, shows it through
	 * showDialog, then resizes its window. The current attributes are copied first so that only
	 * the size changes: -1 is MATCH_PARENT and -2 is WRAP_CONTENT, which gives a full-width sheet
	 * as tall as its content. Failures are logged, and the field is returned as it then stands.
	 */
	public AlertDialog displayActionSheet(String[] listNames,
			DialogInterface.OnClickListener listener, ThemeManager themeManager) {

		try {

			this.dismissActionSheet();
			this.mActionSheetDlg = UIUtils.createActionSheet(this.mMainActivity, listNames,
					listener, themeManager);
			this.showDialog(this.mActionSheetDlg);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(this.mActionSheetDlg.getWindow()
					.getAttributes());
			layoutParams.width = -1;
			layoutParams.height = -2;
			this.mActionSheetDlg.getWindow().setAttributes(layoutParams);

		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(),
					"displayActionSheet Exception: " + ex.getMessage(), ex);
		}
		return this.mActionSheetDlg;
	}

	/**
	 * Shows the dialog parked by showDialog while paused, then forgets it. If show throws, the
	 * exception is swallowed before the field is cleared, so the same dialog is tried again on the
	 * next resume.
	 */
	public void onResumeActivity() {

		try {
			if (this.mBackupDialg != null) {
				this.mBackupDialg.show();
				this.mBackupDialg = null;
			}
		} catch (Exception ex) {
			return;
		}

	}

	/**
	 * Hands url to whichever activity handles ACTION_VIEW. With no handler, startActivity throws
	 * ActivityNotFoundException, which propagates to the caller.
	 */
	public void openUrlInBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.mMainActivity.startActivity(intent);
	}

	/**
	 * Builds the two-button dialog, which also closes any open error and confirm dialog, then
	 * shows it through showDialog so it is parked if the activity is paused.
	 */
	public ConfirmDialog showConfirmDialog(String title, String message,
			String strOkButton, String strCancelButton,
			ConfirmDialogListener listener) {
		this.createConfirmDialog(title, message, strOkButton, strCancelButton,
				listener);

		this.showDialog(this.mConfirmDlg);

		return this.mConfirmDlg;
	}

	/**
	 * Builds the error dialog directly instead of through createErrorDialog so that it can set
	 * both button texts and make the extra button visible. It is tracked in mErrorDlg for later
	 * dismissal.
	 */
	public ErrorDialog showErrorDialogWithEtcButton(String title, String message,
			String strButtonText, String strEtcButton,
			View.OnClickListener mOnClickBtnListener) {

		this.dismissErrorDlg();

		ErrorDialog errorDialog = new ErrorDialog(this.mMainActivity, true);
		errorDialog.setCancelable(false);
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.mButton.setText(strButtonText);
		errorDialog.mEtcButton.setText(strEtcButton);
		errorDialog.mEtcButton.setVisibility(View.VISIBLE);
		errorDialog.mOnClickBtnListener = mOnClickBtnListener;

		this.mErrorDlg = errorDialog;

		this.showDialog(this.mErrorDlg);

		return this.mErrorDlg;
	}

	/**
	 * Asks for confirmation before leaving the app for the browser. The message is the
	 * LAUNCH_BROWSER string formatted with the configured applicationName, using the fallback
	 * passed to getStringOrDefault when none is configured. Cancel does nothing; confirm opens url
	 * the same way openUrlInBrowser does.
	 */
	public void showOpenUrlForBrowserDialog(final String url) {
		final MainActivity mainActivity = this.mMainActivity;
		String message = mainActivity.getString(
				R.string.LAUNCH_BROWSER,
				AppConfig.getStringOrDefault("applicationName",
						""));
		this.showConfirmDialog(
				null,
				message,
				mainActivity.getString(R.string.ALERTVIEW_BUTTON_PROCEES),
				mainActivity.getString(R.string.ALERTVIEW_BUTTON_CANCEL),
				new ConfirmDialogListener() {

					@Override
					public void onCancelAction() {
					}

					@Override
					public void onConfirmAction() {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								uri);
						MainActivityHelper.this.mMainActivity
								.startActivity(intent);
					}
				});
	}

	/**
	 * Opens a picker bounded by min and max through NumberPickerDialog.create, then applies labels
	 * and non-cancelable. Unlike showPickerLimitValue, it neither clamps rowDefault nor calls show
	 * here. Exceptions are logged and the field is returned.
	 */
	public NumberPickerDialog showPicker(String title, Integer rowDefault,
			Integer min, Integer max, PickerListener listener, Context context) {
		try {
			this.dismissPicker();
			this.mPickerDlg = NumberPickerDialog.create(title, rowDefault, min,
					max, listener, context);
			this.setupPicker(this.mPickerDlg);
		} catch (Exception ex) {
			Log.e(this.getClass().getSimpleName(), "showPicker Exception: "
					+ ex.getMessage(), ex);
		}
		return (NumberPickerDialog) this.mPickerDlg;
	}

	/**
	 * Reset prompt with fixed Japanese text and yes/no labels rather than string resources;
	 * listener receives the confirm or cancel result.
	 */
	public void showResetDialog(ConfirmDialogListener listener) {
		this.showConfirmDialog(null, "既定値に戻します\nよろしいですか",
				"はい", "いいえ", listener);
	}
}
