/*
 * Drives a screen for placing a new order, or for correcting an existing one. It shows a
 * currency-pair selector, live bid/ask with high, low and difference, a straddle switch, a
 * quantity field, the orderable lots, and a segment of order methods. onCreateContentLayout reads
 * the extras through initDataWithBundle, picks the category and calls setupViewWithOrientation.
 * That method inflates and themes the orientation layout, then checks one method button, which
 * makes onCheckedChanged build the matching properties sub-layout. onResumeScreen subscribes to
 * rate, account and position events that feed displayRate and the displayOrderableLots overloads;
 * onPauseScreen and onDestroy dispose them. The sub-layout reads the quantity, pair, straddle and
 * stored spreads back through the public getters.
 */
package jp.ralvovik.v2.ui.order.open;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.settings.AppSettings;

import app.logging.AppLogger;
import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.Subscription;

import app.picker.PickerListener;
import app.picker.QtyPickerDialog;

import app.trading.Amount;
import app.trading.ExecutionMode;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.KaikeiSummary;
import app.trading.OrderGroup;
import app.trading.OrderTabs;
import app.trading.OrderType;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import app.settings.OrderSettings;
import app.settings.RateCalculator;

import app.check.CommonUtils;

import app.widget.CheckableText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignOrderSettingContentLayout;
import jp.ralvovik.v2.ui.design_setting.RDesign;
import jp.ralvovik.v2.ui.order.common.OrderAnimationUtils;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order_init_value_setting.OrderInitValueSettingContentLayout;

@SuppressLint("ViewConstructor")
public class OpenOrderLayout extends BaseContentGroupLayout implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "OpenOrderLayout";

    /**
     * Holds the selected currency pair; the change listener attached in initDataWithBundle routes
     * every pair change to onCPChanged.
     */
    protected CPSelector cpSelector;
    /**
     * The pip spreads, second rate input type and rate difference are only stored here; the
     * property sub-layouts set them and read them back through the public accessors.
     */
    private FixedDecimal pipSpread2nd;
    private FixedDecimal pipSpread3rd;
    private Amount rateDiff;
    private int rateInputType2nd;
    /**
     * Loaded from the "market_order_confirm_on" setting, which defaults to true, and reloaded only
     * after returning from a settings screen.
     */
    private boolean isMarketOrderConfirm;

    /**
     * Outer container inflated once in onCreateContentLayout; each orientation rebuild empties it
     * and adds a fresh content view, so every view field below is reassigned on rebuild.
     */
    private LinearLayout mView;
    private ImeSwitchableEditText mLotValue;

    /**
     * True only while onConfigurationChanged runs the rebuild; it keeps the typed quantity, skips
     * reloading defaults in initInputValue and is passed on to the sub-layout's getView.
     */
    private boolean isConfigurationChanged;

    private CheckableText mCrossSwitcher;
    private Button mSelectedCurrencyBtn;

    /**
     * The old segment's selected tag is read before this field is reassigned, so the chosen method
     * survives a rebuild; clearing it first makes the rebuild fall back to the saved
     * "order_method" setting.
     */
    private CustomSegmentedGroup mOrderMethodSeg;
    /**
     * Cleared while setupViewWithOrientation checks a button programmatically, so only user
     * selections slide the content in.
     */
    private boolean mIsShowContentWithAnimation;
    private LinearLayout mContentContainer;
    /**
     * Set when a settings screen is opened from the popover; onBackFromNextScreen uses it to
     * reload settings and rebuild once, then clears it.
     */
    private boolean mIsPushToSetting = false;
    private TextView mBidValue;
    private TextView mAskValue;
    private TextView mHighValue;
    private TextView mLowValue;
    private TextView mDiffValue;
    private LinearLayout mOrderableLotsLayout;
    private TextView mOrderableLotsRemainRatioValue;
    private TextView mOrderableLotsValue;
    private TextView mLotLabel;

    private Drawable mDiffPlus;
    private Drawable mDiffMinus;
    private Drawable mRateUp;
    private Drawable mRateDown;

    /**
     * Set in onCreateContentLayout: E_ORDER_CHANGE_OPEN when an existing order group was found,
     * otherwise E_ORDER_OPEN.
     */
    private OrderUtils.ORDER_CATEGORIES mOrderCategories;

    /**
     * Properties sub-layout of the selected order method; onCheckedChanged replaces it only when
     * the method's layout class differs.
     */
    private OpenOrderPropertiesBaseLayout mCurrentMehtodContent;

    private ThemeManager mThemeManager;

    /**
     * Existing order group found through the "orderId" extra; null for a fresh order. Orders
     * inside it are read by 1-based position with getOrder.
     */
    private OrderGroup orderBundle;

    /**
     * Collects the subscriptions made in onResumeScreen so onPauseScreen and onDestroy can drop
     * all of them at once.
     */
    private DisposeBag mHandlerList = new DisposeBag();

    /** 前回画面にセットしたレート */
    private Rate mLastRate = null;

    public boolean isMarketOrderConfirm() {
        return isMarketOrderConfirm;
    }

    public void setMarketOrderConfirm(boolean marketOrderConfirm) {
        this.isMarketOrderConfirm = marketOrderConfirm;
    }

    /**
     * Remembers, per method (OCO, IFDONE, IFOCO), the second-order type last shown, so switching
     * away and back restores it instead of the default.
     */
    private final Map<OrderType, ExecutionType> orderType2ndMap = new HashMap<OrderType, ExecutionType>();

    /**
     * Recreated on every setupViewWithOrientation; it is fed the pair rate, the order tabs and the
     * account summary before each calculateOrderSize.
     */
    private RateCalculator orderableLotsCalculator;

    /**
     * With no extras there is no order id, so this builds the screen for a fresh order.
     */
    public OpenOrderLayout(MainActivity activity) {
        this(activity, null);
    }

    public OpenOrderLayout(MainActivity activity, Bundle extras) {
        super(activity, extras);

        setRequireLogin(true);
        setEnabledFXService(false);
        setShowTopBar(true);
        setShowSecondBar(false);

        // New orders sit under the open-order root and get the settings button in the top bar;
        // corrections sit under the order list and get no settings button.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN) {
            setRootScreenId(ScreenId.OPEN_ORDER);
            setupTopBar();
        } else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN){
            setRootScreenId(ScreenId.ORDER_LIST);
        }
    }

    /**
     * Rebuilds the whole content for an orientation. It inflates the matching layout, reassigns
     * every view field, themes the labels and icons, restores the method and typed quantity,
     * checks a method button (which builds the sub-layout), applies the category locks, loads the
     * inputs and shows the orderable lots. It depends on mThemeManager, cpSelector and orderBundle
     * being set first.
     */
    private void setupViewWithOrientation(int orientation) {
        AppSettings tmSettings = getFXManager().getAppSettings();
        orderableLotsCalculator = new RateCalculator(getFXManager().getAppSettings());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mView != null) {
            mView.removeAllViews();
        }

        int contentViewId = 0;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentViewId = R.layout.open_order_layout_land;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentViewId = R.layout.open_order_layout_port;
        }

        View contentView = inflater.inflate(contentViewId, null);

        mView.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mView.findViewById(R.id.id_order_bidask_layout).setVisibility(View.VISIBLE);

        // 注文方法セグメントボタンの値を設定
        final OrderType[] availableOrderMethods = { OrderType.NORMAL, OrderType.TIMED, OrderType.OCO, OrderType.IFDONE, OrderType.IFOCO };

        // Read from the old segment before the field is replaced, so an orientation change keeps
        // the method the user had selected.
        OrderType orderMethod = null;
        if (mOrderMethodSeg != null) {
            View selectedChild = mOrderMethodSeg.getSelectedChild();
            if (selectedChild != null) {
                orderMethod = (OrderType)selectedChild.getTag();
            }
        }
        mOrderMethodSeg = (CustomSegmentedGroup)mView.findViewById(R.id.seg_order_methods);
        // Children get their label and OrderType tag from availableOrderMethods by index;
        // onCheckedChanged reads the tag to choose the sub-layout.
        for (int i = 0; i < mOrderMethodSeg.getChildCount(); i++) {
            RadioButton child = (RadioButton)mOrderMethodSeg.getChildAt(i);
            child.setText(availableOrderMethods[i].label);
            child.setTag(availableOrderMethods[i]);
        }

        mCrossSwitcher = (CheckableText) mView.findViewById(R.id.cross_switcher);
        mSelectedCurrencyBtn = (Button) mView.findViewById(R.id.selected_currency_btn);

        int rateCellTextColor = mThemeManager.getColorFromKey("ORDER_HEADER_TEXT_COLOR");
        mBidValue = (TextView) mView.findViewById(R.id.bid_value); mThemeManager.formatNumberLabel(mBidValue, rateCellTextColor);
        mAskValue = (TextView) mView.findViewById(R.id.ask_value); mThemeManager.formatNumberLabel(mAskValue, rateCellTextColor);
        mHighValue = (TextView) mView.findViewById(R.id.high_value); mThemeManager.formatNumberLabel(mHighValue, rateCellTextColor);
        mLowValue = (TextView) mView.findViewById(R.id.low_value); mThemeManager.formatNumberLabel(mLowValue, rateCellTextColor);
        mDiffValue = (TextView) mView.findViewById(R.id.diff_value); mThemeManager.formatNumberLabel(mDiffValue, rateCellTextColor);

        this.mContentContainer = (LinearLayout)mView.findViewById(R.id.open_order_content);

        mLotLabel = (TextView) mView.findViewById(R.id.order_lot_label);

        // A correction starts from the order's own flag (checked when it is ARI); a new order
        // starts from the stored straddle preference.
        if (mCrossSwitcher != null) {
            // クロス取引
            mCrossSwitcher.setChecked(this.orderBundle != null ? this.orderBundle.first.getStraddle() == HedgeFlag.ARI : getFXManager().getOrderStraddle());
            // The listener is attached after the initial setChecked, so setting the starting value
            // neither logs a tap nor overwrites the preference.
            mCrossSwitcher.setOnCheckedChangeListener(this::onStraddleChecked);
            mCrossSwitcher.setTextOff(getString(R.string.SETTING_LABEL_STRADDLE_OFF));
            mCrossSwitcher.setTextOn(getString(R.string.SETTING_LABEL_STRADDLE_ON));
        }

        if (mOrderMethodSeg != null) {
            // Registered before the selection loop below, so checking a button programmatically
            // also runs onCheckedChanged and builds the sub-layout.
            mOrderMethodSeg.setOnCheckedChangeListener(this);

            mOrderMethodSeg.setOnChildClickListener(this::onOrderMethodClicked);
        }

        // 注文数量
        String orderQty = null;
        // Only a rotation keeps what was typed; the text is taken from the old field before the
        // new one replaces it and is written back after setup.
        if (mLotValue != null && isConfigurationChanged) {
            orderQty = mLotValue.getText().toString();
        }
        mLotValue = (ImeSwitchableEditText)mView.findViewById(R.id.order_lot_input);
        mLotValue.setup(new ImeSwitchableEditTextListener() {

            @Override
            public void onClick(View v) {
                // 現在のフォーカスを外す
                View view = mMainActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                // 注文数量
                String title = getString(R.string.ORDER_ACTIONSHEET_LOT_LABEL);
                String lotText = mLotValue.getText().toString();
                // An empty field opens the picker at 0; any other text is parsed as a plain
                // integer.
                int currentQty = lotText.isEmpty() ? 0 : Integer.parseInt(lotText);
                int[] tmQty = getFXManager().getAppSettings().getPresetQtys();
                ArrayList<Integer> presetQtys = new ArrayList<>();
                // Only the first three preset quantities are offered, so the settings array must
                // hold at least three entries.
                for (int i = 0; i < 3; i++) {
                    presetQtys.add(tmQty[i]);
                }
                QtyPickerDialog dialog = QtyPickerDialog.create(title
                        , 9999, currentQty,
                        presetQtys, new PickerListener() {
                            @Override
                            public void onRespondResultListener(String selectedItem) {
                                // A picked value is logged, and refreshRate(null) makes the
                                // sub-layout recompute its figures for the new quantity.
                                mLotValue.setText(selectedItem);
                                logLot("edit");
                                if (mCurrentMehtodContent != null) {
                                    mCurrentMehtodContent.refreshRate(null);
                                }
                            }

                            @Override
                            public void onCancelListener() {
                                // Do nothing
                            }

                        }, getContext());
                dialog.setOkText(OpenOrderLayout.this.getString(R.string.BUTTON_DONE));
                dialog.setCancelText(OpenOrderLayout.this.getString(R.string.ALERTVIEW_BUTTON_CANCEL));
                dialog.setCancelable(false);
            }

            @Override
            public void setImeType(ImeSwitchableEditText edittext, InputMode mode) {
                AppSettings appSettings = OpenOrderLayout.this.getFXManager().getAppSettings();
                // Saves the chosen input mode's code under "ime_on_order_qty" whenever the field
                // switches mode.
                appSettings.putInt(mode.code, "ime_on_order_qty");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText edittext, String text) {
                // Typed edits take the same path as picker results: log, refresh the sub-layout,
                // and keep the text unchanged.
                logLot("edit");
                if (mCurrentMehtodContent != null) {
                    mCurrentMehtodContent.refreshRate(null);
                }

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText edittext) {
                return mLotValue.getText().toString();
            }
        }, tmSettings.getImeOnOrderQty());
        if (orderQty != null) {
            mLotValue.setText(orderQty);
        }

        mOrderableLotsLayout = (LinearLayout) mView.findViewById(R.id.orderable_lots_layout);
        // The orderable-lots row is shown or hidden per setting; its value stays blank until
        // displayOrderableLots fills it at the end of setup.
        mOrderableLotsLayout.setVisibility(tmSettings.isDisplayOrderableLots() ? View.VISIBLE : View.GONE);
        mOrderableLotsRemainRatioValue = (TextView) mView.findViewById(R.id.orderable_lots_remain_ratio_value);
        // Shows the remain-ratio setting with a percent sign, for example 80 becomes "80%".
        mOrderableLotsRemainRatioValue.setText(Integer.valueOf(tmSettings.getOrderableLotsRemainRatio()).toString() + "%");
        mOrderableLotsValue = (TextView) mView.findViewById(R.id.orderable_lots_value);
        mOrderableLotsValue.setText("");

        // ラベル系の色を設定
        final int labelIdArray[] ={R.id.cross_title_label ,R.id.order_lot_label};
        for (int id : labelIdArray) {
            TextView hTitleView = (TextView) mView.findViewById(id);
            if(hTitleView != null) {
                mThemeManager.formatTextLabel(hTitleView);
            }
        }

        // BIDとASKの色を設定
        final int bidAskLabelIdArray[] ={R.id.bid_label, R.id.ask_label};
        for (int id : bidAskLabelIdArray) {
            TextView hRateLabelView = (TextView) mView.findViewById(id);
            if(hRateLabelView != null) {
                mThemeManager.formatTextLabel(hRateLabelView, rateCellTextColor);
            }
        }

        // 通貨ペア選択ボタン色設定
        final Button hCurrencyPairBtn = (Button)mView.findViewById(R.id.selected_currency_btn);
        mThemeManager.formatCurrencyPairSelectButton(hCurrencyPairBtn);

        // Set backgrounds of holder views
        final int rectIconArray[] ={R.id.rect_left ,R.id.rect_right,R.id.orderable_lots_layout};
        // formatOrderRectBackground is called once per view, so each holder gets its own drawable
        // instance.
        for (int id : rectIconArray) {
            ShapeDrawable rectDrawable = mThemeManager.formatOrderRectBackground();
            View hTitleView = (View) mView.findViewById(id);
            if(hTitleView != null) {
                ThemeManager.setBackground (hTitleView, rectDrawable);
            }
        }

        // 通貨ペア選択ボタン背景色補設定
        View hBackView = (View) mView.findViewById(R.id.id_currency_pair_background);
        hBackView.setBackgroundColor(mThemeManager.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        // セグメントボタン色設定
        mOrderMethodSeg.doTheming();

        // 高値アイコンを作成
        Rect imageBounds = new Rect();
        // Icons are sized to the height of a "0" glyph in the high label's paint; a digit 30 px
        // tall gives 30×30 bounds, shared by the high, low and diff icons.
        mHighValue.getPaint().getTextBounds("0", 0, 1, imageBounds);
        int textHeight = imageBounds.height();
        imageBounds.set(0, 0, textHeight, textHeight);

        Drawable hIcon=mThemeManager.getImageFromKey("high");
        hIcon.setBounds(imageBounds);
        mHighValue.setCompoundDrawables(hIcon, null, null, null);

        // 安値アイコンを作成
        hIcon=mThemeManager.getImageFromKey("low");
        hIcon.setBounds(imageBounds);
        mLowValue.setCompoundDrawables(hIcon, null, null, null);

        // 比較のアイコンを作成
        mDiffPlus=mThemeManager.getImageFromKey("diff_plus");
        mDiffPlus.setBounds(imageBounds);
        mDiffMinus=mThemeManager.getImageFromKey("diff_minus");
        mDiffMinus.setBounds(imageBounds);

        // RateUp/Downアイコンを作成
        mRateDown=mThemeManager.getImageFromKey("rate_down");
        mRateUp=mThemeManager.getImageFromKey("rate_up");
        // The up arrow is attached only to reserve its space, then hidden until a rate actually
        // moves.
        mBidValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateUp, null);
        mAskValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateUp, null);
        setVisibleRateArrows(false);

        // 通貨ペア選択
        cpSelector.setView(getMainActivity(), mSelectedCurrencyBtn);

        // A correction derives the method from the order group. Three orders give IFOCO. Two give
        // IFDONE when order 1's sub id is IFD1, otherwise OCO. One gives TIMED when its type
        // isSpecified, otherwise NORMAL. A new order keeps the previous selection, or else looks
        // up the "order_method" setting code; with no match no button is checked.
        OrderType selectedMethod = null;
        if (this.orderBundle != null) {
            if (this.orderBundle.orderCount() == 3) {
                selectedMethod = OrderType.IFOCO;
            } else if (this.orderBundle.orderCount() == 2) {
                selectedMethod = this.orderBundle.getOrder(1).getOrderSubId() == OrderSubType.IFD1 ? OrderType.IFDONE : OrderType.OCO;
            } else {
                selectedMethod = this.orderBundle.getOrder(1).getOrderType().isSpecified ? OrderType.TIMED : OrderType.NORMAL;
            }
        } else {
            if (orderMethod == null) {
                int orderMethodValue = getFXManager().getAppSettings().getInt(0, "order_method");
                for (OrderType item : OrderType.values()) {
                    if (item.code == orderMethodValue) {
                        selectedMethod = item;
                        break;
                    }
                }
            } else {
                selectedMethod = orderMethod;
            }
        }

        // 注文方法セグメントボタン選択
        for (int i = 0; i < mOrderMethodSeg.getChildCount(); i++) {
            RadioButton child = (RadioButton)mOrderMethodSeg.getChildAt(i);
            if (child.getTag() == selectedMethod) {
                // Animation is switched off only around the programmatic check, so the initial
                // content appears without sliding.
                mIsShowContentWithAnimation = false;
                child.setChecked(true);
                mIsShowContentWithAnimation = true;
            }
        }

        // 注文カテゴリーに応じて画面の設定を行う
        setupViewForCategories(mOrderCategories);

        // The orderable lots are fully recomputed here because a new calculator was just created.
        initInputValue();

        displayOrderableLots();
    }

    /**
     * Hides or shows both bid and ask arrows together.
     */
    private void setVisibleRateArrows(boolean visibility) {
        OrderUtils.setVisibleCompoundDrawables(mAskValue, visibility);
        OrderUtils.setVisibleCompoundDrawables(mBidValue, visibility);
    }

    /**
     * For a correction, the top-right button, pair selector and straddle switch are disabled, and
     * the segment is disabled with the selected index passed in.
     */
    private void setupViewForCategories(OrderUtils.ORDER_CATEGORIES categories) {
        switch (categories) {
            case E_ORDER_OPEN : // 新規注文
                setTitle(R.string.MENUITEM_OPEN_ORDER);
                break;

            case E_ORDER_CHANGE_OPEN : // 新規訂正
                setTitle(R.string.SCREENNAME_CORRECT_OPEN_ORDER);
                setEnabledTopRightBtn(false);
                mSelectedCurrencyBtn.setEnabled(false);
                mCrossSwitcher.setEnabled(false);
                mOrderMethodSeg.setSegmentEnabled(false, mOrderMethodSeg.indexOfChild(mOrderMethodSeg.getSelectedChild()));
                break;

            default:
                break;
        }
    }

    /**
     * Skipped until a sub-layout exists. The lot label shows the pair's lot amount with thousands
     * separators (10000 becomes "10,000"). A rotation stops after the label so typed values stay.
     * Otherwise the quantity comes from the order being corrected or from the pair's own settings,
     * and the sub-layout is told about the pair.
     */
    private void initInputValue() {
        if (mCurrentMehtodContent == null) {
            return;
        }

        // 数量ラベル設定
        mLotLabel.setText(String.format(getString(R.string.ORDER_LOT_LABEL)
                , String.format("%1$,3d", cpSelector.getCP().lotAmount)));

        if (isConfigurationChanged) {
            return;
        }

        // 通貨ペア毎の設定値を使用する
        OrderSettings cpSetting = getCurrencyPairSetting(cpSelector.getCP());

        // 数量入力欄
        mLotValue.setText(this.orderBundle != null ? orderBundle.first.getOrderQty().toString() : Integer.toString(cpSetting.orderQty));

        // 注文方法ごとの表示に通貨ペアを反映する
        mCurrentMehtodContent.changeCP(cpSelector.getCP());
    }

    /**
     * Returns the first per-pair settings entry whose symbol code equals the given pair's.
     */
    private OrderSettings getCurrencyPairSetting(final SymbolInfo cp) {
        return (OrderSettings) CommonUtils.findFirst(getFXManager().getAppSettings().getCurrencyPairSettings(),
                cpSetting -> matchesCurrencyPair(cp, (OrderSettings) cpSetting));
    }

    public static boolean matchesCurrencyPair(SymbolInfo cp, OrderSettings cpSetting) {
        return cpSetting.symbolCode == cp.symbolCode;
    }

    /**
     * 通貨ペアに応じてBID/ASKのレートを設定
     */
    private void displayRate(String cpCode) {
        // cpCode is the pair id as decimal text. It returns quietly when the id is unknown or no
        // rate has arrived yet for that pair.
        TradingClient client = mMainActivity.raptor;
        SymbolInfo cp = client.symbolTable.getById(Integer.parseInt(cpCode));
        if (cp == null) {
            return;
        }
        Rate rate = client.connectionState.findRate(cp);
        if (rate == null) {
            return;
        }
        this.displayRate(rate);
    }

    /**
     * 特定のレートを画面に表示する
     */
    private void displayRate(Rate rate) {
        // The rate is treated as a RangeSnapshot: start and end are bid and ask, and high carries
        // the signed difference. Arrows compare unscaled values with mLastRate only for the same
        // symbol. For example, a last bid of 1234 and a new one of 1236 shows an up arrow, and
        // equal values hide it. A first rate or a different pair hides both. The sub-layout is
        // refreshed last with the new rate.
        if (rate == null || mCurrentMehtodContent == null) {
            return;
        }
        RangeSnapshot snapshot = (RangeSnapshot) rate;

        // 注文方法ごとのASKレート更新
        mCurrentMehtodContent.updateCurrentAskRateValue(snapshot.endText);

        mBidValue.setText(snapshot.startText);
        mAskValue.setText(snapshot.endText);
        boolean visibility = false;

        if (mLastRate != null && ((RangeSnapshot) mLastRate).session.symbolCode == snapshot.session.symbolCode) {
            if (((RangeSnapshot) mLastRate).start.unscaled < snapshot.start.unscaled) {
                mBidValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateUp, null);
                OrderUtils.setVisibleCompoundDrawables(mBidValue, true);
                visibility = true;
            } else if (((RangeSnapshot) mLastRate).start.unscaled > snapshot.start.unscaled) {
                mBidValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateDown, null);
                OrderUtils.setVisibleCompoundDrawables(mBidValue, true);
                visibility = true;
            } else {
                OrderUtils.setVisibleCompoundDrawables(mBidValue, false);
            }
            if (((RangeSnapshot) mLastRate).end.unscaled < snapshot.end.unscaled) {
                mAskValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateUp, null);
                OrderUtils.setVisibleCompoundDrawables(mAskValue, true);
                visibility = true;
            } else if (((RangeSnapshot) mLastRate).end.unscaled > snapshot.end.unscaled) {
                mAskValue.setCompoundDrawablesWithIntrinsicBounds(null, null, mRateDown, null);
                OrderUtils.setVisibleCompoundDrawables(mAskValue, true);
                visibility = true;
            } else {
                OrderUtils.setVisibleCompoundDrawables(mAskValue, false);
            }
        } else {
            setVisibleRateArrows(false);
        }

        // 高値・安値・差分
        mHighValue.setText(snapshot.highText);
        mLowValue.setText(snapshot.lowText);
        String cpDiff = "";
        Drawable diffIcon = null;
        if (snapshot.high != null) {
            // Zero counts as a rise; the minus sign is stripped from the text because the icon
            // carries the direction, so -0.15 shows as "0.15" with the minus icon.
            diffIcon = snapshot.high.unscaled >= 0L ? mDiffPlus : mDiffMinus;
            cpDiff = snapshot.high.toString();
            cpDiff = cpDiff.replace("-", "");
        }
        mDiffValue.setCompoundDrawables(diffIcon, null, null, null);
        mDiffValue.setText(cpDiff);

        // レートが変動した場合は、一定時間後に矢印を隠す
        if (visibility) {
            // Only a real change posts the hide, 900 ms later, through hideRateArrows.
            postDelayed(this::hideRateArrows, 900);
        }
        // Stored before refreshRate so the next update compares against this one.
        this.mLastRate = rate;

        mCurrentMehtodContent.refreshRate(rate);
    }

    // 選択中の通貨ペアのレートを画面に表示する
    public void applyRateForCurrentPair(Event event) {
        // The event source maps each pair to its latest rate; updates that lack the selected pair
        // are ignored.
        @SuppressWarnings("unchecked")
        Map<SymbolInfo, Rate> prices = (Map<SymbolInfo, Rate>) event.source;
        Rate updatedRate = prices.get(cpSelector.getCP());
        if (updatedRate != null) {
            displayRate(updatedRate);
        }
    }

    /**
     * ログ出力
     */
    private void log(String action, String info) {
        // Empty or null info writes nothing; otherwise the line is "action info" under the "App"
        // tag.
        if (info == null || info.isEmpty()) {
            return;
        }
        AppLogger.info("App", action + " " + info);
    }

    private void log(String action, String item, String info) {
        // Builds "item to info", so log("tap", "A", "B") writes "tap A to B"; any empty part drops
        // the whole line.
        if (info == null || item == null || item.isEmpty() || info.isEmpty()) {
            return;
        }
        log(action, item + " " + "to" + " " + info);
    }

    /**
     * ログ出力するためにボタンのテキスト取得
     */
    private void log(String action, String item, CustomSegmentedGroup group) {
        // Logs the selected button's text; with no child at the selected index nothing is written.
        int selectedCount = group.getSelectedIndex();
        Button child = (Button) group.getChildAt(selectedCount);
        if (child == null) {
            return;
        }
        log(action, item, child.getText().toString());
    }

    private void log(String action, String item, CheckableText tSwitch) {
        // Logs whichever of the on and off texts matches the switch state.
        CharSequence value = tSwitch.isChecked() ? tSwitch.getTextOn() : tSwitch.getTextOff();
        log(action, item, value.toString());
    }

    /**
     * Needs a sub-layout, which always exists by the time onResumeScreen calls it if a method was
     * selected during setup.
     */
    private void logInit() {
        logCurrencyPair("init");
        logStraddle("init");
        logLot("init");
        logOrderMethod("init");
        mCurrentMehtodContent.logInit();
    }

    private void logShow() {
        String title;
        // New orders log a fixed title; other categories log the screen's current title.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN) {
            title = "新規注文";
        } else {
            title = getTitle();
        }
        log("show", title);
    }

    private void logHide() {
        String title;
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN) {
            title = "新規注文";
        } else {
            title = getTitle();
        }
        log("hide", title);
    }

    private void logCurrencyPair(String action) {
        String item = "通貨ペア";
        String name = mSelectedCurrencyBtn.getText().toString();
        log(action, item, name);
    }

    private void logStraddle(String action) {
        String item = ((TextView) mView.findViewById(R.id.cross_title_label)).getText().toString();
        log(action, item, mCrossSwitcher);
    }

    private void logLot(String action) {
        log(action, mLotLabel.getText().toString(), mLotValue.getText().toString());
    }

    private void logOrderMethod(String action) {
        log(action, "注文方法", mOrderMethodSeg);
    }

    private void setupTopBar() {
        // The top bar's settings button opens the popover built by onSettingsPopoverClick.
        this.setSettingForTopBar(this::onSettingsPopoverClick);
    }

    void onSettingsPopoverClick(View view) {
        // The position of the tapped popover item arrives as subScreenId in onSettingItemSelected,
        // so the item order here must match the branches there.
        this.displayPopover(getString(R.string.POPOVER_TITLE_SETTINGS)
                , new String[] {
                        getString(R.string.MENUITEM_ORDER_FOR_CURRENCY_PAIR_SETTING)
                        , getString(R.string.MENUITEM_ORDER_SETTING)
                        , "注文画面のデザイン設定"}
                , 1, view)
                .setOnGridItemClickListener((source, subScreenId, id, checked) -> onSettingItemSelected(null, source, subScreenId, id, checked));
    }

    /**
     * Item 0 opens the per-pair order detail with the current pair's code and text, item 1 the
     * initial-value settings, and item 2 the design settings; any other index does nothing. The
     * push flag lets the return trigger a reload.
     */
    private void onSettingItemSelected(AdapterView<?> parent, View source, int subScreenId, long id, boolean checked) {
        Bundle extras;
        BaseContentGroupLayout nextScreen;
        if (subScreenId == 0) {
            extras = new Bundle();
            extras.putString("symbol_code_key", cpSelector.getCP().symbolCodeText);
            extras.putString("symbol_text_key", cpSelector.getCP().symbolText);
            nextScreen = new CurrencyPairOrderDetailContentLayout(getMainActivity(), extras);
        } else if (subScreenId == 1) {
            nextScreen = new OrderInitValueSettingContentLayout(getMainActivity());
        } else if (subScreenId == 2) {
            nextScreen = new DesignOrderSettingContentLayout(getMainActivity(), getScreenId(), true);
        } else {
            return;
        }

        mIsPushToSetting = true;
        this.openNextScreen(nextScreen, null);
    }

    @Override
    public View onCreateContentLayout(Bundle extras) {
        // The theme manager must be set before setupViewWithOrientation, the extras must be read
        // before the category is chosen, and the category before setup, because each step reads
        // what the previous one set.
        mThemeManager = getThemeManager();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // init original UI
        if (mView == null) {
            // The outer container is inflated only once; later calls reuse it and setup replaces
            // its children.
            mView = (LinearLayout) inflater.inflate(R.layout.open_order_layout, null);
        }

        initDataWithBundle(extras);

        mOrderCategories = OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN;
        if (this.orderBundle != null) {
            mOrderCategories = OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN;
        }

        setupViewWithOrientation(getResources().getConfiguration().orientation);

        displayRate(cpSelector.getCP().symbolCodeText);

        return mView;
    }

    private void initDataWithBundle(Bundle extras) {
        // Creates the pair selector and resolves the starting pair in order of precedence. The
        // pair of the order being corrected comes first, then the "KEY_EXTRAS_CP" extra, then the
        // last saved pair code. The first symbol in the table is used when that saved code is 0 or
        // no longer exists.
        AppSettings tmSettings = getFXManager().getAppSettings();
        // 通貨ペア選択肢
        cpSelector = new CPSelector();
        cpSelector.setCPChangeListener((selector, cp) -> onCPChanged(tmSettings, selector, cp));

        if (extras != null) {
            // 注文IDが存在する場合は、それを使って注文情報を取得
            String orderId = extras.getString("orderId", "");
            this.orderBundle = getMainActivity().raptor.orderEvents.findOrderGroup(orderId);
        }

        String cpCode = null;
        SymbolInfo hSymbol = null;

        if (this.orderBundle != null) {
            // 注文情報が存在すれば、通貨ペアコードを取得
            hSymbol = this.orderBundle.first.getSymbolCode();
            cpCode = hSymbol.symbolCodeText;
        }
        // 注文情報がない場合は、選択状態にあった通貨ペアを取得
        else if (extras != null && extras.getString("KEY_EXTRAS_CP", null) != null) {
            cpCode = extras.getString("KEY_EXTRAS_CP");
        } else {
            // 最近時注文した通貨ペアを取得
            cpCode = Integer.toString(getFXManager().getAppSettings().getInt(0, "latest_currency_pair_code"));
            if (cpCode.equals("0") || !getMainActivity().raptor.symbolTable.containsId(Integer.parseInt(cpCode))) {
                // 未設定または存在しない通貨ペアの場合は、最初の通貨ペアを選択
                hSymbol = getMainActivity().raptor.symbolTable.symbolsArray[0];
                cpCode = hSymbol.symbolCodeText;
            }
        }
        cpSelector.setCP(mMainActivity.raptor.symbolTable.getBySymbolCodeText(cpCode));

        // Market-order confirmation defaults to on when the setting has never been saved.
        setMarketOrderConfirm(tmSettings.getBoolean("market_order_confirm_on", true));
    }

    public void onCPChanged(AppSettings settings, CPSelector selector, SymbolInfo cp) {
        // Reads the pair from the selector rather than the cp argument. It saves it as the latest
        // pair, reloads the inputs for it, then shows its rate and orderable lots.
        logCurrencyPair("tap");
        settings.putInt(selector.getCP().symbolCode, "latest_currency_pair_code");
        initInputValue();
        displayRate(selector.getCP().symbolCodeText);
        displayOrderableLots(selector.getCP());
    }

    @Override
    public String getCurrentCPCode() {
        return cpSelector.getCP().symbolCodeText;
    }

    @Override
    public void onBackFromNextScreen(Object source) {
        super.onBackFromNextScreen(source);

        // RateButtonViewのデザインを設定する

        // ユーザ設定を取得
        RDesign design = getMainActivity().getFXManager().getAppSettings().design;

        // 売りボタン
        if ( this.mCurrentMehtodContent.sellRateButton != null ){
            this.mCurrentMehtodContent.sellRateButton.setDesign(design);
        }
        // 買いボタン
        if (this.mCurrentMehtodContent.buyRateButton != null) {
            this.mCurrentMehtodContent.buyRateButton.setDesign(design);
        }

        if (mIsPushToSetting) {
            AppSettings tmAppSettings = getMainActivity().getFXManager().getAppSettings();
            // 設定画面から戻った場合のみ、反映する
            setMarketOrderConfirm(tmAppSettings.getBoolean("market_order_confirm_on", true));

            ExecutionMode aOrderType = null;
            int orderType = tmAppSettings.getInt(0, "open_order_type");
            for (ExecutionMode item : ExecutionMode.values()) {
                if (item.code == orderType) {
                    aOrderType = item;
                    break;
                }
            }

            // 新規注文の初期値設定を反映する
            this.mCurrentMehtodContent.initOpenOrderType(aOrderType);

            // 画面を再構築する
            this.mOrderMethodSeg = null;
            this.mLastRate = null;
            this.setupViewWithOrientation(getResources().getConfiguration().orientation);

            mIsPushToSetting = false;
        }

        displayRate(cpSelector.getCP().symbolCodeText);
        displayOrderableLots();
    }

    /**
     * Stores the switch state as the straddle preference, which the next rebuild starts from, and
     * clears the sub-layout's focus.
     */
    public void onStraddleChecked(CompoundButton btn, boolean isChecked) {
        logStraddle("tap");
        boolean tmOrderStraddle = mCrossSwitcher.isChecked();
        getFXManager().setOrderStraddle(tmOrderStraddle);
        mCurrentMehtodContent.clearFocus();
    }

    void onOrderMethodClicked(View view) {
        // A tap logs the segment's selected method, and the sub-layout logs its initial values.
        logOrderMethod("tap");
        mCurrentMehtodContent.logInit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Builds a candidate sub-layout for the tapped method, then seeds it with the execution
        // mode, first side and second-order type. These come from the current sub-layout when one
        // exists. Otherwise a correction maps order 1's type: SASI/TSASI to SASI, CSASI/TCSASI to
        // CSASI, TRAIL to TRAIL, anything else null. Its second type is order 2's for OCO/IFDONE
        // and order 3's for IFOCO. A fresh start uses the "open_order_type" setting.
        OrderType selectedMethod = (OrderType)mOrderMethodSeg.getSelectedChild().getTag();

        OpenOrderPropertiesBaseLayout aNextContent = null;

        if (selectedMethod == OrderType.NORMAL) {
            aNextContent = new OpenOrderNMOPropertiesLayout(getMainActivity(), this.orderBundle, mOrderCategories);
        } else if (selectedMethod == OrderType.TIMED) {
            aNextContent = new OpenOrderSTOPropertiesLayout(getMainActivity(), this.orderBundle, mOrderCategories);
        } else if (selectedMethod == OrderType.OCO) {
            aNextContent = new OpenOrderOCOPropertiesLayout(getMainActivity(), this.orderBundle, mOrderCategories);
        } else if (selectedMethod == OrderType.IFDONE) {
            aNextContent = new OpenOrderIFDPropertiesLayout(getMainActivity(), this.orderBundle, mOrderCategories);
        } else if (selectedMethod == OrderType.IFOCO) {
            aNextContent = new OpenOrderIFOPropertiesLayout(getMainActivity(), this.orderBundle, mOrderCategories);
        } else {
            return;
        }
        aNextContent.setOpenOrderLayout(this);

        ExecutionMode orderType = null;
        Side currentOrderSide1st = null;
        ExecutionType currentOrderType2nd = null;

        if (this.mCurrentMehtodContent != null) {
            orderType = this.mCurrentMehtodContent.getOpenOrderType();
            currentOrderSide1st = this.mCurrentMehtodContent.getSide();
            currentOrderType2nd = this.mCurrentMehtodContent.getOrderType2nd();
        } else if ( this.orderBundle != null ) {
            // 注文情報を元に表示する
            if( this.orderBundle.getOrder(1).getOrderType() == ExecutionType.SASI ||
                    this.orderBundle.getOrder(1).getOrderType() == ExecutionType.TSASI ){
                orderType = ExecutionMode.SASI;
            }else if( this.orderBundle.getOrder(1).getOrderType() == ExecutionType.CSASI ||
                    this.orderBundle.getOrder(1).getOrderType() == ExecutionType.TCSASI ){
                orderType = ExecutionMode.CSASI;
            }else if( this.orderBundle.getOrder(1).getOrderType() == ExecutionType.TRAIL ){
                orderType = ExecutionMode.TRAIL;
            }
            currentOrderSide1st = this.orderBundle.first.getBuySellType();
            if( selectedMethod == OrderType.OCO || selectedMethod == OrderType.IFDONE ){
                currentOrderType2nd = this.orderBundle.getOrder(2).getOrderType();
            }else if( selectedMethod == OrderType.IFOCO ){
                currentOrderType2nd = this.orderBundle.getOrder(3).getOrderType();
            }
        } else {
            // 前回の注文方法を保持していなければ、設定を元に表示する
            int orderTypeValue = getFXManager().getAppSettings().getInt(0, "open_order_type");
            for (ExecutionMode item : ExecutionMode.values()) {
                if (item.code == orderTypeValue) {
                    orderType = item;
                    break;
                }
            }
        }

        if (currentOrderType2nd != null) {
            // 現在選択中の2次注文情報をストック
            if (this.mCurrentMehtodContent instanceof OpenOrderOCOPropertiesLayout) {
                this.orderType2ndMap.put(OrderType.OCO, currentOrderType2nd);
            } else if (this.mCurrentMehtodContent instanceof OpenOrderIFDPropertiesLayout) {
                this.orderType2ndMap.put(OrderType.IFDONE, currentOrderType2nd);
            } else if (this.mCurrentMehtodContent instanceof OpenOrderIFOPropertiesLayout) {
                this.orderType2ndMap.put(OrderType.IFOCO, currentOrderType2nd);
            }
        }

        // Re-selecting a method whose layout class is unchanged keeps the existing instance, and
        // its entered state, instead of the new candidate.
        if (this.mCurrentMehtodContent == null || !this.mCurrentMehtodContent.getClass().equals(aNextContent.getClass())) {
            this.mCurrentMehtodContent = aNextContent;
        }

        ExecutionType orderType2nd = null;
        // 新規訂正は、取得した注文情報をもとに表示する
        if (this.orderBundle != null) {
            orderType2nd = currentOrderType2nd;
        } else {
            // 上部のセグメントで選択している注文方法に応じた2次注文つとして既定値を保持していれば、選択する
            orderType2nd = this.orderType2ndMap != null ? this.orderType2ndMap.get(selectedMethod) : null;
            if (orderType2nd == null) {
                switch (selectedMethod) {
                    case OCO:
                    case IFDONE:
                        orderType2nd = ExecutionType.SASI;
                        break;
                    case IFOCO:
                        orderType2nd = ExecutionType.CSASI;
                        break;
                    default:
                        break;
                }
            }

        }

        // The old view is removed and any running slide is cancelled before the new view is added,
        // so two contents never animate together.
        mContentContainer.removeAllViews();

        if (mContentContainer.getAnimation() != null) {
            mContentContainer.getAnimation().cancel();
        }
        mContentContainer.clearAnimation();

        mContentContainer.addView(
                this.mCurrentMehtodContent.getView(	isConfigurationChanged,
                        orderType,
                        currentOrderSide1st,
                        orderType2nd)
                , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Pushes the current rate into the newly shown sub-layout at once rather than waiting for
        // the next tick.
        displayRate(cpSelector.getCP().symbolCodeText);

        // While the content slides in, the segment ignores clicks so another method cannot be
        // swapped in mid-animation.
        if (mIsShowContentWithAnimation) {
            OrderAnimationUtils.setLayoutAnim_slidedownfromtop(mContentContainer, getContext(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mOrderMethodSeg != null) {
                        mOrderMethodSeg.setClickable(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mOrderMethodSeg != null) {
                        mOrderMethodSeg.setClickable(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any open picker is dismissed because the views it edits are about to be replaced; the
        // last rate is cleared so the rebuilt labels start without arrows.
        mMainActivity.getHelper().dismissPicker();

        this.mLastRate = null;
        this.isConfigurationChanged = true;
        setupViewWithOrientation(newConfig.orientation);
        this.isConfigurationChanged = false;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPauseScreen() {
        // Saves the current pair and drops every event subscription. When the sub-layout has an
        // order-lock group and is in STREAM mode, it locks orders 200 ms later through
        // lockOrderOnPause.
        logHide();
        getFXManager().getAppSettings().putInt(cpSelector.getCP().symbolCode, "latest_currency_pair_code");

        // イベントリスナの解除。
        mHandlerList.disposeAll();

        if (mCurrentMehtodContent.orderLockSegmentedGroup != null){
            if( mCurrentMehtodContent.getOpenOrderType() == ExecutionMode.STREAM ){
                // 少し遅らせて注文ロックをかける
                this.postDelayed(this::lockOrderOnPause, 200);
            }
        }
    }

    @Override
    public void onPrepareTopRightPopover(ArrayList<String> menuItems) {
        // For a new order, the parent's items are loaded and the first open-order item is removed.
        // For a correction the parent is not called, and the list stays as passed.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN) {
            // 新規注文のメニュー項目を除外する
            super.onPrepareTopRightPopover(menuItems);

            for (int i = 0; i < menuItems.size(); i++) {
                String aValue = menuItems.get(i);
                if (aValue.equals(getString(R.string.POPOVER_ITEM_OPEN_ORDER))) {
                    menuItems.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void clearFocus() {
        // Only the quantity field's focus is cleared here.
        if (mLotValue != null) {
            mLotValue.clearFocus();
        }
    }

    @Override
    public void onResumeScreen() {
        // Subscribes on every resume to rate lists, account updates and position updates. These
        // are paired with the disposeAll in onPauseScreen, so subscriptions do not pile up across
        // resumes.
        super.onResumeScreen();
        this.logShow();

        TradingClient client = getMainActivity().raptor;

        // レート一覧をsubscribe
        Subscription connectSub = client.connectionState.listeners.subscribe(this::applyRateForCurrentPair);
        mHandlerList.add(connectSub);

        // 口座情報の更新を購読
        Subscription loginSub = ((EventBus) client.loginState.eventBus).subscribe(
                event -> onOrderableLotsRateUpdated(client, event));
        mHandlerList.add(loginSub);
        // 建玉情報更新
        Subscription tradeSub = client.tradeEvents.eventTracker.subscribe(
                event -> onOrderableLotsUpdated(client, event));
        mHandlerList.add(tradeSub);

        this.logInit();
    }

    @Override
    public void onDestroy() {
        // Destroys the sub-layout when present and drops any subscriptions still held.
        super.onDestroy();
        this.logHide();
        if (mCurrentMehtodContent != null) {
            mCurrentMehtodContent.onDestroy();
        }
        mHandlerList.disposeAll();
    }

    @Override
    public void reset() {
        // Reloads the default inputs for the current pair, unless no sub-layout exists yet.
        initInputValue();
    }

    private void displayOrderableLots() {
        // Full recompute: the pair rate, order tabs and account summary are each fed in when not
        // null, then the size is calculated and shown.
        SymbolInfo cp = cpSelector.getCP();
        if (cp != null) {
            orderableLotsCalculator.updateRate(cp);
        }
        OrderTabs orderTabs = mMainActivity.raptor.tradeEvents.tabState;
        if (orderTabs != null) {
            orderableLotsCalculator.updateFromOrder(orderTabs);
        }
        KaikeiSummary kaikeiSummary = (KaikeiSummary) mMainActivity.raptor.loginState.summary;
        if (kaikeiSummary != null) {
            orderableLotsCalculator.updateFromTrade(kaikeiSummary);
        }
        displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    private void displayOrderableLots(KaikeiSummary kaikeiSummary) {
        // Account updates feed only the summary before recalculating; a null summary leaves the
        // display as is.
        if (kaikeiSummary == null) {
            return;
        }
        orderableLotsCalculator.updateFromTrade(kaikeiSummary);
        displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    private void displayOrderableLots(SymbolInfo cp) {
        // Pair changes feed only the new pair's rate before recalculating.
        if (cp == null) {
            return;
        }
        orderableLotsCalculator.updateRate(cp);
        displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    void onOrderableLotsRateUpdated(TradingClient client,
            Event event) {
        displayOrderableLots((KaikeiSummary) client.loginState.summary);
    }

    void onOrderableLotsUpdated(TradingClient client, Event event) {
        // Position events likewise take the tab state from the client rather than from the event.
        displayOrderableLots(client.tradeEvents.tabState);
    }

    private void displayOrderableLots(OrderTabs orderTabs) {
        // A null tab state leaves the shown value unchanged.
        if (orderTabs == null) {
            return;
        }
        orderableLotsCalculator.updateFromOrder(orderTabs);
        displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    private void displayOrderableLots(Amount size) {
        // A null size blanks the value; otherwise it is shown with thousands separators.
        if (size == null) {
            mOrderableLotsValue.setText("");
        } else {
            mOrderableLotsValue.setText(size.formatWithCommas());
        }
    }

    public HedgeFlag getStraddle() {

        return this.mCrossSwitcher.isChecked() ? HedgeFlag.ARI : HedgeFlag.NASI;
    }

    public int getRateInputType2nd() {
        return rateInputType2nd;
    }

    public void setRateInputType2nd(int rateInputType2nd) {
        this.rateInputType2nd = rateInputType2nd;
    }

    public SymbolInfo getCP(){

        return cpSelector.getCP();
    }

    public Amount getQty(){
        // Parses whatever the quantity field currently holds, so it reflects unconfirmed typing
        // too.
        return Amount.parse(mLotValue.getText().toString());
    }

    public FixedDecimal getPipSpread2nd() {
        return pipSpread2nd;
    }

    public void setPipSpread2nd(FixedDecimal pipSpread) {
        this.pipSpread2nd = pipSpread;
    }

    public FixedDecimal getPipSpread3rd() {
        return pipSpread3rd;
    }

    public void setPipSpread3rd(FixedDecimal pipSpread) {
        this.pipSpread3rd = pipSpread;
    }

    public void setRateDiff(Amount rateDiff){
        this.rateDiff = rateDiff;
    }

    public Amount getRateDiff(){
        return rateDiff;
    }

    /**
     * Posted 900 ms after a rate change by displayRate.
     */
    void hideRateArrows() {
        setVisibleRateArrows(false);
    }

    /**
     * Posted from onPauseScreen after the sub-layout was confirmed to have a lock group.
     */
    void lockOrderOnPause() {
        mCurrentMehtodContent.orderLockSegmentedGroup.setLock(true);
    }

    // 次画面に遷移する
    public void openNextScreen(BaseContentGroupLayout contentLayout) {
        super.openNextScreen(contentLayout, null);
    }
}
