// Stand-in for the messaging SDK's login info.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String account;

    /**
     * The SDK's LoginInfo also takes a token, while this stub holds only the account.
     */
    public LoginInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
