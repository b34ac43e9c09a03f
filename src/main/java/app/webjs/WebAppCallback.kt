/*
 * Sends network results to a JS function in a WebView, tagged with jsCallbackId. onResolve handles
 * a successful raw response, and accept handles an ApiResponse or a NetworkError. Each path
 * encodes its text with WebAppBridge.encodeParam and posts a runnable to myMgr.contentView. That
 * runnable carries the bridge, the encoded values, the callback id and an integer code, so the JS
 * call runs later from the view's queue rather than inside this method.
 */
package app.webjs

import app.logging.AppLogger
import app.task.DispatchTask
import app.trading.ApiResponse
import app.trading.Listener
import app.trading.NetworkError
import app.trading.RawResponse
import app.trading.Transformer

/**
 * WebApp Callback
 *
 * 通信結果をjsCallbackId付きでWebView上のJS関数処理に渡します
 */
class WebAppCallback(val myMgr: WebAppBridge, val jsCallbackId: String) :
    Transformer, Listener {

    /**
     * jsCallbackIdを付与し、WebView上のJS関数処理に委譲(正常)
     *
     * @param resp normal response param
     * @return post結果
     */
    override fun onResolve(resp: Any?): Any? {
        //jsonパース
        val jsonRes = (resp as RawResponse).parseJson().toString()
        //jsonをエンコード
        val param = WebAppBridge.encodeParam(jsonRes)
        //jsの呼び出し
        AppLogger.info("Test", "sendRequest : $jsonRes")
        // resp must be a RawResponse, and null or any other type throws at the cast. The integer
        // code is 2 here, while the error paths use 3 and 7. The value returned is whatever the
        // post call returns.
        return myMgr.contentView.post(
            JsCallbackRunnable(
                myMgr,
                param,
                jsCallbackId,
                2
            )
        )
    }

    /**
     * jsCallbackIdを付与し、WebView上のJS関数処理に委譲(エラー)
     *
     * @param resp error response param
     */
    override fun accept(resp: Any?) {
        val contentView = myMgr.contentView
        // An ApiResponse goes to DispatchTask with both the response and its message encoded. A
        // NetworkError sends only its describe() text. Any other type, or null, posts nothing.
        if (resp is ApiResponse) {
            //レスポンスを文字列化してエンコード
            val param = WebAppBridge.encodeParam(resp.response.toString())
            //レスポンスメッセージをエンコード
            val msg = WebAppBridge.encodeParam(resp.message)
            //jsの呼び出し
            contentView.post(
                DispatchTask(
                    myMgr,
                    param,
                    msg,
                    jsCallbackId,
                    7
                )
            )
        } else if (resp is NetworkError) {
            //エラーメッセージをエンコード
            val msg = WebAppBridge.encodeParam(resp.describe())
            //jsの呼び出し
            contentView.post(
                JsCallbackRunnable(
                    myMgr,
                    msg,
                    jsCallbackId,
                    3
                )
            )
        }
    }
}
