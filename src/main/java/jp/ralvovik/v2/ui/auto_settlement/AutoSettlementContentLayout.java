/*
 * Builds and runs the auto-settlement settings screen. It fills the form from the client's
 * PositionSource and validates the input, then sends the settings to the server.
 * onCreateContentLayout finds the inflated controls, sets their ranges and attaches listeners.
 * setValue loads data, either right away when a position is already present or later on a
 * "connected" event subscribed to in onResumeScreen. A click on the execute button builds a
 * JsonBuilder of 1/2 flags and strings in onExecuteClicked. The result goes to a confirm screen or
 * straight to update(). The public static relays let the callback classes reach the private
 * methods, and results are posted back to the UI queue.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dispatch.ArrivalTask;
import app.dispatch.DispatchTask;
import app.dispatch.TaskDispatcher;

import app.check.CommonUtils;



import app.logging.DisposeBag;
import app.logging.Event;

import app.settings.ThrottleGate;

import app.trading.FixedDecimal;
import app.trading.ExpireTime;
import app.trading.HttpRequest;
import app.trading.InputMode;

import app.trading.JsonBuilder;
import app.trading.PositionSource;
import app.trading.SimpleDate;
import app.trading.TradingClient;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.ViewClickDispatcher;
import app.widget.CheckableText;

/**
 * The class takes a MainActivity-only constructor, so the lint rule for standard View constructors
 * is suppressed.
 */
@SuppressLint("ViewConstructor")
public class AutoSettlementContentLayout extends BaseContentGroupLayout {

	// ガイド
	private TextView guideWhenAmount;

	private Button executeButton;			// 条件指定全決済設定送信ボタン
	private ChooserView criterionChooser;	// 決済基準
	private ChooserOption[] criterionItems;	// 決済基準項目リスト
	
	// 基準額
	private CheckableText useUpperAmountSwitch;	// 上限基準額スイッチ
	private ImeSwitchableEditText upperBaseAmountText;
	private CheckableText useLowerAmountSwitch;	// 下限基準額スイッチ
	private ImeSwitchableEditText lowerBaseAmountText;
	private CheckableText orderDeleteSwitch;	// 注文削除スイッチ

	// 時間指定自動決済
	private CheckableText timeAutoSettlementSwitch;	// 時間指定自動決済スイッチ
	private DateTimeView specifiedSettlementDateTime;
	private ChooserView timeOrderRepeatIntervalChooser;	// 繰り返し間隔チューザ
	private ChooserOption[] timeOrderRepeatIntervalItems;	// 繰り返し間隔項目リスト
	private DateView timeOrderRepeatEndDate;	// 繰り返し終了日
	private CheckableText timeOrderDeleteSwitch;	// 注文削除スイッチ

	// 確認画面
	private CheckableText doConfirmSwitch;

	// for state management
	private boolean isFirstTask = true;
	// ボタン連打による多重実行を防止するタイマー
	private final ThrottleGate fireControlTimer = new ThrottleGate();

	/**
	 * Holds the connection-event subscription made in onResumeScreen, and onDestroy disposes it.
	 */
	private final DisposeBag handlerList = new DisposeBag();

	/**
	 * The progress dialog of the current request, or null. hideProgress() dismisses it and clears
	 * it, so calling hideProgress() twice is harmless.
	 */
	private AlertDialog progressDlg = null;

	/**
	 * Validates the form, builds the request parameters and either opens the confirm screen or
	 * sends them directly.
	 */
	private void onExecuteClicked(View view) {
		// Focus is cleared on both amount fields so that an edit in progress is ended before their
		// decimal values are read.
		lowerBaseAmountText.clearFocus();
		upperBaseAmountText.clearFocus();
		
		// Clicks inside the throttle window do nothing. The timestamp is updated before
		// validation, so a click that fails validation still starts the window.
		if (!fireControlTimer.isThrottled()) {

			fireControlTimer.updateTimestamp();

			// The end-date check runs only when the end-date control is enabled, which in setValue
			// and updateTimeControlsEnabled means the time switch is on and an interval other than
			// 0 is chosen.
			if (timeOrderRepeatEndDate.isEnabled()) {
				// 指定決済日時
				SimpleDate specifiedDate = specifiedSettlementDateTime.dateView.getDate();
				// 繰り返し終了日
				SimpleDate endDate = timeOrderRepeatEndDate.getDate();
				// The end date must be strictly later than the settlement date. For example, equal
				// keys give a difference of 0, and a signum of 0 already shows the error.
				if (Long.signum(specifiedDate.epochKey - endDate.epochKey) >= 0) {
					showErrorDialog(null, "繰り返し終了日は時間指定の日付より後の日付を入力してください", getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
					return;
				}
			}
			
			// The fields of the request below are keyed by name. An unused value is sent as an
			// empty string, and the flags use 1 for on and 2 for off.
			JsonBuilder params = new JsonBuilder();

			params.putInt("autoSettlementCriterion", criterionChooser.getSelectedItem().value);

			// A switched-off amount becomes null and is sent as "". The automatic settlement flag
			// below is 1 only when at least one amount is switched on.
			final FixedDecimal upperBaseAmount = useUpperAmountSwitch.isChecked() ? upperBaseAmountText.getValueAsDecimal() : null;
			params.putString("upperBaseAmount", upperBaseAmount != null ? upperBaseAmount.toString() : "");

			final FixedDecimal lowerBaseAmount = useLowerAmountSwitch.isChecked() ? lowerBaseAmountText.getValueAsDecimal() : null;
			params.putString("lowerBaseAmount", lowerBaseAmount != null ? lowerBaseAmount.toString() : "");
			
			// 自動決済を設定する or 設定しない 1:設定する 2:設定しない
			final boolean active = upperBaseAmount != null || lowerBaseAmount != null;
			// For example, upper on and lower off gives active = true, so the flag is 1 and
			// orderDeleteFlg is also sent. Both off gives flag 2 and no orderDeleteFlg key.
			params.putInt("autoSettlementFlg", active ? 1 : 2);
			
			// 注文を削除するかフラグ 1:設定する 2:設定しない
			if (active) {
				params.putInt("orderDeleteFlg", orderDeleteSwitch.isChecked() ? 1 : 2);
			}
			
			// 時間指定自動決済ＯＮ・ＯＦＦ 1:設定する 2:設定しない
			params.putInt("timeAutoSettlementFlg", timeAutoSettlementSwitch.isChecked() ? 1 : 2);

			// The date, time, delete flag and interval of the time-specified settlement are filled
			// only when its switch is on. Otherwise they are "" or left out.
			final SimpleDate specifiedDate = timeAutoSettlementSwitch.isChecked() ? specifiedSettlementDateTime.dateView.getDate() : null;
			params.putString("specifiedSettlementDate", specifiedDate != null ? specifiedDate.toDotString() : "");

			final ExpireTime specifiedTime = timeAutoSettlementSwitch.isChecked() ? specifiedSettlementDateTime.timeView.getTime() : null;
			// The time is written as two-digit hour and minute joined by a dot, so 9:05 becomes
			// "09.05".
			params.putString("specifiedSettlementTime", specifiedTime != null ? String.format("%02d.%02d", specifiedTime.hour, specifiedTime.minute) : "");
			
			if (timeAutoSettlementSwitch.isChecked()) {
				params.putInt("timeOrderDeleteFlg", timeOrderDeleteSwitch.isChecked() ? 1 : 2);
			}

			final Integer repeatInterval = timeAutoSettlementSwitch.isChecked() ? Integer.valueOf(timeOrderRepeatIntervalChooser.getSelectedItem().value) : null;
			params.putString("timeOrderRepeatInterval", repeatInterval != null ? repeatInterval.toString() : "");
			
			// The end date is sent only when the time switch is on and the interval code is not 0
			// ("なし"). For example, the switch on with interval 0 sends "".
			final SimpleDate repeatEndDate = (timeAutoSettlementSwitch.isChecked() && timeOrderRepeatIntervalChooser.getSelectedItem().value != 0) ? timeOrderRepeatEndDate.getDate() : null;
			params.putString("timeOrderRepeatEndDate", repeatEndDate != null ? repeatEndDate.toDotString() : "");
			
			// 確認画面をOFFにした場合はすぐに送信する
			if (doConfirmSwitch.isChecked()) {
				// The confirm screen receives the same params object, and the dispatcher attached
				// to it is given this layout and those params.
				AutoSettlementConfirmContentLayout layout = new AutoSettlementConfirmContentLayout(getMainActivity(), params);
				layout.onExecuteListener = new TaskDispatcher(16, this, params);
				openNextScreen(layout, null);
			} else {
				update(params);
			}
		}
	}
	
	/**
	 * Compares the option's code with the integer part of the position's getSellRate() value,
	 * which setValue also uses as the criterion code.
	 */
	private static boolean isMatchingCriterion(PositionSource position,
			ChooserOption target) {
		return target.value == (int) position.getSellRate().value;
	}

	/**
	 * Copies a PositionSource into the form. A null amount turns its switch off and shows "0 円" in
	 * a disabled field. A flag value of 1 turns the matching switch on.
	 */
	private void setValue(PositionSource position) {
		// 決済基準
		criterionChooser.setSelectedItemByCode((int) position.getSellRate().value);
		{
			// When no option is found, the result is null and the guide text is left as it was.
			final ChooserOption criterion = (ChooserOption) CommonUtils.findFirst(Arrays.asList(criterionItems), new app.data.TaskDispatcher(28, position));
			if (criterion != null) {
				updateGuideText(criterion);
			}
		}
		// The chooser starts disabled in onCreateContentLayout and is enabled only once data has
		// been loaded here.
		criterionChooser.setEnabled(true);
		
		// 基準額
		{
			// 上限基準額
			final FixedDecimal stopPrice = position.getStopPrice();
			// The upper-amount switch, the text and the enabled state all come from
			// getStopPrice(), so the field is editable exactly when a value exists.
			useUpperAmountSwitch.setChecked(stopPrice != null);
			
			upperBaseAmountText.setText(String.format("%s 円", stopPrice != null ? stopPrice.formatGrouped() : "0"));
			upperBaseAmountText.setEnabled(stopPrice != null);
			
			// 下限基準額
			final FixedDecimal averageCost = position.getAverageCost();
			useLowerAmountSwitch.setChecked(averageCost != null);
			
			lowerBaseAmountText.setText(String.format("%s 円", averageCost != null ? averageCost.formatGrouped() : "0"));
			lowerBaseAmountText.setEnabled(averageCost != null);
	
			// 注文削除フラグ
			orderDeleteSwitch.setChecked((int)position.getLimitPrice().value == 1);
		}
		
		// 時間指定自動決済					
		{
			// Server time, not device time, gives the default settlement date.
			final SimpleDate now = getMainActivity().raptor.getServerCalendar().toLocalDate();

			// 時間指定自動決済フラグ
			final boolean timeAutoSettlementFlg = (int) position.getMidPrice().value == 1;
			timeAutoSettlementSwitch.setChecked(timeAutoSettlementFlg);

			// 指定決済日
			final SimpleDate date = position.getBidTime() != null ? position.getBidTime() : now;
			specifiedSettlementDateTime.dateView.setDate(date);

			// 指定決済時刻
			final ExpireTime time = position.getStatus() != null ? position.getStatus() : new ExpireTime(0, 0, 0);
			specifiedSettlementDateTime.timeView.setTime(time);

			// 繰り返し間隔
			final int repeatInterval = (int) position.getBuyRate().value;
			// The interval code selects the chooser item. A code with no matching item is passed
			// on as is.
			timeOrderRepeatIntervalChooser.setSelectedItemByCode(repeatInterval);
			// The end date is editable only when the time switch is on and an interval is chosen.
			timeOrderRepeatEndDate.setEnabled(timeAutoSettlementFlg && repeatInterval != 0);

			// 繰り返し終了日。未設定なら指定決済日の翌日
			final SimpleDate endDate = position.getAskTime() != null ? position.getAskTime() : specifiedSettlementDateTime.dateView.getDate().addDays(1);			
			// The fallback reads the date back from the date view after it was set above. For
			// example, a null bid time on the 10th gives an end date of the 11th.
			timeOrderRepeatEndDate.setDate(endDate);
			
			// 注文削除フラグ
			timeOrderDeleteSwitch.setChecked((int)position.getLastPrice().value == 1);
		}
	}
	
	/**
	 * Sends the settings to the server. Only one progress dialog is tracked, so any earlier one is
	 * dismissed first.
	 */
	private void update(JsonBuilder params) {
		hideProgress();

		progressDlg = mMainActivity.showProgress();
		HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/autoSettlementService/update");
		// The parameters are nested under the "autoSettlementSettingSearchDto" key of the request
		// body.
		request.body.putObject("autoSettlementSettingSearchDto", params);
		// Success goes through onResolve and failure through onError.
		mMainActivity.raptor.startRequest(request)
			.then(new AutoSettlementCallback(this, 0)).receiver = new AutoSettlementCallback(this, 1);
	}
	/**
	 * コンストラクタ。
	 */
	public AutoSettlementContentLayout(MainActivity activity) {
		super(activity);

		// The screen needs a login, has no top-right button and hides the second bar. Its title
		// and root screen id are fixed.
		setRequireLogin(true);
		setEnabledTopRightBtn(false);
		setShowSecondBar(false);

		setTitle(R.string.MENUITEM_AUTO_SETTLEMENT_SETTING);
		setRootScreenId(ScreenId.AUTO_SETTLEMENT_SETTING);
	}

	@Override
	public View onCreateContentLayout(Bundle savedState) {
		// Density converts dp to pixels. For example, at 2.0 the 10 dp padding below becomes 20
		// px.
		float density = getResources().getDisplayMetrics().density;
		
		// スクロールビュー
		ScrollView scrollView = new ScrollView(getContext()) {
			// Every touch that reaches the scroll view switches the window to pan mode and ends
			// editing in either amount field before normal interception.
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				if (upperBaseAmountText.hasFocus()) {
					upperBaseAmountText.clearFocus();
				}
				if (lowerBaseAmountText.hasFocus()) {
					lowerBaseAmountText.clearFocus();
				}
				
				return super.onInterceptTouchEvent(ev);
			}
		};
		scrollView.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
		scrollView.setVerticalScrollBarEnabled(false);


		// レイアウトXML
		View content = LayoutInflater.from(getContext()).inflate( R.layout.auto_settlement_layout, null );
		// The inflated layout fills the scroll view in both directions.
		scrollView.addView( content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) );
		
		// ガイド
		guideWhenAmount = (TextView) scrollView.findViewById(R.id.guide_when_amount_text);
		
		// テーブル
		getThemeManager().setBgTable(scrollView.findViewById(R.id.table_auto_settlement));
		getThemeManager().setBgTable(scrollView.findViewById(R.id.table_time_auto_settlement));
		getThemeManager().setBgTable(scrollView.findViewById(R.id.table_confirm));

		// 決済基準
		criterionChooser = (ChooserView) scrollView.findViewById( R.id.criterion );
		criterionChooser.setDialogTitle( getString(R.string.AUTO_SETTLEMENT_SETTING_CRITERION) );
		// Criterion codes are 1 and 2, and updateGuideText shows the chosen option's tag under the
		// chooser.
		criterionItems = new ChooserOption[]{
			new ChooserOption( 1, getString(R.string.auto_settlement_amount_guide_profit_loss),
					getString(R.string.AUTO_SETTLEMENT_CRITERION_TOTAL_PROFIT_LOSS) ),
			new ChooserOption( 2, getString(R.string.auto_settlement_amount_guide_margin),
					getString(R.string.AUTO_SETTLEMENT_CRITERION_RECEIVED_MARGIN) ),
		};
		criterionChooser.setItems(criterionItems);
		criterionChooser.selectionListener = new AutoSettlementCallback(this, 2);
		// The code -1 matches neither 1 nor 2, and the chooser stays disabled until setValue runs.
		criterionChooser.setSelectedItemByCode(-1);
		criterionChooser.setEnabled(false);
		
		// 上限基準額
		useUpperAmountSwitch = (CheckableText) scrollView.findViewById( R.id.use_upper_amount_switch );
		useUpperAmountSwitch.setTextOff( getString(R.string.switcher_off) );
		useUpperAmountSwitch.setTextOn( getString(R.string.switcher_on) );
		useUpperAmountSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));
		
		// 上限基準額
		upperBaseAmountText = (ImeSwitchableEditText) scrollView.findViewById( R.id.upper_base_amount );
		// Both amount fields use the same listener behaviour: the IME and click hooks do nothing.
		upperBaseAmountText.setup(new ImeSwitchableEditTextListener() {
			
			@Override
			public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
				// none
			}
			
			@Override
			public void onClick(View v) {
				// none
			}
			
			@Override
			public String getSourceText(ImeSwitchableEditText edit) {
				// While editing, a zero value shows as an empty field and any other value as its
				// plain decimal.
				return edit.getValueAsDecimal().signum() != 0 ? edit.getValueAsDecimal().toString() : "";
			}
			
			@Override
			public String completeEditText(ImeSwitchableEditText edit, String input) {
				// After editing, the value is shown grouped with the " 円" suffix, the same form
				// setValue uses.
				return String.format("%s 円", edit.getValueAsDecimal().formatGrouped());
			}
		}, 1, true);
		// Input is limited to 15 characters, and the field stays disabled until its switch is
		// turned on.
		upperBaseAmountText.setMaxLength(15);
		upperBaseAmountText.setEnabled(false);
		
		// 下限基準額
		useLowerAmountSwitch = (CheckableText) scrollView.findViewById( R.id.use_lower_amount_switch );
		useLowerAmountSwitch.setTextOff( getString(R.string.switcher_off) );
		useLowerAmountSwitch.setTextOn( getString(R.string.switcher_on) );
		useLowerAmountSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));
		
		// 下限基準額
		lowerBaseAmountText = (ImeSwitchableEditText) scrollView.findViewById( R.id.lower_base_amount );
		lowerBaseAmountText.setup(new ImeSwitchableEditTextListener() {
			
			@Override
			public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
				// none
			}
			
			@Override
			public void onClick(View v) {
				// none
			}
			
			@Override
			public String getSourceText(ImeSwitchableEditText edit) {
				return edit.getValueAsDecimal().signum() != 0 ? edit.getValueAsDecimal().toString() : "";
			}
			
			@Override
			public String completeEditText(ImeSwitchableEditText edit, String input) {
				return String.format("%s 円", edit.getValueAsDecimal().formatGrouped());
			}
		}, 1, true);
		lowerBaseAmountText.setMaxLength(15);
		lowerBaseAmountText.setEnabled(false);
		
		// 注文削除スイッチ
		orderDeleteSwitch = (CheckableText) scrollView.findViewById( R.id.order_delete_switch );

		// 時間指定自動決済
		timeAutoSettlementSwitch = (CheckableText) scrollView.findViewById(R.id.time_auto_settlement_switch);
		timeAutoSettlementSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));

		// 指定決済日時
		final SimpleDate now = getMainActivity().raptor.getServerCalendar().toLocalDate();
		// 指定決済可能な最終日
		final SimpleDate minDate = now.addDays(100);
		specifiedSettlementDateTime = (DateTimeView) scrollView.findViewById(R.id.specified_settlement_date_time);
		// The settlement date can be chosen from today (server time) up to 100 days ahead. The
		// variable named minDate is the upper bound, given to maxDate.
		specifiedSettlementDateTime.dateView.minDate = now;
		specifiedSettlementDateTime.dateView.maxDate = minDate;
		specifiedSettlementDateTime.setEnabled(false);
		
		// 繰り返し間隔
		timeOrderRepeatIntervalChooser	= (ChooserView) scrollView.findViewById(R.id.time_order_repeat_interval_chooser);
		timeOrderRepeatIntervalChooser.setDialogTitle("繰り返し設定");
		// Interval code 0 means no repeat, which keeps the end date disabled in setValue,
		// updateTimeControlsEnabled and updateEndDateEnabled.
		timeOrderRepeatIntervalItems = new ChooserOption[] {
				new ChooserOption(0, "なし"),
				new ChooserOption(1, "毎日（平日のみ）"),
				new ChooserOption(2, "毎週"),
		};
		timeOrderRepeatIntervalChooser.setItems(timeOrderRepeatIntervalItems);
		timeOrderRepeatIntervalChooser.selectionListener = new AutoSettlementCallback(this, 3);
		// The code -1 matches none of 0, 1 and 2.
		timeOrderRepeatIntervalChooser.setSelectedItemByCode(-1);
		timeOrderRepeatIntervalChooser.setEnabled(false);

		// 繰り返し終了日
		timeOrderRepeatEndDate = (DateView) scrollView.findViewById(R.id.time_order_repeat_end_date);
		// 選択できるのは翌日以降
		timeOrderRepeatEndDate.minDate = now.addDays(1);
		// The end date has the same 100-day upper bound as the settlement date, and it starts one
		// day after today.
		timeOrderRepeatEndDate.maxDate = minDate;
		timeOrderRepeatEndDate.setEnabled(false);

		// 注文を削除するかフラグ
		timeOrderDeleteSwitch = (CheckableText) scrollView.findViewById( R.id.time_order_delete_switch );
		
		// 確認画面ON・OFFチェックボックス
		doConfirmSwitch = (CheckableText) scrollView.findViewById( R.id.do_confirm_switch );
		doConfirmSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 3));

		// 条件指定全決済設定送信ボタン
		executeButton = (Button) scrollView.findViewById(R.id.update_button);
		getThemeManager().formatOrderExecutionButton(executeButton);
		executeButton.setOnClickListener(new ViewClickDispatcher(7, this));
		
		// The confirm switch is turned on only after all controls and listeners are assigned.
		doConfirmSwitch.setChecked(true);
		
		// すでに初期化済みのデータがある場合
		PositionSource position = getMainActivity().raptor.marketEvents.positionSource;
		// When a non-empty position already exists, the form is filled now. Clearing isFirstTask
		// then stops onResumeScreen from disabling the button and subscribing.
		if (position != null && !position.isEmpty()) {
			setValue(position);
			isFirstTask = false;
		}
		
		return scrollView;
	}
	

	/**
	 * Shows the guide text held in the option's tag, so the caller must pass an option with a
	 * non-null tag.
	 */
	private void updateGuideText(ChooserOption option) {
		guideWhenAmount.setText(
			option.tag.toString());
	}

	void updateUpperAmountEnabled(CompoundButton button, boolean isChecked) {
		upperBaseAmountText.setEnabled(isChecked);
	}

	void updateLowerAmountEnabled(CompoundButton button, boolean isChecked) {
		lowerBaseAmountText.setEnabled(isChecked);
	}

	/**
	 * Turning the time switch on or off enables or disables the date, time and interval controls.
	 * The end date is updated only when an interval is selected, and it is enabled only for a
	 * non-zero code.
	 */
	void updateTimeControlsEnabled(CompoundButton button, boolean isChecked) {
		specifiedSettlementDateTime.setEnabled(isChecked);
		timeOrderRepeatIntervalChooser.setEnabled(isChecked);
		
		if (timeOrderRepeatIntervalChooser.getSelectedItem() != null) {
			timeOrderRepeatEndDate.setEnabled(isChecked && timeOrderRepeatIntervalChooser.getSelectedItem().value != 0);
		}
	}

	/**
	 * Only the interval code is checked here, not the time switch.
	 */
	private void updateEndDateEnabled(ChooserOption selectedItem) {
		timeOrderRepeatEndDate.setEnabled(selectedItem.value != 0);
	}

	/**
	 * The button label tells whether a click opens the confirm screen or sends at once, the same
	 * choice as in onExecuteClicked.
	 */
	void updateExecuteButtonText(CompoundButton button, boolean isChecked) {
		executeButton.setText(isChecked ? "条件指定全決済設定確認画面へ" : "条件指定全決済設定を送信");
	}

	private void onConnectionChanged(
			TradingClient raptor, Event event) {
		// Only the "connected" event reloads the form and re-enables the execute button, which
		// onResumeScreen disabled.
		if (event.name.equals("connected")) {
			setValue(raptor.marketEvents.positionSource);
			executeButton.setEnabled(true);
		}
		
	}

	private void runUpdate(JsonBuilder params) {

		update(params);
	}
	
	/**
	 * Dismisses and forgets the current progress dialog, if there is one.
	 */
	private void hideProgress() {
		if (null != progressDlg) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}	
	
	/**
	 * The success path ignores the result, queues a task on this view and returns null to the
	 * request chain.
	 */
	private Object onUpdatePosted(Object result) {
		post(new ArrivalTask(10, this));
		return null;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
		// Subscriptions are disposed here, after the dialog is dismissed, so no connection event
		// reaches a destroyed screen.
		handlerList.disposeAll();
	}

    @Override
    public void onPauseScreen() {
    	super.onPauseScreen();
    	// A pending progress dialog is dismissed when the screen leaves the foreground, and the
    	// request itself is not cancelled here.
    	hideProgress();
    }
	
	@Override
	public void onResumeScreen() {
		super.onResumeScreen();

		// The code below runs only on the first resume, and not at all when onCreateContentLayout
		// already loaded data.
		if (!isFirstTask) return;
		isFirstTask = false;
		
		final TradingClient raptor = getMainActivity().raptor;

		// The button stays disabled until a "connected" event calls onConnectionChanged.
		executeButton.setEnabled(false);
		
		handlerList.add(
			raptor.subscribe(new RaptorStatusListener(this, raptor, 0))	);
	}

	/**
	 * The success message reuses the error-dialog helper with a close button.
	 */
	private void showUpdateComplete() {
		hideProgress();
		showErrorDialog(null, "条件指定全決済の登録を完了しました。", getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
	}	
	
	private void showUpdateError(Object error) {
		// The failure object is turned into display text by the trading client before it is shown.
		String errorMsg = TradingClient.describeError(error);
		mMainActivity.getHelper().showErrorDialog(
			getString(R.string.dialog_title_error), errorMsg,
			getString(R.string.label_ok), null);
		hideProgress();
	}	

	/**
	 * The failure is queued on this view together with its error object.
	 */
	private void postUpdateResult(Object result) {
		post(new DispatchTask(29, this, result));
	}

	// コールバッククラスから呼び出される中継メソッド

	public static void onDoConfirmSwitchChanged(AutoSettlementContentLayout layout, CompoundButton button, boolean isChecked) {
		layout.updateExecuteButtonText(button, isChecked);
	}

	public static void onUpdateErrorPosted(AutoSettlementContentLayout layout, Object error) {
		layout.showUpdateError(error);
	}

	public static void onTimeAutoSettlementSwitchChanged(AutoSettlementContentLayout layout, CompoundButton button, boolean isChecked) {
		layout.updateTimeControlsEnabled(button, isChecked);
	}

	public static void onRepeatIntervalSelected(AutoSettlementContentLayout layout, ChooserOption selectedItem) {
		layout.updateEndDateEnabled(selectedItem);
	}

	public static void onUseLowerAmountSwitchChanged(AutoSettlementContentLayout layout, CompoundButton button, boolean isChecked) {
		layout.updateLowerAmountEnabled(button, isChecked);
	}

	public static boolean matchesCriterion(PositionSource position, ChooserOption target) {
		return isMatchingCriterion(position, target);
	}

	public static void onCriterionSelected(AutoSettlementContentLayout layout, ChooserOption option) {
		layout.updateGuideText(option);
	}

	/**
	 * The return value goes back through AutoSettlementCallback.onResolve to the request chain. It
	 * is null.
	 */
	public static Object onUpdateSucceeded(AutoSettlementContentLayout layout, Object result) {
		return layout.onUpdatePosted(result);
	}

	public static void onUpdateFailed(AutoSettlementContentLayout layout, Object error) {
		layout.postUpdateResult(error);
	}

	public static void onUpdateCompletePosted(AutoSettlementContentLayout layout) {
		layout.showUpdateComplete();
	}

	public static void onExecuteButtonClicked(AutoSettlementContentLayout layout, View view) {
		layout.onExecuteClicked(view);
	}

	/**
	 * Runs the update with the params that were built in onExecuteClicked and handed to the
	 * confirm screen.
	 */
	public static void onConfirmExecuted(AutoSettlementContentLayout layout, JsonBuilder params) {
		layout.runUpdate(params);
	}

	public static void onRaptorEvent(AutoSettlementContentLayout layout, TradingClient raptor, Event event) {
		layout.onConnectionChanged(raptor, event);
	}

	public static void onUseUpperAmountSwitchChanged(AutoSettlementContentLayout layout, CompoundButton button, boolean isChecked) {
		layout.updateUpperAmountEnabled(button, isChecked);
	}
}
