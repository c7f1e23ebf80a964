// Stand-in for the messaging SDK's message attachment.
package com.netease.nimlib.sdk.msg.model;

public interface Attachment {
    String toJson();
}
