/*
 * Runs the time-specified order form (時間指定注文). setupLayout binds the views into inherited fields,
 * calls the base setup, restores the stored expiry date and time, and hides the rate area when
 * NARI is selected. executeOrder validates the form, maps the execution mode to a time-specified
 * type, fills either a correction payload or a new-order payload inside the chosen builder, and
 * opens a confirmation screen whose listener holds this layout and that builder.
 * onExecuteOrderAction sends the builder behind a progress dialog, and the static invoke methods
 * expose the private send and result methods to outside callers.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings;
import app.trading.Amount;
import app.trading.CorrectOrderBuilder;
import app.trading.DateUtil;
import app.trading.ExecutionMode;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.JsonBuilder;
import app.trading.OrderBuilder;
import app.trading.OrderGroup;
import app.trading.OrderRequestBuilder;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.OrderLog;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TextValue;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 時間指定注文画面.
 * 
 */
public class OpenOrderSTOPropertiesLayout extends OpenOrderPropertiesBaseLayout {
  /** ログ用. */
  private static final String TAG = OpenOrderSTOPropertiesLayout.class.getSimpleName();

  /**
   * Passes all three arguments to the base layout unchanged; no views are bound here, that happens
   * in setupLayout.
   */
  public OpenOrderSTOPropertiesLayout(MainActivity context, OrderGroup masterData,
                                      OrderUtils.ORDER_CATEGORIES mOrderCategory) {
    super(context, masterData, mOrderCategory);
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#getLayoutId()
   */
  @Override
  public int getLayoutId() {
    return R.layout.open_order_sto_properties_layout;
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#getRoundedRectBackgroundResources()
   */
  @Override
  public int[] getRoundedRectBackgroundResources() {
    // Ids of the rate and expiry background views; the rate one is the same view that
    // setupRateInputArea hides for NARI and that logOrderProperties checks.
    return new int[] {
        R.id.order_rate_background
      , R.id.order_expire_background
    };
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#getSegmentationControlList()
   */
  @Override
  public List<CustomSegmentedGroup> getSegmentationControlList() {
    // A new list is built on each call from the current field values, so it only holds the views
    // once setupLayout has assigned them; the order is execution mode, side, rate.
    List<CustomSegmentedGroup> groupList = new ArrayList<CustomSegmentedGroup>();
    groupList.add(super.orderTypeSegment);  // 執行条件
    groupList.add(super.sellBuySegment);    // 買／売
    groupList.add(super.rateSegment);       // レートセグメント
    return groupList;
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#getTextLabelResources()
   */
  @Override
  public int[] getTextLabelResources() {
    return new int[] {
        R.id.order_type_label
      , R.id.order_expire_label      // 有効期限時刻の文字
    };
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#logExpireTime(java.lang.String)
   */
  @Override
  public void logExpireTime(String id) {
    // The label text is read from the view on each call, so the log pairs what the screen
    // currently shows with the entered expiry time.
    TextView labelView = (TextView) mView.findViewById(R.id.order_expire_label);   // 有効期限時刻の文字
    log(id, labelView.getText().toString(), orderExpireTimeInput.getText().toString());
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#logOrderProperties(java.lang.String)
   */
  @Override
  public void logOrderProperties(String id) {
    logSide(id);
    // The rate is logged only while its background is visible, so a NARI order, whose rate area is
    // GONE, leaves no rate entry; side is always logged first and expiry last.
    if (mView.findViewById(R.id.order_rate_background).getVisibility() == View.VISIBLE) {
      logRateContents(id);
    }
    logExpireContents(id);
  }

  /***************************************************************************
   * 注文設定画面のレイアウト
   * ---------------------
   *
   ***************************************************************************/

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#setupLayout()
   */
  @Override
  public void setupLayout() {
    // Every view field is assigned before super.setupLayout() is called, so the base setup sees
    // them bound.
    sellBuySegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_sell_buy);     // 買／売のセグメントコントロール領域

    // Modes offered by this form, in order; executeOrder maps NARI to TNARI, SASI to TSASI and
    // CSASI to TCSASI.
    openOrderTypes = new ExecutionMode[]{
        ExecutionMode.NARI    // 成行
      , ExecutionMode.SASI     // 指値
      , ExecutionMode.CSASI  // 逆指値
    };
    orderTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_types);     // 執行条件のセグメントコントロール領域
    rateSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate);   // レート
    rateInput = (ImeSwitchableEditText) mView.findViewById(R.id.order_rate_input);   // レート（指値／逆指値指定）
    rateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.order_rate_diff_input);   // レート差
    orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);   // 有効期限
    orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);   // 有効期限時刻

    super.setupLayout();
    // Common values are initialized before the expiry time view is filled from orderExpireDate and
    // orderExpireTime, the two fields executeOrder later requires to be non-null.
    initCommonInputValue();

    // 保持しておいた日付、時間を表示する
    orderExpireTimeInput.setDateTime(DateUtil.combineDateTime(this.orderExpireDate, this.orderExpireTime));

    initInputValue(); // セグメント、ボタン等の初期値

    // Rate visibility is set last, after initInputValue has given the segments their first
    // selection.
    setupRateInputArea();
  }

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#setupRateInputArea()
   */
  @Override
  public void setupRateInputArea() {
    // Base rate setup runs first; this override only adds the visibility rule for the rate
    // background.
    super.setupRateInputArea();
    View selectedChild;
    // If no execution mode is selected yet, the background keeps its current visibility.
    if ((selectedChild = orderTypeSegment.getSelectedChild()) != null) {    // 執行条件がすでに選択されている場合
      mView.findViewById(R.id.order_rate_background).setVisibility(selectedChild.getTag() == ExecutionMode.NARI ? View.GONE : View.VISIBLE);   // 執行条件＝成行の場合はレート入力画面は表示しない
    }
  }

  /***************************************************************************
   * 注文入力
   ***************************************************************************/

  /* (非 Javadoc)
   * @see jp.ralvovik.v2.ui.order.open.OpenOrderPropertiesBaseLayout#executeOrder()
   */
  @Override
  public void executeOrder() {
    // Settings read here only feed the close-option text on the confirmation screen.
    AppSettings appSettings = mContext.getFXManager().getAppSettings(); // アプリケーション設定
    SymbolInfo symbolInfo = openOrderLayout.getCP();             // 通貨ペア
    HedgeFlag  straddle   = openOrderLayout.getStraddle();       // 両建

    // 執行条件(指定成行、指定指値、指定逆指値)
    ExecutionMode openOrderType = super.getOpenOrderType();
    // Stays null for any mode outside the three, which validateTrue below turns into an error
    // dialog.
    ExecutionType execOrderType = null;
    if (openOrderType == ExecutionMode.NARI) {
      execOrderType = ExecutionType.TNARI; // 指定成行
    } else if (super.getOpenOrderType() == ExecutionMode.SASI){
      execOrderType = ExecutionType.TSASI; // 指定指値
    } else if (super.getOpenOrderType() == ExecutionMode.CSASI){
      execOrderType = ExecutionType.TCSASI;// 指定逆指値
    }

    // Quantity comes from the parent OpenOrderLayout, not from this form, and is cast to int when
    // either payload is built.
    Amount          oderQty       = openOrderLayout.getQty();  				// 数量（数量ボタン）
    Side            side          = super.getSide();   				// 売／買
    // The pair's rate is looked up before validation (as in the other order layouts); this order
    // type does not use it.
    mContext.raptor.connectionState.findRate(openOrderLayout.getCP());

    // Checks run in order and stop at the first failure; the ValidateException message is shown in
    // a dialog and no request is built or screen opened.
    try {
      Validation.validateCP(symbolInfo);
      Validation.validateTrue(straddle != null, "両建を指定してください");
      Validation.validateTrue(execOrderType != null, "執行条件を指定してください");
      Validation.validateLot(symbolInfo, oderQty);
      Validation.validateTrue(side != null, "売買を指定してください");

      // price stays null for TNARI; every later use of it, in both payloads and the rate row, is
      // guarded by TSASI or TCSASI.
      FixedDecimal price = null;
      if (execOrderType == ExecutionType.TNARI) {  	// 指定成行
        // 実レートで執行
      } else if (execOrderType == ExecutionType.TSASI || execOrderType == ExecutionType.TCSASI) { // 指定指値、逆指値
        // One input holds the rate for both types: it becomes the limit price for TSASI and the
        // trigger price for TCSASI.
        price = FixedDecimal.parse(rateInput.getText().toString()); // 指定レート 指値／逆指値
        Validation.validatePrice(price, "指定レートに正しい値を入れてください");
      }

      // Both expiry parts are required for every mode, NARI included, since both payloads send
      // them as orderExpireDate and orderExpireTime.
      Validation.validateTrue(orderExpireDate != null && orderExpireTime != null,
              "指定時刻を指定してください");

      // E_ORDER_CHANGE_OPEN gets a CorrectOrderBuilder and the correction payload; every other
      // category gets an OrderRequestBuilder and the new-order payload.
      OrderBuilder req =
              this.mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN
                      ? new CorrectOrderBuilder()
                      : new OrderRequestBuilder();

      if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {

        // The correction targets the bundle's first order id.
        String  orderId       = orderBundle.getFirstOrderId();	// 注文ID
        int     tempQty       = (int) oderQty.value;			// 数量
        SimpleDate expireDate     = this.orderExpireDate;           // 指定日
        ExpireTime expireTime      = this.orderExpireTime;           // 指定時刻
        OrderLog request = req.request;
        // The request's closeSeq field is set to the correction service path.
        request.closeSeq = "/condor-server-ws/services/orderCorrectService/correctOrder";
        // 個々の項目の設定失敗は無視する
        JSONObject object = new JSONObject();
        try {
          object.put("orderId", orderId);
        } catch (JSONException e) {}
        try {
          object.put("orderQty", Integer.toString(tempQty));
        } catch (JSONException e) {}
        String openClose = OrderBuilder.openCloseCode(straddle);
        try {
          object.put("openClose", openClose);
        } catch (JSONException e) {}
        try {
          // Expiry type is sent empty; the explicit date and time carry the expiry instead.
          object.put("orderExpireType", "");
        } catch (JSONException e) {}
        String expireDateText = OrderBuilder.formatDate(expireDate);
        try {
          object.put("orderExpireDate", expireDateText);
        } catch (JSONException e) {}
        String expireTimeText = OrderBuilder.formatTime(expireTime);
        try {
          object.put("orderExpireTime", expireTimeText);
        } catch (JSONException e) {}
        // Exactly one price field gets the formatted rate: orderPrice for TSASI, triggerPrice for
        // TCSASI; for TNARI both are empty strings.
        String orderPrice = execOrderType == ExecutionType.TSASI ? OrderBuilder.formatPrice(price) : "";
        try {
          object.put("orderPrice", orderPrice);
        } catch (JSONException e) {}
        String triggerPrice = execOrderType == ExecutionType.TCSASI ? OrderBuilder.formatPrice(price) : "";
        try {
          object.put("triggerPrice", triggerPrice);
        } catch (JSONException e) {}
        try {
          // Adjustment and activation prices are sent empty by this form.
          object.put("adjPrice", "");
        } catch (JSONException e) {}
        try {
          object.put("activatePrice", "");
        } catch (JSONException e) {}
        // request.tag is cast to JsonBuilder; a builder whose tag is of another type throws
        // ClassCastException here.
        JsonBuilder params = (JsonBuilder) request.tag;
        try {
          // The correction object is nested under correctOrderDtoOfFirst; a JSONException here is
          // ignored, as with each field above.
          params.json.put("correctOrderDtoOfFirst", object);
        } catch (JSONException e) {}
      } else {
        // New-order path: fields go into a separate JsonBuilder that is nested into the request as
        // inputOrderDto.
        int tempQty       = (int) oderQty.value;			// 数量
        SimpleDate expireDate     = this.orderExpireDate;           // 指定日
        ExpireTime expireTime      = this.orderExpireTime;           // 指定時刻
        // Settings are fetched again the same way as appSettings above, here to supply closeSeq
        // and closeOption.
        AppSettings appSettings1 = mContext.getFXManager().getAppSettings();
        OrderLog request = req.request;
        // Here closeSeq is set to the new-order service path; it differs from the closeSeq payload
        // field filled from settings below.
        request.closeSeq = "/condor-server-ws/services/normalOrderService/executeNormalOrder";
        JsonBuilder inputOrder = new JsonBuilder();
        inputOrder.putInt("orderSubId", 1);
        inputOrder.putInt("symbolCode", symbolInfo.symbolCode);
        inputOrder.putString("orderQty", Integer.toString(tempQty));
        // Numeric codes go in with putInt, while quantity and the text fields use putString, e.g.
        // a quantity of 10000 is sent as "10000".
        inputOrder.putInt("orderType", execOrderType.code);
        inputOrder.putString("slippagePrice", "");
        inputOrder.putInt("side", side.code);
        inputOrder.putString("openClose", OrderBuilder.openCloseCode(straddle));
        inputOrder.putInt("straddle", straddle.code);
        inputOrder.putString("orderExpireType", "");
        inputOrder.putString("orderExpireDate", OrderBuilder.formatDate(expireDate));
        inputOrder.putString("orderExpireTime", OrderBuilder.formatTime(expireTime));
        // Same rule as the correction path: price for TSASI, triggerPrice for TCSASI, otherwise
        // empty.
        inputOrder.putString("price", execOrderType == ExecutionType.TSASI ? OrderBuilder.formatPrice(price) : "");
        inputOrder.putString("triggerPrice", execOrderType == ExecutionType.TCSASI ? OrderBuilder.formatPrice(price) : "");
        // Both settings values are sent as decimal strings, e.g. 2 becomes "2".
        inputOrder.putString("closeSeq", Integer.toString(appSettings1.getCloseSeq()));
        inputOrder.putString("closeOption", Integer.toString(appSettings1.getCloseOption()));
        ((JsonBuilder) request.tag).putObject("inputOrderDto", inputOrder);
      }

      // 注文確認画面を作成
      //-----------------------------------------------
      ArrayList<OrderConfirmDataInfo> infoList = new ArrayList<OrderConfirmDataInfo>();
      // Rows use two label/value pairs; the order method is always the fixed text 通常.
      OrderConfirmDataInfo item0 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT)
              , symbolInfo.symbolText
              , mContext.getString(R.string.DETAILVIEW_ORDER_METHOD)
              , "通常"
              , 0, true, false, false
      );
      infoList.add(item0);

      OrderConfirmDataInfo item2 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_STRADDLE)
              , straddle.shortLabel
              , mContext.getString(R.string.DETAILVIEW_ORDER_QTY)
              , oderQty.formatWithCommas()
              , 0, true, false, false
      );
      infoList.add(item2);

      // The close-option row fills only its first pair, with the second label and value null, and
      // uses a different flag set from the other rows.
      OrderConfirmDataInfo item3 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION)
              , OrderForm.getCloseOptionText(straddle, appSettings, orderBundle)
              ,null
              , null
              , 0, false, true, false
      );
      infoList.add(item3);

      // The order-type text is derived from OrderSubType.NORMAL, the time-specified type and the
      // side.
      OrderConfirmDataInfo item4 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL)
              , side.label
              , mContext.getString(R.string.DETAILVIEW_ORDER_TYPE)
              , ExecutionType.detailLabel(OrderSubType.NORMAL, execOrderType, side)
              , 0, true, false, false
      );
      infoList.add(item4);

      String rateText = "-";                                              // デフォルトの値(成行)
      if (execOrderType == ExecutionType.TSASI || execOrderType == ExecutionType.TCSASI) { // 指定指値/逆指値
        // price is non-null here because the same TSASI/TCSASI test guarded its parsing and
        // validation.
        rateText = price.toString();                                        // 指定指値/逆指値のレート値
      }
      OrderConfirmDataInfo item5 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_ORDER_PRICE)
              , rateText
              , null
              , null
              , 0, true, false, false
      );
      infoList.add(item5);

      // The stored date and time are formatted as a GTD expiry but shown under the start date/time
      // label.
      OrderConfirmDataInfo item7 = new OrderConfirmDataInfo(
              mContext.getString(R.string.DETAILVIEW_ORDER_START_DATETIME)
              , OrderForm.getOrderExpireDateTimeText(
                      ExpireType.GTD
                      , orderExpireDate
                      , orderExpireTime
              )
              , null
              , null
              , 0, false, false, false
      );
      infoList.add(item7);

      // The confirm screen is set up for this category and given a listener (index 2) holding this
      // layout and the built request before it is opened.
      OrderConfirmLayout orderConfirmLayout = new OrderConfirmLayout(mContext, infoList);
      orderConfirmLayout.setupLayoutWithOrderCategories(this.mOrderCategories);
      orderConfirmLayout.setOrderListener(new OpenOrderDispatchListener(2, OpenOrderSTOPropertiesLayout.this, req));
      openNextScreen(orderConfirmLayout);
    } catch (Validation.ValidateException e) {
      // Shows only the validation message with a close button; the method returns without sending
      // anything.
      mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
      return;
    }
  }

  /**
   * 注文応答（注文履歴付き）.
   * @param result 注文応答
   * @return 常に null
   */
  private Object onOrderResultWithHistory(Object result) {
    // Any result that is not a TextValue throws ClassCastException before the progress dialog is
    // hidden.
    showOrderResultDialogWithOrderHistory((TextValue) result);
    hideProgress();
    return null;
  }

  /**
   * 注文応答（注文履歴なし）.
   * @param result 注文応答
   */
  private void onOrderResult(Object result) {
    // Same cast as the history variant; the dialog is shown before progress is hidden.
    showOrderResultDialog((TextValue) result);
    hideProgress();
  }

  /**
   * 注文を実行するアクション.
   * @param request 送信する注文
   * @param actionType 確認画面での操作
   * @param returnDetailView 確認画面から渡される値
   */
  @SuppressWarnings("deprecation")
  private void onExecuteOrderAction (
            OrderBuilder request,
            OrderListener.ACTION_TYPES actionType,
            Object returnDetailView) {
    // プログレスダイアログを閉じる
    hideProgress();

    // プログレスダイアログを表示して注文を送信する
    progressDialog = mContext.showProgress();
    // Any earlier dialog is closed before the new one is stored, so progressDialog tracks only the
    // latest; then() receives one StoResponseHandler and the returned object's receiver another,
    // both bound to this layout.
    mContext.raptor.orderService.orderWithType("時間指定注文", request).then(new StoResponseHandler(this)).receiver = new StoResponseHandler(this);
  }

  /** 注文応答（注文履歴なし）の呼び出し口. */
  public static void invokeOrderResult(OpenOrderSTOPropertiesLayout layout, Object result) {
    // Lets a handler holding only the layout reach the private no-history result method.
    layout.onOrderResult(result);
  }

  /** 注文応答（注文履歴付き）の呼び出し口. */
  public static Object invokeOrderResultWithHistory(OpenOrderSTOPropertiesLayout layout, Object result) {
    // Returns what the private method returns, which is always null.
    return layout.onOrderResultWithHistory(result);
  }

  /** 注文を実行するアクションの呼び出し口. */
  public static void invokeExecuteOrderAction(OpenOrderSTOPropertiesLayout layout, OrderBuilder request,
                                              OrderListener.ACTION_TYPES actionType, Object returnDetailView) {
    layout.onExecuteOrderAction(request, actionType, returnDetailView);
  }

}
