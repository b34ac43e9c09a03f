/*
 * Carries a server error code as both the exception message and errorCode.
 */
package app.trading;

import java.io.IOException;

public final class ApiException extends IOException {
    public final String errorCode;

    public ApiException(String code) {
        super(code);
        this.errorCode = code;
    }
}
