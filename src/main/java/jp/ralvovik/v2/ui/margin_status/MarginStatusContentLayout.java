/*
 * Shows 17 labelled margin and account figures for the logged-in user and refreshes them when
 * subscribed events arrive. setupView builds the rows once, with labels only. onResumeScreen
 * subscribes three MarginStatusUpdateListener instances and keeps their subscriptions in
 * `handlers`, which onPauseScreen and onDestroy dispose. Events reach the private handlers through
 * the static notify methods, and each handler runs updateDisplayValue. That method reads the
 * account summary and order tabs from the activity's TradingClient, writes formatted strings into
 * the shared row list and passes the list back to the adapter.
 */
package jp.ralvovik.v2.ui.margin_status;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.trading.KaikeiSummary;
import app.trading.FixedDecimal;
import app.trading.KaikeiResult;
import app.trading.OrderTabs;
import app.trading.TradingClient;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import app.logging.DisposeBag;
import app.logging.EventBus;
import app.logging.Event;
import app.logging.Subscription;

import listener.MarginStatusUpdateListener;

@SuppressLint("ViewConstructor")
public class MarginStatusContentLayout extends BaseContentGroupLayout {
    private final String TAG = "MarginStatusContentLayout";
    private MarginStatusAdapter mMarginStatusAdapter;
    private CustomListView mListView = null;
    private ArrayList<MarginStatusInfo> mMarginStatusList;
    private final int MAX_NUM = 20;
    /**
     * Holds the subscriptions made in onResumeScreen so they can be disposed together when the
     * screen pauses or is destroyed.
     */
    private DisposeBag handlers = new DisposeBag();

    public MarginStatusContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.MENUITEM_MARGIN_STATE);
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.MARGIN_STATE);
        setupView();
    }

    /**
     * All three handlers ignore the event's contents and recompute every row from the current
     * TradingClient state.
     */
    private void onOrderStateUpdated(Event event) {
        updateDisplayValue();
    }

    private void onAccountInfoUpdated(Event event) {
        updateDisplayValue();
    }

    private void onMarginStateUpdated(Event event) {
        updateDisplayValue();
    }

    private void setupView() {
        // The list view must exist by the time the constructor calls setupView, or setAdapter
        // throws NullPointerException.
        mListView = findViewById(R.id.list_rate);
        mMarginStatusAdapter = new MarginStatusAdapter(getContext());
        mMarginStatusList = new ArrayList<>();
        mListView.setAdapter(mMarginStatusAdapter);

        // Label order fixes the row indexes: updateDisplayValue writes the value for labels[i]
        // into row i, so adding or moving a label means changing those indexes as well.
        int[] labels = {
                R.string.MARGIN_STATE_CASH_AMOUNT,
                R.string.MARGIN_STATE_RECEIVED_MARGIN,
                R.string.MARGIN_STATE_ORDER_REQUIRED_MARGIN,
                R.string.MARGIN_STATE_ON_ORDER_REQUIRD_MARGIN,
                R.string.MARGIN_STATE_TOTAL_PROFIT_LOSS,
                R.string.MARGIN_STATE_MARGIN_MAINTENANCE_RATIO,
                R.string.MARGIN_STATE_ORDER_CAPACITY,
                R.string.MARGIN_STATE_PAYMENT_POSSIBLE_AMOUNT,
                R.string.MARGIN_STATE_PAYMENT_SCHEDULED_AMOUNT,
                R.string.MARGIN_STATE_POSITION_PROFITLOSS,
                R.string.MARGIN_STATE_OPEN_SWAP_PROFITLOSS,
                R.string.MARGIN_STATE_ALARM_BASE_AMOUNT,
                R.string.MARGIN_STATE_LOSSCUT_BASE_AMOUNT,
                R.string.MARGIN_STATE_NOW_LEVERAGE,
                R.string.MARGIN_STATE_MARGIN_CALL_AMOUNT,
                R.string.MARGIN_STATE_APPROPRIATION_AMOUNT,
                R.string.MARGIN_STATE_INSUFFICIENT_AMOUNT
        };

        // The bound 17 matches the number of labels; a shorter array would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 17; i++) {
            MarginStatusInfo info = new MarginStatusInfo();
            info.setLabel(getString(labels[i]));
            mMarginStatusList.add(i, info);
        }
        // The adapter keeps this same list object, so later setValue calls on its rows are what
        // the list view shows after the next setItems.
        mMarginStatusAdapter.setItems(mMarginStatusList);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.rate_base, null);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlers.disposeAll();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        handlers.disposeAll();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // Three listeners are subscribed on every resume, each built with a different int
        // argument: 0 on the trade event tracker, and 1 and 2 on the login-state event bus.
        Subscription subAccount = mMainActivity.raptor.tradeEvents.eventTracker.subscribe(new MarginStatusUpdateListener(this, 0));
        EventBus eventBus = (EventBus) mMainActivity.raptor.loginState.eventBus;
        Subscription subPrice = eventBus.subscribe(new MarginStatusUpdateListener(this, 1));
        Subscription subMargin = mMainActivity.raptor.loginState.eventBus.subscribe(new MarginStatusUpdateListener(this, 2));

        handlers.add(subAccount);
        handlers.add(subPrice);
        handlers.add(subMargin);
    }


    /**
     * Static entry points through which the listener objects reach the private handlers.
     */
    public static void notifyOrderStateUpdated(MarginStatusContentLayout layout, Event event) { layout.onOrderStateUpdated(event); }
    public static void notifyAccountInfoUpdated(MarginStatusContentLayout layout, Event event) { layout.onAccountInfoUpdated(event); }
    public static void notifyMarginStateUpdated(MarginStatusContentLayout layout, Event event) { layout.onMarginStateUpdated(event); }

    private void updateDisplayValue() {
        TradingClient raptor = mMainActivity.raptor;
        // The summary must be a KaikeiSummary, and later a KaikeiResult whose amount fields are
        // BigDecimal, or the casts throw ClassCastException.
        KaikeiSummary accountInfo = (KaikeiSummary) raptor.loginState.summary;
        OrderTabs orderTabs = raptor.tradeEvents.tabState;

        // Until both the summary and the order tabs are present, every row is blanked instead of
        // keeping old figures.
        if (accountInfo == null || orderTabs == null) {
            for (MarginStatusInfo info : mMarginStatusList) {
                info.setValue("");
            }
            // setItems is called even for blank rows, because it is what triggers
            // notifyDataSetChanged.
            mMarginStatusAdapter.setItems(mMarginStatusList);
        } else {
            // Rows 0, 8, 14, 15 and 16 come from OrderTabs through its own formatWithCommas, and
            // the other rows read fields of the summary.
            mMarginStatusList.get(0).setValue(orderTabs.getAccounts().formatWithCommas());

            // Each block below writes the amount with thousands separators
            {
                // BigDecimal.longValue drops any fractional part, so 1234.9 becomes 1234 before
                // formatting.
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.orderableAmount).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                // Digits are appended least significant first, with a comma before every fourth
                // digit. For -1234567, n = 1234567 gives "765,432,1", the sign makes "765,432,1-",
                // and the reverse yields "-1,234,567". The do-while makes zero print as "0".
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                // The minus sign goes last because the buffer is reversed afterwards.
                if (val < 0) sb.append("-");
                mMarginStatusList.get(1).setValue(sb.reverse().toString());
            }
            {
                // Rows 2, 3 and 4 repeat the same comma loop, reading thirdPrice, secondPrice and
                // positionPl in that order.
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.thirdPrice).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(2).setValue(sb.reverse().toString());
            }
            {
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.secondPrice).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(3).setValue(sb.reverse().toString());
            }
            {
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.positionPl).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(4).setValue(sb.reverse().toString());
            }
            // Row 5 is formatted through FixedDecimal with a first argument of 2 instead of the
            // comma loop.
            mMarginStatusList.get(5).setValue(new FixedDecimal(2, ((BigDecimal) ((KaikeiResult) accountInfo).data.endDate).longValue()).formatGrouped());
            {
                // Rows 6 and 7 use the comma loop on withdrawable and startDate.
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.withdrawable).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(6).setValue(sb.reverse().toString());
            }
            {
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.startDate).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(7).setValue(sb.reverse().toString());
            }
            mMarginStatusList.get(8).setValue(orderTabs.getPositions().formatWithCommas());
            {
                // Rows 9, 11 and 12 use the comma loop on validMargin, alertLevel and evalPl.
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.validMargin).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(9).setValue(sb.reverse().toString());
            }
            // Rows 10 and 13 also go through FixedDecimal, with first arguments 0 and 2.
            mMarginStatusList.get(10).setValue(new FixedDecimal(0, ((BigDecimal) ((KaikeiResult) accountInfo).data.firstPrice).longValue()).formatGrouped());
            {
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.alertLevel).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(11).setValue(sb.reverse().toString());
            }
            {
                long val = ((BigDecimal) ((KaikeiResult) accountInfo).data.evalPl).longValue();
                StringBuilder sb = new StringBuilder();
                long n = Math.abs(val);
                int cnt = 0;
                do {
                    if (cnt == 3) { sb.append(','); cnt = 0; }
                    sb.append((char) ('0' + (n % 10)));
                    n /= 10;
                    cnt++;
                } while (n > 0);
                if (val < 0) sb.append("-");
                mMarginStatusList.get(12).setValue(sb.reverse().toString());
            }
            mMarginStatusList.get(13).setValue(new FixedDecimal(2, ((BigDecimal) ((KaikeiResult) accountInfo).data.time).longValue()).formatGrouped());
            mMarginStatusList.get(14).setValue(orderTabs.getSettings().formatWithCommas());
            mMarginStatusList.get(15).setValue(orderTabs.getHistory().formatWithCommas());
            mMarginStatusList.get(16).setValue(orderTabs.getAlerts().formatWithCommas());
            // The rows were edited in place, so this call is what makes the list view redraw them.
            mMarginStatusAdapter.setItems(mMarginStatusList);
        }
    }
}
