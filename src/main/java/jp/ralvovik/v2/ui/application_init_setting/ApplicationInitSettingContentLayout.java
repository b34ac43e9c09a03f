/*
 * Builds the application settings screen: it inflates the layout, sets up chooser dialogs and
 * switches, loads each current value from AppSettings, and writes choices back. Each chooser saves
 * its own key the moment a selection is made, through its selectionListener. The logout and
 * fingerprint switches are written only by saveSetting, when the screen pauses or is destroyed.
 * saveSetting also pushes the saved update intervals into the connection state and the login-state
 * timer. The shortcut and design rows open child screens, and returning from them rebuilds the
 * main toolbar.
 */
package jp.ralvovik.v2.ui.application_init_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.biometric.u_2;

import auth.ContextAdapter;

import app.settings.AppSettings;

import app.trading.InputMode;
import app.trading.ScreenOrientation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.design_setting.DesignSettingContentLayout;
import jp.ralvovik.v2.ui.shortcut_setting.ShortcutSettingContentLayout;


import app.logging.Repeater;

import app.widget.CheckableText;

import state.Store;

/**
 * Android lint's ViewConstructor check expects the standard View constructors; this class is only
 * ever built from a MainActivity, so that check is turned off.
 */
@SuppressLint("ViewConstructor")
public class ApplicationInitSettingContentLayout extends BaseContentGroupLayout {
    private static final String TAG = "ApplicationInitSettingContentLayout";

    private ChooserView mSelectedLaunchView;
    /**
     * Stays null when the biometric check returns 12, so every later use of this field is guarded
     * by a null check.
     */
    private CheckableText mSwitchFingerprintAuthentication;
    private CheckableText mSwitchLogoutAtEnterBg;
    private ChooserView mAutoUpdateInterval;
    private ChooserView mChartUpdateInterval;
    private ChooserView mKaikeiUpdateInterval;
    private ChooserView mOnTapRateCell;
    private ChooserView mOnTapOrderListCell;

    // オーダーフォームにてIME使用時の入力タイプ指定用途
    private ChooserView mImeTypeOrderQty;
    private ChooserView mImeTypeSlippage;
    private ChooserView mImeTypeOrderPrice;

    private ChooserView mOnTapPositionCell;
    private ChooserView mRotationOptions;

    /**
     * Holds the id of the view most recently clicked, written in onClick before the switch reads
     * it.
     */
    private int mType;

    /**
     * The number is the stored code and the array order is the display order, so code 5 is listed
     * before code 4; because choosers select by code, a stored 5 selects the fifth entry.
     */
    private ChooserOption[] launchViewItems = new ChooserOption[]{
            new ChooserOption(0, "レート一覧"),
            new ChooserOption(1, "チャート"),
            new ChooserOption(2, "ポジション一覧"),
            new ChooserOption(3, "クイック注文"),
            new ChooserOption(5, "ポジション集計"),
            new ChooserOption(4, "最後に開いた画面"),
    };

    /**
     * Values are milliseconds; 0 is the realtime entry and is also the default setupValues uses
     * when nothing is stored.
     */
    private ChooserOption[] autoUpdateIntervalItems = new ChooserOption[]{
            new ChooserOption(0, "リアルタイム"),
            new ChooserOption(500, "0.5秒"),
            new ChooserOption(1000, "1秒"),
            new ChooserOption(2000, "2秒"),
    };

    /**
     * Has no 0 entry; setupValues falls back to 1000 when the key is unset, which selects the
     * one-second entry.
     */
    private ChooserOption[] chartUpdateIntervalItems = new ChooserOption[]{
            new ChooserOption(500, "0.5秒"),
            new ChooserOption(1000, "1秒"),
            new ChooserOption(2000, "2秒"),
    };

    private ChooserOption[] kaikeiUpdateIntervalItems = new ChooserOption[]{
            new ChooserOption(500, "0.5秒"),
            new ChooserOption(1000, "1秒"),
            new ChooserOption(2000, "2秒"),
            new ChooserOption(3000, "3秒"),
            new ChooserOption(4000, "4秒"),
            new ChooserOption(5000, "5秒"),
    };

    private ChooserOption[] onTapRateCellItems = new ChooserOption[]{
            new ChooserOption(0, "なし（都度選択）"),
            new ChooserOption(1, "チャート"),
            new ChooserOption(2, "クイック注文"),
            new ChooserOption(3, "注文"),
            new ChooserOption(4, "決済注文"),
            new ChooserOption(5, "全決済注文"),
    };

    /**
     * Base list only; setupView may append a code 5 entry when the market-order flag is on.
     */
    private ChooserOption[] onTapPositionCellItems = new ChooserOption[]{
            new ChooserOption(0, "なし（都度選択）"),
            new ChooserOption(1, "ポジション詳細"),
            new ChooserOption(2, "決済注文一覧"),
            new ChooserOption(3, "決済注文入力"),
            new ChooserOption(4, "チャート"),
    };

    private ChooserOption[] rotationItems = new ChooserOption[]{
            new ChooserOption(0, "画面回転許可"),
            new ChooserOption(1, "縦画面固定"),
    };

    private ChooserOption[] onTapOrderListCellItems = new ChooserOption[]{
            new ChooserOption(0, "なし（都度選択）"),
            new ChooserOption(1, "注文詳細"),
            new ChooserOption(2, "注文変更"),
            new ChooserOption(3, "注文取消"),
    };

    /**
     * The same array instance is given to all three IME choosers; on save each code goes through
     * InputMode.fromCode.
     */
    private ChooserOption[] imeTypeItems = new ChooserOption[]{
            new ChooserOption(0, "ピッカー"),
            new ChooserOption(1, "キーパッド"),
    };


    /**
     * コンストラクタ.
     *
     * @param activity 親
     */
    public ApplicationInitSettingContentLayout(MainActivity activity) {
        super(activity);

        setEnabledFXService(false);
        setShowSecondBar(false);

        setRootScreenId(ScreenId.APP_INIT_SETTING);
        setTitle(R.string.MENUITEM_APPLICATION_SETTING);

        setEnabledTopRightBtn(false);

        // Runs last, after the screen id, title and bar flags are set; it also calls setupValues,
        // so the views are filled before the constructor returns.
        setupView();
    }

    @Override
    public void onBackFromNextScreen(Object data) {
        super.onBackFromNextScreen(data);

        // 次画面からの戻り場合は、メイン画面のツールバーを設定し直す
        getShortcutPane().setup(mMainActivity);
    }


    /**
     * 設定情報を利用し、各種値を初期化する.
     */
    private void setupValues() {
        AppSettings settings = getFXManager().getAppSettings();
        // Each getInt call passes its own default first, so an unset key selects 0 here and 1000
        // for the chart and position-summary intervals.
        mSelectedLaunchView.setSelectedItemByCode(settings.getInt(0, "launch_view"));
        mAutoUpdateInterval.setSelectedItemByCode(settings.getInt(0, "auto_update_interval"));
        mChartUpdateInterval.setSelectedItemByCode(settings.getInt(1000, "chart_update_interval"));
        mKaikeiUpdateInterval.setSelectedItemByCode(settings.getInt(1000, "kaikei_update_interval"));
        // The stored int goes through ScreenOrientation.fromId, and the chooser gets that enum's
        // id rather than the raw stored value.
        mRotationOptions.setSelectedItemByCode(ScreenOrientation.fromId(settings.getInt(0, "rotation_option")).id);

        mOnTapRateCell.setSelectedItemByCode(settings.getInt(0, "on_tap_rate_cell"));
        mOnTapPositionCell.setSelectedItemByCode(settings.getOnTapPositionCell());
        mOnTapOrderListCell.setSelectedItemByCode(settings.getInt(0, "on_tap_order_list_cell"));

        mImeTypeOrderQty.setSelectedItemByCode(settings.getImeOnOrderQty());
        mImeTypeOrderPrice.setSelectedItemByCode(settings.getImeOnOrderPrice());
        mImeTypeSlippage.setSelectedItemByCode(settings.getImeOnSlippage());

        mSwitchLogoutAtEnterBg.setChecked(settings.getBoolean("logout_at_enter_background", false));

        // The switch is checked only when the stored flag (default true) is set and the biometric
        // check returns 0 at this moment, so a stored true still shows unchecked on a device that
        // cannot authenticate now.
        if (mSwitchFingerprintAuthentication != null) {
            mSwitchFingerprintAuthentication.setChecked(
                    settings.getBoolean("fingerprint_authentication", true)
                            && canBiometricAuthenticate() == 0);
        }

        // 各設定値を再度読み出す（結果は使用しない）
        settings.getInt(0, "launch_view");
        settings.getInt(0, "auto_update_interval");
        settings.getInt(1000, "chart_update_interval");
        settings.getInt(1000, "kaikei_update_interval");
        settings.getInt(0, "on_tap_rate_cell");
        settings.getOnTapPositionCell();
        settings.getInt(0, "on_tap_order_list_cell");
        settings.getImeOnOrderQty();
        settings.getImeOnSlippage();
        settings.getImeOnOrderPrice();
        settings.getBoolean("fingerprint_authentication", true);
        settings.getBoolean("logout_at_enter_background", false);
        Objects.toString(ScreenOrientation.fromId(settings.getInt(0, "rotation_option")));
    }

    private void setupView() {
        int[] bodyTables = {
                R.id.table1,
                R.id.table2,
                R.id.table3,
                R.id.table4,
                R.id.table5,
                R.id.table_shortcut,
                R.id.table_fingerprint_authentication,
                R.id.table_design,
        };

        for (int id : bodyTables) {
            View table = findViewById(id);
            // If any listed table is absent from the inflated layout, the method returns here, and
            // none of the choosers or switches below are looked up or filled.
            if (table == null) {
                return;
            }

            getThemeManager().setBgTable(table);

            // Only the shortcut and design rows react to taps; onClick maps their ids, and the
            // matching button ids, to the child screens.
            if (id == R.id.table_shortcut || id == R.id.table_design) {
                table.setClickable(true);
                table.setOnClickListener(this);
            }
        }

        // > 起動時画面設定
        mSelectedLaunchView = (ChooserView) findViewById(R.id.btn_defaultScreen);
        mSelectedLaunchView.setItems(launchViewItems);
        mSelectedLaunchView.setDialogTitle(getResources().getString(R.string.SETTING_LABEL_LAUNCH_VIEW));
        mSelectedLaunchView.selectionListener = this::saveLaunchView;

        // > 自動更新間隔設定
        mAutoUpdateInterval = (ChooserView) findViewById(R.id.btn_timeAutoUpdate);
        mAutoUpdateInterval.setItems(autoUpdateIntervalItems);
        mAutoUpdateInterval.setDialogTitle(getResources().getString(R.string.SETTING_LABEL_AUTO_REFRESH_INTERVAL));
        mAutoUpdateInterval.selectionListener = this::saveAutoUpdateInterval;

        // > チャート表示画面の更新間隔設定
        mChartUpdateInterval = (ChooserView) findViewById(R.id.btn_chartUpdateInterval);
        mChartUpdateInterval.setItems(chartUpdateIntervalItems);
        mChartUpdateInterval.setDialogTitle(getResources().getString(R.string.SETTING_LABEL_CHART_REFRESH_INTERVAL));
        mChartUpdateInterval.selectionListener = this::saveChartUpdateInterval;

        // > ポジション集計画面の自動更新間隔
        mKaikeiUpdateInterval = (ChooserView) findViewById(R.id.btn_kaikeiUpdateInterval);
        mKaikeiUpdateInterval.setItems(kaikeiUpdateIntervalItems);
        mKaikeiUpdateInterval.setDialogTitle(getResources().getString(R.string.SETTING_LABEL_KAIKEI_REFRESH_INTERVAL));
        mKaikeiUpdateInterval.selectionListener = this::saveKaikeiUpdateInterval;

        // > レートをタップした際の挙動を変更する機能
        mOnTapRateCell = (ChooserView) findViewById(R.id.btn_on_tap_rate_cell);
        mOnTapRateCell.setItems(onTapRateCellItems);
        mOnTapRateCell.setDialogTitle(getString(R.string.SETTING_LABEL_ON_TAP_RATE_CELL));
        mOnTapRateCell.selectionListener = this::saveOnTapRateCell;

        // > 画面回転設定
        mRotationOptions = (ChooserView) findViewById(R.id.btn_rotation_options);
        mRotationOptions.setItems(rotationItems);
        mRotationOptions.setDialogTitle(getString(R.string.SETTING_LABEL_ROTATION_OPTIONS));
        mRotationOptions.selectionListener = this::saveRotationOption;

        // > ポジションセルをタップした際の挙動を変更する機能
        List<ChooserOption> positionChooserItems = new ArrayList<>(Arrays.asList(onTapPositionCellItems));
        // The flag is read once, when the view is built, so a later change to it only shows up
        // when this screen is created again.
        if (getFXManager().getAppSettings().getBoolean("market_order_from_position_list", false)) {
            positionChooserItems.add(new ChooserOption(5, "即時成行決済"));
        }
        mOnTapPositionCell = (ChooserView) findViewById(R.id.btn_on_tap_position_cell);
        mOnTapPositionCell.setItems(positionChooserItems.toArray(new ChooserOption[0]));

        mOnTapPositionCell.setDialogTitle(getString(R.string.SETTING_LABEL_ON_TAP_POSITION_CELL));
        mOnTapPositionCell.selectionListener = this::saveOnTapPositionCell;

        // > 注文一覧セルをタップした際の挙動を変更する機能
        mOnTapOrderListCell = (ChooserView) findViewById(R.id.btn_on_tap_order_list_cell);
        mOnTapOrderListCell.setItems(onTapOrderListCellItems);
        mOnTapOrderListCell.setDialogTitle(getString(R.string.SETTING_LABEL_ON_TAP_ORDER_LIST_CELL));
        mOnTapOrderListCell.selectionListener = this::saveOnTapOrderListCell;

        // オーダーフォームにてIME使用時の設定
        mImeTypeOrderQty = (ChooserView) findViewById(R.id.btn_ime_type_order_qty);
        mImeTypeOrderQty.setItems(imeTypeItems);
        mImeTypeOrderQty.setDialogTitle(getString(R.string.SETTING_LABEL_IMETYPE_ORDER_QTY));
        mImeTypeOrderQty.selectionListener = this::saveImeOrderQty;

        mImeTypeSlippage = (ChooserView) findViewById(R.id.btn_ime_type_slippage);
        mImeTypeSlippage.setItems(imeTypeItems);
        mImeTypeSlippage.setDialogTitle(getString(R.string.SETTING_LABEL_IMETYPE_SLIPPAGE));
        mImeTypeSlippage.selectionListener = this::saveImeSlippage;

        mImeTypeOrderPrice = (ChooserView) findViewById(R.id.btn_ime_type_order_price);
        mImeTypeOrderPrice.setItems(imeTypeItems);
        mImeTypeOrderPrice.setDialogTitle(getString(R.string.SETTING_LABEL_IMETYPE_ORDER_PRICE));
        mImeTypeOrderPrice.selectionListener = this::saveImeOrderPrice;

        Drawable rightImage = getThemeManager().getImageFromKey("detail_disclosure_button");
        for (int id : new int[] { R.id.btn_setting_shortcut, R.id.btn_setting_design }) {
            ImageButton btn = (ImageButton) findViewById(id);
            btn.setOnClickListener(this);
            btn.setBackground(rightImage);
        }

        // > ログアウト設定
        mSwitchLogoutAtEnterBg = (CheckableText) findViewById(R.id.btn_autoLogout);

        // > 指紋認証設定
        // 12: 生体認証ハードウェアなし / 0: 認証可能
        if (canBiometricAuthenticate() == 12) {
            // 指紋認証非対応端末
            findViewById(R.id.table_fingerprint_authentication).setVisibility(View.GONE);
        } else {
            // Reached for any result other than 12, so the field is set and the row stays visible.
            mSwitchFingerprintAuthentication = (CheckableText) findViewById(R.id.switch_fingerprint_authentication);
            // Any nonzero result other than 12 keeps the switch visible but disabled; saveSetting
            // skips disabled switches, so the stored value is left unchanged.
            if (canBiometricAuthenticate() != 0) {
                mSwitchFingerprintAuthentication.setEnabled(false);
            }
        }

        // Must follow the lookups above, since setupValues writes into every chooser and switch
        // field they assign.
        setupValues();
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the layout's top-level layout_* attributes are not applied until the
        // base class attaches the view.
        return inflater.inflate(R.layout.application_init_setting, null);

    }

    @Override
    public void onClick(View view) {
        BaseContentGroupLayout screen = null;
        mType = view.getId();

        // Each child screen has two ids, the row and its disclosure button; any other id leaves
        // screen null and nothing opens.
        switch (mType) {
            case R.id.btn_setting_shortcut:
            case R.id.table_shortcut:
                screen = new ShortcutSettingContentLayout(getMainActivity());
                break;
            case R.id.btn_setting_design:
            case R.id.table_design:
                screen = new DesignSettingContentLayout(getMainActivity());
                break;
        }

        if (screen != null) {
            openNextScreen(screen, null);
        }
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();

        // Choosers have already saved their keys on selection, so this mainly writes the switch
        // states and applies the intervals.
        saveSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the destroy path catches and logs failures; an exception during pause propagates to
        // the caller.
        try {
            saveSetting();
        } catch (Exception ex) {
            Log.e("ApplicationInitSetting", "saveSetting exception: " + ex.getMessage(), ex);
        }
    }

    private void saveSetting() {
        // The intervals applied below come from AppSettings, not from the chooser views, so they
        // reflect whatever the selection listeners last stored.
        AppSettings settings = getFXManager().getAppSettings();

        // 自動ログアウト：バックグランドへの遷移時
        settings.putValue(mSwitchLogoutAtEnterBg.isChecked(), "logout_at_enter_background");
        // 自動更新間隔（ミリ秒単位）
        getMainActivity().raptor.connectionState.setInterval(settings.getInt(0, "auto_update_interval"));

        // ポジション集計画面の自動更新間隔
        Store store = getMainActivity().raptor.loginState;

        // Falls back to 1000 ms when unset, matching the default setupValues shows.
        store.interval = settings.getInt(1000, "kaikei_update_interval");

        // A running timer keeps its old interval, so it is cancelled, cleared and started again to
        // pick up the new value; when no timer exists, only the interval field changes and nothing
        // is started here.
        Repeater repeater = (Repeater) store.timer;
        if (repeater != null) {
            repeater.cancel();

            store.timer = null;

            store.start();
        }

        // 指紋認証
        if (mSwitchFingerprintAuthentication != null && mSwitchFingerprintAuthentication.isEnabled()) {
            // Written only when the switch exists and is enabled, which requires the biometric
            // check to have returned 0 during setupView.
            settings.putValue(mSwitchFingerprintAuthentication.isChecked(), "fingerprint_authentication");
            // Each such save also resets this notification flag to false.
            settings.putValue(Boolean.FALSE, "fingerprint_authentication_notification");
        }
    }

    /**
     * レート画面のセルをタップした際の挙動を保存する.
     *
     * @param option 選択肢
     */
    public void saveOnTapRateCell(ChooserOption option) {
        // Called from the chooser's selectionListener, so the value is stored immediately rather
        // than on pause.
        getFXManager().getAppSettings().putInt(option.value, "on_tap_rate_cell");
    }

    /**
     * 起動時画面を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveLaunchView(ChooserOption option) {
        getFXManager().getAppSettings().putInt(option.value, "launch_view");
    }

    /**
     * 自動更新間隔を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveAutoUpdateInterval(ChooserOption option) {
        getFXManager().getAppSettings().putInt(option.value, "auto_update_interval");
    }

    /**
     * チャート画面の更新間隔を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveChartUpdateInterval(ChooserOption option) {
        getFXManager().getAppSettings().putInt(option.value, "chart_update_interval");
    }

    /**
     * ポジション集計画面の更新間隔を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveKaikeiUpdateInterval(ChooserOption option) {
        getFXManager().getAppSettings().putInt(option.value, "kaikei_update_interval");
    }

    /**
     * ポジション画面の各セルをタップした際の挙動を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveOnTapPositionCell(ChooserOption option) {
        // Uses the dedicated setter that matches getOnTapPositionCell in setupValues, instead of a
        // keyed putInt.
        getFXManager().getAppSettings().setOnTapPositionCell(option.value);
    }

    /**
     * 注文画面の各セルをタップした際の挙動を設定に保存する.
     *
     * @param option 選択肢
     */
    public void saveOnTapOrderListCell(ChooserOption option) {
        getFXManager().getAppSettings().putInt(option.value, "on_tap_order_list_cell");
    }

    /**
     * IMEを使った数量入力設定を保存する.
     *
     * @param option 選択肢
     */
    public void saveImeOrderQty(ChooserOption option) {
        AppSettings settings = getFXManager().getAppSettings();
        // The stored value is the InputMode's code, not the raw option value; the two price and
        // slippage savers below follow the same pattern.
        InputMode inputMode = InputMode.fromCode(option.value);
        settings.putInt(inputMode.code, "ime_on_order_qty");
    }

    /**
     * IMEを使った注文レート入力設定を保存する.
     *
     * @param option 選択肢
     */
    public void saveImeOrderPrice(ChooserOption option) {
        AppSettings settings = getFXManager().getAppSettings();
        InputMode inputMode = InputMode.fromCode(option.value);
        settings.putInt(inputMode.code, "ime_on_order_price");
    }

    /**
     * IMEを使ったスリッページ入力設定を保存する.
     *
     * @param option 選択肢
     */
    public void saveImeSlippage(ChooserOption option) {
        AppSettings settings = getFXManager().getAppSettings();
        InputMode inputMode = InputMode.fromCode(option.value);
        settings.putInt(inputMode.code, "ime_on_slippage");
    }

    /**
     * 画面回転設定を保存する
     *
     * @param option 選択肢
     */
    public void saveRotationOption(ChooserOption option) {
        AppSettings settings = getFXManager().getAppSettings();
        ScreenOrientation type = ScreenOrientation.fromId(option.value);
        settings.putInt(type.id, "rotation_option");
        // Applies the orientation to the activity right away, so the change takes effect without
        // leaving the screen.
        mMainActivity.setRequestedOrientation(ScreenOrientation.fromId(option.value).rotationMode);
    }

    private int canBiometricAuthenticate() {
        Context context = getContext();
        // Creates a new checker on every call; setupView and setupValues compare its result
        // against 12 and 0, and may call it up to three times per build.
        return new u_2(new ContextAdapter(context)).a();
    }
}
