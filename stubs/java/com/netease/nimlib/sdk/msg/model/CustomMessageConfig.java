// Stand-in for the messaging SDK's per-message settings.
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enableUnreadCount = true;
}
