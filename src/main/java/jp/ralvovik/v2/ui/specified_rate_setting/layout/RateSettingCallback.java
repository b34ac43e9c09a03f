/*
 * Adapts the detail layout to several callback interfaces at once, forwarding each call to a
 * package-private method on the owner. The layout creates one instance per role: kinds 0 and 5
 * receive request results through onResolve, kinds 1 and 6 are set as failure receivers through
 * accept, kind 3 handles currency-pair selection and kind 4 the expiry date.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.layout;

import app.settings.OrderSettings;

import app.trading.Listener;
import app.trading.SymbolInfo;
import app.trading.Transformer;
import app.trading.SimpleDate;

import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;

import app.logging.Filter;

/**
 * 指値メール追加画面のコールバックを種類ごとに振り分ける
 */
public final class RateSettingCallback implements Transformer, Listener, Filter, CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener, DateViewListener {

	/**
	 * Only onResolve and accept branch on this; the date, filter and currency-pair callbacks
	 * ignore it.
	 */
	public final int kind;

	public final SpecifiedRateSettingDetailContentLayout owner;

	@Override
	public final Object onResolve(Object parameter) {
		// Kind 0 is the mail-setting load; every other kind, including 5, is treated as the
		// confirm-and-update result.
		switch (kind) {
		case 0:
			return owner.onMailSettingLoaded(parameter);
		default:
			return owner.onConfirmCompleted(parameter);
		}
	}

	@Override
	public final void accept(Object parameter) {
		// Only kind 1 maps to the mail-setting failure; 6 and any other kind fall through to the
		// confirm-failure path.
		switch (kind) {
		case 1:
			owner.onMailSettingFailure(parameter);
			break;
		default:
			owner.onConfirmRequestFailed(parameter);
			break;
		}
	}

	public RateSettingCallback(SpecifiedRateSettingDetailContentLayout owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onDateChanged(SimpleDate date) {
		owner.onExpireDateChanged(date);
	}

	@Override
	public final boolean test(Object parameter) {
		// The parameter must be an OrderSettings, or the cast throws ClassCastException.
		OrderSettings ordersetting = (OrderSettings) parameter;
		return owner.isTrackedSymbol(ordersetting);
	}

	@Override
	public final void onSelectedCurrencyPair(SymbolInfo symbolInfo) {
		owner.handleCurrencyPairSelected(symbolInfo);
	}
}
