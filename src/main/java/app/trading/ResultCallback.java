/*
 * Moves an order request's outcome onto the client's push scheduler, so the follow-up runs as a
 * scheduled task. accept wraps the result in an OrderResultTask. onResolve ignores its argument,
 * schedules a DispatchTask with code 24 carrying the callback and listener, and returns null.
 */
package app.trading;

import app.dispatch.DispatchTask;

public final class ResultCallback implements Listener, Transformer {
    public final int kind;
    public final OrderService viewModel;
    public final OrderLog callback;
    public final EventRelay listener;

    public ResultCallback(OrderService viewModel, OrderLog callback, EventRelay listener, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void accept(Object result) {
        // Hand the result to a task on the client's scheduler.
        switch (this.kind) {
            // The callback's kind maps to the task's kind: 0 gives 3, 1 gives 1 and any other
            // value gives 4; OrderActionTask's order-id branch builds this with kind 1.
            case 0:
                OrderService vm = this.viewModel;
                OrderLog callback = this.callback;
                vm.client.pushClient.schedule(new OrderResultTask(vm, result, callback, this.listener, 3));
                return;
            case 1:
                OrderService vm2 = this.viewModel;
                OrderLog callback2 = this.callback;
                vm2.client.pushClient.schedule(new OrderResultTask(vm2, result, callback2, this.listener, 1));
                return;
            default:
                OrderService vm3 = this.viewModel;
                OrderLog callback3 = this.callback;
                vm3.client.pushClient.schedule(new OrderResultTask(vm3, result, callback3, this.listener, 4));
                return;
        }
    }

    @Override
    public final Object onResolve(Object error) {
        // Surface the failure to the caller via a dispatch task.
        this.viewModel.client.pushClient.schedule(new DispatchTask(24, this.callback, this.listener));
        return null;
    }
}
