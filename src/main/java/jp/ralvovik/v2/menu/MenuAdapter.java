/*
 * Supplies the rows and section headers of a menu list that groups screens under sticky section
 * headers. The constructor reads the app version and the about title, then buildMenuItemList fills
 * mMenuItems in a fixed order, adding some entries only when a URL is configured. It then drops
 * entries named in two config exclusion arrays, plus the PIN registration entry when its login
 * condition fails. The list then calls getCount, getItem, getView, getHeaderId and getHeaderView,
 * which all read mMenuItems by position. Login state lives in two places: the logout item's
 * enabled flag, toggled by onFinishLogIn and onFinishLogOut, and the activity's raptor settings,
 * read directly when a row is drawn.
 */
package jp.ralvovik.v2.menu;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.check.CommonUtils;

import app.trading.AppConfig;
import app.trading.PasswordStatus;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	/**
	 * List order is the display order. Items of one section must stay adjacent, because headers
	 * are keyed by the section string resource that getHeaderId returns.
	 */
	private List<MenuItemInfo> mMenuItems;
	/**
	 * Stays empty if the package version lookup in the constructor fails.
	 */
	private String mVersion = "";
	private String mAbout = "";
	private MainActivity mMainActivity;
	private LayoutInflater inflater;
	/**
	 * Set only inside buildMenuItemList; onFinishLogIn and onFinishLogOut dereference it.
	 */
	private MenuItemInfo mLogoutMenuItem;
	
	/**
	 * Order matters here: mVersion and mAbout are set first, and buildMenuItemList must run before
	 * onFinishLogIn, because only it assigns mLogoutMenuItem.
	 */
	public MenuAdapter(final MainActivity activity) {
		super();
		inflater = LayoutInflater.from(activity);
		mMainActivity = activity;
		try {
			// On NameNotFoundException the version stays the empty string, so the Version row
			// shows no value.
			mVersion = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// ignore
		}
		final String applicationName = AppConfig.getStringOrDefault("applicationName", "");
		// Formats the about-section header with the configured application name, or with an empty
		// string when that key is absent.
		mAbout = mMainActivity.getString(R.string.MENUSECTION_ABOUT, applicationName);
		buildMenuItemList();
		// Without this, an adapter created after login would show Logout disabled, since
		// buildMenuItemList always creates that item with enabled false.
		if (mMainActivity.raptor.settings.loggedIn) {
			onFinishLogIn();
		}
	}

	/**
	 * Returns true when the item's activity name is not in the set. The match is exact and
	 * case-sensitive, because HashSet.contains relies on String.equals.
	 */
	public static boolean isNotExcluded(final HashSet<String> excludeMenuList, MenuItemInfo itemInfo) {
		return !excludeMenuList.contains(itemInfo.getActivityName());
	}

	/**
	 * Items are appended to whatever list already exists rather than to a fresh one. Each section
	 * block adds its entries in the order shown, and that order becomes the display order.
	 */
	public void buildMenuItemList() {
		if (mMenuItems == null) {
			mMenuItems = new ArrayList<MenuItemInfo>();
		}
		// One variable is reused for every entry; each block assigns it and adds it to the list
		// before the next assignment.
		MenuItemInfo itemInfo;
		{ // MENUSECTION_RATE
			// 0
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_RATE), R.string.MENUSECTION_RATE, ScreenId.RATE, "Rate");
			itemInfo.setIconId("menu_icon_rate");
			itemInfo.setShortcutId("menu_shortcut_rate");
			mMenuItems.add(itemInfo);
			// 14
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_CHART), R.string.MENUSECTION_RATE, ScreenId.CHART, "Chart");
			itemInfo.setIconId("menu_icon_chart");
			itemInfo.setShortcutId("menu_shortcut_chart");
			mMenuItems.add(itemInfo);
			// 47
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SPECIFIED_RATE_SETTING_PNS), R.string.MENUSECTION_RATE, ScreenId.SPECIFIED_RATE_SETTING_PNS, "SpecifiedRateSettingPns");
			itemInfo.setIconId("menu_icon_ratenotification");
			itemInfo.setShortcutId("menu_shortcut_ratenotification");
			mMenuItems.add(itemInfo);
		}
		{ // MENUSECTION_LIST
			// 5
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_POSITION_LIST), R.string.MENUSECTION_LIST, ScreenId.POSITION_LIST, "PositionList");
			itemInfo.setIconId("menu_icon_position_list");
			itemInfo.setShortcutId("menu_shortcut_position_list");
			mMenuItems.add(itemInfo);
			// 6
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ORDER_LIST), R.string.MENUSECTION_LIST, ScreenId.ORDER_LIST, "OrderList");
			itemInfo.setIconId("menu_icon_order_list");
			itemInfo.setShortcutId("menu_shortcut_order_list");
			mMenuItems.add(itemInfo);
			// 3
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_QUICK_ORDER), R.string.MENUSECTION_LIST, ScreenId.QUICK_ORDER, "QuickOrder");
			itemInfo.setIconId("menu_icon_quick_order");
			itemInfo.setShortcutId("menu_shortcut_quick_order");
			mMenuItems.add(itemInfo);
			// 4
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_OPEN_ORDER), R.string.MENUSECTION_LIST, ScreenId.OPEN_ORDER, "OpenOrder");
			itemInfo.setIconId("menu_icon_open_order");
			itemInfo.setShortcutId("menu_shortcut_open_order");
			// Overrides only the shortcut text for this entry; the row label still comes from the
			// string resource.
			itemInfo.setShortcutLabel("通常注文");
			mMenuItems.add(itemInfo);
			// 23
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ALL_CLOSE_ORDER), R.string.MENUSECTION_LIST, ScreenId.ALL_CLOSE_ORDERS, "AllCloseOrder");
			itemInfo.setIconId("menu_icon_all_close_order");
			itemInfo.setShortcutId("menu_shortcut_all_close_order");
			mMenuItems.add(itemInfo);
			// 55
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SWAP_TRANSFER), R.string.MENUSECTION_LIST, ScreenId.SWAP_TRANSFER, "SwapTransfer");
			itemInfo.setIconId("menu_icon_swap_transfer");
			itemInfo.setShortcutId("menu_shortcut_swap_transfer");
			mMenuItems.add(itemInfo);
		}
		{ // MENUSECTION_HISTORY
			// 7
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ORDER_HISTORY), R.string.MENUSECTION_HISTORY, ScreenId.ORDER_HISTORY, "OrderHistory");
			itemInfo.setIconId("menu_icon_order_history");
			itemInfo.setShortcutId("menu_shortcut_order_history");
			mMenuItems.add(itemInfo);
			// 8
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_TRADE_HISTORY), R.string.MENUSECTION_HISTORY, ScreenId.DEALING_HISTORY, "DealingHistory");
			itemInfo.setIconId("menu_icon_trade_history");
			itemInfo.setShortcutId("menu_shortcut_trade_history");
			mMenuItems.add(itemInfo);
			// 22
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_DEPOSITS_N_WITHDRAWALS), R.string.MENUSECTION_HISTORY, ScreenId.DEPOSITS_N_WITHDRAWALS, "ReceiptHistoryList");
			itemInfo.setIconId("menu_icon_deposits_n_withdrawals");
			itemInfo.setShortcutId("menu_shortcut_deposits_n_withdrawals");
			mMenuItems.add(itemInfo);
			// 36
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_PROFITLOSS_PERIOD), R.string.MENUSECTION_HISTORY, ScreenId.PROFITLOSS_PERIOD, "ProfitLossPeriod");
			itemInfo.setIconId("menu_icon_pl_summary");
			itemInfo.setShortcutId("menu_shortcut_pl_summary");
			mMenuItems.add(itemInfo);
			// 35
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_PROFITLOSS_MONTHLY), R.string.MENUSECTION_HISTORY, ScreenId.PROFITLOSS_MONTHLY, "ProfitLossMonthly");
			itemInfo.setIconId("menu_icon_pl_summary_month");
			itemInfo.setShortcutId("menu_shortcut_pl_summary_month");
			mMenuItems.add(itemInfo);
		}
		{ // MENUSECTION_INFORMATION
			// 19
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_INFORMATION_ALL), R.string.MENUSECTION_INFORMATION, ScreenId.INFORMATION_ALL, "Notification");
			itemInfo.setIconId("menu_icon_information_customer");
			itemInfo.setShortcutId("menu_shortcut_information_customer");
			mMenuItems.add(itemInfo);
			// 15
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_NEWS), R.string.MENUSECTION_INFORMATION, ScreenId.NEWS, "NewsList");
			itemInfo.setIconId("menu_icon_news");
			itemInfo.setShortcutId("menu_shortcut_news");
			mMenuItems.add(itemInfo);
			// 16
			final Uri marketNaviUri = AppConfig.getUri("marketNaviURL");
			// Market navi appears only when marketNaviURL is configured. Its label comes from
			// config rather than resources and falls back to an empty string.
			if (marketNaviUri != null) {
				final String marketNaviTitle = AppConfig.getStringOrDefault("marketNaviTitle", "");
				itemInfo = new MenuItemInfo(marketNaviTitle, R.string.MENUSECTION_INFORMATION, ScreenId.MAKET_NAVI, "MarketNavi", marketNaviUri, true);
				itemInfo.setIconId("menu_icon_marketnavi");
				itemInfo.setShortcutId("menu_shortcut_marketnavi");
				// Company id "4" leaves the shortcut label unset here; every other id gets this
				// explicit shortcut label.
				if (!AppConfig.getString("companyId").equals("4")) {
					itemInfo.setShortcutLabel("マーケットナビ");
				}
				mMenuItems.add(itemInfo);
			}
			// 45
			final Uri globalMarketInfoURL = AppConfig.getUri("globalMarketInfoURL");
			// Added only when globalMarketInfoURL is configured.
			if (globalMarketInfoURL != null) {
				itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_GLOBAL_MARKET_INFORMATION), R.string.MENUSECTION_INFORMATION, ScreenId.GLOBAL_MARKET_INFORMATION, "GlobalMarketInformation", globalMarketInfoURL, true);
				itemInfo.setIconId("menu_icon_globalmarketinfo");
				itemInfo.setShortcutId("menu_shortcut_globalmarketinfo");
				mMenuItems.add(itemInfo);
			}
			// 37
			final Uri economicCalendarUrl = AppConfig.getUri("economicCalendarURL");
			// Always added; both the label and the last constructor flag depend on
			// economicCalendarURL. With no URL the label is MENUITEM_ECONOMIC_CALENDAR and the
			// flag is true. With a URL the label is MENUITEM_ECONOMIC_CALENDAR_URL and the flag is
			// false.
			itemInfo = new MenuItemInfo(getString(economicCalendarUrl == null ? R.string.MENUITEM_ECONOMIC_CALENDAR : R.string.MENUITEM_ECONOMIC_CALENDAR_URL), R.string.MENUSECTION_INFORMATION, ScreenId.ECONOMIC_CALENDAR, "EconomicCalendar", economicCalendarUrl, economicCalendarUrl == null);
			itemInfo.setIconId("menu_icon_economic_indicators");
			itemInfo.setShortcutId("menu_shortcut_economic_indicators");
			mMenuItems.add(itemInfo);
			// 38
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SECURITIES_LIQUIDATION), R.string.MENUSECTION_INFORMATION, ScreenId.SECURITIES_LIQUIDATION_LOG, "SecuritiesLiquidationLog");
			itemInfo.setIconId("menu_icon_swap_point");
			itemInfo.setShortcutId("menu_shortcut_swap_point");
			mMenuItems.add(itemInfo);
			// 21
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_REQUIRED_MARGIN), R.string.MENUSECTION_INFORMATION, ScreenId.REQUIRED_MARGIN, "MinimumRequiredMargin");
			itemInfo.setIconId("menu_icon_required_margin");
			itemInfo.setShortcutId("menu_shortcut_required_margin");
			mMenuItems.add(itemInfo);
			// 51
			itemInfo = new MenuItemInfo("FX計算ツール", R.string.MENUSECTION_INFORMATION, ScreenId.FX_KEISAN_TOOL, "FXKeisanTool");
			itemInfo.setIconId("menu_icon_fxkeisan");
			itemInfo.setShortcutId("menu_shortcut_fxkeisan");
			if (AppConfig.getString("companyId").equals("2")) {
				itemInfo.setLabel("売買損益・ﾛｽｶｯﾄｼﾐｭﾚｰｼｮﾝ");
				itemInfo.setShortcutLabel("シミュレーション");
			}
			mMenuItems.add(itemInfo);
			// 41
			final Uri analysysMoUrl = AppConfig.getUri("analysysMoURL");
			// Added only with a configured analysysMoURL; company id "2" replaces its label.
			if (analysysMoUrl != null) {
				itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ANALYSISMO), R.string.MENUSECTION_INFORMATION, ScreenId.ANALYSISMO, "AnalysisMo", analysysMoUrl, false);
				itemInfo.setIconId("menu_icon_analysis");
				itemInfo.setShortcutId("menu_shortcut_analysis");
				if (AppConfig.getString("companyId").equals("2")) {
					itemInfo.setLabel("勝利へのあゆみ");
				}
				mMenuItems.add(itemInfo);
			}
			// 44
			final Uri lionPlusURL = AppConfig.getUri("lionPlusURL");
			// Added only with a configured lionPlusURL.
			if (lionPlusURL != null) {
				itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_LION_PLUS), R.string.MENUSECTION_INFORMATION, ScreenId.LION_PLUS, "LionPlus", lionPlusURL, false);
				itemInfo.setIconId("menu_icon_chartplus");
				itemInfo.setShortcutId("menu_shortcut_chartplus");
				mMenuItems.add(itemInfo);
			}
			// 50
			{
				// Unlike the URL blocks above, this entry is added even when the MatrixChart key
				// yields no URI, so a null URI can reach MenuItemInfo. It also reuses the
				// chart-plus icon and shortcut keys.
				final Uri matrixchartUrl = AppConfig.getUri("MatrixChart");
				itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_MATRIX_CHART), R.string.MENUSECTION_INFORMATION, ScreenId.MATRIX_CHART, "MatrixChart", matrixchartUrl, false);
				itemInfo.setIconId("menu_icon_chartplus");
				itemInfo.setShortcutId("menu_shortcut_chartplus");
				mMenuItems.add(itemInfo);
			}
			// 42
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_HONEPAGE), R.string.MENUSECTION_INFORMATION, ScreenId.HOMEPAGE, "HomePage");
			itemInfo.setIconId("menu_icon_homepage");
			itemInfo.setShortcutId("menu_shortcut_homepage");
			mMenuItems.add(itemInfo);
			// 43
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_MANUAL), R.string.MENUSECTION_INFORMATION, ScreenId.MANUAL, "Manual");
			itemInfo.setIconId("menu_icon_manual");
			itemInfo.setShortcutId("menu_shortcut_manual");
			mMenuItems.add(itemInfo);
			// 58
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_CFD_NEW_ACCOUNT), R.string.MENUSECTION_INFORMATION, ScreenId.CFD_NEW_ACCOUNT, "CfdNewAccount");
			itemInfo.setIconId("menu_icon_cfd_new_account");
			itemInfo.setShortcutId("menu_shortcut_cfd_new_account");
			// Sets the disable-shortcut flag while keeping a shortcut id. The same flag is also
			// set on PIN registration, Logout, Version and License.
			itemInfo.setDisableShortcut(true);
			mMenuItems.add(itemInfo);
			
			getString(R.string.MENUITEM_RAKUTEN_REWARD_MISSION);
			getString(R.string.MENUITEM_RAKUTEN_REWARD_PORTAL);
			getString(R.string.MENUITEM_RAKUTEN_REWARD_FINISHED);
		}
		{ // MENUSECTION_ACCOUNT
			// 17
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_MARGIN_STATE), R.string.MENUSECTION_ACCOUNT, ScreenId.MARGIN_STATE, "MarginStatus");
			itemInfo.setIconId("menu_icon_margin_state");
			itemInfo.setShortcutId("menu_shortcut_margin_state");
			mMenuItems.add(itemInfo);
			// 28
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_AUTO_SETTLEMENT_SETTING), R.string.MENUSECTION_ACCOUNT, ScreenId.AUTO_SETTLEMENT_SETTING, "AutoSettlement");
			itemInfo.setIconId("menu_icon_auto_settlement_setting");
			itemInfo.setShortcutId("menu_shortcut_auto_settlement_setting");
			mMenuItems.add(itemInfo);
			// 24
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_QUICK_DEPOSIT), R.string.MENUSECTION_ACCOUNT, ScreenId.QUICK_DEPOSIT, "QuickDeposit");
			itemInfo.setIconId("menu_icon_quick_deposit");
			itemInfo.setShortcutId("menu_shortcut_quick_deposit");
			mMenuItems.add(itemInfo);
			// 57
			final Uri depositUrl = AppConfig.getUri("depositURL");
			// Always added, and the last flag is true only when depositURL is absent. The entry
			// shares the quick-deposit icon and shortcut keys but keeps its own screen id.
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_DEPOSIT), R.string.MENUSECTION_ACCOUNT, ScreenId.DEPOSIT, "Deposit", depositUrl, depositUrl == null);
			itemInfo.setIconId("menu_icon_quick_deposit");
			itemInfo.setShortcutId("menu_shortcut_quick_deposit");
			mMenuItems.add(itemInfo);
			// 18
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_WITHDRAWAL_REQUEST), R.string.MENUSECTION_ACCOUNT, ScreenId.TRANSFER_REQUEST, "TransferRequest");
			itemInfo.setIconId("menu_icon_withdrawal_request");
			itemInfo.setShortcutId("menu_shortcut_withdrawal_request");
			mMenuItems.add(itemInfo);
			// 59
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ACCOUNT_TRANSFER), R.string.MENUSECTION_ACCOUNT, ScreenId.ACCOUNT_TRANSFER, "AccountTransfer");
			itemInfo.setIconId("menu_icon_account_transfer");
			itemInfo.setShortcutId("menu_shortcut_account_transfer");
			mMenuItems.add(itemInfo);
			// 33
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_BANK_ACCOUNT), R.string.MENUSECTION_ACCOUNT, ScreenId.BANK_ACCOUNT, "BankAccount");
			itemInfo.setIconId("menu_icon_bank_account");
			itemInfo.setShortcutId("menu_shortcut_bank_account");
			mMenuItems.add(itemInfo);
			// 34
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_MAILDELIVERY_SETTING), R.string.MENUSECTION_ACCOUNT, ScreenId.MAIL_SEND_SETTING, "MailDeliverySetting");
			itemInfo.setIconId("menu_icon_mailnotification");
			itemInfo.setShortcutId("menu_shortcut_mailnotification");
			mMenuItems.add(itemInfo);
			// 39
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SPECIFIED_RATE_SETTING), R.string.MENUSECTION_ACCOUNT, ScreenId.SPECIFIED_RATE_SETTING, "SpecifiedRateSetting");
			itemInfo.setIconId("menu_icon_target_mail");
			itemInfo.setShortcutId("menu_shortcut_target_mail");
			mMenuItems.add(itemInfo);
			// 32
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_IMAGE_UPLOAD), R.string.MENUSECTION_ACCOUNT, ScreenId.MY_NUMBER, "MyNumber");
			itemInfo.setIconId("menu_icon_number");
			itemInfo.setShortcutId("menu_shortcut_number");
			mMenuItems.add(itemInfo);
			// 48
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_CHANGE_PASSWORD), R.string.MENUSECTION_ACCOUNT, ScreenId.CHANGE_PASSWORD, "ChangePassword");
			itemInfo.setIconId("menu_icon_pass_change");
			itemInfo.setShortcutId("menu_shortcut_pass_change");
			mMenuItems.add(itemInfo);
			// 63
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SECURE_PASSWORD_REGIST), R.string.MENUSECTION_ACCOUNT, ScreenId.SECURE_PASSWORD_REGIST, "SecurePasswordRegist");
			itemInfo.setIconId("menu_icon_register_pin");
			itemInfo.setShortcutId("menu_shortcut_register_pin");
			itemInfo.setDisableShortcut(true);
			mMenuItems.add(itemInfo);
			// 60
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SECURE_PASSWORD_CHANGE), R.string.MENUSECTION_ACCOUNT, ScreenId.SECURE_PASSWORD_CHANGE, "SecurePasswordChange");
			itemInfo.setIconId("menu_icon_change_pin");
			itemInfo.setShortcutId("menu_shortcut_change_pin");
			mMenuItems.add(itemInfo);
			// 61
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SECURE_PASSWORD_SAVE_TYPE_SETTING), R.string.MENUSECTION_ACCOUNT, ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING, "SecurePasswordSaveTypeSetting");
			itemInfo.setIconId("menu_icon_save_pin");
			itemInfo.setShortcutId("menu_shortcut_save_pin");
			mMenuItems.add(itemInfo);
			// 49
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_DOWNLOAD_REPORT), R.string.MENUSECTION_ACCOUNT, ScreenId.DOWNLOAD_REPORT, "DownloadReportMenu");
			itemInfo.setIconId("menu_icon_reportdl");
			itemInfo.setShortcutId("menu_shortcut_reportdl");
			mMenuItems.add(itemInfo);
		}
		{ // MENUSECTION_SETTINGS
			// 9
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_CURRENCY_PAIR_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.CURRENCY_PAIRS_SETTING, "CurrencyPair");
			itemInfo.setIconId("menu_icon_currency_pair_setting");
			itemInfo.setShortcutId("menu_shortcut_currency_pair_setting");
			mMenuItems.add(itemInfo);
			// 11
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ORDER_FOR_CURRENCY_PAIR_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.ORDER_SETTING_FOR_CUR_PAIR, "CurrencyPairOrder");
			itemInfo.setIconId("menu_icon_order_for_currency_pair_setting");
			itemInfo.setShortcutId("menu_shortcut_order_for_currency_pair_setting");
			mMenuItems.add(itemInfo);
			// 10
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_ORDER_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.ORDER_INIT_SETTING, "OrderInitValueSetting");
			itemInfo.setIconId("menu_icon_order_setting");
			itemInfo.setShortcutId("menu_shortcut_order_setting");
			mMenuItems.add(itemInfo);
			// 29
			itemInfo = new MenuItemInfo(getString(R.string.SETTING_LABEL_SERVER_SAVED), R.string.MENUSECTION_SETTINGS, ScreenId.SERVER_SAVED_SETTING, "ServerSavedSetting");
			itemInfo.setIconId("menu_icon_server_savedsetting");
			itemInfo.setShortcutId("menu_shortcut_server_savedsetting");
			mMenuItems.add(itemInfo);
			// 46
			itemInfo = new MenuItemInfo(getString(R.string.SETTING_LABEL_PUSH_NOTIFICATION_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.PUSH_NOTIFICATION_SETTING, "PushNotificationSetting");
			itemInfo.setIconId("menu_icon_pushsetting");
			itemInfo.setShortcutId("menu_shortcut_pushsetting");
			mMenuItems.add(itemInfo);
			// 12
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_APPLICATION_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.APP_INIT_SETTING, "ApplicationInitSetting");
			itemInfo.setIconId("menu_icon_application_setting");
			itemInfo.setShortcutId("menu_shortcut_application_setting");
			mMenuItems.add(itemInfo);
			// 62
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_SECURITY_SETTING), R.string.MENUSECTION_SETTINGS, ScreenId.SECURITY_SETTING, "SecuritySetting");
			itemInfo.setIconId("menu_icon_security");
			itemInfo.setShortcutId("menu_shortcut_security");
			mMenuItems.add(itemInfo);
			// 13
			mLogoutMenuItem = itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_LOGOUT), R.string.MENUSECTION_SETTINGS, ScreenId.LOGOUT, "Logout");
			// Starts disabled; the constructor or onFinishLogIn enables it once the user is logged
			// in.
			itemInfo.setEnabled(false);
			itemInfo.setIconId("menu_icon_logout");
			itemInfo.setDisabledIconId("menu_icon_logout_disabled");
			itemInfo.setShortcutId("menu_shortcut_logout");
			// Marks the item for the greyed-out drawing in getView while not logged in. That
			// drawing reads the login setting directly, not the enabled flag.
			itemInfo.setIsRequireLoginForEnable(true);
			itemInfo.setDisableShortcut(true);
			mMenuItems.add(itemInfo);
		}
		{ // MENUSECTION_ABOUT
			// 25
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_VERSION), R.string.MENUSECTION_ABOUT, ScreenId.VERSION, "Version");
			itemInfo.setIconId("menu_icon_version");
			itemInfo.setShortcutId("menu_shortcut_version");
			itemInfo.setDisableShortcut(true);
			mMenuItems.add(itemInfo);
			// 27
			itemInfo = new MenuItemInfo(getString(R.string.MENUITEM_LICENSE), R.string.MENUSECTION_ABOUT, ScreenId.LICENSE, "License");
			itemInfo.setIconId("menu_icon_license");
			itemInfo.setShortcutId("menu_shortcut_licence");
			itemInfo.setDisableShortcut(true);
			mMenuItems.add(itemInfo);
		}
		// メニュー除外対応
		final HashSet<String> excludeMenuList = new HashSet<String>();
		// A missing config key yields an empty array, so nothing is excluded. Names from both
		// arrays merge, and duplicates collapse in the set.
		excludeMenuList.addAll(Arrays.asList((String[]) AppConfig.getOrDefault(new String[0], "excludeMenu")));
		excludeMenuList.addAll(Arrays.asList((String[]) AppConfig.getOrDefault(new String[0], "excludeMenuInApp")));
		
		TradingClient raptor = mMainActivity.raptor;
		PasswordStatus status = raptor.loginInfo;
		// && binds tighter than ||, so this is true when the user is logged in, MFA is not yet
		// checked, and at least one of the trade or withdrawal passwords is required with status
		// 1. Example: logged in, mfaChecked false, tradePasswordRequired true with status 1 gives
		// true, even if no withdrawal password is required. Status 2 on both passwords gives
		// false.
		boolean isEnableMFA = raptor.settings.loggedIn
				&& !status.mfaChecked
				&& (status.tradePasswordRequired && status.tradePasswordStatus == 1 
				|| status.withdrawalPasswordRequired && status.withdrawalPasswordStatus == 1 );
		// When the condition fails, the PIN registration entry is removed by naming it in the
		// exclusion set. It is therefore judged by login state at build time only.
		if(!isEnableMFA){
			excludeMenuList.add("SecurePasswordRegist");
		}
		
		// mMenuItems is replaced by the filtered result, with isNotExcluded as the predicate
		// against the combined exclusion set.
		mMenuItems = CommonUtils.filterList(mMenuItems,
				item -> isNotExcluded(excludeMenuList, item));
	}
	
	/**
	 * Typed access used by the other position-based methods. Out-of-range positions give null
	 * because getItem checks bounds, and the instanceof test also rejects null.
	 */
	public MenuItemInfo getItemInfo(int position) {
		final Object item = getItem(position);
		if (item != null && item instanceof MenuItemInfo) {
			return (MenuItemInfo) item;
		}
		return null;
	}

	/**
	 * Linear scan that returns the first item with that screen id. Returns null when the screen
	 * was never added or was filtered out.
	 */
	public MenuItemInfo getItemInfoByScreenId(int screenId) {
		for (MenuItemInfo itemInfo : mMenuItems) {
			if (itemInfo.getScreenId() == screenId) {
				return itemInfo;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// Guards the case where no list exists yet; after construction, buildMenuItemList has
		// always assigned one.
		if (mMenuItems == null) {
			return 0;
		}
		return mMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		// The bounds check keeps List.get from throwing IndexOutOfBoundsException; callers get
		// null instead.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		final Object item = mMenuItems.get(position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Uses the screen id as the row id; -1 marks a position with no item.
		final MenuItemInfo itemInfo = getItemInfo(position);
		if (itemInfo != null) {
			return itemInfo.getScreenId();
		}
		return -1;
	}

    @Override
    public boolean isEnabled(int position) {
        // ListView uses this to decide whether a row can be clicked, so Logout reports false until
        // onFinishLogIn. Positions without an item default to true.
        final MenuItemInfo itemInfo = getItemInfo(position);
        if (itemInfo != null) {
            return itemInfo.isEnabled();
        }
        return true;
    }

	@Override
	public long getHeaderId(int position) {
		// The header id is the section's string resource id, so adjacent rows from the same
		// section share one sticky header. Out-of-range positions give -1.
		final MenuItemInfo itemInfo = getItemInfo(position);
		if (itemInfo != null) {
			return itemInfo.getHeaderLabel();
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored as the view tag. New rows inflate the layout and
		// cache its three child views once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_item_layout, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.textValue = (TextView) convertView.findViewById(R.id.text_value);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Value text and colours are reset on every bind, because a recycled row may still carry
		// the Version value or the disabled colour of another item.
		holder.textValue.setText("");
		int menu_cell_text_color = getColorFromTheme("MENU_CELL_TEXT_COLOR");
		holder.text.setTextColor(menu_cell_text_color);
		holder.textValue.setTextColor(menu_cell_text_color);
		MenuItemInfo itemInfo = getItemInfo(position);
		// Positions without an item get blank text in the else branch below.
		if (itemInfo != null) {
			String label = itemInfo.getLabel();
			holder.text.setText(label);

			String iconId = itemInfo.getIconId();
			Bitmap b = getThemeManager().getBitmapFromKey(iconId);
			holder.icon.setImageBitmap(b);

			// Only the Version row shows value text, filled with the package version name.
			if (itemInfo.getScreenId() == ScreenId.VERSION) {
				// バージョン
				holder.textValue.setText(mVersion);
			} else {
				// Items that need login are drawn with the disabled text colour and icon while the
				// activity reports no login. This check reads the raptor settings, independent of
				// the item's enabled flag.
				if (itemInfo.getIsRequireLoginForEnable() && !mMainActivity.raptor.settings.loggedIn) {
					int menu_cell_text_disabled_color = getColorFromTheme("MENU_CELL_TEXT_DISABLED_COLOR");
					holder.text.setTextColor(menu_cell_text_disabled_color);
					String disabledIconId = itemInfo.getDisabledIconId();
					b = getThemeManager().getBitmapFromKey(disabledIconId);
					holder.icon.setImageBitmap(b);
				}
			}
			
		} else {
			holder.text.setText("");
		}
		// The row view itself is made neither enabled nor clickable, so it does not consume
		// touches. Clicks are left to the list, which consults isEnabled.
		convertView.setEnabled(false);
		convertView.setClickable(false);
		return convertView;
	}

	private ThemeManager getThemeManager() {
		return mMainActivity.getThemeManager();
	}
	
	/**
	 * Holds a row's child views so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder {
		TextView text;
		TextView textValue;
		ImageView icon;

		private ViewHolder() {
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		View view;
		// Header background and text colours are applied only when a header view is first
		// inflated; recycled headers keep the colours set at that time.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.menu_header_item_layout, parent, false);
			convertView.setBackgroundColor(getColorFromTheme("MENU_HEADER_BACKGROUND_COLOR"));
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.text.setTextColor(getColorFromTheme("MENU_HEADER_TEXT_COLOR"));
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		view = convertView;
		final MenuItemInfo itemInfo = getItemInfo(position);
		if (itemInfo != null) {
			// The about section shows the formatted mAbout text; every other section shows its
			// header resource string directly.
			if (itemInfo.getHeaderLabel() != R.string.MENUSECTION_ABOUT) {
				holder.text.setText(itemInfo.getHeaderLabel());
			} else {
				holder.text.setText(mAbout);
			}
		} else {
			holder.text.setText("");
		}
		// Measures the header with unspecified width and height, so it carries a measured size
		// when returned to the list.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view;
	}
	
	/**
	 * Caches the header's text view, stored as the view tag.
	 */
	public class HeaderViewHolder {
		TextView text;

		private HeaderViewHolder() {
		}
	}

	/**
	 * Colour keys are resolved through the activity's theme manager on each call.
	 */
	private int getColorFromTheme(String key) {
		return mMainActivity.getThemeManager().getColorFromKey(key);
	}

	/**
	 * Resolves against the activity's resources, so labels follow its current configuration.
	 */
	private String getString(int resId) {
		return mMainActivity.getString(resId);
	}

	/**
	 * Depends on buildMenuItemList having assigned mLogoutMenuItem. Only the flag changes; nothing
	 * here redraws the list.
	 */
	public void onFinishLogIn() {
		mLogoutMenuItem.setEnabled(true);
	}

	/**
	 * Disables Logout again. The row's greyed-out look follows the activity's login setting at the
	 * next getView, not this flag.
	 */
	public void onFinishLogOut() {
		mLogoutMenuItem.setEnabled(false);
	}
}
