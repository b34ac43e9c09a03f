/*
 * Turns each record of an "ord" JSON array into an OrderRecord keyed by order id plus sub-type
 * code. Open records are stored in ordersById, replacing an existing entry only when the incoming
 * "v" is not lower than the stored version. Records that are not open are removed from that map
 * and, for some statuses, handed to pending order submitters. Every insert, replace or remove
 * schedules an OrderDbTask on the client's push client. findOrderGroup assembles the records
 * sharing one order id from ordersByKey into first, second and third slots by sub-type.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.json.JsonListBuilder;
import app.logging.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderBook
{
  /**
   * ServiceTask sets this to 1 when it starts the order-loading step.
   */
  public int version = 0;
  /**
   * Keyed by buildKey strings; filled and emptied by parseOrders.
   */
  public final HashMap ordersById = new HashMap();
  public final HashMap ordersByKey = new HashMap();
  public final JsonListBuilder cache = new JsonListBuilder(16);
  public final EventBus notifier = new EventBus();
  public final ArrayList watchers = new ArrayList();
  public final TradingClient client;

  public OrderBook(TradingClient client) {
    this.client = client;
  }

  /**
   * Scans ordersByKey, not the map parseOrders fills. Each record with this id goes into a slot
   * chosen by its sub-type ordinal, sometimes also by its in-progress status. A record whose
   * required partner slots are already filled leaves through "complete" with flg1 still true.
   * Every matching record overwrites hasOrders, so the result depends on the last matching record
   * the HashMap iteration reaches. Example: sub-types 4 then 5 give first set, flag false, then
   * second set with first present, flag true, so the group is returned. The reverse order also
   * ends true.
   */
  public final OrderGroup findOrderGroup(String orderID) {
    OrderGroup orderGrp = null;
    for (OrderData state : (Collection<OrderData>) ordersByKey.values()) {
      if (state.getOrderId().equals(orderID)) {
        if (orderGrp == null) {
          orderGrp = new OrderGroup();
        }
        boolean flg1 = true;

        int type = state.getOrderSubId().ordinal();
        // Leaving "complete" directly keeps the group complete; leaving the switch normally marks it incomplete.
        complete: {
          // Ordinals 0 and 1, and in-progress ordinal 3, exit here, store the record as first and
          // keep the flag true.
          storeFirst: {
            switch (type) {
            case 0:
            case 1:
              break storeFirst;
            case 2:
            case 9:
              orderGrp.first = state;
              if (orderGrp.second != null) {
                break complete;
              }
              break;
            case 3:
              if (state.getOrderStatus().isInProgress) {
                break storeFirst;
              }
              orderGrp.second = state;
              if (orderGrp.first != null) {
                break complete;
              }
              break;
            case 4:
              orderGrp.first = state;
              if (orderGrp.second != null) {
                break complete;
              }
              break;
            case 5:
              orderGrp.second = state;
              if (orderGrp.first != null) {
                break complete;
              }
              break;
            case 6:
            case 10:
              orderGrp.first = state;
              // Ordinals 6 and 10 need both second and third to be present to count as complete.
              if (orderGrp.second != null && orderGrp.third != null) {
                break complete;
              }
              break;
            case 7:
              if (state.getOrderStatus().isInProgress) {
                orderGrp.first = state;
                if (orderGrp.second != null) {
                  break complete;
                }
                break;
              }
              orderGrp.second = state;
              if (orderGrp.first != null && orderGrp.third != null) {
                break complete;
              }
              break;
            case 8:
              if (state.getOrderStatus().isInProgress) {
                orderGrp.second = state;
                if (orderGrp.first != null) {
                  break complete;
                }
                break;
              }
              orderGrp.third = state;
              if (orderGrp.first != null && orderGrp.second != null) {
                break complete;
              }
              break;
            default:
              // An unknown ordinal skips the record entirely, leaving hasOrders as the previous
              // record set it.
              continue;
            }
            flg1 = false;
            break complete;
          }
          orderGrp.first = state;
        }
        orderGrp.hasOrders = flg1;
      }
    }
    if (orderGrp == null) {
      return null;
    }
    // Null both when no record matched the id and when the last matching record left the group
    // incomplete.
    return orderGrp.hasOrders ? orderGrp : null;
  }

  /**
   * For order-type ordinal 12 the price is read against activateSymbolCode. Otherwise, or when
   * that code reads as null, it is read against symbolCode.
   */
  public static FixedDecimal parseActivatePrice(JsonFieldReader json) {

    ExecutionType orderType = json.readOrderType("orderType");
    SymbolInfo activateSymbol;
    if (orderType != null && orderType.ordinal() == 12) {
      activateSymbol = json.readAccount("activateSymbolCode");
    } else {
      activateSymbol = null;
    }
    return json.readPriceAt("activatePrice", activateSymbol == null ? json.readAccount("symbolCode") : activateSymbol);
  }

  public final void parseOrders(JSONObject json, boolean notify) {

    JSONArray orders = json.optJSONArray("ord");
    if (orders == null) {
      return;
    }
    // A single reader is reused for every array entry; its context is the client, and only its
    // json changes per iteration.
    JsonFieldReader reader = new JsonFieldReader();
    reader.context = client;
    for (int i = 0; i < orders.length(); i++) {
      // optJSONObject gives null for an entry that is not a JSON object.
      reader.json = orders.optJSONObject(i);

      SymbolInfo symbolCode = reader.readAccount("s");
      String openOrderID = reader.readString("id");
      Amount bottomValue = reader.readValue("v");

      final OrderSubType clientOrderID = reader.readOrderSubType("ids");
      final DateTime orderDate = reader.readDateTime("od");
      final DateTime executionDate = reader.readDateTime("ed");
      final Amount volume = reader.readValue("q");

      ExecutionType orderType = reader.readOrderType("t");
      
      FixedDecimal price = reader.readPriceAt("p", symbolCode);
      SettlementType currency = reader.readCurrency("dv");
      FixedDecimal triggerPrice = reader.readPriceAt("tr", symbolCode);

      Side side = reader.readSide("bs");
      Amount oc = reader.readValue("oc");

      OrderStatus orderStatus = reader.readQuantityType("os");

      Amount slip = reader.readValue("sl");
      Amount retAccep = reader.readValue("as");
      Amount retPips = reader.readValue("ps");
      ExpireType retExpQualifier = reader.readRate("ety");

      SimpleDate retExpDate = reader.readDate("eda");
      ExpireTime retExpTime = reader.readTime("eti");
      
      FixedDecimal retActivatePrice = reader.readPriceAt("a", symbolCode);
      // Reads the same "t" field as orderType. Ordinal 12 prices the activation against the "asc"
      // symbol, and any other type or a missing "asc" falls back to "s".
      ExecutionType activateOrderType = reader.readOrderType("t");
      SymbolInfo activateSymbol;
      if (activateOrderType != null && activateOrderType.ordinal() == 12) {
        activateSymbol = reader.readAccount("asc");
      } else {
        activateSymbol = null;
      }
      if (activateSymbol == null) {
        activateSymbol = reader.readAccount("s");
      }
      FixedDecimal retActivePrice = reader.readPriceAt("ac", activateSymbol);
     
      DateTime activatePriceDate = reader.readDateTime("ad");
      FixedDecimal retIfdoPrice = reader.readPriceAt("ep", symbolCode);
      Amount retIfdoVolume = reader.readValue("eq");
      String positionID = reader.readString("pid");
      final DateTime expiredOrderDate = reader.readDateTime("cd");
      
      HedgeFlag orderPositionStatus = reader.readStatus("st");
      CloseSequence closeSeq = reader.readOrderSide("cs");
      PostponeOption postponeOption = reader.readPeriodType("cop");
      Amount deposit = reader.readValue("co");
      
      Amount withdrawAmount = reader.readValue("ca");
      // Read from "asc" whatever the order type is, unlike activateSymbol above.
      SymbolInfo retACSymbolCode = reader.readAccount("asc");
      BidAskSide retACSide = BidAskSide.fromCode(reader.readString("ar"));

      // Example: id "1001" with sub-type code 11 gives key "1001:11".
      String key = buildKey(openOrderID, clientOrderID);

      OrderRecord newState = new OrderRecord(key, openOrderID, bottomValue, clientOrderID, orderDate,
        executionDate, symbolCode, volume, orderType, price, currency, triggerPrice, side, oc, orderStatus, slip,
        retAccep, retPips, retExpQualifier, retExpDate, retExpTime, retActivatePrice, retActivePrice, activatePriceDate,
        retIfdoPrice, retIfdoVolume, positionID, expiredOrderDate,orderPositionStatus,
          closeSeq,
          postponeOption,
          deposit,
          withdrawAmount,
          retACSymbolCode,
          retACSide,
          1);

      if (orderStatus.isOpen){

        // Last argument of OrderDbTask as used here: 0 when an entry is replaced, 2 for a new key,
        // 1 for a removal.
        if (ordersById.containsKey(key)) {
          // An equal version is re-applied. A lower one is dropped with no task scheduled and no
          // map change.
          int compareValue = bottomValue.compareValue(((OrderData) ordersById.get(key)).getVersion());
          if (compareValue >= 0)
          {
            ordersById.put(key,newState);
            OrderDbTask orderDbTaskTemp = new OrderDbTask(this,newState,notify,0);
            client.pushClient.schedule( orderDbTaskTemp );
          }
        }else {
          ordersById.put(key,newState);
          OrderDbTask orderDbTaskTemp = new OrderDbTask(this, newState, notify,2);
          client.pushClient.schedule(orderDbTaskTemp);
        }
      }else {

        OrderData noUseorder = null;
        if(ordersById.containsKey(key)){
          noUseorder = (OrderData) ordersById.get(key);
          // The entry is removed through the stored record's getId(), not through the key it was
          // found under.
          ordersById.remove(noUseorder.getId());

          OrderDbTask noUseorderDbTaskTemp = new OrderDbTask(this,noUseorder,notify,1);
          client.pushClient.schedule(noUseorderDbTaskTemp);

        }

	    ArrayList submitters = client.orderService.pendingEvents;
	    if ( !submitters.isEmpty()){

		    // Only status ordinals 2, 3, 4 and 6 reach the submitters; other closed statuses only
		    // update the map.
		    switch (orderStatus.ordinal()) {
		    case 2:
		    case 3:
		    case 4:
		    case 6:
			    // A copy: a submitter that finishes here leaves the list being walked.
			    Iterator<OrderSubmitter> it = new ArrayList<OrderSubmitter>(submitters).iterator();
			    while(it.hasNext()) {
			      OrderSubmitter child = it.next();
			      // State 0 only collects the record. State 1 adds it to the pending aggregate and
			      // finishes the submitter once orderCount equals seenOrderIds.size().
			      switch ( child.state) {
			        case 0:
			          child.orders.add(newState);
			        break;
			        case 1:
			          // aggregate modify result;
			          child.pending.addOrder(newState);
			          if (child.pending.orderCount == child.pending.seenOrderIds.size()) {
			            child.finish();
			          }
			          break;
			        default:
			          break;
			        }
			    }
		    	break;
		    default:
		    	break;
		    
		    }
	    }
        
      }
    }
  }

  /**
   * A null sub-type throws NullPointerException when code is read.
   */
  public static String buildKey(final String orderId, final OrderSubType orderSubId) {
    String localString = Integer.toString(orderSubId.code);
    String orderKey = orderId + ":" + localString;
    return orderKey;
  }

}
