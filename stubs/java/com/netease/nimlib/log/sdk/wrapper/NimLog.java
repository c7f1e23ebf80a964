// Stand-in for the messaging SDK's log: writes through android.util.Log.
package com.netease.nimlib.log.sdk.wrapper;

import android.util.Log;

public final class NimLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
