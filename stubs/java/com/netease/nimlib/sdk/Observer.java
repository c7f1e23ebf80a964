// Stand-in for the messaging SDK's event observer.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
