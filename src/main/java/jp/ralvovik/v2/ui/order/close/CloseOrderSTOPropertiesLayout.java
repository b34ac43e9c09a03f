/*
 * Builds the form for a close order that needs an expiry date and time, and turns its inputs into
 * a close request. setupLayout binds the views, reads the saved cancel-other default, runs the
 * base setup and fills the inputs. executeOrder then validates the execution type, lot, side, rate
 * and expiry, builds one of three request bodies according to the order category, and opens a
 * confirmation screen. The request is sent by submitTimedOrder, and only when that screen's
 * listener fires. When the request is built, it reads state shared across these methods:
 * mIsCancelOther and the expire date and time fields.
 */
package jp.ralvovik.v2.ui.order.close;

import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings;

import app.trading.Amount;
import app.trading.DateUtil;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.JsonBuilder;
import app.trading.OrderBuilder;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.OrderRequestBuilder;
import app.trading.TextValue;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.PositionItem;
import app.trading.OrderLog;
import app.trading.Side;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseOrderSTOPropertiesLayout extends CloseOrderPropertiesBaseLayout
{
	private static final String TAG = "CloseOrderSTOPropertiesLayout";
	/**
	 * This is the cancel-other checkbox. setupLayout copies its state into mIsCancelOther, and the
	 * close request bodies later send that value as cancelOtherOrder "1" or "0".
	 */
	private CheckableImageView mCancelOtherCheckBox;

	public CloseOrderSTOPropertiesLayout(MainActivity context, CloseOrderLayout orderLayout, OrderGroup group, OrderUtils.ORDER_CATEGORIES orderCategories, boolean isCfd)
	{
		super(context, orderLayout, group, orderCategories, isCfd);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.close_order_sto_properties_layout;
	}

	@Override
	public int[] getRoundedRectBackgroundResources()
	{
		return new int[]{R.id.order_rate_background, R.id.order_expire_background};
	}

	@Override
	public List<CustomSegmentedGroup> getSegmentationControlList()
	{
		// Builds a fresh list on each call, holding the four segmented controls in this order:
		// order type, side, rate, expiry. The fields must already be bound by setupLayout, or the
		// list gets null entries.
		ArrayList<CustomSegmentedGroup> segmentationControlList = new ArrayList<>();
		segmentationControlList.add(orderTypeSegment);
		segmentationControlList.add(sellBuySegment);
		segmentationControlList.add(rateSegment);
		segmentationControlList.add(orderExpireTypeSegment);
		return segmentationControlList;
	}

	@Override
	public int[] getTextLabelResources()
	{
		return new int[]{R.id.order_type_label, R.id.order_expire_label};
	}

	@Override
	public void logExpireTime(String textLabel)
	{
		// Looks up the expire label on each call, then logs the given label together with that
		// label's text and the current text of the expire time input.
		TextView labelView = mView.findViewById(R.id.order_expire_label);
		log(textLabel, labelView.getText().toString(), orderExpireTimeInput.getText().toString());
	}

	@Override
	public void logOrderProperties(String categoryName)
	{
		logSide(categoryName);
		View rateBackgroundView = mView.findViewById(R.id.order_rate_background);
		// Rate contents are logged only while the rate area is visible, which setupRateInputArea
		// ties to a non-NARI order type; side and expiry are always logged.
		if (rateBackgroundView.getVisibility() == View.VISIBLE)
		{
			logRateContents(categoryName);
		}
		logExpireContents(categoryName);
	}

	@Override
	public void setupLayout()
	{
		// Only these three conditions are offered. executeOrder maps each one to an ExecutionType and
		// rejects a null mapping in validation.
		closeOrderTypes = new OrderCondition[]{OrderCondition.NARI, OrderCondition.SASI, OrderCondition.CSASI};
		// Every view must be bound before super.setupLayout runs below, because later methods here
		// read these fields.
		orderTypeSegment = mView.findViewById(R.id.seg_order_types);
		sellBuySegment = mView.findViewById(R.id.seg_sell_buy);
		rateSegment = mView.findViewById(R.id.seg_rate);
		rateInput = mView.findViewById(R.id.order_rate_input);
		profitLossInput = mView.findViewById(R.id.order_profit_loss_input);
		rateDiffInput = mView.findViewById(R.id.order_rate_diff_input);
		orderExpireInput = mView.findViewById(R.id.expire_input);
		orderExpireTimeInput = mView.findViewById(R.id.expire_time_input);
		mCancelOtherCheckBox = mView.findViewById(R.id.cancel_other_check_box);
		mCancelOtherCheckBox.setCheckedImage(R.drawable.checked_red);
		mCancelOtherCheckBox.setUncheckedImage(R.drawable.unchecked_red);
		mCancelOtherCheckBox.setOnCheckedChangeListener(new CloseOrderSTOCallbackListener(this));
		// Bulk settlement and order correction hide the cancel-other row and leave mIsCancelOther
		// unset here. The correction request never sends cancelOtherOrder, but the bulk request
		// still sends it from whatever mIsCancelOther holds.
		if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER // 一括決済
				|| mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) // 訂正決済注文
		{
			mView.findViewById(R.id.cancel_other_layout).setVisibility(View.GONE);
		}
		else
		{
			//注文後、他の注文をキャンセルするの初期値を取得
			AppSettings appSettings = mContext.getFXManager().getAppSettings();
			// The saved setting defaults to true when it is absent. mIsCancelOther is then read
			// back from the checkbox so the two agree.
			mCancelOtherCheckBox.setChecked(appSettings.getBoolean("close_order_cancel_other", true));
			mIsCancelOther = mCancelOtherCheckBox.getChecked();
		}

		// Base setup runs only after this class's own views and checkbox state are in place.
		super.setupLayout();

		initCommonInputValue();
		// orderExpireDate and orderExpireTime are read after initCommonInputValue has run, and
		// they are combined into one value for the time input.
		orderExpireTimeInput.setDateTime(DateUtil.combineDateTime(orderExpireDate, orderExpireTime));

		initInputValue();

		// Runs last so that the rate area's visibility matches the order type selected once the
		// inputs are initialized.
		setupRateInputArea();
	}

	@Override
	public void setupRateInputArea()
	{
		super.setupRateInputArea();
		// 成行の場合は指定レート入力欄を隠す
		if (orderTypeSegment.getSelectedChild() != null)
		{
			// NARI hides the rate area, while SASI and CSASI show it. With no segment selected,
			// the visibility is left as it was.
			mView.findViewById(R.id.order_rate_background)
					.setVisibility(orderTypeSegment.getSelectedChild().getTag() == OrderCondition.NARI ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void executeOrder()
	{
		final SymbolInfo symbolInfo = closeOrderLayout.getCP();
		OrderCondition currentCloseOrderType = getCloseOrderType();
		// Stays null for any close order type other than the three mapped below. The validateTrue
		// check then turns that into an error dialog before any request is built.
		ExecutionType orderType3 = null;
		if (currentCloseOrderType == OrderCondition.NARI)
		{
			orderType3 = ExecutionType.TNARI;
		}
		else if (getCloseOrderType() == OrderCondition.SASI)
		{
			orderType3 = ExecutionType.TSASI;
		}
		else if (getCloseOrderType() == OrderCondition.CSASI)
		{
			orderType3 = ExecutionType.TCSASI;
		}
		Amount quantity = closeOrderLayout.getQty();
		Side side = getSide();
		// At most one of these is set: limitPrice for TSASI, stopPrice for TCSASI, and neither for
		// TNARI. The unset one is still passed to formatPrice in every request body.
		FixedDecimal limitPrice = null;
		FixedDecimal stopPrice = null;
		try
		{
			// The checks run in this order, and the first ValidateException stops the rest. Its
			// message is shown in the error dialog, and the method returns without building a
			// request.
			Validation.validateCP(symbolInfo);
			Validation.validateTrue(orderType3 != null, "執行条件を指定してください");
			Validation.validateLotForClose(symbolInfo, closeOrderLayout.position, quantity);
			Validation.validateTrue(side != null, "売買を指定してください");

			if (orderType3 == ExecutionType.TNARI)
			{
				// 成行 パラメータなし
			}
			else if (orderType3 == ExecutionType.TSASI)
			{
				// 指値  指定レートのみ
				limitPrice = FixedDecimal.parse(rateInput.getText().toString());
				// validatePrice checks the parsed rate text and throws with the given message when
				// it rejects the price.
				Validation.validatePrice(limitPrice, "指定レートに正しい値を入れてください");
			}
			else if (orderType3 == ExecutionType.TCSASI)
			{
				/* 逆指値  指定レートのみ */
				stopPrice = FixedDecimal.parse(rateInput.getText().toString());
				Validation.validatePrice(stopPrice, "指定レートに正しい値を入れてください");
			}
			// An expiry date and time are required for every execution type, TNARI included.
			Validation.validateTrue(orderExpireDate != null && orderExpireTime != null, "指定時刻を指定してください"); // 有効期限
		}
		catch (Validation.ValidateException e)
		{
			mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
			return;
		}

		// Order request
		OrderBuilder orderBuilder = null;
		// The request takes one of three shapes according to the category. Bulk settlement and a
		// plain close both post to the position exit service, while order correction posts to the
		// correct-order service.
		if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER)
		{
			// 一括決済
			orderBuilder = new OrderRequestBuilder();
			List<PositionItem> settleParamList = closeOrderLayout.position.getBulkSettlementParamList();
			OrderLog request = orderBuilder.request;
			// closeSeq carries the service path for this request.
			request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
			// The cast expects OrderRequestBuilder to store a JsonBuilder in request.tag; any
			// other type there throws ClassCastException.
			JsonBuilder body = (JsonBuilder) request.tag;
			body.putString("cancelOtherOrder", mIsCancelOther ? "1" : "0");
			JSONArray exitOrders = new JSONArray();
			// Builds one exit order per position item. Each has its own positionId but shares the
			// same type, expiry and prices, so three positions give three entries in exitOrders.
			for (PositionItem item : settleParamList)
			{
				JSONObject exitOrder = new JSONObject();
				// A JSONException from a put is swallowed, so a failed put only leaves that key
				// out of the body.
				try { exitOrder.put("positionId", item.positionId); } catch (JSONException ignored) { }
				JSONObject inputOrder = new JSONObject();
				try { inputOrder.put("orderSubId", Integer.toString(1)); } catch (JSONException ignored) { }
				try { inputOrder.put("orderQty", item.price.toString()); } catch (JSONException ignored) { }
				// orderType3 is non-null here because validation rejected null earlier.
				try { inputOrder.put("orderType", Integer.toString(orderType3.code)); } catch (JSONException ignored) { }
				try { inputOrder.put("orderExpireDate", OrderBuilder.formatDate(orderExpireDate)); } catch (JSONException ignored) { }
				try { inputOrder.put("orderExpireTime", OrderBuilder.formatTime(orderExpireTime)); } catch (JSONException ignored) { }
				try { inputOrder.put("price", OrderBuilder.formatPrice(limitPrice)); } catch (JSONException ignored) { }
				try { inputOrder.put("triggerPrice", OrderBuilder.formatPrice(stopPrice)); } catch (JSONException ignored) { }
				try { exitOrder.put("inputOrderDtoOfFirst", inputOrder); } catch (JSONException ignored) { }
				exitOrders.put(exitOrder);
			}
			try { body.json.put("exitOrderDtos", exitOrders); } catch (JSONException ignored) { }
		}
		else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE)
		{
			// 訂正
			// 注文ID
			String orderId = orderBundle.getFirstOrderId();
			// 注文数量
			int quantity_value = (int) quantity.value;
			orderBuilder = new OrderRequestBuilder();
			OrderLog request = orderBuilder.request;
			// Correction posts to a different endpoint and wraps a single order under
			// correctOrderDtoOfFirst instead of exitOrderDtos.
			request.closeSeq = "/condor-server-ws/services/orderCorrectService/correctOrder";
			JSONObject correctOrder = new JSONObject();
			try { correctOrder.put("orderId", orderId); } catch (JSONException ignored) { }
			try { correctOrder.put("orderQty", Integer.toString(quantity_value)); } catch (JSONException ignored) { }
			try { correctOrder.put("openClose", Integer.toString(3)); } catch (JSONException ignored) { }
			try { correctOrder.put("orderExpireDate", OrderBuilder.formatDate(orderExpireDate)); } catch (JSONException ignored) { }
			try { correctOrder.put("orderExpireTime", OrderBuilder.formatTime(orderExpireTime)); } catch (JSONException ignored) { }
			try { correctOrder.put("orderPrice", OrderBuilder.formatPrice(limitPrice)); } catch (JSONException ignored) { }
			try { correctOrder.put("triggerPrice", OrderBuilder.formatPrice(stopPrice)); } catch (JSONException ignored) { }
			JsonBuilder body = (JsonBuilder) request.tag;
			try { body.json.put("correctOrderDtoOfFirst", correctOrder); } catch (JSONException ignored) { }
		} else {
			// 決済注文(ＳＴＯ指定期間)
			String posId = closeOrderLayout.position.getPositionId();
			// The quantity is narrowed to int and sent as its decimal string, so a value of 10000
			// becomes "10000".
			int quantity_value = (int) quantity.value;
			orderBuilder = new OrderRequestBuilder();
			OrderLog request = orderBuilder.request;
			request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
			JsonBuilder body = (JsonBuilder) request.tag;
			body.putString("cancelOtherOrder", mIsCancelOther ? "1" : "0");
			JSONObject exitOrder = new JSONObject();
			try { exitOrder.put("positionId", posId); } catch (JSONException ignored) { }
			JSONObject inputOrder = new JSONObject();
			try { inputOrder.put("orderSubId", Integer.toString(1)); } catch (JSONException ignored) { }
			try { inputOrder.put("orderQty", Integer.toString(quantity_value)); } catch (JSONException ignored) { }
			try { inputOrder.put("orderType", Integer.toString(orderType3.code)); } catch (JSONException ignored) { }
			try { inputOrder.put("orderExpireDate", OrderBuilder.formatDate(orderExpireDate)); } catch (JSONException ignored) { }
			try { inputOrder.put("orderExpireTime", OrderBuilder.formatTime(orderExpireTime)); } catch (JSONException ignored) { }
			try { inputOrder.put("price", OrderBuilder.formatPrice(limitPrice)); } catch (JSONException ignored) { }
			try { inputOrder.put("triggerPrice", OrderBuilder.formatPrice(stopPrice)); } catch (JSONException ignored) { }
			try { exitOrder.put("inputOrderDtoOfFirst", inputOrder); } catch (JSONException ignored) { }
			// A single close still sends an array, holding one element, which matches the shape of
			// the bulk body.
			JSONArray exitOrders = new JSONArray();
			exitOrders.put(exitOrder);
			try { body.json.put("exitOrderDtos", exitOrders); } catch (JSONException ignored) { }
		}

		// Create order data for confirmation
		ArrayList<OrderConfirmDataInfo> orderData = new ArrayList<>();
		// 銘柄
		orderData.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT),
				symbolInfo.symbolText,
				mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),
				"通常",
				View.VISIBLE,
				true, false, false));
		// Bulk settlement shows the number of positions beside the quantity; other categories show
		// the straddle row with no value.
		if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) // 一括決済
		{
			// 一括決済 決済ポジション数 表示
			orderData.add(new OrderConfirmDataInfo(
					"決済ポジション数",
					closeOrderLayout.position.getPositionCount().formatWithCommas(),
					mContext.getString(R.string.DETAILVIEW_ORDER_QTY),
					quantity.formatWithCommas(),
					View.VISIBLE,
					true, false, false));
		}
		else
		{
			// ストラドル 建玉
			orderData.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE),
					null,
					mContext.getString(R.string.DETAILVIEW_ORDER_QTY),
					quantity.formatWithCommas(),
					View.VISIBLE,
					true, false, false));
		}
		// 売買
		orderData.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
				side.label,
				mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
				// 注文種類
				ExecutionType.detailLabel(OrderSubType.NORMAL, orderType3, side),
				View.VISIBLE,
				true, false, false));
		// Stays "-" for TNARI. For TSASI with 150.25 entered it shows limitPrice's text, and for
		// TCSASI it shows stopPrice's text.
		String orderPriceText = "-";
		if (orderType3 == ExecutionType.TSASI)
		{
			// 指値の場合
			orderPriceText = limitPrice.toString();
		}
		else if (orderType3 == ExecutionType.TCSASI)
		{
			// 逆指値の場合
			orderPriceText = stopPrice.toString();
		}
		// 注文レート
		orderData.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE),
				orderPriceText,
				null, null,
				View.VISIBLE,
				true, false, false));
		// The expiry is always shown as GTD with the entered date and time.
		orderData.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_START_DATETIME),
				OrderForm.getOrderExpireDateTimeText(ExpireType.GTD, orderExpireDate, orderExpireTime),
				null, null,
				View.VISIBLE,
				false, false, false));

		// Order confirmation view
		final OrderConfirmLayout orderConfirmView = new OrderConfirmLayout(mContext, orderData);
		orderConfirmView.setupLayoutWithOrderCategories(mOrderCategories);
		// Copied to a final local because orderBuilder is reassigned above, and a lambda may
		// capture only effectively final locals.
		final OrderBuilder finalorderBuilder = orderBuilder;
		// 注文結果
		orderConfirmView.setOrderListener((OrderListener.ACTION_TYPES actionType, Object param) -> submitTimedOrder(finalorderBuilder, actionType, param));
		openNextScreen(orderConfirmView);
	}

	public void submitTimedOrder(OrderBuilder finalorderBuilder, OrderListener.ACTION_TYPES actionType, Object param) {
			// hideProgress runs before progressDialog is replaced with the dialog returned by
			// showProgress.
			hideProgress();
			progressDialog = mContext.showProgress();
			// The request goes out with a fixed message label. The returned object gets one new
			// CloseOrderSTOCallbackListener through then and a second, separate instance as its
			// receiver.
			mContext.raptor.orderService.orderWithMessage("時間指定決済注文", finalorderBuilder).then(new CloseOrderSTOCallbackListener(this)).receiver = new CloseOrderSTOCallbackListener(this);
	}
}
