/*
 * Builds the sorted list of order IDs behind the order list from the trading client's current
 * orders, optionally narrowed by position, with repeated IDs dropped. A nested cursor tracks the
 * selected ID through rebuilds, steps along the list and posts onChangeTarget on its bus when the
 * selection moves. Condition, sort order and position filter come from the saved-instance bundle.
 */
package jp.ralvovik.v2.ui.order_list;

import android.os.Bundle;

import app.check.CommonUtils;

import app.logging.Event;
import app.logging.EventBus;
import app.trading.OrderData;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;
import jp.ralvovik.v2.ui.order_list.data.OrderListItemData;

class OrderBundleModel {
  private final TradingClient raptor;
  private OrderListAdapter orderListAdapter;
  public String positionId;
  public final Cursor cursor;
  public OrderListAdapter.SortOrder sortOrder;

  /**
   * Stays null until the first rebuild, and getAt, indexOf, isDefinedAt and isEmpty all treat null
   * as an empty list.
   */
  private String[] bundleIds = null;

  public class Cursor {
    private String selectId;
    /**
     * Last resolved position of selectId, used to pick a neighbour when the selected ID disappears
     * after a rebuild.
     */
    private int backUpIndex;

    public EventBus onChangeTarget = new EventBus();

    public String getSelectedID() {
      return this.selectId;
    }

    public void initSelectedID(String orderOrBundleId) {
      this.selectId = orderOrBundleId;
      this.backUpIndex = OrderBundleModel.this.indexOf(orderOrBundleId);
    }

    /**
     * If the selected ID is still present, only its index is refreshed and no event fires.
     * Otherwise the ID at the old index, clamped to the last entry, is selected and announced. For
     * example, with an old index of 4 and only 3 IDs left, the selection becomes the ID at index
     * 2.
     */
    private void dataRebuilt() {
      for (String str : OrderBundleModel.this.bundleIds) {
        if (str.equals(this.selectId)) {
          this.backUpIndex = OrderBundleModel.this.indexOf(this.selectId);
          return;
        }
      }

      this.selectId = OrderBundleModel.this.getAt(Math.min(OrderBundleModel.this.bundleIds.length - 1, this.backUpIndex));
      this.backUpIndex = OrderBundleModel.this.indexOf(this.selectId);
      onChangeTarget.dispatch(new Event(this, this.selectId, "onChangeTarget"));
    }

    public boolean hasNext() {
      return OrderBundleModel.this.isDefinedAt(OrderBundleModel.this.indexOf(this.selectId) + 1);
    }

    public boolean isHead() {
      return !OrderBundleModel.this.isDefinedAt(OrderBundleModel.this.indexOf(this.selectId) - 1);
    }

    /**
     * Steps from the stored index rather than searching for the ID again, and clamps at the last
     * entry. The event fires only when the resulting ID differs, so calling forward at the end
     * does nothing visible.
     */
    public void forward() {
      String str = this.selectId;
      this.selectId = OrderBundleModel.this.getAt(Math.min(OrderBundleModel.this.bundleIds.length - 1, this.backUpIndex + 1));
      this.backUpIndex = OrderBundleModel.this.indexOf(this.selectId);
      if (!CommonUtils.stringsMatch(str, this.selectId)) {
        onChangeTarget.dispatch(new Event(this, this.selectId, "onChangeTarget"));
      }
    }

    public void backward() {
      String str = this.selectId;
      // Clamps at index 0, so calling backward at the head leaves the selection unchanged and
      // fires nothing.
      this.selectId = OrderBundleModel.this.getAt(Math.max(0, this.backUpIndex - 1));
      this.backUpIndex = OrderBundleModel.this.indexOf(this.selectId);
      if (!CommonUtils.stringsMatch(str, this.selectId)) {
        onChangeTarget.dispatch(new Event(this, this.selectId, "onChangeTarget"));
      }
    }
  }

  public OrderBundleModel(MainActivity mainActivity, Bundle savedInstanceState) {
    this.cursor = new Cursor();
    this.raptor = mainActivity.raptor;
    this.orderListAdapter = new OrderListAdapter(mainActivity);
    // The saved bundle must be non-null. A missing sort code defaults to 0 and a missing position
    // id to null.
    this.orderListAdapter.setCondition(new OrderListConditionHeaderView.ConditionForOrderList(savedInstanceState.getBundle("condition")));
    this.sortOrder = OrderListAdapter.SortOrder.getByCode(savedInstanceState.getInt("sort_order", 0));
    this.positionId = savedInstanceState.getString("position_id", null);
  }

  public String getAt(int index) {
    return isDefinedAt(index) ? this.bundleIds[index] : null;
  }

  public int indexOf(String orderOrBundleID) {
    if (this.bundleIds == null) {
      return -1;
    }
    return CommonUtils.indexOfFirst(Arrays.asList(this.bundleIds), new OrderListCallback(1, orderOrBundleID));
  }

  public boolean isDefinedAt(int index) {
    return (this.bundleIds != null) && (index >= 0) && (this.bundleIds.length > index);
  }

  public boolean isEmpty() {
    return (this.bundleIds == null) || (this.bundleIds.length == 0);
  }

  public void rebuild() {
    Collection orders = this.raptor.orderEvents.ordersByKey.values();
    Collection objects = orders;
    if (this.positionId != null)
    {
      objects = CommonUtils.filterList(orders, new OrderListCallback(0, this));
    }

    this.orderListAdapter.setOrders(objects);
    // Sorting happens before the IDs are collected, so the ID array follows the adapter's sort
    // order.
    this.orderListAdapter.sort(this.sortOrder);

    // collect order ids in sorted order, skipping duplicates
    List orderAdapterCollection = new ArrayList();
    Set orderSet = new HashSet();
    Iterator itemData = this.orderListAdapter.getItems().iterator();
    while (itemData.hasNext())
    {
      OrderListItemData orderListItemData = (OrderListItemData)itemData.next();
      String item = orderListItemData.getOrder().getOrderId();
      // An order ID that appears in several items is kept once, at its first sorted position.
      if (!orderSet.contains(item))
      {
        orderAdapterCollection.add(item);
        orderSet.add(item);
      }
    }
    this.bundleIds = ((String[]) orderAdapterCollection.toArray(new String[0]));

    // Must run after bundleIds is replaced, because the cursor re-resolves its selection against
    // the new array.
    this.cursor.dataRebuilt();
  }

  public static boolean matchesPositionId(OrderBundleModel orderBundleModel, OrderData item) {
    return orderBundleModel.matchesPosition(item);
  }

  public static boolean isSameString(String expected, String candidate) {
    return equalsValue(expected, candidate);
  }

  private boolean matchesPosition(OrderData item) {
    // An order without a position id never matches, and a null positionId on the model matches
    // nothing either.
    return (item.getPositionId() != null) && (item.getPositionId().equals(this.positionId));
  }

  private static boolean equalsValue(String expected, String candidate) {
    // The candidate must be non-null, while a null expected value simply yields false.
    return candidate.equals(expected);
  }
}
