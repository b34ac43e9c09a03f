/*
 * Keeps an in-memory list of display items built from position data and feeds them to a list view,
 * one PositionListItemLayout per row. Items enter through setItems, addItem or setItem, which skip
 * data the current filter condition rejects. Each kept position is wrapped with its entry from the
 * profit map and a settlement flag that is set when the order map holds an order for that
 * position's key. Replacing either map later rewrites those fields on the existing items in place.
 * Row clicks and long clicks are relayed to the registered listeners with the row index, and sort
 * reorders the list by a SortOrder.
 */
package jp.ralvovik.v2.ui.position_list.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import app.check.CommonUtils;

import app.trading.AdditionalPositionProfit;
import app.trading.DateTime;
import app.trading.OrderData;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.SymbolInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.position_list.PositionListConditionHeaderView.ConditionForPositionList;
import jp.ralvovik.v2.ui.position_list.layout.PositionListItemLayout;

public class PositionListAdapter extends BaseListAdapter {

    private static final String TAG = "PositionListAdapter";

    /**
     * 表示データリスト
     */
    private final List<PositionListItem> mItems = new ArrayList<PositionListItem>();

    /** アイテムクリックリスナー */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Filter applied on every add or replace; null lets all data through. It changes only through
     * setCondition, which also rebuilds the list.
     */
    private ConditionForPositionList condition;

    /**
     * Keyed by position key; read when items are built and rewritten by setPositionProfitMap,
     * which stores an empty map in place of null.
     */
    private Map<String, AdditionalPositionProfit> positionProfitMap = new HashMap<String, AdditionalPositionProfit>();

    /**
     * Only the values are searched, matching each order's position id against the position key, so
     * the map's own keys play no part in the settlement flag.
     */
    private Map<String, OrderData> orderMap = new HashMap<String, OrderData>();

    private OnItemLongClickListener mOnItemLongClickListener;

    public PositionListAdapter(Context context){
        super(context);
    }

    /**
     * Used by setOrderMap; equals is called on the order's position id, so a null id there throws
     * NullPointerException.
     */
    public static boolean matchesOrder(PositionListItem item, OrderData order) {
        return order.getPositionId().equals(item.getPositionId());
    }

    /**
     * Turns null into an empty string so the item getters that use it never return null for a
     * missing value.
     */
    private static String toStringOrEmpty(Object value) {
        if (value != null) {
            return value.toString();
        }
        return "";
    }

    /**
     * Passes the row index as both position and id, with a null parent view, to the long-click
     * listener.
     */
    public static boolean dispatchItemLongClick(PositionListAdapter source, int option, View view) {
        if (source.mOnItemLongClickListener != null) {
            source.mOnItemLongClickListener.onItemLongClick(null, view, option, option);
            return true;
        }
        return true;
    }

    /**
     * The anonymous item's getters read the wrapped position on every call, so they reflect its
     * current state, while the four profit fields, the settlement flag and the lock status are
     * copied once here. The cast to Position in the lock-status line means data of any other
     * PositionData type throws ClassCastException right away.
     */
    private static PositionListItem convertPos(final PositionData pos, AdditionalPositionProfit addProf, boolean isCheckSettlement) {
        PositionListItem item = new PositionListItem() {

            @Override
            public String getOpenSwapProfitLoss() {
                // Formats the swap with grouping and no decimals, e.g. 12345.6 becomes 12,346 with
                // a comma separator and the default HALF_EVEN rounding; a null swap shows 0.
                return ((Position) pos).getSwap() != null ? new DecimalFormat("#,###").format(((Position) pos).getSwap().value) : "0";
            }

            @Override
            public String getEntryCiOrderId() {
                return ((Position) pos).label;
            }

            @Override
            public DateTime getExecDateTime() {
                return ((Position) pos).getOpenTime();
            }

            @Override
            public String getExecPrice() {
                return PositionListAdapter.toStringOrEmpty(((Position) pos).getStatus()).toString();
            }

            @Override
            public String getExitPossibleQty() {
                return PositionListAdapter.toStringOrEmpty(((Position) pos).getExitPrice()).toString();
            }

            @Override
            public String getPositionId() {
                return ((Position) pos).getKey();
            }

            @Override
            public String getPositionQty() {
                return PositionListAdapter.toStringOrEmpty(((Position) pos).entryPrice).toString();
            }

            @Override
            public String getSide() {
                return Integer.toString(((Position) pos).getMarket().code);
            }

            @Override
            public PositionData getSrc() {
                return pos;
            }

            @Override
            public SymbolInfo getSymbolCode() {
                return ((Position) pos).getAccount();
            }

            @Override
            public String getVersion() {
                return PositionListAdapter.toStringOrEmpty(((Position) pos).getSize());
            }
        };
        // Without a profit entry the four profit fields become empty strings rather than null.
        item.setEvaluationPrice(addProf != null ? addProf.code : "");
        item.setUnfixedYenProfitLoss(addProf != null ? addProf.market : "");
        item.setPipProfitLoss(addProf != null ? addProf.category : "");
        item.setTotalProfitLoss(addProf != null ? addProf.name : "");
        // The flag is stored as the string 1 or 0, not as a boolean.
        item.setCheckSettlementFlag(isCheckSettlement ? "1" : "0");
        item.setPositionLockStatus(((Position) pos).profit.toString());
        return item;
    }

    /**
     * With no listener registered the click is simply dropped.
     */
    public static void dispatchItemClick(PositionListAdapter source, int option, View view) {
        if (source.mOnItemClickListener != null) {
            source.mOnItemClickListener.onItemClick(null, view, option, option);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int index) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // reaches the list and throws.
        if(mItems.size() > index) {
            return mItems.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int index) {
        // The row index doubles as the id, so ids shift whenever the list is sorted or rebuilt.
        return index;
    }

    public List<PositionListItem> getPositionListItemList() {
        // Returns the backing list itself, so changes made by callers show up in the adapter
        // directly.
        return mItems;
    }

    @Override
    public View getView(int position, View itemView) {

        PositionListItemLayout view = null;
        // A null itemView means no recycled row, so a new layout is made; otherwise the recycled
        // view must be a PositionListItemLayout or the cast throws.
        if(itemView == null) {
            // convertViewが無い場合
            view = new PositionListItemLayout(mContext);
            view.setClickable(true);
            view.setFocusable(true);

        }
        else {// convertViewが有る場合
            view = (PositionListItemLayout) itemView;
        }
        // クリックリスナーを設定
        view.setOnClickListener(v -> dispatchItemClick(this, position, v));
        view.setOnLongClickListener(v -> dispatchItemLongClick(this, position, v));
        // position must be below getCount, since the list is read here without a bounds check.
        view.setPositionListItem(mItems.get(position));
        return view;
    }

    public void addItem(PositionData data) {

        // Rejected data is skipped without notice, so the list can be shorter than the source
        // collection.
        if (this.condition != null && !this.condition.isMatch(data)) {
            return;
        }

        // 末尾に追加
        mItems.add(convertPos(data, positionProfitMap.get(((Position) data).getKey()),
                CommonUtils.findFirst(orderMap.values(), (OrderData od) -> {
                    // The flag is set when findFirst finds an order whose position id equals this
                    // position's key.
                    return PositionListAdapter.isOrderForPosition(data, od);
                }) != null));
    }

    public void removeItem(Set<String> ids){

        // Removing through the iterator is what lets elements be dropped while walking the
        // ArrayList without a ConcurrentModificationException.
        Iterator<PositionListItem> it = mItems.iterator();

        while(it.hasNext()){
            PositionListItem item = it.next();
            // Ids absent from the list are ignored; every item with a matching id is removed,
            // duplicates included.
            if(ids.contains(item.getPositionId())){
                it.remove();
            }
        }
    }

    public void setItem(int index, PositionData data) {

        // If the new data fails the filter, the existing item at index stays as it was instead of
        // being removed.
        if (condition != null && !condition.isMatch(data)) {
            return;
        }

        // index must lie within the current list or set throws IndexOutOfBoundsException; profit
        // and flag lookups work as in addItem.
        mItems.set(index, convertPos(data, positionProfitMap.get(((Position) data).getKey()),
                CommonUtils.findFirst(orderMap.values(), (OrderData order) -> {
                    return PositionListAdapter.matchesPositionOrder(data, order);
                }) != null));
    }

    public void setItems(Collection<PositionData> poss) {
        // The list is cleared before the null check, so passing null empties the adapter.
        mItems.clear();
        if (poss == null) {
            return;
        }
        // Each element goes through addItem, so the current condition filters it and the current
        // profit and order maps decorate it.
        poss.forEach(p -> {
            addItemToAdapter(this, p);
        });
    }

    public void setPositionProfitMap(Map<String, AdditionalPositionProfit> map) {

        // Null is stored as an empty map, which clears the profit fields on every item.
        if (map == null) {
            map = new HashMap<String, AdditionalPositionProfit>();
        }
        this.positionProfitMap = map;

        for (int i = 0; i < mItems.size(); i++) {

            PositionListItem item = mItems.get(i);

            String key = item.getPositionId();
            // Example: an item whose id is missing from the new map gets all four profit strings
            // reset to empty.
            AdditionalPositionProfit addPos = map.get(key);

            item.setEvaluationPrice(addPos != null ? addPos.code : "");
            item.setUnfixedYenProfitLoss(addPos != null ? addPos.market : "");
            item.setPipProfitLoss(addPos != null ? addPos.category : "");
            item.setTotalProfitLoss(addPos != null ? addPos.name : "");

            mItems.set(i, item);
        }
    }

    private static boolean isOrderForPosition(PositionData data, OrderData od) {
        return od.getPositionId().equals(((Position) data).getKey());
    }

    private static void addItemToAdapter(PositionListAdapter source, PositionData data) {
        source.addItem(data);
    }

    private static boolean matchesPositionOrder(PositionData data, OrderData order) {
        return order.getPositionId().equals(((Position) data).getKey());
    }

    public void setCondition(ConditionForPositionList condition, Collection<PositionData> data) {
        // The condition is stored before setItems so the rebuild already filters with the new one.
        this.condition = condition;
        setItems(data);
    }

    /**
     * アイテムクリックリスナ
     *
     * @param l 通知リスナ
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.mOnItemLongClickListener = l;
    }

    public void setOrderMap(Map<String, OrderData> orderMap) {
        // Null becomes an empty map, which sets every item's flag to 0.
        if (orderMap == null) {
            orderMap = new HashMap();
        }
        this.orderMap = orderMap;

        for (int i = 0; i < mItems.size(); i++) {

            PositionListItem item = mItems.get(i);

            OrderData order =
                    CommonUtils.findFirst(orderMap.values(), od -> {
                        return PositionListAdapter.matchesOrder(item, od);
                    });
            // Only the settlement flag changes; profit fields and the source data are left as they
            // were.
            item.setCheckSettlementFlag(order != null ? "1" : "0");

            mItems.set(i, item);
        }
    }

    public void sort(SortOrder order) {
        // Every branch ends with a position-key comparison as the last tie-breaker, so items with
        // equal times or prices still get a fixed order.
        Collections.sort(mItems, (Comparator<PositionListItem>) (item1, item2) -> {

            PositionData src1 = item1.getSrc();
            PositionData src2 = item2.getSrc();
            // A null order matches no branch and falls through to the final newest-first rule, the
            // same as EXECDATE_DESC.
            if (order == SortOrder.EXECDATE_DESC) {

                // Comparing src2 against src1 reverses the order to newest first; ties fall back
                // to descending key.
                int compare = ((Position) src2).getOpenTime().compareMillis(((Position) src1).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src2).getKey().compareTo(((Position) src1).getKey());

            } else if (order == SortOrder.EXECDATE_ASC) {

                int compare = ((Position) src1).getOpenTime().compareMillis(((Position) src2).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src1).getKey().compareTo(((Position) src2).getKey());

            } else if (order == SortOrder.CP_ASC) {

                // Orders by the account's symbol sequence ascending, then oldest first, then key
                // ascending. Example: sequences 3 and 5 give -2, putting the first item ahead.
                int symcode = (int) (((Position) src1).getAccount().symbolSequence - ((Position) src2).getAccount().symbolSequence);
                if (symcode != 0) return symcode;
                int compare = ((Position) src1).getOpenTime().compareMillis(((Position) src2).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src1).getKey().compareTo(((Position) src2).getKey());

            } else if (order == SortOrder.EXECPRICE_DESC) {

                // Reversing the status comparison puts the highest first, but the open-time
                // tie-break stays ascending, oldest first.
                int compare = ((Position) src2).getStatus().compareValue(((Position) src1).getStatus());
                if (compare != 0) return compare;
                compare = ((Position) src1).getOpenTime().compareMillis(((Position) src2).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src1).getKey().compareTo(((Position) src2).getKey());

            } else if (order == SortOrder.EXECPRICE_ASC) {

                int compare = ((Position) src1).getStatus().compareValue(((Position) src2).getStatus());
                if (compare != 0) return compare;
                compare = ((Position) src1).getOpenTime().compareMillis(((Position) src2).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src1).getKey().compareTo(((Position) src2).getKey());

            } else {

                // 新しい順
                int compare = ((Position) src2).getOpenTime().compareMillis(((Position) src1).getOpenTime());
                if (compare != 0) return compare;
                return ((Position) src2).getKey().compareTo(((Position) src1).getKey());
            }
        });
    }

    /**
     * code is what getByCode and parse match on, and text is the label shown; getTextArray lists
     * labels in declaration order, which lines up with codes 0 to 4.
     */
    public enum SortOrder {

    	EXECDATE_DESC(0, "新しい順"),
    	EXECDATE_ASC(1, "古い順"),
        CP_ASC(2, "通貨ペア順"),
        EXECPRICE_DESC(3, "約定価格の高い順"),
    	EXECPRICE_ASC(4, "約定価格の低い順");

        public final int code;
        // 表示文字列
        public final String text;

        private SortOrder(int code, String text) {
            this.code = code;
            this.text = text;
        }

        /**
         * Linear search over the constants; an unknown code returns null rather than throwing.
         */
        public static SortOrder getByCode(int code) {
            for(SortOrder sort : values()) {
                if (sort.code == code) return sort;
            }
            return null;
        }

        public static String[] getTextArray() {
            List<String> ret = new ArrayList<String>();
            for (SortOrder sort : values()) ret.add(sort.text);
            return ret.toArray(new String[ret.size()]);
        }

        /**
         * Non-numeric text, including null, yields null, as does a number outside 0 to 4.
         */
        public static SortOrder parse(String code) {
            try {
                return getByCode(Integer.parseInt(code));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
