// Stand-in for the messaging SDK's core: the signed-in account.
package com.netease.nimlib;

public final class SdkCore {
    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String value) {
        account = value;
    }
}
