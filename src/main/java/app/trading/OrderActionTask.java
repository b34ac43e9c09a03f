/*
 * Runs one order request as a scheduled task: each branch starts the HTTP request through the
 * service's client, passes a success handler to then(), and sets the returned object's receiver
 * field to a failure handler. Kinds 0 to 3 take an OrderBuilder payload and first add a new
 * OrderSubmitter to the service's pendingEvents list; they differ only in the handler classes and
 * kind codes they attach. Any other kind, which the five-argument constructor sets, treats the
 * payload as an order id string and registers no submitter. All inputs are fixed at construction.
 */
package app.trading;

public final class OrderActionTask implements Runnable {
    public final int kind;
    public final OrderService orderRepository;
    public final HttpRequest orderSource;
    /**
     * Holds an OrderBuilder for kinds 0 to 3 and an order id String otherwise; run casts it by
     * kind, so a payload of the wrong type for the kind throws ClassCastException.
     */
    public final Object payload;
    public final OrderLog callback;
    public final EventRelay listener;
    /**
     * Only forwarded to the handlers; the branches call it an error tag, continuation id, position
     * check or close context, but this class never reads its contents.
     */
    public final String statusText;

    public OrderActionTask(OrderService orderRepository, HttpRequest orderSource, OrderBuilder payload, OrderLog callback, EventRelay listener, String statusText, int kind) {
        this.kind = kind;
        this.orderRepository = orderRepository;
        this.orderSource = orderSource;
        this.payload = payload;
        this.callback = callback;
        this.listener = listener;
        this.statusText = statusText;
    }

    /**
     * Builds the order-id variant: kind is fixed at 4, so run takes the default branch, and the
     * status text is a fixed string rather than one from the caller.
     */
    public OrderActionTask(OrderService orderRepository, HttpRequest orderSource, OrderLog callback, EventRelay listener, String payload) {
        this.kind = 4;
        this.orderRepository = orderRepository;
        this.orderSource = orderSource;
        this.callback = callback;
        this.listener = listener;
        this.statusText = "\u58f2\u8cb7\u5225\u6210\u884c\u5168\u6c7a\u6e08";
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OrderBuilder marketOrder = (OrderBuilder) this.payload;
                OrderLog callback = this.callback;
                EventRelay listener = this.listener;
                String errorTag = this.statusText;

                OrderService marketRepository = this.orderRepository;

                // Register a submitter that tracks this request.
                OrderSubmitter submitter = new OrderSubmitter(marketRepository);
                // The submitter is registered before the request is started, so it is already
                // listed when either handler given it is created.
                marketRepository.pendingEvents.add(submitter);

                Promise reservation = marketRepository.client.startRequest(this.orderSource);
                // The success handler is an OrderIdsHandler with kind 1 and the receiver an
                // OrderResponseHandler with kind 3, and both share the submitter registered above.
                reservation.then(new OrderIdsHandler(marketRepository, marketOrder, submitter, callback, listener, errorTag, 1))
                        .receiver = new OrderResponseHandler(marketRepository, submitter, callback, listener, 3);
                return;
            case 1:
                OrderBuilder submitOrder = (OrderBuilder) this.payload;
                OrderLog resultCallback = this.callback;
                EventRelay resultListener = this.listener;
                String continuationId = this.statusText;

                OrderService repository = this.orderRepository;

                // Register a submitter that tracks this request.
                OrderSubmitter newSubmitter = new OrderSubmitter(repository);
                repository.pendingEvents.add(newSubmitter);

                Promise idRequest = repository.client.startRequest(this.orderSource);
                // Unlike kinds 0 and 3, the success handler here is an OrderIdsCallback, which is
                // not given the submitter; only the receiver gets it.
                idRequest.then(new OrderIdsCallback(repository, submitOrder, resultCallback, resultListener, continuationId, 0))
                        .receiver = new OrderResponseHandler(repository, newSubmitter, resultCallback, resultListener, 0);
                return;
            case 2:
                OrderBuilder entryOrder = (OrderBuilder) this.payload;
                OrderLog entryCallback = this.callback;
                EventRelay entryListener = this.listener;
                String checkPosition = this.statusText;

                OrderService entryRepository = this.orderRepository;

                // Register a submitter that tracks this request.
                OrderSubmitter entrySubmitter = new OrderSubmitter(entryRepository);
                entryRepository.pendingEvents.add(entrySubmitter);

                Promise entryRequest = entryRepository.client.startRequest(this.orderSource);
                // Same shape as kind 1, but both the OrderIdsCallback and the OrderResponseHandler
                // use kind 1.
                entryRequest.then(new OrderIdsCallback(entryRepository, entryOrder, entryCallback, entryListener, checkPosition, 1))
                        .receiver = new OrderResponseHandler(entryRepository, entrySubmitter, entryCallback, entryListener, 1);
                return;
            case 3:
                OrderBuilder closeOrder = (OrderBuilder) this.payload;
                OrderLog closeCallback = this.callback;
                EventRelay closeListener = this.listener;
                String closeContext = this.statusText;

                OrderService closeRepository = this.orderRepository;

                // Register a submitter that tracks this request.
                OrderSubmitter closeSubmitter = new OrderSubmitter(closeRepository);
                closeRepository.pendingEvents.add(closeSubmitter);

                Promise closeRequest = closeRepository.client.startRequest(this.orderSource);
                // Mirrors kind 0, with an OrderIdsHandler of kind 0 and an OrderResponseHandler of
                // kind 2 sharing the submitter.
                closeRequest.then(new OrderIdsHandler(closeRepository, closeOrder, closeSubmitter, closeCallback, closeListener, closeContext, 0))
                        .receiver = new OrderResponseHandler(closeRepository, closeSubmitter, closeCallback, closeListener, 2);
                return;
            default:
                OrderLog cancelCallback = this.callback;
                EventRelay cancelListener = this.listener;
                String deleteTag = this.statusText;
                String orderId = (String) this.payload;

                OrderService cancelSubject = this.orderRepository;
                Promise cancelTask = cancelSubject.client.startRequest(this.orderSource);
                // Uses the OrderIdsCallback overload that takes the order id instead of a builder,
                // and sets a ResultCallback with kind 1 as the receiver.
                cancelTask.then(new OrderIdsCallback(cancelSubject, cancelCallback, cancelListener, deleteTag, orderId))
                        .receiver = new ResultCallback(cancelSubject, cancelCallback, cancelListener, 1);
                return;
        }
    }
}
