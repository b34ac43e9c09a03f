/*
 * Shows one order's details as a list of label/value rows, lets the user page between orders, and
 * lets them switch among up to three sub-orders of the same order. The constructor wires paging,
 * builds the list and segment views, and then reads the Bundle into an OrderHistoryBundleModel
 * whose cursor holds the id list and the current id. showOrderDetail is the only path to drawing:
 * with a cached array it renders cache[index], and without one it requests details from the
 * server. onSainComplete posts the parsed result to the UI thread, stores it with setCache and
 * calls showOrderDetail again, which then draws it. The index field is shared by the segment
 * listener, the cursor subscription and the one-time orderSubId match.
 */
package jp.ralvovik.v2.ui.order_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.trading.Amount;
import app.trading.HedgeFlag;
import app.trading.HttpRequest;
import app.trading.OrderData;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.RawResponse;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.common.adapter.ConfirmContentAdapter;
import jp.ralvovik.v2.ui.common.adapter.ConfirmContentAdapter.ConfirmContentItem;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.order.open.OpenOrderDispatchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ChartDispatchTask;

@SuppressLint("ViewConstructor")
public class OrderHistoryDetailContentLayout extends BaseContentGroupLayout {

	/**
	 * Root view returned by onCreateContentLayout; setupView and updateOrderMethodSegment look up
	 * the segment views inside it.
	 */
	private View layout;
	/**
	 * At most one dialog is held; getOrderDetail calls hideProgress before showing a new one, and
	 * hideProgress dismisses and clears it.
	 */
	private AlertDialog progressDialog;

	private ConfirmContentAdapter adapter;
	private CustomListView listView;

	private OrderHistoryBundleModel orderBundleModel;
	private CustomSegmentedGroup mOrderMethodSeg;
	/**
	 * One-shot preselection read from the Bundle; the first showOrderDetail that finds a cache
	 * uses it to choose index and then clears it.
	 */
	private OrderSubType orderSubId;

	/**
	 * Position in the cached sub-order array that gets drawn, 0 to 2 when set from the segment; it
	 * is reset to 0 whenever the cursor target changes.
	 */
	private int index = 0;

	public OrderHistoryDetailContentLayout(MainActivity activity, Object data) {
		super(activity, data);

		setShowSecondBar(false);
		setRequireLogin(true);
		setEnabledFXService(false);
		setTitle(R.string.SCREENNAME_ORDER_HISTORY_DETAIL);
		setRootScreenId(ScreenId.ORDER_HISTORY);
		setEnabledPageUpDownFeature(true, new OnPageMoveListener() {

			@Override
			public void onPageUp() {
				// Paging is ignored during a screen change; otherwise the cursor moves and the
				// detail is redrawn or fetched.
				if (isChangingScreen()) {
					return;
				}

				// The cursor is moved before showOrderDetail so that a fetch uses the new selected
				// id.
				orderBundleModel.cursor.backward();
				showOrderDetail();
			}

			@Override
			public void onPageDown() {
				if (isChangingScreen()) {
					return;
				}

				orderBundleModel.cursor.forward();
				showOrderDetail();
			}
		});

		// setupView must come first, because setupModel ends in showOrderDetail, which fills the
		// adapter and segment group that setupView creates.
		setupView();

		// モデルを設定
		setupModel((Bundle) data);
	}

	@Override
	public View onCreateContentLayout(Object data) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.order_content_detail_layout, null);
		return layout;
	}

	private void setupModel(Bundle args) {
		OrderSubType orderType = null;
		// getInt gives 0 when the key is absent. If no OrderSubType has the code, orderSubId stays
		// null and no record is preselected.
		int orderSubIdCode = args.getInt("order_sub_id");

		for (OrderSubType ot : OrderSubType.values()) {
			if (ot.code == orderSubIdCode) {
				orderType = ot;
				break;
			}
		}
		orderSubId = orderType;

		// Viewへの引き渡し用のModelを生成
		orderBundleModel = new OrderHistoryBundleModel(args.getStringArrayList("order_id_list"));
		// initSelectedId receives null when the Bundle has no order_id.
		orderBundleModel.cursor.initSelectedId(args.getString("order_id", null));
		// A new target starts on its first sub-order instead of keeping the previous order's
		// segment choice.
		orderBundleModel.cursor.onChangeTarget.subscribe(target -> index = 0);
		showOrderDetail();
	}

	private void setupView() {
		listView = (CustomListView) findViewById(R.id.datail_list);
		adapter = new ConfirmContentAdapter(getContext());
		listView.setAdapter(adapter);

		// セグメント部分の背景色
		layout.findViewById(R.id.segment_container).setBackgroundColor(
				getThemeManager().getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

		mOrderMethodSeg = (CustomSegmentedGroup) layout.findViewById(R.id.order_detail_seg_order_methods);
		mOrderMethodSeg.doTheming();
		mOrderMethodSeg.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
			case R.id.order_detail_method_0:
				index = 0;
				break;
			case R.id.order_detail_method_1:
				index = 1;
				break;
			case R.id.order_detail_method_2:
				index = 2;
				break;
			// An unknown id returns before showOrderDetail, so index and the list stay as they
			// were.
			default:
				return;
			}
			showOrderDetail();
		});
	}

	private void getOrderDetail(String orderId) {
		// Dismisses any earlier dialog so that only the newest one is tracked and dismissed later.
		hideProgress();
		progressDialog = getMainActivity().showProgress();
		// URLを指定する
		HttpRequest request = mMainActivity.raptor
				.createSessionRequest("/condor-server-ws/services/orderSearchService/getOrderDetail");
		// The service takes an array of ids, and only the one requested order is sent.
		JSONArray ids = new JSONArray();
		ids.put(orderId);
		try {
			request.body.json.put("orderIds", ids);
		} catch (JSONException e) {
			// 追加に失敗してもそのまま送信する
		}
		// The receiver is an OrderHistoryCallback of kind 6, whose accept falls to its default
		// branch and calls handleOrderDetailResult with this layout.
		mMainActivity.raptor.startRequest(request).then(new OpenOrderDispatchListener(3, this, orderId)).receiver =
				new OrderHistoryCallback(6, this);
	}

	private void showOrderDetail() {
		OrderData[] cache = orderBundleModel.getCache();
		if (cache != null) {
			// This runs only on the first draw after a cache exists. For example, with a
			// three-entry cache whose second record matches orderSubId, index becomes 1; with no
			// match, index keeps its value.
			if (orderSubId != null) {
				for (int i = 0; i < cache.length; i++) {
					OrderData info = cache[i];
					if (info != null) {
						if (info.getOrderSubId().equals(orderSubId)) {
							// 一致した場合だけindex更新
							index = i;
							break;
						}
					}
				}
				// 一度だけ更新してあとはだめ
				orderSubId = null;
			}
			// index must be below cache.length; updateOrderMethodSegment hides any segment button
			// beyond the cache length.
			refreshView(cache[index]);
		} else {
			// With no cache yet, details for the cursor's selected id are requested, and nothing
			// is drawn until a later call finds a cache.
			getOrderDetail(orderBundleModel.cursor.getSelectedId());
		}
	}

	/**
	 * Rebuilds every row from scratch for one record; most rows are always added, holding "" or
	 * "-" when data is absent, so the layout of the list stays stable.
	 */
	private void refreshView(OrderData record) {
		adapter.clearItem();
		adapter.addItem(new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_ORDER_ID),
				record.getOrderId()));
		// replace removes every "IF-" occurrence from the method label, matching the text on the
		// segment buttons.
		adapter.addItem(new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_SYMBOL_TEXT),
				record.getSymbolCode().symbolText).setRightItem(getString(R.string.DETAILVIEW_ORDER_METHOD),
						OrderSubType.labelOf(record.getOrderSubId()).replace("IF-", "")));

		adapter.addItem(new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_ORDER_STATUS),
				record.getOrderStatus().label).setRightItem(getString(R.string.DETAILVIEW_ORDER_DIVISION),
						record.getOrderDiv().label));

		adapter.addItem(
				new ConfirmContentItem()
						.setLeftItem(getString(R.string.DETAILVIEW_STRADDLE), record.getStraddle().label)
						.setRightItem(getString(R.string.DETAILVIEW_ORDER_QTY),
								record.getOrderQty().formatWithCommas()));

		StringBuilder closeBuilder = new StringBuilder();
		// The close option is filled only for open/close values 1 or 3 with straddle NASI and a
		// non-null close sequence; otherwise the row is still added with an empty value.
		if ((record.getOpenClose().value == 1 || record.getOpenClose().value == 3)
				&& record.getStraddle() == HedgeFlag.NASI && record.getCloseSeq() != null) {
			closeBuilder.append(record.getCloseSeq().shortName);
			if (record.getCloseOption() != null) {
				closeBuilder.append(record.getCloseOption().label);
			}
		}
		adapter.addItem(new ConfirmContentItem()
				.setLeftItem(getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION), closeBuilder.toString()));

		adapter.addItem(
				new ConfirmContentItem()
						.setLeftItem(getString(R.string.DETAILVIEW_BUY_OR_SELL), record.getBuySellType().label)
						.setRightItem(getString(R.string.DETAILVIEW_ORDER_TYPE),
								ExecutionType.detailLabel(record.getOrderSubId(), record.getOrderType(), record.getBuySellType())));

		// Order types in the first list show the order price and those in the second list show the
		// trigger price; a missing price gives "", and types in neither list keep "-".
		String orderPriceText = "-";
		if ((record.getOrderType() == ExecutionType.SASI) || record.getOrderType() == ExecutionType.TSASI
				|| record.getOrderType() == ExecutionType.TRISASI) {

			if (record.getOrderPrice() == null) {
				orderPriceText = "";
			} else {
				orderPriceText = record.getOrderPrice().toString();
			}

		} else if ((record.getOrderType() == ExecutionType.CSASI) || record.getOrderType() == ExecutionType.TRAIL
				|| record.getOrderType() == ExecutionType.TCSASI || record.getOrderType() == ExecutionType.TRICSASI
				|| record.getOrderType() == ExecutionType.TRITRAIL || record.getOrderType() == ExecutionType.BACSASI) {

			if (record.getTriggerPrice() == null) {
				orderPriceText = "";
			} else {
				orderPriceText = record.getTriggerPrice().toString();
			}

		}

		// The right-hand cell of the price row is chosen in priority order: a streaming sub-type
		// shows slippage, then trail types show adjPrice, then a non-null pip spread; otherwise
		// the label is empty and the value is "-".
		String firstInfoLabel = "";
		String firstInfoValue = "-";
		if (record.getOrderSubId().streaming) {
			firstInfoLabel = getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL);
			firstInfoValue = record.getSlippage().toString();
		} else if (record.getOrderType().isTrail) {
			firstInfoLabel = getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL);
			firstInfoValue = record.getAdjPrice().toString();
		} else if (record.getPipSpread() != null) {
			firstInfoLabel = getString(R.string.DETAILVIEW_PIP_SPREAD);
			firstInfoValue = record.getPipSpread().toString();
		}
		adapter.addItem(
				new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_ORDER_PRICE), orderPriceText)
						.setRightItem(firstInfoLabel, firstInfoValue));
		// Streaming sub-types get one extra spread row, so the row count differs between
		// sub-types.
		if (record.getOrderSubId().streaming) {
			Amount spread = record.getAcceptSpread();
			String spreadText = spread == null ? "" : spread.toString();
			adapter.addItem(new ConfirmContentItem().setLeftItem(getString(R.string.ORDER_ACTIONSHEET_SPREAD_LABEL),
					spreadText));
		}
		adapter.addItem(new ConfirmContentItem()
				.setLeftItem(getString(R.string.DETAILVIEW_EXEC_PRICE), record.getExecPrice() != null ? record
						.getExecPrice().formatGrouped() : "")
				.setRightItem(getString(R.string.DETAILVIEW_POSITION_QTY),
						record.getExecQty() != null ? record.getExecQty().formatWithCommas() : ""));

		String expireTypeLabel = getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
		String expireTypeValue = "-";

		// These three types show the timed label with date and time; the format zero-pads each
		// field, so month 3, day 5, hour 9 and minute 7 appear as "03/05 09:07" after the year.
		if ((record.getOrderType() == ExecutionType.TNARI) || (record.getOrderType() == ExecutionType.TSASI)
				|| (record.getOrderType() == ExecutionType.TCSASI)) {
			expireTypeLabel = getString(R.string.ORDER_ACTIONSHEET_ORDER_TIMED);
			expireTypeValue = String.format("%04d/%02d/%02d %02d:%02d", record.getOrderExpireDate().year,
					record.getOrderExpireDate().month, record.getOrderExpireDate().day,
					record.getOrderExpireTime().hour, record.getOrderExpireTime().minute);
		} else if (record.getOrderExpireType() != null) {
			// Branches on the ordinal, so the result depends on the declaration order of the
			// expire type's constants, and an ordinal above 3 leaves "-".
			switch (record.getOrderExpireType().ordinal()) {
			case 0:
			case 1:
				expireTypeValue = record.getOrderExpireType().label;
				break;
			case 2:
				expireTypeValue = String.format("%04d/%02d/%02d %02d:%02d", record.getOrderExpireDate().year,
						record.getOrderExpireDate().month, record.getOrderExpireDate().day,
						record.getOrderExpireTime().hour, record.getOrderExpireTime().minute);
				break;
			case 3:
				expireTypeValue = record.getOrderExpireDate().toSlashString();
				break;
			}
		}

		adapter.addItem(new ConfirmContentItem().setLeftItem(expireTypeLabel, expireTypeValue));

		adapter.addItem(new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_ORDER_RECEIVED_DATETIME),
				record.getOrderReceivedDate().toDateTimeString()));

		adapter.addItem(new ConfirmContentItem()
				.setLeftItem(getString(R.string.DETAILVIEW_ORDER_ACTIVATE_PRICE),
						record.getActivatePrice() != null ? record.getActivatePrice().formatGrouped() : ""));

		// The activation symbol and target rate are read only for CPTRIGGER orders; other types
		// show an empty value.
		adapter.addItem(new ConfirmContentItem()
				.setLeftItem(getString(R.string.DETAILVIEW_ORDER_ACTIVATE_SYMBOL_CODE),
						record.getOrderType() == ExecutionType.CPTRIGGER
								? record.getActivateSymbolCode().symbolText
								: ""));

		adapter.addItem(new ConfirmContentItem().setLeftItem(
				getString(R.string.DETAILVIEW_ORDER_ACTIVATE_TARGET_RATE),
				record.getOrderType() == ExecutionType.CPTRIGGER ? record.getActivateTargetRate().label : ""));

		adapter.addItem(new ConfirmContentItem()
				.setLeftItem(getString(R.string.DETAILVIEW_ORDER_ACTIVATE_DATETIME),
						record.getActivateDateTime() != null ? record.getActivateDateTime().toDateTimeString()
								: ""));

		// The final row shows the cancel time when present and the execution time otherwise, never
		// both.
		if (record.getOrderCancelDateTime() != null) {
			adapter.addItem(new ConfirmContentItem()
					.setLeftItem(getString(R.string.DETAILVIEW_ORDER_CANCEL_DATETIME),
							record.getOrderCancelDateTime().toDateTimeString()));
		} else {
			adapter.addItem(
					new ConfirmContentItem().setLeftItem(getString(R.string.DETAILVIEW_EXEC_DATE_TIME),
							record.getExecuteDate() != null ? record.getExecuteDate().toDateTimeString() : ""));
		}

		adapter.notifyDataSetChanged();
		updateOrderMethodSegment(orderBundleModel.getCache());

		// Page up is disabled at the head of the cursor, and page down is disabled when the cursor
		// has no next id.
		setEnabledPageUpDown(!orderBundleModel.cursor.isHead(), orderBundleModel.cursor.hasNext());
	}

	/**
	 * A null cache leaves the segment untouched. Otherwise the segment is shown only for two or
	 * more sub-orders, the first two buttons are labelled, the third is shown only for exactly
	 * three, and the button at index is then selected.
	 */
	private void updateOrderMethodSegment(OrderData[] orderDetail) {
		if (orderDetail == null) {
			return;
		}

		final int length = orderDetail.length;

		final SegmentedButton orderMethod1;
		final SegmentedButton orderMethod2;
		final SegmentedButton orderMethod3;
		final LinearLayout segmentContainer = (LinearLayout) layout.findViewById(R.id.segment_container);
		// A single sub-order, or an empty cache, needs no switcher, so the whole container is
		// hidden.
		if (length <= 1) {
			segmentContainer.setVisibility(View.GONE);
			return;
		} else {
			orderMethod1 = (SegmentedButton) layout.findViewById(R.id.order_detail_method_0);
			segmentContainer.setVisibility(View.VISIBLE);
		}

		if (length >= 2) {
			orderMethod1.setVisibility(View.VISIBLE);
			orderMethod1.setText(OrderSubType.labelOf(orderDetail[0].getOrderSubId()).replace("IF-", ""));

			orderMethod2 = (SegmentedButton) layout.findViewById(R.id.order_detail_method_1);
			orderMethod2.setVisibility(View.VISIBLE);
			orderMethod2.setText(OrderSubType.labelOf(orderDetail[1].getOrderSubId()).replace("IF-", ""));

			orderMethod3 = (SegmentedButton) layout.findViewById(R.id.order_detail_method_2);
		} else {
			orderMethod3 = orderMethod1;
		}

		// Any length other than 3 hides the third button.
		if (length == 3) {
			orderMethod3.setVisibility(View.VISIBLE);
			orderMethod3.setText(OrderSubType.labelOf(orderDetail[2].getOrderSubId()).replace("IF-", ""));
		} else {
			orderMethod3.setVisibility(View.GONE);
		}

		// An index outside 0 to 2 leaves the current selection as it is.
		if (index == 0 || index == 1 || index == 2) {
			mOrderMethodSeg.setSelectedIndex(index, false);
		}
	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();
		// Clears the dialog on pause as well as in onDestroy, so it does not remain after the
		// screen is left.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgress();
	}

	private void hideProgress() {
		// Clearing the field makes repeat calls, such as from both onPauseScreen and onDestroy, do
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// エラー応答をUIスレッドで処理する
	public static void handleOrderDetailResult(OrderHistoryDetailContentLayout self, Object value) {
		self.post(new ChartDispatchTask(self, 9, value));
	}

	// 取得結果をUIスレッドでキャッシュに反映して表示する
	public static Object onSainComplete(Object value3, String orderId, OrderHistoryDetailContentLayout self) {
			self.post(() -> {
				self.hideProgress();
				JSONObject root = ((RawResponse) value3).parseJson();
				JSONArray orderDetailDtos = root.optJSONArray("orderDetailDtos");
				// Only the first element of orderDetailDtos is read, and its sub-order objects are
				// taken from the three keys below.
				JSONObject dto = orderDetailDtos.optJSONObject(0);
				ArrayList<OrderData> orders = new ArrayList<OrderData>();

				String[] orderDtKeys = { "orderDetailDtoOfFirst", "orderDetailDtoOfSecond", "orderDetailDtoOfThird" };
				for (int j = 0; j < orderDtKeys.length; j++) {
					JSONObject orderDetail = dto.optJSONObject(orderDtKeys[j]);
					try {
						// The order id is copied into each sub-order object before conversion; a
						// JSONException abandons the whole task and leaves the cache unset.
						orderDetail.put("orderId", orderId);
					} catch (JSONException e) {
						return;
					}
					OrderData order = OrderHistoryContentLayout.convertJsonToOrder(self.getMainActivity().raptor,
							orderDetail);
					// Sub-orders without a sub id are skipped; for example, two valid keys give a
					// cache of length 2 and a two-button segment.
					if (order.getOrderSubId() == null) {
						continue;
					}
					orders.add(order);
				}

				// With the cache set, showOrderDetail draws cache[index] instead of fetching
				// again.
				self.orderBundleModel.setCache(orders.toArray(new OrderData[orders.size()]));
				self.showOrderDetail();
			});
		return null;
	}

	/**
	 * Hides the progress dialog and shows the text from describeError in an error dialog with an
	 * OK label.
	 */
	public static void handleOrderDetailError(OrderHistoryDetailContentLayout self, Object value3) {
			self.hideProgress();
			self.mMainActivity.getHelper()
					.showErrorDialog(self.getString(R.string.dialog_title_error),
							TradingClient.describeError(value3), self.getString(R.string.label_ok),
							null);
	}
}
