/*
 * Shows a user's rate push-notification settings in two tabs, arrival and fluctuation. Each tab
 * has a model that polls its list from the trading server on an UpdateTimer and passes parsed DTOs
 * to the matching list layout on the UI thread. The segmented control picks the active tab:
 * switching stops one model, starts the other, and shows only that tab's list. A long press or the
 * select action enters an edit mode with a fading toolbar whose buttons act on the checked rows,
 * either cancelling settings or turning fluctuation settings on or off. Each request keeps a
 * progress dialog up until its success or error handler dismisses it, shows a toast or an error
 * dialog, and restarts the affected model if it is polling.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.trading.Amount;
import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.FixedDecimal;
import app.trading.HttpRequest;
import app.trading.JsonFieldReader;
import app.trading.RawResponse;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.ArrivalListLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.BaseListLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.FluctuationListLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定レートプッシュ通知設定レイアウト
 */
public class SpecifiedRateSettingPnsContentLayout extends BaseContentGroupLayout {
	/**
	 * Length in milliseconds of the fade used both to show and to hide the selection toolbar.
	 */
	private static final int TOOLBAR_FADE_DURATION = 200;
	private View mView;
	/**
	 * Dialog of the request in flight. Every request method calls hideProgress before assigning
	 * this, so at most one dialog is held at a time.
	 */
	private AlertDialog progressDlg = null;

	private RateArriveModel rateArriveModel;
	private RateRangeModel rateRangeModel;
	private ArrivalListLayout listLayoutArrival;
	private FluctuationListLayout listLayoutFluctuation;

	private CustomSegmentedGroup segmentNotificationType;
	private Button buttonAppend;
	private Button buttonSelect;
	private ViewGroup layoutToolbar;
	private Button buttonBack;
	private Button buttonEffectiveOn;
	private Button buttonEffectiveOff;
	private Button buttonEffectiveDelete;
	private TextView textSelected;

	/**
	 * Views and listeners are wired up first, then the base screen settings are applied; the
	 * screen is marked as needing login.
	 */
	public SpecifiedRateSettingPnsContentLayout(final MainActivity activity) {
		super(activity);
		mMainActivity = activity;

		setupView();

		setTitle(R.string.MENUITEM_SPECIFIED_RATE_SETTING_PNS);

		setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING_PNS);
		setRequireLogin(true);
		setEnabledFXService(false);
		setShowSecondBar(false);
	}

	/**
	 * Enables or disables the button and tints its background dark gray when enabled and light
	 * gray when disabled. mutate() gives this drawable its own state, so the filter does not reach
	 * other views that use the same background resource.
	 */
	private void applyEnabledToButton(Button button, boolean enabled) {
		button.setEnabled(enabled);

		Drawable background = button.getBackground();
		if (background != null) {
			background.mutate().setColorFilter(enabled ? Color.DKGRAY : Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
			button.setBackground(background);
		}
	}

	/**
	 * Fades the selection toolbar in and switches the active list to multiple choice. A
	 * non-negative position, as from a long press, is checked at once and the counter refreshed.
	 * The value -1 from onAddSelectionClicked starts with nothing checked. A segment must be
	 * checked, because getActiveListContents is dereferenced directly.
	 */
	private void startEditMode(int initialPosition) {
		layoutToolbar.setVisibility(View.VISIBLE);
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(TOOLBAR_FADE_DURATION);
		layoutToolbar.startAnimation(anim);
		getActiveListContents().getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		if (initialPosition>=0) {
			getActiveListContents().getListView().setItemChecked(initialPosition, true);
			updateSelectionToolbar();
		}
	}

	/**
	 * Leaves edit mode. Returns at once if the toolbar is already hidden or an animation on it has
	 * not ended, so repeated calls during a fade are ignored. Otherwise both lists lose their
	 * selections and drop to no-choice mode, and then the toolbar fades out.
	 */
	private void finishEditMode() {
		if (layoutToolbar.getVisibility()!=View.VISIBLE) return;
		if ((layoutToolbar.getAnimation() != null) && !layoutToolbar.getAnimation().hasEnded()) return;

		listLayoutArrival.clearSelection();
		listLayoutArrival.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		listLayoutFluctuation.clearSelection();
		listLayoutFluctuation.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);

		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(TOOLBAR_FADE_DURATION);
		anim.setFillAfter(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The toolbar is set to GONE only once the fade has finished, so it stays visible
				// while fading. Clearing the animation means the next finishEditMode call sees no
				// running animation.
				layoutToolbar.setVisibility(View.GONE);
				layoutToolbar.setAnimation(null);
				updateSelectionToolbar();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		layoutToolbar.startAnimation(anim);
	}

	/**
	 * Shows the checked-row count of the active list and picks toolbar buttons by tab: arrival
	 * offers only delete, fluctuation also offers on and off. Each shown button is enabled only
	 * when at least one row is checked. For example, 0 checked leaves delete light gray and
	 * disabled, and 2 checked enables it.
	 */
	private void updateSelectionToolbar() {
		int selCount = getActiveListContents().getListView().getCheckedItemIds().length;
		textSelected.setText(String.format("%d件選択", selCount));

		switch (segmentNotificationType.getCheckedRadioButtonId()) {
		case R.id.notification_type_arrival:
			buttonEffectiveOn.setVisibility(View.GONE);
			buttonEffectiveOff.setVisibility(View.GONE);
			buttonEffectiveDelete.setVisibility(View.VISIBLE);

			applyEnabledToButton(buttonEffectiveDelete, selCount > 0);
			break;

		case R.id.notification_type_fluctuation:
			buttonEffectiveOn.setVisibility(View.VISIBLE);
			buttonEffectiveOff.setVisibility(View.VISIBLE);
			buttonEffectiveDelete.setVisibility(View.VISIBLE);

			applyEnabledToButton(buttonEffectiveOn, selCount > 0);
			applyEnabledToButton(buttonEffectiveOff, selCount > 0);

			applyEnabledToButton(buttonEffectiveDelete, selCount > 0);
			break;

		default:
			return;
		}
	}

	/**
	 * Append is enabled while the active list has fewer rows than its maximum, and Select while it
	 * has at least one row. For example, 5 rows with a maximum of 5 disables Append. Disabled text
	 * is dark gray, enabled text white.
	 */
	private void updateTopBar() {
		BaseListLayout contents = getActiveListContents();

		buttonAppend.setEnabled(contents.getRowCount()<contents.getMaxCount());
		buttonAppend.setTextColor(buttonAppend.isEnabled() ? Color.WHITE : Color.DKGRAY);

		buttonSelect.setEnabled(contents.getRowCount()>0);
		buttonSelect.setTextColor(buttonSelect.isEnabled() ? Color.WHITE : Color.DKGRAY);
	}

	/**
	 * Maps the checked segment to its list layout. Returns null when neither segment is checked,
	 * so callers depend on onResumeScreen having checked one.
	 */
	private BaseListLayout getActiveListContents() {
		switch (segmentNotificationType.getCheckedRadioButtonId()) {
		case R.id.notification_type_arrival:
			return listLayoutArrival;
		case R.id.notification_type_fluctuation:
			return listLayoutFluctuation;
		default:
			return null;
		}
	}

	/**
	 * Replaces any open progress dialog with a new one, then sends the cancel request for the
	 * given arrival setting ids. The dialog stays up until hideProgress runs, which
	 * onCancelArriveSucceeded and onCancelArriveError both do.
	 */
	private void cancelSettingPns(final List<String> settingIdList) {
		hideProgress();
		progressDlg = mMainActivity.showProgress();
		RateNotificationSender.sendCancelRateArrive(mMainActivity.raptor, settingIdList)
				.then(new LayoutListFunction(this, settingIdList, 1)).receiver = new LayoutConsumer(this, 1);
	}

	/**
	 * Same flow as cancelSettingPns, but for fluctuation settings; onCancelRateRangeSucceeded and
	 * onCancelRateRangeError dismiss the dialog.
	 */
	private void cancelSettingRateRange(final List<String> settingIdList) {
		hideProgress();
		progressDlg = mMainActivity.showProgress();
		RateNotificationSender.sendCancelRateRange(mMainActivity.raptor, settingIdList)
				.then(new LayoutListFunction(this, settingIdList, 0)).receiver = new LayoutConsumer(this, 0);
	}

	/**
	 * Sends the new effective flag for the given fluctuation setting ids: "1" from
	 * onEnableClicked, "0" from onDisableClicked. The progress dialog is handled as in the cancel
	 * requests.
	 */
	private void updateEffectiveFlag(final List<String> settingIdList, final String effectiveFlag) {
		hideProgress();
		progressDlg = mMainActivity.showProgress();
		RateNotificationSender.sendEnabledRateRange(mMainActivity.raptor, settingIdList, effectiveFlag)
				.then(new RateRequestFunction(this, settingIdList, effectiveFlag, 1)).receiver = new LayoutConsumer(this, 2);
	}

	private void hideProgress() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * Looks up and styles the views, attaches listeners, and creates both models. The segment
	 * listener uses both models, which are created further down, so no segment may be checked
	 * before they exist. The toolbar and the fluctuation list start GONE, so the arrival list
	 * shows until a segment change.
	 */
	private void setupView() {
		layoutToolbar = (ViewGroup) findViewById(R.id.layout_toolbar);
		// Being clickable lets the toolbar consume touches instead of passing them to the list
		// beneath it.
		layoutToolbar.setClickable(true);
		textSelected = (TextView) layoutToolbar.findViewById(R.id.text_selected);
		textSelected.setTextColor(Color.DKGRAY);

		buttonBack = (Button) layoutToolbar.findViewById(R.id.button_toolbar_back);
		buttonBack.setBackgroundResource(R.drawable.baseline_arrow_back_white_24);
		// The back button is always enabled. The other toolbar buttons get their enabled state
		// from updateSelectionToolbar.
		applyEnabledToButton(buttonBack, true);
		buttonBack.setOnClickListener(new LayoutClickListener(this, 0));

		buttonEffectiveOn = (Button) layoutToolbar.findViewById(R.id.button_toolbar_effective_on);
		buttonEffectiveOn.setBackgroundResource(R.drawable.baseline_notifications_white_24);
		buttonEffectiveOn.setOnClickListener(new LayoutClickListener(this, 2));

		buttonEffectiveOff = (Button) layoutToolbar.findViewById(R.id.button_toolbar_effective_off);
		buttonEffectiveOff.setBackgroundResource(R.drawable.baseline_notifications_off_white_24);
		buttonEffectiveOff.setOnClickListener(new LayoutClickListener(this, 3));
		buttonEffectiveDelete = (Button) layoutToolbar.findViewById(R.id.button_toolbar_delete);
		buttonEffectiveDelete.setBackgroundResource(R.drawable.baseline_delete_white_24);
		buttonEffectiveDelete.setOnClickListener(new LayoutClickListener(this, 4));

		// Toolbar visibility is the edit-mode flag that startEditMode, finishEditMode and the item
		// handlers test.
		layoutToolbar.setVisibility(View.GONE);

		//----------------------------------------------------------------------------------------------------
		// TOP BAR
		//----------------------------------------------------------------------------------------------------
		findViewById(R.id.layout_top_bar).setBackgroundColor(getThemeManager().getColorFromKey("NAVIGATION_TINT_COLOR"));

		buttonAppend = (Button) findViewById(R.id.append);
		getThemeManager().formatBottomBarBtn(buttonAppend,3,1);
		buttonAppend.setOnClickListener(new LayoutClickListener(this, 5));

		buttonSelect = (Button) findViewById(R.id.select);
		getThemeManager().formatBottomBarBtn(buttonSelect,3,1);
		buttonSelect.setOnClickListener(new LayoutClickListener(this, 6));

		//------------------------------------------------------------------------------------------
		// TOP CONTENTS
		//------------------------------------------------------------------------------------------

		segmentNotificationType = (CustomSegmentedGroup) findViewById(R.id.segment_notification_type);
		segmentNotificationType.doTheming();

		// The outgoing model stops before the chosen one starts, so only one timer polls at a
		// time. The chosen list reloads, only it stays visible, the bars are refreshed for it, and
		// finishEditMode then closes any edit mode. Any id other than the two segments changes
		// nothing.
		segmentNotificationType.setOnCheckedChangeListener((group, checkedId) -> {
			BaseListLayout activeListLayout;

			switch (checkedId) {
				case R.id.notification_type_arrival:
					rateRangeModel.stop();
					rateArriveModel.start();
					activeListLayout = listLayoutArrival;
					break;

				case R.id.notification_type_fluctuation:
					rateArriveModel.stop();
					rateRangeModel.start();
					activeListLayout = listLayoutFluctuation;
					break;

				default:
					return;
			}

			activeListLayout.startDataLoading();

			listLayoutArrival.setVisibility(checkedId==R.id.notification_type_arrival ? View.VISIBLE : View.GONE);
			listLayoutFluctuation.setVisibility(checkedId==R.id.notification_type_fluctuation ? View.VISIBLE : View.GONE);

			updateTopBar();
			updateSelectionToolbar();
			finishEditMode();
		});

		listLayoutArrival = (ArrivalListLayout) findViewById(R.id.list_layout_arrival);
		listLayoutArrival.setOnItemClickListener(new LayoutItemClickListener(this, 0));
		listLayoutArrival.setOnItemLongClickListener(new LayoutItemLongClickListener(this, 1));

		listLayoutFluctuation = (FluctuationListLayout) findViewById(R.id.list_layout_fluctuation);
		listLayoutFluctuation.setOnItemClickListener(new LayoutItemClickListener(this, 1));
		listLayoutFluctuation.setOnItemLongClickListener(new LayoutItemLongClickListener(this, 0));

		listLayoutFluctuation.setVisibility(View.GONE);

		rateRangeModel = new RateRangeModel();
		// notifyRateRangeLoaded and onRateRangeError run these, each only while the timer that
		// issued the request is unfinished.
		rateRangeModel.onDataUpdated = new LayoutActionRunnable(this, 1);
		rateRangeModel.onErrorHappened = new LayoutActionRunnable(this, 2);

		rateArriveModel = new RateArriveModel();
		// Likewise run by notifyRateArriveLoaded and onRateArriveError for the arrival model.
		rateArriveModel.onDataUpdated = new LayoutActionRunnable(this, 3);
		rateArriveModel.onErrorHappened = new LayoutActionRunnable(this, 4);

		//----------------------------------------------------------------------------------------------------
		// Set actions of buttons in top bar
		//----------------------------------------------------------------------------------------------------

		// プッシュ通知設定画面表示
		setSettingForTopBar(new LayoutClickListener(this, 1));
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
		// Inflated with no parent root, so layout params declared on the file's root element are
		// not applied at this point.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.specified_rate_setting_pns_list_layout, null);

		return mView;
	}

	@Override
	public void onResumeScreen() {
		super.onResumeScreen();

		// Resumes polling for the selected tab. If no segment is checked yet, checking arrival
		// fires the segment listener, which starts the arrival model and loads its list.
		switch (segmentNotificationType.getCheckedRadioButtonId()) {
		case R.id.notification_type_arrival:
			rateArriveModel.start();
			break;
		case R.id.notification_type_fluctuation:
			rateRangeModel.start();
			break;
		default:
			segmentNotificationType.check(R.id.notification_type_arrival);
			break;
		}

	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();

		// Dismisses the dialog and stops both models, so no timer polls while the screen is
		// paused.
		hideProgress();

		rateRangeModel.stop();
		rateArriveModel.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Same teardown as onPauseScreen, for when the screen is destroyed.
		hideProgress();
		rateRangeModel.stop();
		rateArriveModel.stop();
	}

	/**
	 * Keys shared by both setting kinds: a numeric id that the model's LongIDGenerator derives
	 * from the string setting id, and that string id itself.
	 */
	public interface RateSettingData {
		long getId();
		String getSettingId();
	}

	/**
	 * Arrival setting whose getters return the fields read from one entry of
	 * specifiedRateSettingDtos in onRateArriveResponse.
	 */
	public interface RateArriveDto extends RateSettingData {
		DateTime getRegistDateTime();
		Amount getExpireDate();
		FixedDecimal getSettingPrice();
		SymbolInfo getCP();
		Amount getTriggerCondition();
	}

	/**
	 * Fluctuation setting whose getters return the fields read from one entry of
	 * specifiedRateRangeSettingDtos in onRateRangeResponse.
	 */
	public interface RateRangeDto extends RateSettingData {
		DateTime getRegistDateTime();
		String getEffectiveFlag();
		SymbolInfo getCP();
		Amount getSpecifiedTimeUnit();
		Amount getRateRange();
		DateTime getDeliveryDateTime();
	}

	/**
	 * Polls arrival settings on an UpdateTimer. dateListForUI, lastUpdate and lastError are
	 * written by notifyRateArriveLoaded and onRateArriveError and read by this screen when its
	 * callbacks run.
	 */
	public class RateArriveModel {
		public Runnable onDataUpdated = null;
		public Runnable onErrorHappened = null;

		List<RateArriveDto> dateListForUI = new ArrayList<>();
		ExpireTime lastUpdate = null;
		Object lastError = null;
		private UpdateTimer timer;
		private final LongIDGenerator idGen = new LongIDGenerator();

		/**
		 * Sends one list request. The timer that started it is passed on to the callbacks so that
		 * results from an ended timer can be recognized.
		 */
		void update(final UpdateTimer timer) {
			TradingClient raptor = mMainActivity.raptor;

			HttpRequest req = raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateSettingService/getSpecifiedRateSettingPns");
			raptor.startRequest(req)
					.then(new RateModelTimerCallback(this, timer, 1)).receiver = new RateModelTimerCallback(this, timer, 1);
		}

		/**
		 * Turns the raw response into DTOs: the reader is reused, its json pointed at each array
		 * entry in turn, and each DTO's getters return the values read for it. The finished list
		 * and the current time are then handed to the UI thread. Returns null, so the chain passes
		 * no value on.
		 */
		Object onRateArriveResponse(UpdateTimer timer, Object response) {
						List<RateArriveDto> list = new ArrayList<>();
						JsonFieldReader reader = new JsonFieldReader();
						reader.context = getMainActivity().raptor;

						JSONObject json = ((RawResponse) response).parseJson();
						JSONArray array = json.optJSONArray("specifiedRateSettingDtos");
						for (int i = 0; i < array.length(); i++) {
							reader.json = array.optJSONObject(i);

							final DateTime registDateTime = reader.readDateTime("registDateTime");
							final Amount expireDate = reader.readValue("expireDate");
							final FixedDecimal settingPrice = reader.readAmount("settingPrice");
							final String settingId = reader.readString("settingId");
							final SymbolInfo cp = reader.readAccount("symbolCode");
							final Amount triggerCondition = reader.readValue("triggerCondition");

							// The numeric row id comes from this model's generator, using the
							// string setting id.
							final long id = idGen.convert(settingId);

							list.add(new RateArriveDto() {
								@Override
								public long getId() {
									return id;
								}

								@Override
								public DateTime getRegistDateTime() {
									return registDateTime;
								}

								@Override
								public Amount getExpireDate() {
									return expireDate;
								}

								@Override
								public FixedDecimal getSettingPrice() {
									return settingPrice;
								}

								@Override
								public String getSettingId() {
									return settingId;
								}

								@Override
								public SymbolInfo getCP() {
									return cp;
								}

								@Override
								public Amount getTriggerCondition() {
									return triggerCondition;
								}
							});
						}

						final ExpireTime now = DateUtil.currentTime();
						// The raw ArrayList cast matches the untyped list parameter of
						// notifyRateArriveLoaded.
						mMainActivity.runOnUiThread(new RateModelUpdateRunnable(this, timer, (ArrayList) list, now, 0));

						return null;
		}

		/**
		 * Swaps in the new list, clears any earlier error and notifies the screen, but only if the
		 * issuing timer is not finished. Results that arrive after that timer has ended are
		 * dropped.
		 */
		void notifyRateArriveLoaded(UpdateTimer timer, ArrayList list, ExpireTime now) {
							if (!timer.isFinished()) {
								dateListForUI = list;
								lastUpdate = now;
								lastError = null;
								onDataUpdated.run();
							}
		}

		/**
		 * Moves the error to the UI thread together with the timer that produced it.
		 */
		void postRateArriveError(UpdateTimer timer, Object error) {
			mMainActivity.runOnUiThread(new RateModelTaskRunnable(this, timer, error, 0));
		}

		/**
		 * Records the error and notifies the screen only while the issuing timer is unfinished.
		 * The list and lastUpdate keep their last good values.
		 */
		void onRateArriveError(UpdateTimer timer, Object error) {
					if (!timer.isFinished()) {
						lastError = error;
						onErrorHappened.run();
					}
		}

		/**
		 * Stops any running timer first, so repeated starts leave a single timer, then starts a
		 * new one running RateModelTimerTask for this model.
		 */
		public void start() {
			stop();
			timer = new UpdateTimer(mMainActivity.raptor, new RateModelTimerTask(0, this));
			timer.start();
		}

		public void stop() {
			if (timer != null) {
				timer.stop();
				timer = null;
			}
		}

		/**
		 * Same effect as start, which already stops the old timer. Used after cancel and flag
		 * changes to restart polling.
		 */
		public void updateNow() {
			stop();
			start();
		}

	}

	/**
	 * Polls fluctuation settings in the same way as RateArriveModel. The request body also carries
	 * a send-type field, and the response has more fields per entry.
	 */
	public class RateRangeModel {
		public Runnable onDataUpdated = null;
		public Runnable onErrorHappened = null;

		List<RateRangeDto> dateListForUI = new ArrayList<>();
		ExpireTime lastUpdate = null;
		Object lastError = null;
		private UpdateTimer timer;
		private final LongIDGenerator idGen = new LongIDGenerator();

		void update(final UpdateTimer timer) {
			TradingClient raptor = mMainActivity.raptor;

			HttpRequest req = raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateRangeSettingService/getSpecifiedRateRangeSetting");

			// The send type is wrapped in a specifiedRateRangeSettingDto object placed in the
			// request's JSON body.
			JSONObject specifiedRateRangeSettingDto = new JSONObject();
			try {
				specifiedRateRangeSettingDto.put("specifiedRateSendType", "2");
			} catch (JSONException e) {
			}

			try {
				req.body.json.put("specifiedRateRangeSettingDto", specifiedRateRangeSettingDto);
			} catch (JSONException e) {
			}

			raptor.startRequest(req)
					.then(new RateRequestFunction(this, raptor, timer, 0)).receiver = new RateModelTimerCallback(this, timer, 0);
		}

		/**
		 * Parses the response as onRateArriveResponse does, but uses the client passed in from
		 * update instead of reading it from the activity.
		 */
		Object onRateRangeResponse(TradingClient raptor, UpdateTimer timer, Object response) {
						List<RateRangeDto> list = new ArrayList<>();
						JsonFieldReader reader = new JsonFieldReader();
						reader.context = raptor;

						JSONObject json = ((RawResponse) response).parseJson();
						JSONArray array = json.optJSONArray("specifiedRateRangeSettingDtos");
						for (int i = 0; i < array.length(); i++) {
							reader.json = array.optJSONObject(i);

							final DateTime registDateTime = reader.readDateTime("registDateTime");
							final String settingId = reader.readString("settingId");
							final String effectiveFlag = reader.readString("effectiveFlag");
							final SymbolInfo cp = reader.readAccount("symbolCode");
							final Amount specifiedTimeUnit = reader.readValue("specifiedTimeUnit");
							final Amount rateRange = reader.readValue("rateRange");
							final DateTime deliveryDateTime = reader.readDateTime("deliveryDateTime");

							// Row id from this model's own generator, separate from the arrival
							// model's one.
							final long id = idGen.convert(settingId);

							list.add(new RateRangeDto() {
								@Override
								public DateTime getRegistDateTime() {
									return registDateTime;
								}

								@Override
								public String getEffectiveFlag() {
									return effectiveFlag;
								}

								@Override
								public SymbolInfo getCP() {
									return cp;
								}

								@Override
								public Amount getSpecifiedTimeUnit() {
									return specifiedTimeUnit;
								}

								@Override
								public Amount getRateRange() {
									return rateRange;
								}

								@Override
								public DateTime getDeliveryDateTime() {
									return deliveryDateTime;
								}

								@Override
								public String getSettingId() {
									return settingId;
								}

								@Override
								public long getId() {
									return id;
								}
							});
						}

						final ExpireTime now = DateUtil.currentTime();
						mMainActivity.runOnUiThread(new RateModelUpdateRunnable(this, timer, (ArrayList) list, now, 1));

						return null;
		}

		/**
		 * Applies the list only while the issuing timer is unfinished, as in the arrival model.
		 */
		void notifyRateRangeLoaded(UpdateTimer timer, ArrayList list, ExpireTime now) {
							if (!timer.isFinished()) {
								dateListForUI = list;
								lastUpdate = now;
								lastError = null;
								onDataUpdated.run();
							}
		}

		void postRateRangeError(UpdateTimer timer, Object error) {
			mMainActivity.runOnUiThread(new RateModelTaskRunnable(this, timer, error, 1));
		}

		/**
		 * Keeps the previous list and records only the error, while the issuing timer is
		 * unfinished.
		 */
		void onRateRangeError(UpdateTimer timer, Object error) {
					if (!timer.isFinished()) {
						lastError = error;
						onErrorHappened.run();
					}
		}

		/**
		 * Stops first, so only one fluctuation timer exists at a time.
		 */
		public void start() {
			stop();
			timer = new UpdateTimer(mMainActivity.raptor, new RateModelTimerTask(1, this));
			timer.start();
		}

		public void stop() {
			if (timer != null) {
				timer.stop();
				timer = null;
			}
		}

		public void updateNow() {
			stop();
			start();
		}
	}

	void onBackClicked(View v) {
			finishEditMode();
	}

	/**
	 * Sets flag "1" on the checked fluctuation rows; the success toast reports it as enabled.
	 */
	void onEnableClicked(View v) {
			updateEffectiveFlag(getActiveListContents().getSelectedSettingIdList(), "1");
	}

	/**
	 * Sets flag "0" on the checked rows; any flag other than "1" is reported as disabled.
	 */
	void onDisableClicked(View v) {
			updateEffectiveFlag(getActiveListContents().getSelectedSettingIdList(), "0");
	}

	/**
	 * Any state other than the arrival segment, including no segment checked, sends a fluctuation
	 * cancel.
	 */
	void onCancelSelectedClicked(View v) {
			switch (segmentNotificationType.getCheckedRadioButtonId()) {
				case R.id.notification_type_arrival:
					cancelSettingPns(getActiveListContents().getSelectedSettingIdList());
					break;
				default:
					cancelSettingRateRange(getActiveListContents().getSelectedSettingIdList());
					break;
			}
	}

	/**
	 * Opens the detail screen of the selected tab with null arguments. Nothing opens if no segment
	 * is checked.
	 */
	void onDetailClicked(View v) {
			BaseContentGroupLayout nextLayout;
			switch (segmentNotificationType.getCheckedRadioButtonId()) {
				case R.id.notification_type_arrival:
					nextLayout = new SpecifiedRateSettingPnsDetailArrivalContentLayout(getMainActivity(), null);
					break;
				case R.id.notification_type_fluctuation:
					nextLayout = new SpecifiedRateSettingPnsDetailFluctuateContentLayout(getMainActivity(), null);
					break;
				default:
					return;
			}
			openNextScreen(nextLayout, null);
	}

	/**
	 * Enters edit mode with no row checked yet.
	 */
	void onAddSelectionClicked(View v) {
			startEditMode(-1);
	}

	/**
	 * In multiple-choice mode a tap toggles the row's check, so the count and buttons are
	 * refreshed. Outside edit mode the tap does nothing here.
	 */
	void onArrivalItemClick(AdapterView parent, View view, int position, long id) {
			if (layoutToolbar.getVisibility()==View.VISIBLE) {
				updateSelectionToolbar();
			}
	}

	/**
	 * Returning true consumes the long press so no click follows it. If not already editing, edit
	 * mode starts with the pressed row checked.
	 */
	boolean onArrivalItemLongClick(AdapterView parent, View view, int position, long id) {
			if (layoutToolbar.getVisibility() != View.VISIBLE) {
				startEditMode(position);
			}
			return true;
	}

	void onFluctuationItemClick(AdapterView parent, View view, int position, long id) {
			if (layoutToolbar.getVisibility()==View.VISIBLE) {
				updateSelectionToolbar();
			}
	}

	/**
	 * Same behavior as onArrivalItemLongClick, for the fluctuation list.
	 */
	boolean onFluctuationItemLongClick(AdapterView parent, View view, int position, long id) {
			if (layoutToolbar.getVisibility()!=View.VISIBLE) {
				startEditMode(position);
			}
			return true;
	}

	/**
	 * Passes this screen's id to the push notification settings screen it opens.
	 */
	void onPushNotificationSettingClicked(View v) {
			this.openNextScreen(new PushNotificationSettingContentLayout(this.getMainActivity(), ScreenId.SPECIFIED_RATE_SETTING_PNS), null);
	}

	/**
	 * Refreshes both bars once fluctuation data has changed, and closes edit mode when the list is
	 * empty, for example after every row has been cancelled.
	 */
	void onFluctuationListChanged() {
				updateTopBar();
				updateSelectionToolbar();
				if (listLayoutFluctuation.getRowCount() == 0) finishEditMode();
	}

	/**
	 * The layout receives the model's list first. The follow-up refresh is posted so it runs after
	 * the layout has taken the data.
	 */
	void onRateRangeDataReceived() {
			listLayoutFluctuation.setData(rateRangeModel.dateListForUI);
			post(new LayoutActionRunnable(this, 0));
	}

	void onRateRangeErrorReceived() {
			listLayoutFluctuation.setError(rateRangeModel.lastError);
			updateTopBar();
			updateSelectionToolbar();
	}

	/**
	 * Same as onFluctuationListChanged, except that emptiness is tested through the list view's
	 * adapter count.
	 */
	void onArrivalListEmptied() {
				updateTopBar();
				updateSelectionToolbar();
				if (listLayoutArrival.getListView().getAdapter().getCount() == 0) finishEditMode();
	}

	void onRateArriveDataReceived() {
			listLayoutArrival.setData(rateArriveModel.dateListForUI);
			post(new LayoutActionRunnable(this, 5));
	}

	void onArrivalErrorUpdated() {
			listLayoutArrival.setError(rateArriveModel.lastError);
			updateTopBar();
			updateSelectionToolbar();
	}

	/**
	 * Posts the success handling to this view's queue and returns null to end the chain.
	 */
	Object onCancelArrivePostRequested(List<String> settingIdList, Object result) {
					post(new LayoutListRunnable(this, settingIdList, 1));
					return null;
	}

	/**
	 * The toast shows how many ids were sent; for example, 3 ids gives a count of 3. The list
	 * reloads only if the arrival model's timer is set, so a paused screen is not restarted.
	 */
	void onCancelArriveSucceeded(List<String> settingIdList) {
						CustomToast.showToastShort(getMainActivity(),
								String.format("%d件の到達通知を取り消しました", settingIdList.size()));
						hideProgress();
						if (rateArriveModel.timer != null) rateArriveModel.updateNow();
	}

	void onCancelArriveFailurePosted(Object e) {
			post(new LayoutValueRunnable(this, e, 1));
	}

	/**
	 * Shows the described error, reloads if the arrival model is polling so the list reflects the
	 * server, then dismisses the dialog.
	 */
	void onCancelArriveError(Object e) {
				mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(e),
						getString(R.string.label_ok), null);
				if (rateArriveModel.timer != null) rateArriveModel.updateNow();
				hideProgress();
	}

	Object onCancelRateRangePostRequested(List<String> settingIdList, Object result) {
					post(new LayoutListRunnable(this, settingIdList, 0));
					return null;
	}

	/**
	 * Fluctuation counterpart of onCancelArriveSucceeded; it reloads only if the fluctuation model
	 * is polling.
	 */
	void onCancelRateRangeSucceeded(List<String> settingIdList) {
						CustomToast.showToastShort(getMainActivity(),
								String.format("%d件の変動通知を取り消しました", settingIdList.size()));
						hideProgress();
						if (rateRangeModel.timer != null) rateRangeModel.updateNow();
	}

	void onCancelRateRangeFailurePosted(Object e) {
			post(new LayoutValueRunnable(this, e, 0));
	}

	/**
	 * Fluctuation counterpart of onCancelArriveError.
	 */
	void onCancelRateRangeError(Object e) {
				mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(e),
						getString(R.string.label_ok), null);
				if (rateRangeModel.timer != null) rateRangeModel.updateNow();
				hideProgress();
	}

	Object onUpdateEffectiveFlagPosted(List<String> settingIdList, String effectiveFlag, Object result) {
					post(new RateModelTaskRunnable(this, settingIdList, effectiveFlag, 2));
					return null;
	}

	/**
	 * The toast names the new state from the flag: "1" reads as enabled, any other value as
	 * disabled. For example, 2 ids with "0" reports 2 settings disabled.
	 */
	void onUpdateEffectiveFlagSucceeded(List<String> settingIdList, String effectiveFlag) {
						CustomToast.showToastShort(getMainActivity(),
								String.format("%d件の変動通知を%sにしました", settingIdList.size(), effectiveFlag.equals("1") ? "有効" : "無効"));
						hideProgress();
						if (rateRangeModel.timer != null) rateRangeModel.updateNow();
	}

	void forwardUpdateEffectiveFlagFailure(Object e) {
			post(new LayoutValueRunnable(this, e, 2));
	}

	/**
	 * Shows the error, dismisses the dialog, and reloads the fluctuation list if its model is
	 * polling, so rows show their actual flags.
	 */
	void onUpdateEffectiveFlagError(Object e) {
				mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(e),
						getString(R.string.label_ok), null);
				hideProgress();
				if (rateRangeModel.timer != null) rateRangeModel.updateNow();
	}
}
