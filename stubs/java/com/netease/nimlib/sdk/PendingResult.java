// Stand-in for the messaging SDK's pending request: the stand-in answers at once, so the callback runs when set.
package com.netease.nimlib.sdk;

public final class PendingResult<T> {
    private final int code;
    private final T result;

    public PendingResult(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(RequestCallbackWrapper<T> callback) {
        callback.onResult(code, result, null);
    }
}
