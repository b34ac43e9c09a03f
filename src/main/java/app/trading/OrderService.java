/*
 * Submits order and settlement requests for a TradingClient without blocking the caller. Each
 * method builds an HttpRequest from a request entry, using its closeSeq as the action name and its
 * tag as the JSON body plus the session id. It wraps the request with an OrderLog and a fresh
 * EventRelay in a task and enqueues that task on the client's worker looper. It returns the
 * relay's promise for the caller to chain on. The builder-based methods differ only in the log
 * memo and the task mode, and buildErrorMessages turns a failure object into display texts.
 */
package app.trading;

import app.check.CommonUtils;
import app.settings.RequestTask;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public final class OrderService {

	public final TradingClient client;

	public final ArrayList pendingEvents = new ArrayList();

	public OrderService(TradingClient client){
		this.client=client;
	}

	public final Promise orderWithType(String orderMemoEn, OrderBuilder orderBuilder) {

		final EventRelay handler = new EventRelay();
		OrderLog logEntry = new OrderLog(orderMemoEn, null);

		OrderLog req = orderBuilder.request;

		HttpRequest reqBody = client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		
		OrderActionTask task = new OrderActionTask(this
				, reqBody, orderBuilder
				, logEntry, handler, orderMemoEn, 2);
		this.client.logger.enqueue(task);
		return handler.queue;
	}

	public final Promise orderWithLabel(String symbolText, OrderBuilder orderBuilder) {
		final EventRelay handler = new EventRelay();
		// Unlike the other builder methods, the log entry gets a detail string built from the
		// builder's labels with a comma separator, and the task gets mode 3.
		OrderLog reqLog = new OrderLog(symbolText, CommonUtils.joinToString(orderBuilder.labels, "", ",", ""));
		OrderLog req = orderBuilder.request;

		HttpRequest reqBody = client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		OrderActionTask task = new OrderActionTask(this
				, reqBody, orderBuilder
				, reqLog, handler, symbolText, 3);
		this.client.logger.enqueue(task);
		return handler.queue;
	}
	
	public final Promise settleOrder(OrderBuilder orderBuilder) {
		final EventRelay handler = new EventRelay();
		// Settlement uses one fixed memo for both the log and the task, and mode 0.
		OrderLog logEntry = new OrderLog("決済注文", null);

		OrderLog req = orderBuilder.request;

		HttpRequest reqBody = client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		OrderActionTask task = new OrderActionTask(this
				, reqBody, orderBuilder
				, logEntry, handler, "決済注文", 0);
		this.client.logger.enqueue(task);
		return handler.queue;
	}

	/**
	 * Same steps as orderWithType, but the task gets mode 1.
	 */
	public final Promise orderWithMessage(String orderMemoEn, OrderBuilder orderBuilder) {
		final EventRelay handler=new EventRelay();
		OrderLog logEntry = new OrderLog(orderMemoEn, null);

		OrderLog req = orderBuilder.request;

		HttpRequest reqBody = client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		OrderActionTask task = new OrderActionTask(this
				, reqBody, orderBuilder
				, logEntry, handler, orderMemoEn, 1);
		this.client.logger.enqueue(task);
		return handler.queue;
	}

	/**
	 * Returns two strings: index 0 is a multi-line message that ends by pointing to the order
	 * history, and index 1 is a short popup text. The cases are checked in order: null,
	 * ApiResponse, NetworkError by its cause, and then any other type by its class name.
	 */
	public static String[] buildErrorMessages(Object err) {
		final String msg;
		final String popupMsg;
		if (err == null) {
			msg = "注文送信中、予期しないエラーが発生しました(err=null)" + "\n" + "詳細は注文履歴をご確認ください";
			popupMsg = "予期せぬエラー(err=null)";
		} else if (err instanceof ApiResponse) {
			final ApiResponse ae = (ApiResponse) err;
			// An ApiResponse supplies its own message for both texts.
			msg = ae.getMessage();
			popupMsg = ae.getMessage();
		} else if (err instanceof NetworkError) {
			final NetworkError e = (NetworkError) err;
			// A NetworkError is classified by its cause: an ApiException shows its error code, a
			// SocketTimeoutException gives a timeout text, and any other cause shows its class
			// name.
			if (e.cause == null) {
				msg = "注文送信中、予期しないエラーが発生しました(ex==null)" +
						"\n" +
						"詳細は注文履歴をご確認ください";
				popupMsg = "予期せぬエラー(ex==null)";
			} else if (e.cause instanceof ApiException) {
				ApiException err2 = (ApiException) e.cause;
				msg = String.format("注文送信中、通信エラーが発生しました。res=%s\n詳細は注文履歴をご確認ください", err2.errorCode);
				popupMsg = String.format("通信エラー。res=%s", err2.errorCode);
			} else if (e.cause instanceof SocketTimeoutException) {
				msg = "注文送信がタイムアウトしました" +
						"\n" +
						"詳細は注文履歴をご確認ください";
				popupMsg = "タイムアウト";
			} else {
				// For example, a java.net.UnknownHostException cause puts that fully qualified
				// name into both texts.
				msg = String.format("注文送信中、通信エラーが発生しました。%s\n詳細は注文履歴をご確認ください", e.cause.getClass().getName());
				popupMsg = String.format("通信エラー。%s", e.cause.getClass().getName());
			}
		} else {
			msg = String.format("注文送信中、予期しないエラーが発生しました(err=%s)\n詳細は注文履歴をご確認ください", err.getClass().getName());
			popupMsg = String.format("予期せぬエラー(err=%s)", err.getClass().getName());
		}
		return new String[] {msg, popupMsg};

	}

	/**
	 * Settles every position of one symbol. The request comes from buildSettlementRequest with a
	 * null side, and the task is a RequestTask, not an OrderActionTask.
	 */
	public final Promise settleAll(SymbolInfo symbolInfo) {
		EventRelay handler = new EventRelay();
		OrderLog req = OrderBuilder.buildSettlementRequest(symbolInfo, null);
		OrderLog logEntry = new OrderLog("通貨ペア別全決済", symbolInfo.symbolText);
		HttpRequest reqBody = this.client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		RequestTask task = new RequestTask(this, reqBody, logEntry, handler, symbolInfo);
		this.client.logger.enqueue(task);
		return handler.queue;
	}

	public final Promise settleBySide(SymbolInfo symbolInfo,Side side) {
		EventRelay handler = new EventRelay();
		String logMemo = symbolInfo.symbolText + " " + side.label;
		// Passing the side narrows the settlement request. The memo, made of the symbol text, a
		// space and the side label, goes into both the log detail and the task.
		OrderLog req = OrderBuilder.buildSettlementRequest(symbolInfo, side);
		OrderLog logEntry = new OrderLog("売買別成行全決済", logMemo);
		HttpRequest reqBody = this.client.createRequestWithCookies((String) req.closeSeq, (JsonBuilder) req.tag);
		// This OrderActionTask constructor takes no builder and no mode.
		OrderActionTask task = new OrderActionTask(this, reqBody, logEntry, handler, logMemo);
		this.client.logger.enqueue(task);
		return handler.queue;
	}
	
}
