/*
 * Accumulates paged list data and tracks which page was loaded last. rebuild reads pageIndex and
 * totalPageCount from a server JSON object through Amount. It clears the list when page 1 arrives
 * and otherwise appends the new entries. It then calls addReadMore or removeReadMore, which are
 * empty here and which subclasses override to show or hide a load-more control.
 */
package jp.ralvovik.v2.ui.common.adapter;

import android.content.Context;

import app.trading.Amount;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.ralvovik.app.MainActivity;

import org.json.JSONObject;

public class PagingAdapter<T> extends BaseListAdapter {

    protected MainActivity mainActivity;

    /**
     * Filled only through rebuild; getItems returns this same list object.
     */
    protected final List<T> list = new ArrayList<T>();

    protected int pageIndex = 0;
    protected int totalPageCount = 0;

    public PagingAdapter(Context context) {
        super(context);
        this.mainActivity = (MainActivity)context;
    }

    /**
     * Called by rebuild while more pages remain; empty by default.
     */
    public void addReadMore() {
    }

    public void removeReadMore() {
    }

    public void rebuild(JSONObject wsOrderList, List<T> list) {
        // Japan
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);

        TradingClient client = mainActivity.raptor;

        // numbers are read directly, anything else is parsed from its text
        Object pageIndexValue = wsOrderList.opt("pageIndex");
        // A numeric JSON value is wrapped in an Amount, and any other value is parsed from its
        // text through Amount.parse before its value is cast to int.
        this.pageIndex = (int) (pageIndexValue == null ? null
                : pageIndexValue instanceof Number ? new Amount(((Number) pageIndexValue).longValue())
                : Amount.parse(pageIndexValue.toString())).value;
        Object totalPageCountValue = wsOrderList.opt("totalPageCount");
        this.totalPageCount = (int) (totalPageCountValue == null ? null
                : totalPageCountValue instanceof Number ? new Amount(((Number) totalPageCountValue).longValue())
                : Amount.parse(totalPageCountValue.toString())).value;

        // reset
        if (this.pageIndex == 1) {
            this.list.clear();
        }
        this.list.addAll(list);

        // Example: page 2 of 5 calls addReadMore, and page 5 of 5 calls removeReadMore.
        if (this.pageIndex < this.totalPageCount){
            addReadMore();
        } else {
            removeReadMore();
        }

    }

    public int getCount() {
        return list.size();
    }

    /**
     * A position at or past the end gives null instead of throwing.
     */
    public T getItem(int position) {
        return (list.size() <= position) ? null : list.get(position);
    }

    public List<T> getItems(){
        return list;
    }

    public int getPageIndex(){
        return this.pageIndex;
    }

    public int getTotalPageCount(){
        return this.totalPageCount;
    }
}
