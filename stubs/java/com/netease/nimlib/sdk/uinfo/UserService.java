// Stand-in for the messaging SDK's user service: a local cache, filled from the server side on fetch.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.CloudServer;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, UserInfo> cache = new HashMap<>();

    public UserInfo getUserInfo(String account) {
        return cache.get(account);
    }

    /**
     * Fills the cache at once; the SDK's fetch is asynchronous.
     */
    public void fetchUserInfo(List<String> accounts) {
        for (String account : accounts) {
            UserInfo info = CloudServer.user(account);
            if (info != null) {
                cache.put(account, info);
            }
        }
    }
}
