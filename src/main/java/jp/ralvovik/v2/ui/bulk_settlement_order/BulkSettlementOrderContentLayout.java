/*
 * Shows the open positions of one currency pair and side as a checkable list in which each row
 * carries a lot to close. It sums the selection in a footer and opens a close-order screen with
 * the chosen lots. The set of checked keys and the key-to-lot map are fields of the outer layout,
 * shared by the adapter, every row view and the order button. On resume, three event subscriptions
 * feed summary, position and connection updates back into the adapter, and pause and destroy
 * dispose of them. The first call of setPositionList checks every position at its full closable
 * lot.
 */
package jp.ralvovik.v2.ui.bulk_settlement_order;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.trading.AdditionalPositionProfit;
import app.trading.Amount;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.Side;
import app.trading.SymbolInfo;

import app.picker.PickerListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.Subscription;

public class BulkSettlementOrderContentLayout extends BaseContentGroupLayout {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here and on pause, then subscribing again in onResumeScreen, pairs each set of
        // subscriptions with a disposal so no callbacks reach the screen after it is hidden.
        handlers.disposeAll();

        Log.i(TAG, "BULKLIST DESTROY " + handlers.subscriptions.size());
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        handlers.disposeAll();

        Log.i(TAG, "BULKLIST Pause " + handlers.subscriptions.size());
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // The second argument picks the handler in ResumeCallbackDispatcher: 0 sends login-state
        // events to dispatchFooterUpdate, 1 sends refresh-state events to dispatchPositionUpdate
        // and 2 sends the raptor's own events to dispatchConnectionState.
        Subscription handler = mMainActivity.raptor.loginState.eventBus.subscribe(new ResumeCallbackDispatcher(this, 0));
        handlers.add(handler);
        handler = mMainActivity.raptor.refreshState.eventBus.subscribe(new ResumeCallbackDispatcher(this, 1));
        handlers.add(handler);

        handler = mMainActivity.raptor.subscribe(new ResumeCallbackDispatcher(this, 2));
        handlers.add(handler);

        Log.i(TAG, "BULKLIST RES "  + handlers.subscriptions.size());
    }

    /**
     * Holds the filtered, sorted positions for the list, while selection and lot state live in the
     * outer layout's checkedSet and lotAmountMap so that rows, footer and order button read the
     * same values.
     */
    public class BulkSettlementOrderAdapter extends BaseListAdapter {
        private MainActivity mainActivity;
        private List<PositionData> positionList = new ArrayList<>();

        public void setAllChecks(boolean checked) {
            // Clearing first means unchecking empties the selection, and checking rebuilds it from
            // the current list only; lots already in lotAmountMap are left untouched.
            BulkSettlementOrderContentLayout.this.checkedSet.clear();
            if (checked) {
                for (PositionData position : positionList) {
                    checkPosition(position);
                }
            }
            setFooter();
            notifyDataSetChanged();
        }

        private boolean isPositionChecked(PositionData position) {
            return checkedSet.contains(((Position) position).getKey());
        }

        private void checkPosition(PositionData position) {
            checkedSet.add(((Position) position).getKey());
        }

        /**
         * Unlike checkPosition, this also resets the position's lot to the full amount from
         * getExitPrice(), the same amount used elsewhere as the upper bound for a lot.
         */
        private void selectPosition(PositionData position) {
            checkedSet.add(((Position) position).getKey());
            lotAmountMap.put(((Position) position).getKey(), ((Position) position).getExitPrice());
        }

        public BulkSettlementOrderAdapter(MainActivity activity) {
            super(activity);
            this.mainActivity = activity;
        }

        /**
         * Recomputes the footer from checked rows: the count of checked positions whose lot is
         * above zero, the total lot, and the lot-weighted average of getStatus() values. For
         * example, lots 2 and 3 at 150.10 and 150.20 give 750.80 / 5 = 150.16. The order button is
         * enabled only when the total lot is above zero.
         */
        public void setFooter() {
            BigDecimal totalLotNumber = new BigDecimal(0);
            BigDecimal totalMarginNumber = new BigDecimal(0);
            int checkedPositionCount = 0;

            for (PositionData position : positionList) {
                if (isPositionChecked(position)) {
                    String key = ((Position) position).getKey();
                    // A checked key with no entry in lotAmountMap counts as lot 0, so it adds
                    // nothing to the totals or to the count.
                    BigDecimal lot = new BigDecimal(lotAmountMap.containsKey(key)
                            ? (int) lotAmountMap.get(key).value : 0);

                    totalLotNumber  = totalLotNumber.add(lot);
                    totalMarginNumber = totalMarginNumber.add(
                            ((Position) position).getStatus().toBigDecimal()
                                    .multiply(lot));

                    if (lot.intValue() > 0) {
                        checkedPositionCount++;
                    }
                }

            }

            mPositionNum.setText(String.format("%,d", checkedPositionCount));
            mPositionSum.setText(String.format("%,d", totalLotNumber.intValue()));
            // With a zero total, the average is shown as 0 instead of dividing by zero.
            if(totalLotNumber.intValue() == 0){
                mAverageNum.setText("0");
                mOrderOK.setEnabled(false);
            } else {
                // ROUND_DOWN truncates to the pair's decimal digits, so 150.1666 with 2 digits
                // shows 150.16.
                mAverageNum.setText(totalMarginNumber.divide(totalLotNumber, currencyPair.decimalDigits, BigDecimal.ROUND_DOWN).toString());
                mOrderOK.setEnabled(true);
            }
        }


        @Override
        public int getCount() {
            return positionList.size();
        }

        @Override
        public Object getItem(int position) {
            return positionList.get(position);
        }

        @Override
        public View getView(int position, View convertView) {
            PositionData item = positionList.get(position);
            BulkSettlementOrderItemLayout listItem = null;

            if (convertView == null) {
                listItem = new BulkSettlementOrderItemLayout(mainActivity);
                listItem.setClickable(false);
                listItem.setFocusable(false);

                // A lot is seeded only when a new row view is built and the key has no entry yet,
                // so a lot chosen with the picker survives later rebinding.
                if (!lotAmountMap.containsKey(((Position) item).getKey()))
                    lotAmountMap.put(((Position) item).getKey(), ((Position) item).getExitPrice());
            } else {
                // Recycled rows are rebound through setItem below, which resets the check listener
                // and every text.
                listItem = (BulkSettlementOrderItemLayout) convertView;
            }
            listItem.setItem(item);
            return listItem;
        }

        /**
         * Sorts the caller's list in place by open time, newest first, because the comparator
         * compares o2 against o1.
         */
        public void setPositionList(List<PositionData> list) {
            Collections.sort(list, (PositionData o1, PositionData o2) ->
                    ((Position) o2).getOpenTime().compareMillis(((Position) o1).getOpenTime()));

            positionList = list;

            // A null checkedSet marks the first load, where every position is checked and given
            // its full lot. On later loads the checks are kept, and only lots that are missing or
            // above the current closable amount are reset. For example, a lot of 5 on a position
            // now closable for 3 becomes 3.
            if (checkedSet == null) {
                checkedSet = new HashSet<>();
                // first time
                for (PositionData position : list) {
                    selectPosition(position);
                }
            } else {
                for (PositionData position : list) {
                    Amount val = lotAmountMap.get(((Position) position).getKey());
                    if (val == null || (int) val.value > (int) ((Position) position).getExitPrice().value) {
                        lotAmountMap.put(((Position) position).getKey(), ((Position) position).getExitPrice());
                    }
                }
            }
        }
    }

    /**
     * One list row: binds a position's check state, closable lot, chosen lot, price, profit and
     * open time, and edits the chosen lot through a picker.
     */
    public class BulkSettlementOrderItemLayout extends LinearLayout {

        private MainActivity mainActivity;
        private AppCompatCheckBox check;
        private TextView lotnumber;
        private TextView execPrice;
        private EditText lotChange;
        private TextView profitLossAmount;
        private TextView execDateTime;

        public BulkSettlementOrderItemLayout(MainActivity mainActivity) {
            super(mainActivity);

            this.mainActivity = mainActivity;
            setupView();
        }

        private void setupView() {
            LayoutInflater inflater = LayoutInflater.from(mainActivity);
            inflater.inflate(R.layout.bulk_settlement_order_item_layout, this, true);

            check = findViewById(R.id.chklist);
            lotnumber = findViewById(R.id.lotnumber);
            lotChange = findViewById(R.id.lotnum_change);
            execPrice = findViewById(R.id.contractedprice);
            profitLossAmount = findViewById(R.id.expected_profit_and_loss);
            execDateTime = findViewById(R.id.profit_date);
        }

        public void setItem(PositionData _item) {
            Position item = (Position) _item;

            // The old listener is removed before setChecked, so rebinding a recycled row cannot
            // fire the previous row's listener and change another key's check.
            check.setOnCheckedChangeListener(null);
            check.setChecked(checkedSet != null && checkedSet.contains(item.getKey()));
            check.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
                if(isChecked){
                    checkedSet.add(item.getKey());
                }else{
                    checkedSet.remove(item.getKey());
                }
                mBulkSettlementOrderAdapter.setFooter();
                // The check-all box follows the selection and stays checked while any row is
                // checked.
                checkAll.setChecked(!checkedSet.isEmpty());
            });


            lotnumber.setText(item.getExitPrice().formatWithCommas());

                // Shows the lot currently chosen for this row in lotAmountMap, which can be lower
                // than the closable amount in lotnumber.
                Amount amount = lotAmountMap.get(item.getKey());
                lotChange.setText(amount.toString());
            // Tapping the lot field clears focus from the focused view and opens a number picker
            // from 0 up to the lot shown in lotnumber, starting at the row's current lot.
            lotChange.setOnClickListener((View v) -> {
                View view = mainActivity.getCurrentFocus();
                if (null != view) {
                    view.clearFocus();
                }

                // The displayed value is grouped with commas, so they are stripped before parsing;
                // "1,200" becomes 1200.
                Amount maxAmount = Amount.parse(lotnumber.getText().toString().replace(",", ""));
                mainActivity.getHelper().showPicker("決済Lot数",
                        0, (int) maxAmount.value, (int) lotAmountMap.get(item.getKey()).value
                , new PickerListener() {
                    @Override
                    public void onRespondResultListener(String lotText) {
                        Amount lotAmount = Amount.parse(lotText);
                        // The position is looked up again in the live refresh state, and if it has
                        // gone since the picker opened, the choice is dropped.
                        PositionData newPosition = (PositionData) mainActivity.raptor.refreshState.positions.get(item.getKey());

                        if (newPosition == null) {
                            return;
                        }

                        // never exceed the quantity that can currently be closed
                        Amount maxLot = ((Position) newPosition).getExitPrice();
                        if ((int) lotAmount.value > (int) maxLot.value) {
                            lotAmount = maxLot;
                        }

                        lotChange.setText(lotAmount.toString());
                        // The new lot is stored before setFooter so the totals and the order
                        // button state reflect it.
                        lotAmountMap.put(item.getKey(), lotAmount);
                        mBulkSettlementOrderAdapter.setFooter();
                    }

                    @Override
                    public void onCancelListener() {}
                }, mainActivity);
            });

            execPrice.setText(item.getStatus().formatGrouped());

            KaikeiSummary summary = (KaikeiSummary) mainActivity.raptor.loginState.summary;
            // Cleared first so a recycled row never keeps another position's profit when the
            // summary or its entry is missing.
            profitLossAmount.setText("");
            if(summary != null) {
                AdditionalPositionProfit profit = (AdditionalPositionProfit) ((KaikeiResult) summary).symbolMap.get(item.getKey());
                if (profit != null) {
                    FixedDecimal yenRate = FixedDecimal.parse(profit.evaluationProfit.toString());

                    profitLossAmount.setText(yenRate.formatGrouped());
                }
            }

            DateTime openTime = item.getOpenTime();
            // Positions opened on the server's current date show hour and minute, such as "09:05";
            // older ones show month and day in the same two-digit form.
            if (openTime.toLocalDate().equals(mainActivity.raptor.getServerCalendar().toLocalDate())) {
                execDateTime.setText(String.format("%02d:%02d", openTime.hour, openTime.minute));
            } else {
                execDateTime.setText(String.format("%02d/%02d", openTime.month, openTime.day));
            }
        }
    }

    /**
     * Keeps only positions whose symbol code equals the screen's pair and whose market code equals
     * the side; it filters the list in dispatchPositionUpdate and backs CheckAllListener.test.
     */
    boolean isSamePairAndSide(PositionData position) {
        Position pos = (Position) position;

        return pos.getAccount().symbolCode == currencyPair.symbolCode
                && pos.getMarket().code == side.code;
    }

    private static final String TAG = BulkSettlementOrderContentLayout.class.getSimpleName();
    private ListView mListView = null;
    private BulkSettlementOrderAdapter mBulkSettlementOrderAdapter;
    private TextView mPositionNum;
    private TextView mPositionSum;
    private TextView mAverageNum;
    private Button mOrderOK;
    private CheckableImageView mCancelOtherCheckBox;
    private DisposeBag handlers = new DisposeBag();

    /**
     * Keys of checked positions; it stays null until the first setPositionList call creates it and
     * checks everything.
     */
    private Set<String> checkedSet = null;

    /**
     * currencyPair and side are set once in the constructor and decide which positions the screen
     * lists.
     */
    private SymbolInfo currencyPair;
    private Side side;
    private CheckableImageView checkAll;
    /**
     * Lot to close per position key, capped at the position's getExitPrice() amount when lists
     * reload and when picker values are applied.
     */
    private Map<String, Amount> lotAmountMap = new HashMap<>();


    /**
     * Handles refresh-state events. Every event reloads the list from all live positions filtered
     * to this pair and side, then recomputes the footer and redraws the rows.
     */
    void dispatchPositionUpdate(Event paramEvent) {
        String event = paramEvent.name;

        // Removed positions are dropped from the selection so the order button cannot send them.
        // For this event, source is a PositionData array.
        if ("remove".equals(event)) {

            for(PositionData item : (PositionData[])paramEvent.source) {
                Position pos = (Position) item;

                checkedSet.remove(pos.getKey());
            }

        }
        // setPositionList runs before setFooter so the totals use the reloaded list and any lots
        // capped during the reload.
        mBulkSettlementOrderAdapter.setPositionList(
                ((Map<String, PositionData>) getMainActivity().raptor.refreshState.positions).values().stream().filter(this::isSamePairAndSide).collect(Collectors.toList()));

        mBulkSettlementOrderAdapter.setFooter();

        mBulkSettlementOrderAdapter.notifyDataSetChanged();
    }

    private boolean isSamePairAndSideOnReconnect(PositionData position) {
        Position pos = (Position)position;

        return pos.getAccount().symbolCode == currencyPair.symbolCode
                && pos.getMarket().code == side.code;
    }
    /**
     * Maps the event name to a state code, and only "connected" (0) acts, rebuilding rows and
     * footer from the current positions. Any other name leaves the code at 1, 2, 3 or -1, and
     * nothing happens.
     */
    void dispatchConnectionState(Event _event) {
        String event = _event.name;
        int state = -1;
        switch (event) {
            case "disconnected":
                state = 1;
                break;
            case "connected":
                state = 0;
                break;
            case "reconnecting":
                state = 2;
                break;
            case "cantreconnect":
                state = 3;
                break;
        }
        switch(state) {
            case 0:

                mBulkSettlementOrderAdapter.setPositionList(
                        ((Map<String, PositionData>) getMainActivity().raptor.refreshState.positions).values()
                                .stream().filter(this::isSamePairAndSideOnReconnect)
                                .collect(Collectors.toList()));

                mBulkSettlementOrderAdapter.setFooter();

                mBulkSettlementOrderAdapter.notifyDataSetChanged();
        }
    }

    private void setupView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Header and footer are inflated without a parent and then added with match-parent width
        // and wrap-content height (-1, -2).
        View v = inflater.inflate(R.layout.bulk_settlement_order_header, null);
        LinearLayout headerLayout = findViewById(R.id.layout_list_header);
        headerLayout.addView(v, new LinearLayout.LayoutParams(-1, -2));

        // From here v is the footer, so the footer counters, order button and cancel-other box are
        // found inside it.
        v = inflater.inflate(R.layout.bulk_settlement_order_footer, null);
        LinearLayout footerLayout = findViewById(R.id.layout_list_footer);
        footerLayout.addView(v, new LinearLayout.LayoutParams(-1, -2));

        findViewById(R.id.currency_header).setBackgroundColor(getThemeManager().getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        mPositionNum = v.findViewById(R.id.position_number);
        mPositionSum = v.findViewById(R.id.position_sum);
        mAverageNum = v.findViewById(R.id.average_num);

        mBulkSettlementOrderAdapter = new BulkSettlementOrderAdapter(getMainActivity());

        mListView = findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setAdapter(mBulkSettlementOrderAdapter);

        mOrderOK = v.findViewById(R.id.btn_bulk_settlement_order_ok);
        mOrderOK.setText(String.format("%s 一括決済注文画面へ", side.label));
        getThemeManager().formatOrderExecutionButton(mOrderOK);
        // Builds a key-to-lot map from a copy of checkedSet, skipping keys no longer in the live
        // positions and lots of 0. It opens CloseOrderLayout with that map and the cancel-other
        // flag, and opens nothing when no key qualifies.
        mOrderOK.setOnClickListener((View view) -> {
            if (checkedSet.isEmpty()) {
                return;
            }

            Map<String,Amount> positionsToOrder = new HashMap<>();

            for (String positionKey : new ArrayList<>(checkedSet)) {
                Amount lotAmount = lotAmountMap.get(positionKey);

                if (getMainActivity().raptor.refreshState.positions.containsKey(positionKey) &&
                        (int) lotAmount.value > 0) {
                    positionsToOrder.put(positionKey, lotAmount);
                }
            }

            if (!positionsToOrder.isEmpty()) {
                Bundle args = new Bundle();
                // HashMap implements Serializable, so the map can be stored in the Bundle
                // directly.
                args.putSerializable("positionIdMap", (Serializable) positionsToOrder);
                args.putBoolean("isCancelOther", mCancelOtherCheckBox.getChecked());

                openNextScreen(new CloseOrderLayout(getMainActivity(), args), null);
            }
        });

        mCancelOtherCheckBox = ((CheckableImageView) (v.findViewById(R.id.cancel_other_check_box)));
        mCancelOtherCheckBox.setCheckedImage(R.drawable.checked_red);
        mCancelOtherCheckBox.setUncheckedImage(R.drawable.unchecked_red);

        // The cancel-other box starts from the saved close_order_cancel_other setting and defaults
        // to checked when none was saved.
        boolean isCheckedCancelOther = getFXManager().getAppSettings().getBoolean("close_order_cancel_other", true);
        mCancelOtherCheckBox.setChecked(isCheckedCancelOther);

        TextView currencyTxt = findViewById(R.id.currency_pair_text);
        currencyTxt.setText(currencyPair.symbolText);

        checkAll = findViewById(R.id.check_all);
        // Check-all changes reach the adapter's setAllChecks through CheckAllListener and
        // dispatchAllChecksChanged.
        checkAll.setOnCheckedChangeListener(new CheckAllListener(this));
        checkAll.setChecked(true);
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.bulk_settlement_list_layout, (ViewGroup)null);
    }
    public void setFooterData() {}
    /**
     * Handles login-state events: when a summary is present, the footer is recomputed and the rows
     * are rebound so their profit column reads the new summary.
     */
    void dispatchFooterUpdate(Event paramEvent) {
        KaikeiSummary localObject = (KaikeiSummary) getMainActivity().raptor.loginState.summary;
        if (localObject != null) {
            mBulkSettlementOrderAdapter.setFooter();
            mBulkSettlementOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * currencyPair and side are resolved before setupView because setupView reads side.label and
     * currencyPair.symbolText.
     */
    public BulkSettlementOrderContentLayout(MainActivity mainActivity, String currencyPairCode, String sideCode) {
        super(mainActivity);

        this.currencyPair = getMainActivity().raptor.symbolTable.getBySymbolCodeText(currencyPairCode);
        this.side = Side.parse(sideCode);

        setRequireLogin(true);
        setEnabledFXService(false);
        setRootScreenId(ScreenId.BULK_SETTLEMENT_ORDER);
        setShowSecondBar(false);

        setupView();

        this.setTitle("一括決済注文");
    }

    void dispatchAllChecksChanged(CheckableImageView checkableImageView, boolean checked) {
        mBulkSettlementOrderAdapter.setAllChecks(checked);
    }
}
