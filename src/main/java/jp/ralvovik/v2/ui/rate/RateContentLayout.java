/*
 * Shows the user's chosen currency pairs as live rates in one of three layouts (list, small panel,
 * large panel) and routes taps on rows to other screens. The bundle picks the layout, which is
 * saved to app settings and built by refreshView and setupView. While the screen is resumed, two
 * subscriptions feed onConnectionStatus, which rebuilds the pair list and rate map, and
 * onRateUpdate, which patches single rows; pausing disposes them. Taps go through a
 * GestureDetector: a single tap opens the screen saved under "on_tap_rate_cell" or shows the
 * popover, and a long press always shows the popover. The static handle methods let the small
 * listener classes reach the private handlers.
 */
package jp.ralvovik.v2.ui.rate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.settings.AppSettings;

import app.check.CommonUtils;

import app.logging.DisposeBag;
import app.logging.Disposable;
import app.logging.Event;
import app.logging.EventListener;

import app.popover.Popover;

import app.settings.ObjectList;
import app.settings.OrderSettings;

import app.trading.Rate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.app.MainActivityHelper;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.currency_pair_setting.CurrencyPairContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignRateSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.rate.data.ERateType;
import jp.ralvovik.v2.ui.rate.layout.RateListItem;
import jp.ralvovik.v2.ui.rate.layout.RateListLayout;
import jp.ralvovik.v2.ui.rate.layout.RateTopBarLayout;
import jp.ralvovik.ui.ViewClickDispatcher;

/**
 * Hosts both the top bar and the rate list, and receives every touch on the list so it can pass it
 * to the gesture detector.
 */
@SuppressLint({"ViewConstructor", "HandlerLeak"})
public class RateContentLayout extends BaseContentGroupLayout implements View.OnTouchListener {
    // Bundle key whose int value is matched against ERateType ordinals by getRateType.
    public static final String RATE_KEY = "rate_key";
    private static final String TAG = "RateContentLayout";
    // Latest known rate per symbol; seeded on connect and overwritten by each push, then handed to
    // each newly built list layout.
    private final HashMap<SymbolInfo, Rate> mCustomRateMap = new HashMap<>();
    // Displayed SymbolInfo objects in settings order; a row view's tag is parsed as an index into
    // this list.
    private final ObjectList mCPList = new ObjectList();
    private RateListLayout mRateLayout;                             // レート画面
    private RateTopBarLayout mRateTopBarLayout;                     // buttomバー（通貨ペア表示設定・レート一覧とレートパネルの設定
    private GestureDetector mGestureDetector;
    // Index of the row last touched, taken from the row view's tag; used when a popover item is
    // chosen.
    private int mRowPosition = 0;
    private ERateType mRateType;
    // View of the last touch, kept so gesture callbacks can read its tag and which side (ask or
    // bid) was touched.
    private View mSelectedView = null;
    private Popover mRateQuickAction;                               // popover

    // Set in onDestroy so a late long press does not open a popover on a destroyed screen.
    private Boolean isDestroyed = false;
    // Holds the two subscriptions made in onResumeScreen so pause and destroy can drop them
    // together.
    private final DisposeBag handlerList = new DisposeBag();
    private LinearLayout mMainRateLayout;

    /**
     * コンストラクタ
     */
    public RateContentLayout(MainActivity activity) {
        super(activity);
    }

    /**
     * コンストラクタ
     */
    public RateContentLayout(MainActivity activity, Bundle bundle) {
        super(activity, bundle);
        setRequireLogin(false);
        setEnabledFXService(false);
        // Reads the requested layout as an ordinal; the top bar must exist before its mode is set
        // again below.
        int tmp = bundle.getInt(RATE_KEY);
        mRateType = getRateType(tmp);
        setupTopBar(mRateType);
        setShowSecondBar(false);
        mRateTopBarLayout.setSelectedMode(mRateType);
    }

    // 画面の種類を返す
    private ERateType getRateType(int rateType) {
        // Matches the ordinal against each known type; anything unknown, such as a value from an
        // empty bundle, falls back to the list layout.
        if (rateType == ERateType.E_RATELIST.ordinal()) {
            return ERateType.E_RATELIST;
        } else if (rateType == ERateType.E_RATEPANEL_SMALL.ordinal()) {
            return ERateType.E_RATEPANEL_SMALL;
        } else if (rateType == ERateType.E_RATEPANEL_LARGE.ordinal()) {
            return ERateType.E_RATEPANEL_LARGE;
        } else if (rateType == ERateType.E_CP_SETTING.ordinal()) {
            return ERateType.E_CP_SETTING;
        } else // Default.
            return ERateType.E_RATELIST;
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // Re-reads the type from the bundle given here and saves it before building the view, so
        // settings always reflect what is shown.
        mRateType = getRateType(savedInstanceState.getInt(RATE_KEY));
        saveCurrentRateType(mRateType);
        refreshView();
        return mMainRateLayout;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        final TradingClient raptor = getMainActivity().raptor;

        // 接続状態監視
        handlerList.add(addPushDispatcher(new RateDataListener(this, 0)));
        handlerList.add(raptor.connectionState.listeners.subscribe(new RateDataListener(this, 1)));
    }

    @Override
    public void onPauseScreen() {
        // Dropping the subscriptions on pause keeps each resume from adding a second copy of each
        // listener.
        handlerList.disposeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Clears rates and subscriptions so no further event updates this screen after
        // destruction.
        mCustomRateMap.clear();
        handlerList.disposeAll();

        if(mRateQuickAction != null) {
            mRateQuickAction.dismiss();
        }
    }

    @Override
    public void onBackFromNextScreen(Object values) {
        super.onBackFromNextScreen(values);
        // Rebuilds the layout on return, since settings changed on the next screen (pairs or
        // design) may affect it.
        refreshView();
    }

    // 接続状態の変化を監視
    private void onConnectionStatus(final Event event) {
        //  接続状態を監視
        switch (event.name) {
            // Only the "connected" event is handled; any other name leaves the list and rates
            // unchanged.
            case "connected":
                final TradingClient raptor = getMainActivity().raptor;

                //  最初の受信データ取得時にリアルタイムで表示する現在レートを初期化
                mCPList.clear();
                // Codes come in the user's display order, so mCPList, and therefore the row
                // indices, follow that order.
                int[] codes = getMySymbolCodes();
                for (int symbolCode : codes) {
                    SymbolInfo info = null;
                    // Linear search of the symbol table for each code; codes with no matching
                    // symbol are skipped, so the list can be shorter than the settings.
                    for (SymbolInfo x : Arrays.asList(raptor.symbolTable.symbolsArray)) {
                        if (matchesSymbolCode(symbolCode, x)) {
                            info = x;
                            break;
                        }
                    }
                    if (info != null) {
                        mCPList.add(info);
                    }
                }
                // Seeds the map from rates already held by the connection, skipping symbols with
                // no rate yet, so rows show values before the first push.
                mCustomRateMap.clear();
                for (Object item : mCPList) {
                    SymbolInfo symbol = (SymbolInfo) item;
                    Rate r = raptor.connectionState.findRate(symbol);
                    if (r != null) {
                        mCustomRateMap.put(symbol, r);
                    }
                }
                mRateLayout.updateData(mCustomRateMap, mCPList);
                break;
        }
    }

    // レートのPush受信を受け取る
    private void onRateUpdate(final Event event) {
        // The event source is taken to be a map of symbol to latest rate.
        final Map<SymbolInfo, Rate> rates = (Map<SymbolInfo, Rate>) event.source;

        for (SymbolInfo s : rates.keySet()) {
            final Rate rate = rates.get(s);

            // Pushes for pairs the user does not display are dropped.
            if (!mCPList.contains(s)) {
                continue;
            }

            // The rate is stored even when no layout exists yet, so the next layout built by
            // setupView still gets it.
            mCustomRateMap.put(s, rate);
            if (mRateLayout != null) {
                mRateLayout.updateRowData(s, rate, mCPList);
            }
        }
    }

    public static boolean matchesSymbolCode(int a, SymbolInfo x) {
        return x.symbolCode == a;
    }

    public static int getSymbolCode(OrderSettings it) {
        return it.symbolCode;
    }

    private static boolean isDisplayed(OrderSettings it) {
        return it.display;
    }

    // Keeps only settings whose display flag is set and maps each to its symbol code; for three
    // pairs flagged true, false, true the result has two codes.
    private int[] getMySymbolCodes() {
        final AppSettings appSettings = getFXManager().getAppSettings();
        ArrayList<OrderSettings> settings = appSettings.getDisplayedCurrencyPairs();

        // 表示設定がチェックされている通貨ペアのみを表示する
        ArrayList<OrderSettings> settings2 = new ArrayList<>();
        for (OrderSettings x : settings) {
            if (isDisplayed(x)) {
                settings2.add(x);
            }
        }

        // Filter kind 1 selects RateContentLayout.getSymbolCode for each OrderSettings.
        return CommonUtils.mapToIntArray(settings2, new RateFunctionAdapter(1));
    }

    private void onTopBarTagClick(final View v) {
        if (v == null) {
            return;
        }
        // Tabs carry an ERateType tag; any tag but E_CP_SETTING switches layout, saves it and
        // rebuilds, while E_CP_SETTING opens a two-item settings popover.
        if (v.getTag() != ERateType.E_CP_SETTING) {
            mRateType = (ERateType) v.getTag();
            saveCurrentRateType(mRateType);
            refreshView();
        } else {
            String textArray[] = new String[]{"通貨ペア表示設定", "レート一覧のデザイン設定"};
            // Listener kind 1 sends the choice to onTopBarItemClick, where position 0 is the first
            // label and 1 is the second.
            displayPopover(null, textArray, 1, v).setOnGridItemClickListener(new RateItemClickListener(this, 1));
        }
    }

    private void onTopBarItemClick(AdapterView parent, View v, int position, long id, boolean isLongClick) {
        BaseContentGroupLayout screen;
        // Position 0 opens currency pair settings and 1 opens design settings for this screen's
        // id; other positions do nothing.
        switch (position) {
            case 0: { // 通貨ペア表示設定
                screen = new CurrencyPairContentLayout(getMainActivity());
                break;
            }
            case 1: { // レート一覧のデザイン設定
                screen = new DesignRateSettingContentLayout(getMainActivity(), getScreenId());
                break;
            }
            default:
                return;
        }
        openNextScreen(screen, null);
    }

    private void onPopoverItemClick(AdapterView<?> parent, View v, int position, long id, boolean isLongClick) {
        Bundle extras = new Bundle();

        // レートセルのタップ時の動作として保存する値
        int setPosition = 0;

        // Runs only when the stored row index is within mCPList; otherwise the click is ignored.
        if (mRowPosition >= 0 && mCPList.size() - 1 >= mRowPosition) {
            extras.putString("KEY_EXTRAS_CP", ((SymbolInfo) mCPList.get(mRowPosition)).symbolCodeText);

            BaseContentGroupLayout screen;
            AppSettings appSettings = getFXManager().getAppSettings();

            // Cases follow the item order built in showPopOver; setPosition is the code stored
            // under "on_tap_rate_cell", one above the item index.
            switch (position) {
                case 0: // チャート
                    setPosition = 1;
                    extras.putInt("KEY_EXTRAS_BID_ASK", ((RateListItem) mSelectedView).isTouchOnAskLayout() ? ChartEnums.RMakingType.ASK.code : ChartEnums.RMakingType.BID.code);
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 14, extras);
                    break;
                case 1: { // クイック注文
                    setPosition = 2;
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 3, ((SymbolInfo) mCPList.get(mRowPosition)).symbolCodeText);
                    break;
                }
                case 2: // 新規注文
                    setPosition = 3;
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 4, extras);
                    break;
                case 3: { // 建玉一覧
                    setPosition = 4;
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 5, extras);
                    break;
                }
                case 4: { // 一括決済注文
                    setPosition = 5;
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 23, extras);
                    break;
                }
                default:
                    screen = null;
                    break;
            }

            // A long click on an item saves it as the single-tap action; for example,
            // long-clicking item 2 stores 3, so later taps open the new order screen directly.
            if(isLongClick && setPosition > 0) {
                appSettings.putInt(setPosition, "on_tap_rate_cell");
            }

            openNextScreen(screen, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recorded before the detector runs, because its callbacks read this view.
        mSelectedView = v;
        // GestureDetectorにイベントを渡す
        return mGestureDetector.onTouchEvent(event);
    }

    private void showPopOver(MotionEvent event) {
        // The row index comes from the touched view's tag text.
        mRowPosition = Integer.parseInt(mSelectedView.getTag().toString());

        // The order of these five items is what onPopoverItemClick's cases 0 to 4 expect.
        List data = Arrays.asList(
                getString(R.string.POPOVER_ITEM_CHART),
                getString(R.string.POPOVER_ITEM_QUICK_ORDER),
                getString(R.string.POPOVER_ITEM_OPEN_ORDER),
                getString(R.string.POPOVER_ITEM_POSITION_LIST),
                getString(R.string.POPOVER_ITEM_ALL_CLOSE_ORDER)
        );
        mRateQuickAction = displayPopoverWithUseAlways(getString(R.string.POPOVER_TITLE_RATE), data, 1, mSelectedView, event);
        // Listener kind 0 routes item clicks to onPopoverItemClick.
        mRateQuickAction.setOnGridItemClickListener(new RateItemClickListener(this, 0));
    }

    public void setupTopBar(final ERateType type) {
        // Initialize top bar.
        mRateTopBarLayout = new RateTopBarLayout(getContext());
        mRateTopBarLayout.setSelectedMode(type);
        mRateTopBarLayout.setOnBottomBarItemClick(new ViewClickDispatcher(22, this));
        addLayoutToRightTopBar(mRateTopBarLayout);
    }

    // Reuses the container once created, clearing its old child before adding the newly built
    // layout full-size.
    private void refreshView() {
        if (mMainRateLayout != null) {
            mMainRateLayout.removeAllViews();
        } else {
            mMainRateLayout = new LinearLayout(getContext());
        }

        setupView(mRateType);
        mMainRateLayout.addView(mRateLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Any type other than the two panel sizes, E_CP_SETTING included, builds the list layout.
    private void setupView(ERateType type) {
        // レート一覧形式や、リラックス形式等を切り替えられるようにする
        RateListLayout layout;
        switch (type) {
            case E_RATELIST:
                layout = new RateListLayout(getContext(), ERateType.E_RATELIST);
                break;
            case E_RATEPANEL_SMALL:
                layout = new RateListLayout(getContext(), ERateType.E_RATEPANEL_SMALL);
                break;
            case E_RATEPANEL_LARGE:
                layout = new RateListLayout(getContext(), ERateType.E_RATEPANEL_LARGE);
                break;
            default:
                layout = new RateListLayout(getContext(), ERateType.E_RATELIST);
                break;
        }
        layout.setOnTouchListener(this);
        // Copies data only when an earlier layout existed; the first layout stays empty until the
        // connected event fills it.
        if (mRateLayout != null) {
            layout.updateData(mCustomRateMap, mCPList);
        }
        mRateLayout = layout;

        // タップと長押しを検出する
        GestureDetector.OnGestureListener listener = new GestureListener();
        // A fresh detector is made with each layout, bound to a new GestureListener.
        mGestureDetector = new GestureDetector(getContext(), listener);
    }

    private void saveCurrentRateType(ERateType rateType) {
        final AppSettings settings = getFXManager().getAppSettings();
        // Both panel sizes save 1 or 2; every other type saves 0.
        switch (rateType) {
            case E_RATEPANEL_SMALL:
                settings.setRateViewType(1);
                break;
            case E_RATEPANEL_LARGE:
                settings.setRateViewType(2);
                break;
            default:
                settings.setRateViewType(0);
        }
    }

    private Disposable addPushDispatcher(EventListener l) {
        TradingClient raptor = getMainActivity().raptor;
        // If already connected, a synthetic "connected" event fills the list at once instead of
        // waiting for the next connection change.
        if (raptor.connected) {
            l.onEvent(new Event(null, null, "connected"));
        }
        return raptor.callbackQueue.subscribe(l);
    }

    // GestureDetector.OnGestureListenerクラスを継承し、
    // クリックと長押しイベントを処理したいクラスを生成
    public class GestureListener implements GestureDetector.OnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            // The row index is read from the tag as in showPopOver and used straight away to pick
            // the symbol.
            mRowPosition = Integer.parseInt(mSelectedView.getTag().toString());
            BaseContentGroupLayout screen = null;

            Bundle extras = new Bundle();
            extras.putString("KEY_EXTRAS_CP", ((SymbolInfo) mCPList.get(mRowPosition)).symbolCodeText);

            AppSettings appSettings = getFXManager().getAppSettings();
            // The saved value is one of the codes written in onPopoverItemClick; 0 (the default
            // when nothing is saved) or any unknown value shows the popover instead of navigating.
            switch (appSettings.getInt(0, "on_tap_rate_cell")) {
                case 1:
                    //チャート画面への遷移
                    extras.putInt("KEY_EXTRAS_BID_ASK", ((RateListItem) mSelectedView).isTouchOnAskLayout() ? ChartEnums.RMakingType.ASK.code : ChartEnums.RMakingType.BID.code);
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 14, extras);
                    break;
                case 2:
                    //クイック注文画面への遷移
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 3, ((SymbolInfo) mCPList.get(mRowPosition)).symbolCodeText);
                    break;
                case 3:
                    //新規注文画面への遷移
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 4, extras);
                    break;
                case 4:
                    // 建玉一覧画面への遷移
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 5, extras);
                    break;
                case 5:
                    // 一括決済注文画面への遷移
                    screen = MainActivityHelper.getBaseContentGroupLayout(getMainActivity(), 23, extras);
                    break;
                default:
                    showPopOver(motionEvent);
                    return true;
            }
            openNextScreen(screen, null);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // レート画面にポップオーバーを表示
            if (isDestroyed) return;
            showPopOver(motionEvent);
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }

    // トップバーのポップオーバー項目をクリックしたとき
    public static void handleTopBarItemClick(RateContentLayout layout, View view, int position, long l, boolean lc) {
        layout.onTopBarItemClick(null, view, position, l, lc);
    }

    // 接続状態の変化を受け取る
    public static void handleConnectionStatus(RateContentLayout layout, Event event) {
        layout.onConnectionStatus(event);
    }

    // レートのPush受信を受け取る
    public static void handleRateUpdate(RateContentLayout layout, Event event) {
        layout.onRateUpdate(event);
    }

    // popoverのアイテムをクリックしたとき
    public static void handlePopoverItemClick(RateContentLayout layout, View view, int position, long l, boolean lc) {
        layout.onPopoverItemClick(null, view, position, l, lc);
    }

    // 通貨ペア表示設定やレートパネル/レート一覧のタブ切り替え時のクリック
    public static void handleTopBarTagClick(RateContentLayout layout, View view) {
        layout.onTopBarTagClick(view);
    }
}
