// Replacement for xUtils 2's ResponseInfo (not served by Maven Central): the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Only the result here; xUtils's also carries the status and headers.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
