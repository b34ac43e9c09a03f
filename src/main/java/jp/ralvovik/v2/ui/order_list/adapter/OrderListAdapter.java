/*
 * Keeps the order list's rows, each an OrderListItemData pairing an OrderData with a check flag,
 * and binds them into OrderListItemLayout views. setOrders and addOrder rebuild or extend the rows
 * and then call refine, which keeps only rows the stored condition matches, so setCondition must
 * run before either. sort reorders the same list in place. Row clicks, long clicks and check
 * changes go out through the listeners given to the setters, and getItems hands out the live
 * internal list.
 */
package jp.ralvovik.v2.ui.order_list.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import app.check.CommonUtils;
import app.trading.FixedDecimal;
import app.trading.OrderData;
import app.trading.ExecutionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.order_list.OrderListConditionHeaderView;
import jp.ralvovik.v2.ui.order_list.data.OrderListItemData;
import jp.ralvovik.v2.ui.order_list.layout.OrderListItemLayout;

public class OrderListAdapter extends BaseListAdapter {

	// カスタムリスナー
	private AdapterView.OnItemLongClickListener 	mOnItemLongClickListener;
	private AdapterView.OnItemClickListener 		mOnItemClickListener;
	private CompoundButton.OnCheckedChangeListener		mOnCheckedChangeListener;

	// データ用アイテムリスト
	private final List<OrderListItemData> mItems = new ArrayList<>();
	
	// フィルタ用
	private OrderListConditionHeaderView.ConditionForOrderList condition;

	/**
	 * コンストラクタ
	 */
	public OrderListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * フィルタ
	 */
	private void refine() {
		
		// The filtered result is copied back into the final mItems list, so a list obtained
		// earlier from getItems sees the filtered rows.
		List<OrderListItemData> _filtered = CommonUtils.filterList( mItems, (item) -> condition.isMatch(item.getOrder()));
		mItems.clear();
		mItems.addAll( _filtered);
		
	}

	/**
	 * 注文アイテムを追加
	 */
	public void addOrder(OrderData order) {
		
		// The new row starts unchecked, and because refine re-filters everything, an order the
		// condition rejects disappears at once.
		mItems.add(new OrderListItemData(order, Boolean.FALSE));
		refine();
		
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int i) {
		
		// An index at or past the end gives null, but a negative index still throws from get.
		if( i >= mItems.size()) {
			return null;
		}
		
		return mItems.get(i);
	}
	
	public List<OrderListItemData> getItems() {
		return mItems;
	}
	
	@Override
	public View getView( final int position, View convertView) {
		
		OrderListItemLayout _item = null;
		
		if( convertView == null) {
			_item = new OrderListItemLayout( mContext);
			_item.setClickable( true);
			_item.setFocusable( true);
		} else {
			_item = (OrderListItemLayout) convertView;
		}
		
		// アイテムクリック
		_item.setOnClickListener( (v) -> {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, v, position, position);
			}
		});
		
		// 長押し
		_item.setOnLongClickListener( (v) -> {
			if ( mOnItemLongClickListener != null ) {
				mOnItemLongClickListener.onItemLongClick(null, v, position, position);
			}
			return true;
		});
		
		// チェック変更
		_item.setOnCheckedChangeListener( (v, checked) -> {
			
			// The new check state goes to every row whose order id equals the clicked row's, and
			// notifyDataSetChanged then redraws them all.
			String _id = mItems.get(position).getOrder().getOrderId();
			for( OrderListItemData _data : mItems) {
				if( _data.getOrder().getOrderId().equals(_id)) {
					_data.setCheck( checked);
				}
			}
			
			if( mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(v, checked);
			}

			notifyDataSetChanged();
			
		});

		_item.setItem( mItems.get( position));
		
		return _item;
		
	}
	
	/**
	 * 並び替え
	 */
	public void sort( SortOrder so) {
		
		// When every key ties, the sub-id comparison at the end decides, in ascending order. A
		// null or unlisted SortOrder sorts like EXECDATE_DESC.
		Collections.sort( mItems, (item1, item2) -> {

			if( so == SortOrder.EXECDATE_DESC)
			{
				int _dc = item2.getOrder().getOrderReceivedDate().compareMillis(item1.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item2.getOrder().getOrderId().compareTo(item1.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			else if( so == SortOrder.EXECDATE_ASC)
			{
				int _dc = item1.getOrder().getOrderReceivedDate().compareMillis(item2.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item1.getOrder().getOrderId().compareTo(item2.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			else if( so == SortOrder.CP_ASC)
			{
				// Symbol codes are subtracted and the result is cast to int: codes 3 and 7 give
				// -4, so the first item sorts earlier.
				int _dc = (int)(item1.getOrder().getSymbolCode().symbolCode- item2.getOrder().getSymbolCode().symbolCode);
				if( _dc != 0) {
					return _dc;
				}

				_dc = item1.getOrder().getOrderReceivedDate().compareMillis(item2.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item1.getOrder().getOrderId().compareTo(item2.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			else if( so == SortOrder.ORDERPRICE_DESC)
			{
				// The arguments are swapped here so higher prices come first, yet ties on date and
				// order id still run ascending.
				int _dc = getOrderPrice(item2.getOrder()).compareValue(getOrderPrice(item1.getOrder()));
				if( _dc != 0) {
					return _dc;
				}

				_dc = item1.getOrder().getOrderReceivedDate().compareMillis(item2.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item1.getOrder().getOrderId().compareTo(item2.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			else if( so == SortOrder.ORDERPRICE_ASC)
			{
				int _dc = getOrderPrice(item1.getOrder()).compareValue(getOrderPrice(item2.getOrder()));
				if( _dc != 0) {
					return _dc;
				}

				_dc = item1.getOrder().getOrderReceivedDate().compareMillis(item2.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item1.getOrder().getOrderId().compareTo(item2.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			else
			{
				int _dc = item2.getOrder().getOrderReceivedDate().compareMillis(item1.getOrder().getOrderReceivedDate());
				if( _dc != 0) {
					return _dc;
				}
				_dc = item2.getOrder().getOrderId().compareTo(item1.getOrder().getOrderId());
				if( _dc != 0) {
					return _dc;
				}
			}
			return item1.getOrder().getOrderSubId().compareTo(item2.getOrder().getOrderSubId());
		});
		
	}
	
	/**
	 * 指定価格取得
	 */
	private FixedDecimal getOrderPrice( OrderData item) {
		
		FixedDecimal _price = null;
		
		// The first three execution types use getOrderPrice and the next six use getTriggerPrice.
		// Any other type, or a null price, becomes 0, so such orders sort as if priced 0.
		if( (item.getOrderType() == ExecutionType.SASI) || (item.getOrderType() == ExecutionType.TSASI) || (item.getOrderType() == ExecutionType.TRISASI) ) {
			
			_price = item.getOrderPrice();
			
		} else if ((item.getOrderType() == ExecutionType.CSASI) || (item.getOrderType() == ExecutionType.TRAIL) ||
				(item.getOrderType() == ExecutionType.TCSASI) || (item.getOrderType() == ExecutionType.TRICSASI) ||
				(item.getOrderType() == ExecutionType.TRITRAIL) || (item.getOrderType() == ExecutionType.BACSASI)) {
			
			_price = item.getTriggerPrice();
		}
		
		if( _price == null) {
			_price = FixedDecimal.parse("0");
		}
		
		return _price;
		
	}
	
	// ListViewカスタムリスナー
	
	/** ListView longClick Listener.	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}
	
	/** ListView click Listener.		*/
	public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	/** ListView check Listener.*/
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}
	
	/**
	 * 取消可能ありフラグを返す
	 */
	public Boolean isExistsCancelable() {
		
		for( OrderListItemData _data : mItems) {
			if( _data.isCancelable() ) {
				return true;
			}
		}
		
		return false;
		
	}

	/**
	 * チェック対応項目が存在するか
	 */
	public Boolean isExistsCheck() {
		
		for( OrderListItemData _data : mItems) {
			if( _data.getCheck()) {
				return true;
			}
		}
		
		return false;

	}
	
	/**
	 * 注文データ
	 */
	public void setOrders( Collection<OrderData> orders) {
		
		List<OrderListItemData> _data2 = new ArrayList<>();
		
		for( OrderData _order : orders) {
			
			// Each incoming order is looked up among the current rows by getId, and a match
			// carries its check flag over; unmatched orders start unchecked. mItems is cleared
			// only after this loop because the lookup reads the old rows.
			int _index = CommonUtils.indexOfFirst( mItems, (d) -> d.getOrder().getId().equals( _order.getId() ));
			if( _index >= 0) {
				Boolean _check = mItems.get( _index).getCheck();
				_data2.add( new OrderListItemData( _order, _check));
			} else {
				_data2.add( new OrderListItemData( _order, Boolean.FALSE));
			}
			
		}

		mItems.clear();
		mItems.addAll( _data2);
		refine();
		
	}
	
	/**
	 * 注文データ差し替え
	 */
	public void setOrder( int index, OrderData order) {
		// Replaces only the order inside the existing row, keeping its check flag. Neither refine
		// nor notifyDataSetChanged runs, so the row is neither re-filtered nor redrawn here.
		OrderListItemData _item1 = mItems.get( index);
		_item1.setOrder( order);
		mItems.set( index, _item1);
	}
	
	/**
	 * ソート
	 */
	public enum SortOrder {

		/**
		 * getByCode and parse match these codes, and getTextArray lists the texts in declaration
		 * order. So a text's array index equals its code as long as the codes stay 0 to 4 in
		 * order.
		 */
		EXECDATE_DESC(0, "新しい順"),
		EXECDATE_ASC(1, "古い順"),
		CP_ASC(2, "通貨ペア順"),
		ORDERPRICE_DESC(3, "指定レートの高い順"),
		ORDERPRICE_ASC(4, "指定レートの低い順");

		public final int code;
		public final String text;

		private SortOrder(int code, String text) {
			this.code = code;
			this.text = text;
		}

		public static SortOrder getByCode(int code ){
			for(SortOrder sort : SortOrder.values()){
				if(sort.code == code){
					return sort;
				}
			}
			return null;
		}

		public static String[] getTextArray() {

			List<String> list = new ArrayList<>();

			for(SortOrder s: SortOrder.values()) {
				list.add( s.text);
			}

			return list.toArray(new String[list.size()]);

		}

		/**
		 * Non-numeric or null input, and numbers without a matching code, all give null instead of
		 * throwing.
		 */
		public static SortOrder parse(String value) {
			try {
				return getByCode(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				return null;
			}
		}

	}

	/**
	 * 項目全設定
	 */
	public void setCheckToAll(Boolean check) {

        // Only the flags change; nothing redraws until the adapter is notified.
        for (OrderListItemData _data : mItems) {
            _data.setCheck(check);
        }

	}

	/**
	 * フィルタ設定
	 */
	public void setCondition(OrderListConditionHeaderView.ConditionForOrderList condition) {
		// The condition is only stored here; it takes effect at the next refine, which setOrders
		// and addOrder run.
		this.condition = condition;
	}

	/**
	 *
	 * @param orderId 注文ID
	 */
	public void removeItem(final String orderId) {

		// The loop stops at the first row with that order id, so later rows sharing it stay.
		// Removing through the iterator avoids ConcurrentModificationException, and no redraw
		// follows.
		Iterator<OrderListItemData> iterator = mItems.iterator();

		while(iterator.hasNext()) {
			OrderListItemData _data = iterator.next();
			if(_data.getOrder().getOrderId().equals(orderId)) {
				iterator.remove();
				break;
			}
		}

	}
}
