// Replacement for xUtils 2's HttpException (not served by Maven Central): a failed request (its HTTP status in the message when an answer came).
package com.lidroid.xutils.exception;

/**
 * Keeps no status code; xUtils's has getExceptionCode.
 */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
