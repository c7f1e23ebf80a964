// Stand-in for the messaging SDK's message types.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, image, audio, video, tip, custom
}
