// Stand-in for the messaging SDK's user info.
package com.netease.nimlib.sdk.uinfo.model;

public class UserInfo {
    private final String account;
    private final String name;

    public UserInfo(String account, String name) {
        this.account = account;
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }
}
