/*
 * Pairs a failure with a context string and turns it into a user-facing message, choosing the
 * wording by the failure's type.
 */
package app.trading;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class NetworkError {
    public final Throwable cause;
    public final String context;

    public NetworkError(String context, IOException cause) {
        this.cause = cause;
        this.context = context;
    }

    public final String describe() {
        // ApiException and SocketTimeoutException are both IOExceptions, so they are checked
        // before the general IOException branch, which would otherwise give them its generic
        // wording.
        Throwable err = this.cause;
        if (err instanceof ApiException) {
            return String.format("通信エラーが発生しました。(%s)", ((ApiException) err).errorCode);
        }
        if (err instanceof SocketTimeoutException) {
            return String.format("時間内に通信が完了しませんでした。電波の良いところで再度お試しください。");
        }
        // UnknownHostException and SocketException show only the exception's class name, not its
        // message.
        if ((err instanceof UnknownHostException) || (err instanceof SocketException)) {
            return String.format("通信エラーが発生しました。通信環境をご確認ください。\n(%s)", err.getClass().getSimpleName());
        }
        if (err instanceof IOException) {
            return String.format("通信エラーが発生しました。通信環境をご確認ください。\n%s",
                    String.format("%s\n(%s : %s)", this.context, err.getClass().getSimpleName(), err.getMessage()));
        }
        // A null cause still yields text: the word null followed by the context.
        if (err == null) {
            return String.format("null\n%s", this.context);
        }
        return String.format("エラーが発生しました。\n%s",
                String.format("%s\n(%s : %s)", this.context, err.getClass().getSimpleName(), err.getMessage()));
    }
}
