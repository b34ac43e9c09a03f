/*
 * Reports an order outcome as error text. run turns the payload into messages with
 * OrderService.buildErrorMessages, logs element 1 to the OrderLog, and posts element 0, wrapped in
 * a TextValue, to the EventRelay. Every kind runs exactly these steps, so kind does not change
 * behaviour.
 */
package app.trading;

public final class OrderResultTask implements Runnable {
    public final int kind;
    public final OrderService session;
    public final Object payload;
    public final OrderLog messageSink;
    public final EventRelay resultSink;

    public OrderResultTask(OrderService orderService, Object obj, OrderLog orderLog, EventRelay eventRelay, int kind) {
        this.kind = kind;
        this.session = orderService;
        this.payload = obj;
        this.messageSink = orderLog;
        this.resultSink = eventRelay;
    }

    @Override 
    public final void run() {
        switch (kind) {
            case 0:
                // buildErrorMessages must return at least two elements, or reading element 1
                // throws ArrayIndexOutOfBoundsException.
                String[] messages = OrderService.buildErrorMessages(this.payload);
                // Logging happens before posting, so the log entry exists when the relay receives
                // the text.
                this.messageSink.logError(messages[1]);
                // Only the first message is posted; the second goes only to the log.
                this.resultSink.postNow(new TextValue(messages[0]));
                return;
            case 1:
                String[] messages2 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages2[1]);
                this.resultSink.postNow(new TextValue(messages2[0]));
                return;
            case 2:
                String[] messages3 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages3[1]);
                this.resultSink.postNow(new TextValue(messages3[0]));
                return;
            case 3:
                String[] messages4 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages4[1]);
                this.resultSink.postNow(new TextValue(messages4[0]));
                return;
            case 4:
                String[] messages5 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages5[1]);
                this.resultSink.postNow(new TextValue(messages5[0]));
                return;
            case 5:
                String[] messages6 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages6[1]);
                this.resultSink.postNow(new TextValue(messages6[0]));
                return;
            // Kind 6 and any other value not matched above land here.
            default:
                String[] messages7 = OrderService.buildErrorMessages(this.payload);
                this.messageSink.logError(messages7[1]);
                this.resultSink.postNow(new TextValue(messages7[0]));
                return;
        }
    }

}
