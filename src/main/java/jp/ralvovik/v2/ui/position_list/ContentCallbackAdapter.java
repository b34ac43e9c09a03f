/*
 * Adapts one content layout to two callback interfaces: onResolve hands a result to the layout's
 * close-order result method and returns that method's value, and accept routes an error to one of
 * two layout error methods.
 */
package jp.ralvovik.v2.ui.position_list;

import app.trading.Listener;
import app.trading.Transformer;

public final class ContentCallbackAdapter implements Transformer, Listener {

    public final int selector;
    public final PositionListContentLayout layout;

    public ContentCallbackAdapter(PositionListContentLayout layout, int selector) {
        this.selector = selector;
        this.layout = layout;
    }

    @Override
    public Object onResolve(Object result) {
        // The selector plays no part here, so every instance resolves results the same way.
        return this.layout.postCloseNariOrderResult(result);
    }

    @Override
    public void accept(Object error) {
        // Selector 1 sends the error to postCloseNariOrderError; any other value goes to
        // postPositionLockError.
        switch (this.selector) {
            case 1:
                this.layout.postCloseNariOrderError(error);
                return;
            default:
                this.layout.postPositionLockError(error);
                return;
        }
    }
}
