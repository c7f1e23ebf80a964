/*
 * Holds the sign-in result in one static field: the login callback stores it and other code reads
 * it back.
 */
package app.chat;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Keeps the login info that the sign-in gave.
 */
public class AccountHolder {
    private static LoginInfo loginInfo;

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(LoginInfo info) {
        loginInfo = info;
    }
}
