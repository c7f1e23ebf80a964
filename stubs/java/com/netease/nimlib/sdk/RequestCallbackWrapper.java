// Stand-in for the messaging SDK's request callback.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> {
    public abstract void onResult(int code, T result, Throwable exception);
}
