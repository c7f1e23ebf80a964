// Stand-in for the messaging SDK's sign-in: accepts any account, then caches its own user info.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.SdkCore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.PendingResult;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.Collections;

public class AuthService {
    public PendingResult<LoginInfo> login(LoginInfo info) {
        SdkCore.setAccount(info.getAccount());
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(info.getAccount()));
        return new PendingResult<>(200, info);
    }
}
