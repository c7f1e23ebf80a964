// Stand-in for the messaging SDK's user info.
package com.netease.nimlib.sdk.uinfo.model;

public class UserInfo {
    private final String name;

    public UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
