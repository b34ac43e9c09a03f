/*
 * Lists open positions as selectable rows, where each row carries an editable amount that is kept
 * within the position's unrealized swap and keeps its sign, and reports a running count and total
 * of the checked rows. Positions enter through setItemList, setCondition, addItem or updateItem,
 * are filtered by the optional condition and wrapped as Item, and sort reorders them. Each row is
 * drawn by SwapTransferListItemLayout, whose checkbox and AmountEditText write back into the Item
 * and then call onCheckedItemChanged. checkedMap remembers the checked position ids and their
 * amounts, so rows rebuilt from fresh data come back checked with the same amount. Every check or
 * amount change recomputes the summary and passes it to the summary listener.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import currency.CurrencyFlagIcon;

import app.trading.Amount;
import app.trading.Position;
import app.trading.AppConfig;
import app.trading.PositionData;
import app.trading.Side;
import app.trading.DateTime;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.util.Tuple2;

public class SwapTransferListAdapter extends BaseListAdapter {
    /**
     * Backing rows in display order; getCount, getItem and getView all read this list directly.
     */
    private final List<Item> itemList = new ArrayList<>();
    /**
     * Optional filter applied by addItem and updateItem; when null, every position is accepted.
     */
    private SwapTransferListConditionHeaderView.ConditionForSwapTransferList condition;
    /**
     * Position id to chosen amount for every checked row, outliving itemList rebuilds; it only
     * changes through onCheckedItemChanged and resetSelection, so removed rows stay remembered
     * here.
     */
    private final Map<String, Amount> checkedMap = new HashMap();
    private OnSummaryChangedListener summaryChangedListener;

    public SwapTransferListAdapter(Context context) {
        super(context);
    }

    /**
     * Orders by symbolSequence, then by execution time ascending, then by position id. The
     * sequence difference is cast to int, so only its sign matters as long as it stays within int
     * range.
     */
    private static int compareByCurrencyPair(Item item, Item item2) {
        int offsetFrom = (int) (item.getSymbolCode().symbolSequence - item2.getSymbolCode().symbolSequence);
        if (offsetFrom != 0) {
            return offsetFrom;
        }
        DateTime execDateTime = item.getExecDateTime();
        DateTime execDateTime2 = item2.getExecDateTime();
        int offsetFrom2 = execDateTime.compareMillis(execDateTime2);
        return offsetFrom2 != 0 ? offsetFrom2 : item.getPositionId().compareTo(item2.getPositionId());
    }

    /**
     * Arguments are read in swapped order, so newer executions come first, and equal times fall
     * back to descending position id.
     */
    private static int compareByExecDateDesc(Item item, Item item2) {
        DateTime execDateTime = item2.getExecDateTime();
        DateTime execDateTime2 = item.getExecDateTime();
        int offsetFrom = execDateTime.compareMillis(execDateTime2);
        return offsetFrom != 0 ? offsetFrom : item2.getPositionId().compareTo(item.getPositionId());
    }

    private static int compareByExecDateAsc(Item item, Item item2) {
        DateTime execDateTime = item.getExecDateTime();
        DateTime execDateTime2 = item2.getExecDateTime();
        int offsetFrom = execDateTime.compareMillis(execDateTime2);
        return offsetFrom != 0 ? offsetFrom : item.getPositionId().compareTo(item2.getPositionId());
    }

    /**
     * Larger unrealized swap first; ties are broken by older execution time first and then
     * ascending position id, so the tie-break does not reverse with the swap order.
     */
    private static int compareBySwapDesc(Item item, Item item2) {
        int b = item2.getOpenSwapProfitLoss().compareValue(item.getOpenSwapProfitLoss());
        if (b != 0) {
            return b;
        }
        DateTime execDateTime = item.getExecDateTime();
        DateTime execDateTime2 = item2.getExecDateTime();
        int offsetFrom = execDateTime.compareMillis(execDateTime2);
        return offsetFrom != 0 ? offsetFrom : item.getPositionId().compareTo(item2.getPositionId());
    }

    /**
     * Smaller unrealized swap first, with the same ascending time and id tie-break as the
     * descending variant.
     */
    private static int compareBySwapAsc(Item item, Item item2) {
        int b = item.getOpenSwapProfitLoss().compareValue(item2.getOpenSwapProfitLoss());
        if (b != 0) {
            return b;
        }
        DateTime execDateTime = item.getExecDateTime();
        DateTime execDateTime2 = item2.getExecDateTime();
        int offsetFrom = execDateTime.compareMillis(execDateTime2);
        return offsetFrom != 0 ? offsetFrom : item.getPositionId().compareTo(item2.getPositionId());
    }

    public enum SortOrder {
        // (요약) 신규순
        // (요약) 구순
        // (요약) 通貨ペア順
        // (요약) 未実現ｽﾜｯﾌﾟの多い順
        // (요약) 未実現ｽﾜｯﾌﾟの少ない順
        EXECDATE_DESC(0, "新しい順"),
        EXECDATE_ASC(1, "古い順"),
        CP_ASC(2, "通貨ペア順"),
        SWAP_DESC(3, "未実現ｽﾜｯﾌﾟの多い順"),
        SWAP_ASC(4, "未実現ｽﾜｯﾌﾟの少ない順");
        
        public final int code;
        public final String text;

        SortOrder(int i, String str) {
            this.code = i;
            this.text = str;
        }

        /**
         * Linear scan over all constants; returns null for a code no constant has, for example 7.
         */
        public static SortOrder getByCode(int i) {
            for (SortOrder sortOrder : values()) {
                if (sortOrder.code == i) {
                    return sortOrder;
                }
            }
            return null;
        }

        /**
         * Non-numeric text and unknown codes both give null, so callers must handle null before
         * passing the result to sort.
         */
        public static SortOrder parse(String str) {
            try {
                return getByCode(Integer.parseInt(str));
            } catch (NumberFormatException unused) {
                return null;
            }
        }
    }

    /**
     * One row's snapshot of a position, plus the mutable checked flag and the amount the user
     * chose.
     */
    public static class Item {
        private boolean isChecked;

        // (요약) 최대 스왑을 넘지 않도록 키입력 수량 조절
        private Amount amount;

        // (요약) positionId
        private final String positionId;

        // (요약) 통화
        private final SymbolInfo symbolCode;

        // (요약) 약정일시
        private final DateTime execDateTime;

        // (요약) 売買区分
        private final Side side;

        // (요약) 決済可能数量
        private final Amount exitPossibleQty;

        // (요약) 미실현 스왑
        private final Amount openSwapProfitLoss;

        /**
         * Values are copied once from the Position getters at construction, so a later change is
         * picked up only when updateItem replaces the whole Item. The amount starts equal to the
         * unrealized swap and the row starts unchecked.
         */
        public Item(PositionData position2) {
            // Every PositionData passed in must be a Position, or this cast throws.
            Position position = (Position) position2;
            this.positionId = position.getKey();
            this.symbolCode = position.getAccount();
            this.execDateTime = position.getOpenTime();
            this.side = position.getMarket();
            this.exitPossibleQty = position.getExitPrice();
            this.openSwapProfitLoss = position.getSwap();
            this.amount = getOpenSwapProfitLoss();
            this.isChecked = false;
        }

        public Amount getAmount() {
            return this.amount;
        }

        /**
         * Clamps toward the swap's sign after truncating to int. With a swap of 500, an input of
         * 800 becomes 500 and 0 or -5 become 1; with a swap of -300, -500 becomes -300 and 10
         * becomes -1. A zero swap stores the input unchanged.
         */
        public void setAmount(Amount amount) {
            int i = (int) this.openSwapProfitLoss.value;
            if (i > 0) {
                this.amount = new Amount(Math.max(Math.min((int) amount.value, i), 1));
            } else if (i < 0) {
                this.amount = new Amount(Math.min(Math.max((int) amount.value, i), -1));
            } else {
                this.amount = amount;
            }
        }

        public DateTime getExecDateTime() {
            return this.execDateTime;
        }

        public Amount getExitPossibleQty() {
            return this.exitPossibleQty;
        }

        public Amount getOpenSwapProfitLoss() {
            return this.openSwapProfitLoss;
        }

        public String getPositionId() {
            return this.positionId;
        }

        public Side getSide() {
            return this.side;
        }

        public SymbolInfo getSymbolCode() {
            return this.symbolCode;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        public void setChecked(boolean z) {
            this.isChecked = z;
        }
    }

    public List<Item> getItemList() {
        return this.itemList;
    }

    /**
     * Discards addItem's result, so setItemList does not learn which positions the condition
     * rejected.
     */
    void addFromPosition(PositionData position2) {
        addItem(position2);
    }

    /**
     * Returns false when the condition rejects the position. Otherwise it appends the row, first
     * restoring the checked state and remembered amount from checkedMap, and that amount is
     * clamped again against the new swap value.
     */
    public boolean addItem(PositionData position2) {
        SwapTransferListConditionHeaderView.ConditionForSwapTransferList conditionForSwapTransferList = this.condition;
        if (conditionForSwapTransferList != null && !conditionForSwapTransferList.isMatch(position2)) {
            return false;
        }
        Item item = new Item(position2);
        if (this.checkedMap.containsKey(item.positionId)) {
            item.setChecked(true);
            item.setAmount(this.checkedMap.get(item.positionId));
        }
        this.itemList.add(item);
        return true;
    }

    /**
     * Replaces the first row whose id matches the position's key at the same index, so the current
     * sort order is kept. Returns false when the condition rejects the position or no row matches;
     * it never appends.
     */
    public boolean updateItem(PositionData position2) {
        SwapTransferListConditionHeaderView.ConditionForSwapTransferList conditionForSwapTransferList = this.condition;
        if (conditionForSwapTransferList != null && !conditionForSwapTransferList.isMatch(position2)) {
            return false;
        }
        Iterator<Item> it2 = this.itemList.iterator();
        int i = 0;
        while (true) {
            if (!it2.hasNext()) {
                i = -1;
                break;
            } else if (matchesPosition(position2, it2.next())) {
                break;
            } else {
                i++;
            }
        }
        if (i < 0) {
            return false;
        }
        Item item2 = new Item(position2);
        if (this.checkedMap.containsKey(item2.positionId)) {
            item2.setChecked(true);
            item2.setAmount(this.checkedMap.get(item2.positionId));
        }
        // The new Item takes the checked state from checkedMap, not from the row it replaces.
        this.itemList.set(i, item2);
        return true;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.itemList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        // Positions at or past the end give null, which getView treats as "nothing to bind".
        if (this.itemList.size() <= i) {
            return null;
        }
        return this.itemList.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The id is the row position, so ids change whenever the list is sorted or rebuilt.
        return i;
    }

    @Override
    public View getView(int i, View view) {
        SwapTransferListItemLayout swapTransferListItemLayout;
        // Reuses the recycled row only when it is this layout type; any other view is replaced by
        // a new layout.
        if (view instanceof SwapTransferListItemLayout) {
            swapTransferListItemLayout = (SwapTransferListItemLayout) view;
        } else {
            swapTransferListItemLayout = new SwapTransferListItemLayout(this.mContext);
        }
        Object item = getItem(i);
        if (item instanceof Item) {
            // Every bind registers fresh listeners holding this Item, so a recycled row never
            // writes into the item it showed before.
            swapTransferListItemLayout.setItem((Item) item, this::onCheckedItemChanged);
        }
        return swapTransferListItemLayout;
    }

    public boolean removeItem(String str) {
        HashSet hashSet = new HashSet();
        hashSet.add(str);
        return removeItems(hashSet);
    }

    /**
     * Removes every row whose id is in the set and returns true if at least one was removed.
     * checkedMap is left as is, so a removed id that returns later comes back checked.
     */
    public boolean removeItems(Set<String> set) {
        boolean z = false;
        Iterator<Item> iterator = this.itemList.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item != null && set.contains(item.getPositionId())) {
                iterator.remove();
                z = true;
            }
        }
        return z;
    }

    /**
     * Forgets remembered selections only; rows already in itemList keep their checked flag until
     * they are rebuilt.
     */
    public void resetSelection() {
        this.checkedMap.clear();
    }

    public void setOnSummaryChangedListener(OnSummaryChangedListener onSummaryChangedListener) {
        this.summaryChangedListener = onSummaryChangedListener;
    }

    /**
     * Counts checked rows and sums their amounts, each truncated to int. For example, checked
     * amounts of 120 and -30 give a count of 2 and a total of 90.
     */
    public Tuple2<Amount, Amount> calcSummary() {
        int i = 0;
        long j = 0;
        for (Item item : this.itemList) {
            if (item.isChecked()) {
                i++;
                j += (long) ((int) item.getAmount().value);
            }
        }
        return new Tuple2<>(new Amount(i), new Amount(j));
    }

    /**
     * Called after a checkbox toggle and after an amount edit loses focus. It records or forgets
     * the row's current amount first, then notifies the listener with the fresh summary.
     */
    void onCheckedItemChanged(View view, Item item) {
        if (item.isChecked()) {
            this.checkedMap.put(item.getPositionId(), item.getAmount());
        } else {
            this.checkedMap.remove(item.getPositionId());
        }
        if (this.summaryChangedListener != null) {
            Tuple2<Amount, Amount> calcSummary = calcSummary();
            this.summaryChangedListener.onChanged(calcSummary.first, calcSummary.second);
        }
    }

    /**
     * The condition must be stored before the rebuild, because addItem reads it for each position.
     */
    public void setCondition(SwapTransferListConditionHeaderView.ConditionForSwapTransferList conditionForSwapTransferList, Collection<PositionData> collection) {
        this.condition = conditionForSwapTransferList;
        setItemList(collection);
    }

    /**
     * Clears the rows and then re-adds matching positions in the collection's own iteration order;
     * no sort is applied, and a null collection leaves the list empty.
     */
    public void setItemList(Collection<PositionData> collection) {
        this.itemList.clear();
        if (collection == null) {
            return;
        }
        for (PositionData position2 : collection) {
            addFromPosition(position2);
        }
    }

    /**
     * A single row view, built once and re-bound through setItem for each Item it shows.
     */
    public static class SwapTransferListItemLayout extends LinearLayout {
        private AppCompatCheckBox checkbox;

        // (요약) 売買区分
        private TextView sideText;

        // (요약) 通貨ペア
        private TextView cpText;

        // (요약) 約定日時
        private TextView execDateTimeText;

        // (요약) 決済可能数量
        private TextView exitPossibleQtyText;

        // (요약) 未実現ｽﾜｯﾌﾟ
        private TextView openSwapProfitLossText;

        // (요약) 数量
        private AmountEditText amountText;
        private Context context;
        private MainActivity mainActivity;
        private ImageView flagLeft;
        private ImageView flagRight;
        private ThemeManager tm;

        public SwapTransferListItemLayout(Context context) {
            super(context);
            this.context = context;
            setupView();
        }

        /**
         * Scales by screen density, so 18 becomes 36 at a density of 2.0.
         */
        private int dp2px(float f) {
            return (int) (this.mainActivity.getResources().getDisplayMetrics().density * f);
        }

        public void setupView() {
            // The context must be a MainActivity, or this cast throws; the theme manager and
            // server calendar used by setItem come from it.
            MainActivity mainActivity = (MainActivity) this.context;
            this.mainActivity = mainActivity;
            this.tm = mainActivity.getThemeManager();
            LayoutInflater.from(this.context).inflate(R.layout.swap_transfer_list_item, (ViewGroup) this, true);
            this.checkbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
            this.flagLeft = (ImageView) findViewById(R.id.flag_left);
            this.flagRight = (ImageView) findViewById(R.id.flag_right);
            this.cpText = (TextView) findViewById(R.id.cp_text);
            this.execDateTimeText = (TextView) findViewById(R.id.exec_date_time_text);
            this.sideText = (TextView) findViewById(R.id.side_text);
            this.exitPossibleQtyText = (TextView) findViewById(R.id.exit_possible_qty_text);
            this.openSwapProfitLossText = (TextView) findViewById(R.id.open_swap_profit_loss_text);
            this.amountText = (AmountEditText) findViewById(R.id.amount_text);
            // When the config flag is set, both flag icons get 18dp square params with zero
            // margins, replacing whatever the inflated layout gave them.
            if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
                // 通貨アイコン間スペースの設定
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(18), dp2px(18));
                layoutParams.setMargins(0, 0, 0, 0);
                this.flagLeft.setLayoutParams(layoutParams);
                this.flagRight.setLayoutParams(layoutParams);
            }
        }

        public void setItem(final Item item, final OnChangedListener onChangedListener) {
            Amount amount;
            if (item == null) {
                return;
            }
            // Attached before setChecked below, so if a recycled checkbox's state differs from
            // this item's, the listener fires once for this item with its own state, which updates
            // checkedMap and the summary.
            this.checkbox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    item.setChecked(z);
                    OnChangedListener onChangedListener2 = onChangedListener;
                    if (onChangedListener2 != null) {
                        onChangedListener2.onChanged(compoundButton, item);
                    }
                    // Dropping focus commits any amount being typed through the focus listener
                    // below.
                    SwapTransferListItemLayout.this.amountText.clearFocus();
                }
            });
            this.amountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean z) {
                    // On gaining focus the field shows the clamped amount via toString, not the
                    // comma-formatted form, and no listener is notified.
                    if (z) {
                        Amount checkAmount = checkAmount(item.getAmount(), item.getOpenSwapProfitLoss());
                        ((EditText) view).setText(checkAmount.toString());
                        item.setAmount(checkAmount);
                        return;
                    }
                    EditText tv = (EditText) view;
                    Amount parse = Amount.parse(tv.getText().toString());
                    // Unparseable or empty text falls back to the row's current amount instead of
                    // clearing it.
                    if (parse == null) {
                        parse = item.getAmount();
                    }
                    Amount checkAmount2 = checkAmount(parse, item.getOpenSwapProfitLoss());
                    tv.setText(checkAmount2.formatWithCommas());
                    item.setAmount(checkAmount2);
                    // Notified so checkedMap stores the edited amount when the row is checked, and
                    // so the summary total follows the edit.
                    OnChangedListener onChangedListener2 = onChangedListener;
                    if (onChangedListener2 != null) {
                        onChangedListener2.onChanged(view, item);
                    }
                }
            });
            this.checkbox.setChecked(item.isChecked());
            this.flagLeft.setImageBitmap(((CurrencyFlagIcon) item.getSymbolCode().currencyPair.base).getFlagBitmap(this.tm));
            this.flagRight.setImageBitmap(((CurrencyFlagIcon) item.getSymbolCode().currencyPair.quote).getFlagBitmap(this.tm));
            this.cpText.setText(item.getSymbolCode().symbolText);
            DateTime execDateTime = item.getExecDateTime();
            // A missing time shows "-". An execution on the same server-calendar day shows
            // hour:minute, and any other day shows month/day.
            if (execDateTime == null) {
                this.execDateTimeText.setText("-");
            } else if (execDateTime.toLocalDate().equals(this.mainActivity.raptor.getServerCalendar().toLocalDate())) {
                this.execDateTimeText.setText(String.format("%02d:%02d", Integer.valueOf(execDateTime.hour), Integer.valueOf(execDateTime.minute)));
            } else {
                TextView dateTimeText = this.execDateTimeText;
                dateTimeText.setText(String.format("%02d/%02d", Integer.valueOf(execDateTime.month), Integer.valueOf(execDateTime.day)));
            }
            // Only the first two Side ordinals are styled; for any other value the label keeps
            // whatever the recycled row held.
            int ordinal = item.getSide().ordinal();
            if (ordinal == 0) {
                this.tm.setupBuyLabel(this.sideText);
                this.sideText.setText(item.getSide().label);
            } else if (ordinal == 1) {
                this.tm.setupSellLabel(this.sideText);
                this.sideText.setText(item.getSide().label);
            }
            this.exitPossibleQtyText.setText(item.getExitPossibleQty().formatWithCommas());
            this.openSwapProfitLossText.setText(item.getOpenSwapProfitLoss().formatWithCommas());
            // A focused field is not overwritten, so re-binding during typing does not wipe out
            // the user's unfinished input.
            if (!this.amountText.isFocused()) {
                amount = checkAmount(item.getAmount(), item.getOpenSwapProfitLoss());
                this.amountText.setText(amount.formatWithCommas());
                item.setAmount(amount);
            }
        }

        /**
         * Same clamp as Item.setAmount but returns a new value instead of storing it: the result
         * lies between 1 (or -1) and the swap, keeping the swap's sign, and a zero swap passes the
         * amount through.
         */
        private Amount checkAmount(Amount amount, Amount amount2) {
            int i = (int) amount2.value;
            if (i > 0) {
                return new Amount(Math.max(Math.min((int) amount.value, i), 1));
            }
            return i < 0 ? new Amount(Math.min(Math.max((int) amount.value, i), -1)) : amount;
        }
    }

    public interface OnChangedListener {
        void onChanged(View view, Item item);
    }

    public interface OnSummaryChangedListener {
        void onChanged(Amount amount, Amount amount2);
    }

    /**
     * Matches by position id; the cast requires position2 to be a Position.
     */
    static boolean matchesPosition(PositionData position2, Item item) {
        return item.getPositionId().equals(((Position) position2).getKey());
    }

    /**
     * sortOrder must not be null, because a Java switch on a null enum throws
     * NullPointerException. EXECDATE_DESC uses the initial comparator through the default branch.
     * Collections.sort is stable, so rows that compare as equal keep their current order.
     */
    public void sort(SortOrder sortOrder) {
        Comparator<Item> comparator = SwapTransferListAdapter::compareByExecDateDesc;
        switch (sortOrder) {
        	case EXECDATE_ASC:
        		comparator = SwapTransferListAdapter::compareByExecDateAsc;
        		break;
        	case CP_ASC: 
        		comparator = SwapTransferListAdapter::compareByCurrencyPair;
        		break;
        	case SWAP_DESC: 
        		comparator = SwapTransferListAdapter::compareBySwapDesc;
        		break;
        	case SWAP_ASC: 
        		comparator = SwapTransferListAdapter::compareBySwapAsc;
        		break;
        	default:
        		break;
        }
        Collections.sort(this.itemList, comparator);
    }

    /**
     * Amount field that gives up focus on editor actions, configuration changes and a key-up of
     * key code 4, hiding the soft keyboard each time; losing focus is what makes the row commit
     * the amount.
     */
    public static class AmountEditText extends AppCompatEditText {
        public AmountEditText(Context context) {
            this(context, null);
        }

        public AmountEditText(Context context, AttributeSet attributeSet) {
            this(context, attributeSet, 0);
        }

        public AmountEditText(Context context, AttributeSet attributeSet, int i) {
            super(context, attributeSet, i);
            setup();
        }

        private void setup() {
            setInputType(4098);
            setImeOptions(268435462);
            setTextIsSelectable(false);
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Only accept input that keeps the whole text a valid signed amount
			setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
							// Splices the incoming text into the current text at the edit range
							// and tests the result, so partial states such as "-" or "" are
							// allowed. Up to eight plain digits, or one or two comma groups, such
							// as "12,345" or "1,234,567", pass; "123456789" or "1234,567" cause
							// the edit to be dropped.
							if (!dest.toString().substring(0, dstart).concat(source.toString()).concat(dest.toString().substring(dend)).matches("^[-]?(\\d{0,8}|\\d{0,3}(,\\d{3})?|\\d{0,2}(,\\d{3}){2})?$")) {
								
								return "";
							}
							return source;
						}
			});
            setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
                        // Returning false leaves the default editor action handling in place after
                        // focus is cleared.
                        tv.clearFocus();
                        return false;
                    }
                });
        }

        @Override
        public void clearFocus() {
            super.clearFocus();
            // Clearing focus alone does not hide the keyboard, so the input method is asked to
            // hide it for this window.
            Object systemService = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (systemService instanceof InputMethodManager) {
                ((InputMethodManager) systemService).hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        @Override
		public void onConfigurationChanged(Configuration configuration) {
			super.onConfigurationChanged(configuration);
			// Dropping focus here commits the typed amount through the row's focus listener when
			// the configuration changes.
			clearFocus();
		}

        @Override
        public boolean onKeyPreIme(int i, KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == 4 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();
            }
            // Key events are always passed on after this check, so the release of key code 4 still
            // reaches the normal handling after focus is cleared.
            return super.dispatchKeyEvent(keyEvent);
        }
    }
}
