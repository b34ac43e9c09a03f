package app.webjs;

import app.check.CommonUtils;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * Webアプリ用ブリッジクラスの通信結果のコールバック
 * */
public final class RequestCallback implements Transformer, Listener {
    public final WebAppBridge bridge;

    public RequestCallback(WebAppBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final Object transform(Object it) {
        WebAppBridge bridge = this.bridge;
        CommonUtils.requireNonNullParam(bridge, "this$0");
        RequestResultRunnable runnable = new RequestResultRunnable(bridge, it, 1);
        return bridge.contentView.post(runnable);
    }

    @Override
    public final void accept(Object it) {
        WebAppBridge bridge = this.bridge;
        CommonUtils.requireNonNullParam(bridge, "this$0");
        RequestResultRunnable runnable = new RequestResultRunnable(bridge, it, 0);
        bridge.contentView.post(runnable);
    }
}
