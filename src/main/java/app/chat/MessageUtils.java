/*
 * Turns SDK messages into plain maps for the Flutter side and decides which messages may be marked
 * read.
 */
package app.chat;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtils {

    /**
     * Each message becomes a map of plain values, the form the Flutter side reads.
     */
    public static List<Map<String, Object>> convertMessages(List<IMMessage> messages) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (IMMessage message : messages) {
            Map<String, Object> map = new HashMap<>();
            map.put("uuid", message.getUuid());
            map.put("sessionId", message.getSessionId());
            // Session type goes out as its numeric value, while message type, status and direction
            // go out as enum names such as In or unread.
            map.put("sessionType", message.getSessionType().getValue());
            map.put("msgType", message.getMsgType().name());
            map.put("content", message.getContent());
            map.put("status", message.getStatus().name());
            map.put("direction", message.getDirect().name());
            map.put("fromAccount", message.getFromAccount());
            map.put("time", message.getTime());
            // The attachment goes out as its own JSON text, or null when the message has none.
            map.put("attachment", message.getAttachment() != null ? message.getAttachment().toJson() : null);
            result.add(map);
        }
        return result;
    }

    /**
     * Only a received message that is not read yet can be marked read.
     */
    public static boolean canMarkRead(IMMessage message) {
        // Outgoing messages and incoming ones that are already read both give false.
        return message.getDirect() == MsgDirectionEnum.In && message.getStatus() != MsgStatusEnum.read;
    }
}
