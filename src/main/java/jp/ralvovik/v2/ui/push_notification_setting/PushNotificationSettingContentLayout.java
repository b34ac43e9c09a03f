/*
 * Builds and runs a push-notification settings screen for a logged-in user. setupView runs once
 * from the constructor: it finds each control, seeds it from AppSettings and the MessagingService
 * push settings, then attaches listeners. A user change only enables the update button. Nothing is
 * written until saveSettings copies the controls back into both stores, rebuilds notification
 * channels on API 26 and later, and sends the update through the push manager's executor. The
 * results come back on callbacks that post to the view to show a dialog and dismiss the progress
 * dialog held in progressDlg, and the test button reports its result the same way.
 */
package jp.ralvovik.v2.ui.push_notification_setting;

import static android.os.Build.VERSION.SDK_INT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.dispatch.DispatchTask;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.settings.AppSettings;
import app.settings.IndicatorAdder;
import app.settings.PushNotificationChannels;

import app.trading.AppConfig;
import app.trading.LoginSession;
import app.trading.Currency;
import app.trading.EventRelay;
import trading.DeferredGroup;
import app.trading.QuoteSource;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.CountrySelector;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.fcm_service.MessagingService;
import jp.ralvovik.v2.theme.CustomizeButton;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.common.UIUtils;

import mode.ModeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes the activity and a screen id rather than the standard view constructor
 * arguments, which is why the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class PushNotificationSettingContentLayout extends BaseContentGroupLayout {
    private static final String TAG = "PushNotificationSettingContentLayout";

    // 設定する通知の種類
    private CustomSwitchButton switchAdvanceNotice;
    private CustomSwitchButton switchResultNotice;
    private CustomSwitchButton switchImportanceHigh;
    private CustomSwitchButton switchImportanceMedium;
    private CustomSwitchButton switchImportanceLow;
    private CustomSwitchButton switchRateSettingArrivalNotice;
    private CustomSwitchButton switchRateFluctuationNotice;
    private CustomSwitchButton switchExecutionNotice;
    private CustomSwitchButton switchLosscutNotice;
    private CustomSwitchButton switchAutoSettlementNotice;
    private CustomSwitchButton switchGuidanceNotice;
    private CustomSwitchButton switchImportantInformationNotice;
    // 通知国で設定した国だけ通知するか？
    private CustomSegmentedGroup noticeCountriesSegment;
    // 通知する国リスト
    private CountrySelector countrySelector;
    // サウンドを鳴らすか？
    private CustomSwitchButton switchSound;
    /**
     * Caption above the sound chooser. setupView sets it to one of two texts depending on the API
     * level.
     */
    private TextView noticeSoundChooserLabel;
    // サウンド選択リスト
    private ChooserView noticeSoundChooser;
    // 選択したサウンドの試聴ボタン
    private Button listeningButton;
    // 通知音のコードごとのIDの辞書
    private Map<Integer, Integer> soundIdMap = new HashMap<>();
    // 音声再生オブジェクト
    private SoundPool soundPool;
    // バイブさせるか？
    private CustomSwitchButton switchVibration;
    // 設定更新ボタン
    private Button btnUpdateSetting;

    // エラーメッセージ
    private TextView textErrorMessage;

    /**
     * Root of the inflated push_notification_setting layout, set by onCreateContentLayout.
     */
    private View view;

    /**
     * The progress dialog currently shown, or null. Every show is preceded by hideProgress, so at
     * most one dialog is tracked and none is left orphaned.
     */
    private AlertDialog progressDlg = null;

    /**
     * The base-class flags are set first and setupView runs last. If any of the five tables is
     * missing, setupView returns before wiring anything, and the control fields stay null.
     */
    public PushNotificationSettingContentLayout(MainActivity parent, final int screenId) {
        super(parent);

        this.setEnabledFXService(false);
        this.setShowSecondBar(false);
        this.setRootScreenId(screenId);
        this.setTitle(R.string.SETTING_LABEL_PUSH_NOTIFICATION_SETTING);
        this.setRequireLogin(true);
        this.setEnabledTopRightBtn(false);

        this.setupView();
    }

    /**
     * 画面更新時の処理
     */
    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        PushNotificationChannels manager = this.mMainActivity.getPushNotificationManager();
        // The banner shows when the push manager is disabled and has no token, or when it still
        // has pending messages. The early return only avoids calling setErrorMessage twice. When
        // neither case holds, the banner keeps whatever visibility it already had.
        if (!manager.enabled && (manager.lastToken == null || manager.lastToken.isEmpty())) {
            this.setErrorMessage();
            return;
        }
        if (!this.mMainActivity.getPushNotificationManager().pendingMessages.isEmpty()) {
            this.setErrorMessage();
        }
    }

    /**
     * エラーメッセージをセットする
     */
    private void setErrorMessage() {
        // Besides showing the message, this enables the update button so the user can resend the
        // settings without changing any control first.
        this.textErrorMessage.setText("Push通知設定が正しく完了していません。「Push通知設定を更新」ボタンをタップし、設定を完了してください。");
        this.textErrorMessage.setVisibility(View.VISIBLE);
        this.btnUpdateSetting.setEnabled(true);
    }


    /**
     * onPause時の処理
     */
    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Any in-flight request still calls hideProgress when it finishes. That call does nothing
        // once progressDlg has been cleared here.
        this.hideProgress();
    }

    /**
     * 画面終了時の処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.hideProgress();
        // Frees every sample loaded in setupView, so playSelectedSound must not run after this.
        this.soundPool.release();
    }

    /**
     * 画面生成時処理
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root element's layout_ attributes are not applied here.
        // The base class decides how the view is attached.
        this.view = inflater.inflate(R.layout.push_notification_setting, null);

        return this.view;
    }

    /**
     * ビューをセットアップする
     */
    private void setupView() {

        ThemeManager theme = getThemeManager();

        // テーブル
        int[] tableIds = {R.id.table1, R.id.table2, R.id.table3, R.id.table4, R.id.table5};

        // テーブルが一つでも見つからなければセットアップを中断する
        for (int tableId : tableIds) {
            // Each table is themed as it is found. If a later table is missing, the earlier ones
            // stay themed, but no control below this loop is set up.
            View table = findViewById(tableId);
            if (table == null) {
                return;
            }
            theme.setBgTable(table);
        }

        // This same AppSettings instance is captured by the update button's lambda, so
        // saveSettings writes back into it.
        AppSettings appSettings = this.getFXManager().getAppSettings();
        // 支援指標
        List<Currency> indicatorCountryList;

        // 事前通知
        this.switchAdvanceNotice = findViewById(R.id.switch_advance_notice);
        // Advance and result notices are read through dedicated getters, while the remaining
        // switches read raw keys that default to true, so a first run shows them switched on.
        this.switchAdvanceNotice.setChecked(appSettings.isAdvanceNoticeEnabled());

        // 結果通知
        this.switchResultNotice = findViewById(R.id.switch_result_notice);
        this.switchResultNotice.setChecked(appSettings.isResultNoticeEnabled());

        // 重要度（高）
        this.switchImportanceHigh = findViewById(R.id.switch_importance_high);
        // These keys are the same ones saveSettings writes, so a saved value round-trips to this
        // switch.
        this.switchImportanceHigh.setChecked(appSettings.getBoolean("do_importance_high", true));
        this.switchImportanceHigh.setOnCheckedChangeListener(this::onImportanceHighChanged);

        // 重要度（中）
        this.switchImportanceMedium = findViewById(R.id.switch_importance_medium);
        this.switchImportanceMedium.setChecked(appSettings.getBoolean("do_importance_medium", true));
        this.switchImportanceMedium.setOnCheckedChangeListener(this::onImportanceMediumChanged);

        // 重要度（低）
        this.switchImportanceLow = findViewById(R.id.switch_importance_low);
        this.switchImportanceLow.setChecked(appSettings.getBoolean("do_importance_low", true));
        this.switchImportanceLow.setOnCheckedChangeListener(this::onImportanceLowChanged);

        // The importance map is read with keys "2", "1" and "0" for the high, medium and low
        // captions. If the map is not configured, the captions from the layout stay as they are.
        HashMap importance = (HashMap) AppConfig.get("importance");
        if (importance != null) {
            ((TextView)findViewById(R.id.txt_importance_high)).setText(String.format("重要度(%s)", importance.get("2")));//高
            ((TextView)findViewById(R.id.txt_importance_mid)).setText(String.format("重要度(%s)",importance.get("1")));//中
            ((TextView)findViewById(R.id.txt_importance_low)).setText(String.format("重要度(%s)",importance.get("0")));//低
        }

        // 通知する国
        this.noticeCountriesSegment = findViewById(R.id.notice_countries_segment);
        this.noticeCountriesSegment.doTheming();
        SegmentedButton noticeCountriesAllButton = findViewById(R.id.notice_countries_segment_all);
        noticeCountriesAllButton.setText("すべて");
        SegmentedButton noticeCountriesIndButton = findViewById(R.id.notice_countries_segment_individual);
        noticeCountriesIndButton.setText("個別指定");
        // When no economicCalendarType is configured, the selector gets an empty target list and
        // so offers no countries.
        QuoteSource economicCalendarType = (QuoteSource) AppConfig.get("economicCalendarType");
        if (economicCalendarType != null) {
            indicatorCountryList = economicCalendarType.getItems();
        } else {
            indicatorCountryList = new ArrayList<>();
        }
        this.countrySelector = findViewById(R.id.country_selector);
        this.countrySelector.setTargetCountries(indicatorCountryList);

        // 通知設定国が未設定の場合全てを選択状態にする
        List<Currency> pushSettingCountryList = new ArrayList<>();
        // Fills pushSettingCountryList from the saved notice_country_list. An empty result means
        // nothing was saved, and then every target country starts selected.
        CommonUtils.forEachItem(appSettings.getList("notice_country_list"), new IndicatorAdder(pushSettingCountryList, 1));
        if (pushSettingCountryList.isEmpty()) {
            this.countrySelector.setSelectedCountries(indicatorCountryList);
        } else {
            List<Currency> selectedCountryList = new ArrayList<>();
            // The same saved list is read again into a fresh list, and that list becomes the
            // selection.
            CommonUtils.forEachItem(appSettings.getList("notice_country_list"), new IndicatorAdder(selectedCountryList, 1));
            this.countrySelector.setSelectedCountries(selectedCountryList);
        }

        // This snapshot of the push settings is also captured by the update button's lambda.
        // saveSettings changes it and stores it back.
        MessagingService.PushNotificationSettings pushSettings = MessagingService.getPushNotificationSettings(this.mMainActivity);

        // レートアラーム達成
        this.switchRateSettingArrivalNotice = findViewById(R.id.switch_rate_arrival_notice);
        this.switchRateSettingArrivalNotice.setChecked(appSettings.getBoolean("is_rate_arrival_notice", true));

        // レートアラーム変動通知
        this.switchRateFluctuationNotice = findViewById(R.id.switch_rate_fluctuation_notice);
        this.switchRateFluctuationNotice.setChecked(appSettings.getBoolean("is_rate_fluctuation_notice", true));

        // 注文約定
        this.switchExecutionNotice = findViewById(R.id.switch_execution_notice);
        this.switchExecutionNotice.setChecked(appSettings.getBoolean("is_execution_notice", true));

        // ロスカット
        this.switchLosscutNotice = findViewById(R.id.switch_losscut_notice);
        this.switchLosscutNotice.setChecked(appSettings.getBoolean("is_losscut_notice", true));

        // 自動決済
        this.switchAutoSettlementNotice = findViewById(R.id.switch_auto_settlement_notice);
        this.switchAutoSettlementNotice.setChecked(appSettings.getBoolean("is_auto_settlement_notice", true));

        // 注文ガイダンス
        this.switchGuidanceNotice = findViewById(R.id.switch_guidance_notice);
        this.switchGuidanceNotice.setChecked(appSettings.getBoolean("is_guidance_notice", true));

        // 重要なお知らせ
        this.switchImportantInformationNotice = findViewById(R.id.switch_important_information_notice);
        this.switchImportantInformationNotice.setChecked(appSettings.getBoolean("is_important_information_notice", true));

        // サウンドのon/off
        this.switchSound = findViewById(R.id.switch_sound);
        // Sound and vibration come from the MessagingService settings, not from AppSettings like
        // the switches above.
        this.switchSound.setChecked(pushSettings.isNotificationSoundEnabled());

        // サウンド選択オプション
        this.noticeSoundChooserLabel = findViewById(R.id.notice_sound_chooser_label);
        this.noticeSoundChooser = findViewById(R.id.notice_sound_chooser);
        // Defaults to an empty array. An empty array hides the "other settings" title and table3,
        // and the later loops over it then do nothing.
        ChooserOption[] sounds = (ChooserOption[]) AppConfig.getOrDefault(new ChooserOption[0], "pushNotificationSounds");
        if (sounds.length > 0) {
            this.noticeSoundChooser.setItems(sounds);
        } else {
            // 選択対象がなければセクション自体を隠す
            findViewById(R.id.etc_setting_title).setVisibility(View.GONE);
            findViewById(R.id.table3).setVisibility(View.GONE);
        }

        // 設定のあるサウンドを選択状態にする
        ChooserOption selectedSound = (ChooserOption) CommonUtils.findFirst(Arrays.asList(sounds), x -> isSoundMatching(pushSettings, x));
        if (selectedSound != null) {
            this.noticeSoundChooser.setSelectedItemByCode(selectedSound.value);
        }
        this.noticeSoundChooser.textSize = 15;

        // 試聴ボタン
        this.listeningButton = findViewById(R.id.listening_button);
        CustomizeButton cb = new CustomizeButton();
        // The preview button colour is the segmented control's selected tint, brightened by a
        // factor of 1.4, so it matches the segment styling.
        int BtnCol = UIUtils.adjustBrightness(theme.getColorFromKey("SEGMENTEDCONTROL_SELECTED_TINT_COLOR"), 1.4f);
        StateListDrawable d = cb.getStateListDrawable(3, BtnCol, Color.BLACK, Color.DKGRAY, Color.DKGRAY);
        this.listeningButton.setBackground(d);
        this.listeningButton.setTextColor(theme.getColorFromKey("SEGMENTEDCONTROL_TITLE_SELECTED_COLOR"));
        this.listeningButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        // The system click sound is turned off so it does not play over the sound preview.
        this.listeningButton.setSoundEffectsEnabled(false);
        this.listeningButton.setOnClickListener(this::playSelectedSound);

        // サウンド再生オブジェクト
        this.soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);

        // 選択肢に含まれるサウンドを全部ロードする
        for (ChooserOption sound : sounds) {
            // The raw resource is looked up by the option's tag. getIdentifier returns 0 when none
            // exists, and -1 is stored instead, so playSelectedSound skips it. For example, a tag
            // with no raw file maps its value to -1.
            int id = getResources().getIdentifier(sound.tag.toString(), "raw", getContext().getPackageName());
            this.soundIdMap.put(sound.value, id > 0 ? this.soundPool.load(getContext(), id, 0) : -1);
        }

        // バイブのon/off
        this.switchVibration = findViewById(R.id.switch_vibration);
        this.switchVibration.setChecked(pushSettings.isNotificationVibrateEnabled());

        // リスナー設定
        this.switchAdvanceNotice.setOnCheckedChangeListener(this::onAdvanceNoticeChanged);
        this.switchResultNotice.setOnCheckedChangeListener(this::onResultNoticeChanged);
        this.noticeCountriesSegment.setOnCheckedChangeListener(this::onNoticeCountriesChanged);

        // 保存値に対応する通知国種別を探す（1: すべて、2: 個別、見つからなければ0）
        int noticeCountryType = appSettings.getInt(0, "notice_country_type");
        int noticeType = 0;
        // noticeType stays 0 when no mode classifies to the stored value. In that case neither
        // branch below runs, and the segment keeps the selection from the layout.
        for (int mode : ModeUtil.values(2)) {
            if (ModeUtil.classify(mode) == noticeCountryType) {
                noticeType = mode;
                break;
            }
        }

        if (noticeType == 1) {
            // すべて
            this.noticeCountriesSegment.setSelectedChild(R.id.notice_countries_segment_all, false);
        } else if (noticeType == 2) {
            // 個別
            this.noticeCountriesSegment.setSelectedChild(R.id.notice_countries_segment_individual, false);
        }

        // Checking or unchecking any country counts as a change to save.
        this.countrySelector.setOnCheckedChangeListener(() -> {
            this.btnUpdateSetting.setEnabled(true);
        });

        // With "all" selected, the selector is collapsed to zero height so that
        // onNoticeCountriesChanged can later expand it from 0.
        if (this.noticeCountriesSegment.getSelectedChild().getId() == R.id.notice_countries_segment_all) {
            this.countrySelector.getLayoutParams().height = 0;
        }

        this.switchRateSettingArrivalNotice.setOnCheckedChangeListener(this::onRateArrivalChanged);
        this.switchRateFluctuationNotice.setOnCheckedChangeListener(this::onRateFluctuationChanged);
        this.switchExecutionNotice.setOnCheckedChangeListener(this::onExecutionNoticeChanged);
        this.switchLosscutNotice.setOnCheckedChangeListener(this::onLosscutNoticeChanged);
        this.switchAutoSettlementNotice.setOnCheckedChangeListener(this::onAutoSettlementNoticeChanged);
        this.switchGuidanceNotice.setOnCheckedChangeListener(this::onGuidanceNoticeChanged);
        this.switchImportantInformationNotice.setOnCheckedChangeListener(this::onImportantInformationChanged);
        this.switchSound.setOnCheckedChangeListener(this::onSoundEnabledChanged);
        this.noticeSoundChooser.selectionListener = this::onSoundSelected;
        this.switchVibration.setOnCheckedChangeListener(this::onVibrationEnabledChanged);

        // ボタン
        Button notificationSettingButton = findViewById(R.id.btn_notification_setting);
        notificationSettingButton.setOnClickListener(this::openChannelSettings);
        notificationSettingButton.setBackgroundColor(Color.TRANSPARENT);
        notificationSettingButton.setTextColor(0xFF00B0F0);
        Button mBtnNotificationTest = findViewById(R.id.btn_notification_test);
        mBtnNotificationTest.setOnClickListener(this::runPushTest);
        mBtnNotificationTest.setBackgroundColor(Color.TRANSPARENT);
        mBtnNotificationTest.setTextColor(0xFF00B0F0);

        // 設定更新ボタン
        this.btnUpdateSetting = findViewById(R.id.btn_update_setting);
        // The lambda captures the appSettings and pushSettings built in this call, and
        // saveSettings writes to those same objects.
        this.btnUpdateSetting.setOnClickListener(v -> this.saveSettings(appSettings, pushSettings, v));
        theme.formatOrderExecutionButton(this.btnUpdateSetting);
        // The button starts disabled. It is enabled by any change handler or by setErrorMessage,
        // and disabled again after a successful save.
        this.btnUpdateSetting.setEnabled(false);

        String notificationSoundTypeLabel;

        // API 26以上はサウンド・バイブの設定行を隠す
        if (SDK_INT >= Build.VERSION_CODES.O) {
            // 通知音、バイブ設定
            findViewById(R.id.switch_sound_row).setVisibility(View.GONE);
            findViewById(R.id.switch_vibration_row).setVisibility(View.GONE);
            notificationSoundTypeLabel = "通知音";
        } else {
            // 通知チャンネル設定ボタンはAPI 26未満では隠す
            notificationSettingButton.setVisibility(View.GONE);
            notificationSoundTypeLabel = "通知音の種類";
        }
        this.noticeSoundChooserLabel.setText(notificationSoundTypeLabel);
        this.noticeSoundChooser.setDialogTitle(notificationSoundTypeLabel);

        // エラーメッセージ
        this.textErrorMessage = findViewById(R.id.text_error_message);
        this.textErrorMessage.setTextColor(Color.RED);
        this.textErrorMessage.setVisibility(View.GONE);

        // When an economicCalendarURL is configured, the title layout and tables 1, 2 and 5 are
        // hidden, and the "other" caption is blanked.
        if(AppConfig.getUri("economicCalendarURL") != null) {
            findViewById(R.id.economic_calendar_title_layout).setVisibility(View.GONE);

            findViewById(R.id.table1).setVisibility(View.GONE);
            findViewById(R.id.table2).setVisibility(View.GONE);
            findViewById(R.id.table5).setVisibility(View.GONE);
            TextView etcNotVisibleTxt = (TextView) findViewById(R.id.etc_notifycation);//その他
            etcNotVisibleTxt.setText("");
        }

        // Defaults to an empty array when excludeMenuInApp is not configured. Only the
        // AutoSettlement entry is checked here.
        List<String> excludeMenus = Arrays.asList((String[]) AppConfig.getOrDefault(new String[0], "excludeMenuInApp"));
        if (excludeMenus.contains("AutoSettlement")) {
            findViewById(R.id.auto_settlement_notice_row).setVisibility(View.GONE);
        }
    }

    /**
     * This handler and the similar switch handlers below only enable the update button. The values
     * themselves are read from the switches at save time.
     */
    void onImportanceHighChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onImportanceMediumChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onImportanceLowChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onRateArrivalChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onRateFluctuationChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onExecutionNoticeChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onLosscutNoticeChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onAutoSettlementNoticeChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onGuidanceNoticeChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onImportantInformationChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onSoundEnabledChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    void onVibrationEnabledChanged(CompoundButton controller, boolean isChecked) {
        this.btnUpdateSetting.setEnabled(true);
    }

    /**
     * Choosing a sound also clicks the preview button, which runs playSelectedSound, so each
     * selection is heard at once.
     */
    void onSoundSelected(ChooserOption sound) {
        this.btnUpdateSetting.setEnabled(true);
        this.listeningButton.performClick();
    }

    public void onNoticeCountriesChanged(RadioGroup radioGroup, int checkedId) {
        // Measured at its current exact width with an unspecified height, so the full content
        // height is found even while the selector is collapsed to 0.
        countrySelector.measure(
                View.MeasureSpec.makeMeasureSpec(countrySelector.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        int height = countrySelector.getMeasuredHeight();
        ValueAnimator animator;

        // For example, with a measured height of 240, choosing individual animates 0 to 240 and
        // choosing all animates 240 to 0. Any other id returns without animating and without
        // enabling the update button.
        switch (checkedId) {
            case R.id.notice_countries_segment_all:
                animator = ValueAnimator.ofInt(height, 0);
                break;
            case R.id.notice_countries_segment_individual:
                animator = ValueAnimator.ofInt(0, height);
                break;
            default:
                return;
        }

        // The animation takes 300 ms, and each frame goes through animateCountrySelectorHeight.
        animator.setDuration(300);
        animator.addUpdateListener(this::animateCountrySelectorHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After expanding, the fixed pixel height is replaced by MATCH_PARENT/WRAP_CONTENT
                // with weight 1, so the selector can resize with its content. After collapsing,
                // the height is left at 0.
                if (checkedId == R.id.notice_countries_segment_individual) {
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1f);
                    countrySelector.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The selector is made visible at the start of either animation.
                countrySelector.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // The interpolator set on the AnimatorSet applies to the single animator it plays, easing
        // both the start and the end.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator);
        set.start();

        btnUpdateSetting.setEnabled(true);
    }

    /**
     * Each frame writes the current animated integer into the selector's layout height and
     * requests a layout pass so the new height takes effect.
     */
    public void animateCountrySelectorHeight(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = countrySelector.getLayoutParams();
        layoutParams.height = value;
        countrySelector.requestLayout();
    }

    /**
     * Opens the system settings page for one of this app's notification channels. The button is
     * hidden below API 26, where this intent does not exist.
     */
    void openChannelSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra("android.provider.extra.APP_PACKAGE", this.getMainActivity().getPackageName());
        PushNotificationChannels pn = this.getMainActivity().getPushNotificationManager();
        // 先頭の通知チャンネルIDを取得（無ければパッケージ名）
        String channelID;
        NotificationChannel channel;

        // The SDK check comes first and short-circuits, so
        // NotificationManager.getNotificationChannels is only reached on API 26 and later. With no
        // channels at all, the package name is passed as the channel id.
        if (SDK_INT >= Build.VERSION_CODES.O
                && (channel = (NotificationChannel) CommonUtils.firstOrDefault(
                        pn.activity.getSystemService(NotificationManager.class).getNotificationChannels(), null)) != null) {
            channelID = channel.getId();
        } else {
            channelID = pn.activity.getPackageName();
        }

        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
        this.getMainActivity().startActivity(intent);
    }

    /**
     * Replaces any progress dialog, then queues a DispatchTask on the push manager's executor. Its
     * EventRelay settles the promise that the callbacks below hang off.
     */
    void runPushTest(View view) {
        this.hideProgress();
        this.progressDlg = this.mMainActivity.showProgress();

        PushNotificationChannels manager = this.mMainActivity.getPushNotificationManager();
        EventRelay deferred = new EventRelay();
        manager.executor.enqueue(new DispatchTask(5, manager, deferred));
        // Success is posted to the view's message queue so the dialog is shown there. Failures go
        // to the receiver, onPushTestError.
        deferred.queue.then(result -> {
            this.post(this::showPushTestSucceeded);
            return null;
        }).receiver = this::onPushTestError;
    }
    /**
     * サウンド選択項目のフィルタ用述語
     * @param settings マッチ元の設定値
     * @param sound 判定対象のサウンド
     * @return 設定のサウンドと一致すればtrue
     */
    private static boolean isSoundMatching(MessagingService.PushNotificationSettings settings, ChooserOption sound) {
        // Compares the option's tag with the sound name stored in the push settings, the same tag
        // that saveSettings stores.
        return sound.tag.toString().equals(settings.getNotificationSound());
    }

    /**
     * 選択中のサウンドを再生する
     * @param view view
     */
    void playSelectedSound(View view) {
        ChooserOption sound = this.noticeSoundChooser.getSelectedItem();
        // The selected option's value is the key filled in setupView. Ids that are not positive,
        // such as the -1 stored for a missing raw resource, are skipped. The play arguments are
        // full left and right volume, priority 0, no loop and normal rate.
        int id = this.soundIdMap.get(sound.value);
        if (id > 0) {
            this.soundPool.play(id, 1, 1, 0, 0, 1);
        }
    }


    /**
     * 事前通知スイッチ変化時処理
     * @param controller スイッチ
     * @param isChecked on/off
     */
    void onAdvanceNoticeChanged(CompoundButton controller, boolean isChecked) {
        // Keeps the importance switches consistent with the two notice switches. Turning advance
        // on while result is off and no importance is on turns all three on. Turning it off while
        // result is also off turns all three off. Those setChecked calls fire the importance
        // handlers, which only enable the update button.
        if (isChecked) {
            // 結果通知が未選択、かつ重要度が何も選択されていなければ全て選択状態にする
            if (!this.switchResultNotice.isChecked()) {
                if (!this.switchImportanceHigh.isChecked() &&
                        !this.switchImportanceMedium.isChecked() &&
                        !this.switchImportanceLow.isChecked()) {
                    this.switchImportanceHigh.setChecked(true);
                    this.switchImportanceMedium.setChecked(true);
                    this.switchImportanceLow.setChecked(true);
                }
            }
        } else {
            // 結果通知も未選択なら、選択されている重要度を全て解除する
            if (!this.switchResultNotice.isChecked()) {
                if (this.switchImportanceHigh.isChecked() ||
                        this.switchImportanceMedium.isChecked() ||
                        this.switchImportanceLow.isChecked()) {
                    this.switchImportanceHigh.setChecked(false);
                    this.switchImportanceMedium.setChecked(false);
                    this.switchImportanceLow.setChecked(false);
                }
            }
        }

        this.btnUpdateSetting.setEnabled(true);
    }

    /**
     * 結果通知スイッチ変化時処理
     * @param controller スイッチ
     * @param isChecked on/off
     */
    void onResultNoticeChanged(CompoundButton controller, boolean isChecked) {
        // Mirror of onAdvanceNoticeChanged with the roles swapped. The importance switches are
        // only changed when the advance notice is off.
        if (isChecked) {
            // 事前通知が未選択、かつ重要度が何も選択されていなければ全て選択状態にする
            if (!this.switchAdvanceNotice.isChecked()) {
                if (!this.switchImportanceHigh.isChecked() &&
                        !this.switchImportanceMedium.isChecked() &&
                        !this.switchImportanceLow.isChecked()) {
                    this.switchImportanceHigh.setChecked(true);
                    this.switchImportanceMedium.setChecked(true);
                    this.switchImportanceLow.setChecked(true);
                }
            }
        } else {
            // 事前通知も未選択なら、選択されている重要度を全て解除する
            if (!this.switchAdvanceNotice.isChecked()) {
                if (this.switchImportanceHigh.isChecked() ||
                        this.switchImportanceMedium.isChecked() ||
                        this.switchImportanceLow.isChecked()) {
                    this.switchImportanceHigh.setChecked(false);
                    this.switchImportanceMedium.setChecked(false);
                    this.switchImportanceLow.setChecked(false);
                }
            }
        }

        this.btnUpdateSetting.setEnabled(true);
    }

    public void saveSettings(AppSettings settings, MessagingService.PushNotificationSettings pushSettings, View view) {
        // 念の為だけど通知先国数を0にしない様にチェック
        if (this.noticeCountriesSegment.getSelectedChild().getId() == R.id.notice_countries_segment_individual &&
                this.countrySelector.getSelectedCountries().isEmpty()) {
            this.showErrorDialog(null, "通知する国は最低一つは選択してください。", "OK", null);
            return;
        }

        // 支援指標
        settings.putValue(this.switchAdvanceNotice.isChecked(), "do_advance_notice");
        settings.putValue(this.switchResultNotice.isChecked(), "do_result_notice");
        settings.putValue(this.switchImportanceHigh.isChecked(), "do_importance_high");
        settings.putValue(this.switchImportanceMedium.isChecked(), "do_importance_medium");
        settings.putValue(this.switchImportanceLow.isChecked(), "do_importance_low");

        int noticeCountryType;
        // Individual is stored as 1 and all as 0. Any other selection leaves the stored
        // notice_country_type unchanged.
        switch (this.noticeCountriesSegment.getSelectedChild().getId()) {
            case R.id.notice_countries_segment_individual:
                noticeCountryType = 1;
                break;
            case R.id.notice_countries_segment_all:
                noticeCountryType = 0;
                break;
            default:
                noticeCountryType = -1;
                break;
        }

        if (noticeCountryType != -1) {
            settings.putInt(noticeCountryType, "notice_country_type");
        }

        List<Currency> selectedCountries = this.countrySelector.getSelectedCountries();
        List<String> noticeCountryStrList = new ArrayList<>();
        // Converts the selected currencies into strings and writes them directly into the settings
        // JSON as notice_country_list. A JSONException is only printed, and the save goes on.
        CommonUtils.forEachItem(selectedCountries, new IndicatorAdder(noticeCountryStrList, 0));

        try {
            ((JSONObject) settings.data).putOpt("notice_country_list", ScreenUtil.toJsonArray(noticeCountryStrList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        settings.putValue(this.switchRateSettingArrivalNotice.isChecked(), "is_rate_arrival_notice");
        settings.putValue(this.switchRateFluctuationNotice.isChecked(), "is_rate_fluctuation_notice");
        settings.putValue(this.switchExecutionNotice.isChecked(), "is_execution_notice");
        settings.putValue(this.switchLosscutNotice.isChecked(), "is_losscut_notice");
        settings.putValue(this.switchAutoSettlementNotice.isChecked(), "is_auto_settlement_notice");
        settings.putValue(this.switchGuidanceNotice.isChecked(), "is_guidance_notice");
        settings.putValue(this.switchImportantInformationNotice.isChecked(), "is_important_information_notice");

        // サウンドオン/オフ
        pushSettings.setNotificationSoundEnabled(this.switchSound.isChecked());

        // サウンドタグ
        ChooserOption sound = this.noticeSoundChooser.getSelectedItem();
        // With no sound selected, the previously stored sound name is kept.
        if (sound != null) {
            pushSettings.setNotificationSound(sound.tag.toString());
        }

        // バイブ
        pushSettings.setNotificationVibrateEnabled(this.switchVibration.isChecked());

        // "All" stores an empty country set. Individual stores the set of selected currency codes,
        // and the HashSet drops any duplicate codes.
        if (this.noticeCountriesSegment.getSelectedChild().getId() == R.id.notice_countries_segment_all) {
            pushSettings.setIndicatorCountrySet(new HashSet<>());
        } else {
            String[] countries = CommonUtils.mapToStringArray(this.countrySelector.getSelectedCountries(), PushNotificationSettingContentLayout::getCurrencyCode);
            pushSettings.setIndicatorCountrySet(new HashSet<>(Arrays.asList(countries)));
        }

        // The push settings are persisted before the channels are rebuilt and before the server
        // request is sent.
        MessagingService.setPushNotificationSettings(this.mMainActivity, pushSettings);

        // Channelの再作成を行う
        PushNotificationChannels pn = this.mMainActivity.getPushNotificationManager();

        // On API 26 and later, a channel's sound and vibration cannot be changed by the app once
        // it is created. So every existing channel is deleted and createChannel builds them again.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = pn.activity.getSystemService(NotificationManager.class);

            // あるChannelを全て削除する
            for (NotificationChannel channel : nm.getNotificationChannels()) {
                nm.deleteNotificationChannel(channel.getId());
            }

            pn.createChannel();
        }

        // Any earlier progress dialog is dismissed before a new one is shown, so only one is ever
        // tracked.
        this.hideProgress();
        this.progressDlg = this.mMainActivity.showProgress();

        PushNotificationChannels manager = this.mMainActivity.getPushNotificationManager();
        LoginSession clientSettings = this.mMainActivity.raptor.settings;
        // The update's callbacks hang off the group's promise, which covers both manager.buildRequest()
        // and the background task.
        DeferredGroup group = new DeferredGroup();
        group.add(manager.buildRequest());
        String loginId = clientSettings.loginId;
        EventRelay deferred = new EventRelay();
        TradingClient raptor = manager.activity.raptor;
        // The background task receives the current login id and trading client. Its result settles
        // deferred, whose queue is the second member of the group.
        manager.executor.enqueue(new app.task.DispatchTask(manager, deferred, loginId, raptor, 1));
        group.add(deferred.queue);
        group.deferred.queue.then(result -> {
            this.post(() -> this.onPushSettingSucceeded(pn));
            return null;
        }).receiver = this::onPushSettingError;
    }

    /**
     * Used as a method reference when mapping the selected currencies to their codes.
     */
    private static String getCurrencyCode(Currency currency) {
        return currency.code;
    }

    /**
     * Runs on the view via post. Clearing pendingMessages stops onResumeScreen from showing the
     * banner again. The update button stays disabled until the next change.
     */
    public void onPushSettingSucceeded(PushNotificationChannels manager) {
        manager.pendingMessages.clear();
        this.textErrorMessage.setVisibility(View.GONE);
        this.btnUpdateSetting.setEnabled(false);
        this.showErrorDialog(null, this.getString(R.string.MESSAGE_PUSH_NOTIFICATION_SETTING_FINISHED), this.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        this.hideProgress();
    }

    /**
     * Posted to the view so the dialog and the dismissal run there. describeError turns the
     * failure object into the dialog message.
     */
    void onPushSettingError(Object error) {
        this.post(() -> {
            this.mMainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(error), this.getString(R.string.label_ok), null);
            this.hideProgress();
        });
    }

    /**
     * Already posted by runPushTest's success callback, so it shows the dialog and dismisses the
     * progress dialog directly.
     */
    void showPushTestSucceeded() {
        this.mMainActivity.getHelper().showErrorDialog(null, this.mMainActivity.getString(R.string.MESSAGE_PUSH_NOTIFICATION_TEST_SUCCEEDED), this.mMainActivity.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        this.hideProgress();
    }

    /**
     * Same handling as onPushSettingError, but reads its strings through the activity.
     */
    void onPushTestError(Object error) {
        this.post(() -> {
            this.mMainActivity.getHelper().showErrorDialog(this.mMainActivity.getString(R.string.dialog_title_error), TradingClient.describeError(error), this.mMainActivity.getString(R.string.label_ok), null);
            this.hideProgress();
        });
    }

    /**
     * Safe to call repeatedly: it does nothing when no dialog is tracked, and clears the field
     * after dismissing so the dialog is dismissed only once.
     */
    private void hideProgress() {
        if (this.progressDlg != null) {
            this.progressDlg.dismiss();
            this.progressDlg = null;
        }
    }
}
