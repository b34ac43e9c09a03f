/*
 * Runs one step of starting a trading session, chosen by kind. Kind 0 sets the client's retry
 * count to 1, starts a session through ServiceTask, and attaches ResponseHandlers of kinds 0 and 1
 * as the success handler and the receiver. The other kinds schedule a ConnectionTask, 12 for kind
 * 1 and 11 otherwise, on the client's push scheduler and then post null to the callback.
 */
package app.trading;

public final class SessionStartTask implements Runnable {
    public final int kind;
    public final TradingClient viewModel;
    public final EventRelay callback;

    public SessionStartTask(TradingClient viewModel, EventRelay callback, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Start the request and wire up its completion handlers.
                EventRelay done = this.callback;
                TradingClient client = this.viewModel;
                client.retryTimes = 1;
                // The ServiceTask result is cast to Promise, so kind 0 of that task must return
                // one; the retry count is set before the call.
                Promise session = (Promise) new ServiceTask(client, 0).onResolve(null);
                session.then(new ResponseHandler(client, done, 0)).receiver = new ResponseHandler(client, done, 1);
                return;
            case 1:
                // Schedule a follow-up task and notify the caller.
                TradingClient retryClient = this.viewModel;
                retryClient.pushClient.schedule(new ConnectionTask(retryClient, 12));
                this.callback.post(null);
                return;
            default:
                // Schedule a follow-up task and notify the caller.
                TradingClient reconnectClient = this.viewModel;
                reconnectClient.pushClient.schedule(new ConnectionTask(reconnectClient, 11));
                this.callback.post(null);
                return;
        }
    }
}
