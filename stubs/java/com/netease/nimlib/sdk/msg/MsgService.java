// Stand-in for the messaging SDK's message service: the local message store, in time order.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.SdkCore;
import com.netease.nimlib.sdk.CloudServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.PendingResult;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "none";

    private final List<IMMessage> store = new ArrayList<>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private long lastTime;

    /**
     * resend is ignored here and the message is marked success at once. The SDK sends it to the
     * server and can report a failed status.
     */
    public void sendMessage(IMMessage message, boolean resend) {
        message.setFromAccount(SdkCore.getAccount());
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.success);
        save(message);
        NIMClient.getService(MsgServiceObserve.class).notify(MsgServiceObserve.STATUS, message);
    }

    // Stores a message as sent from fromAccount: outgoing when that is the signed-in account, else incoming and unread.
    public void insertLocalMessage(IMMessage message, String fromAccount) {
        boolean own = fromAccount.equals(SdkCore.getAccount());
        message.setFromAccount(fromAccount);
        message.setDirect(own ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        message.setStatus(own ? MsgStatusEnum.success : MsgStatusEnum.unread);
        save(message);
    }

    /**
     * direction is ignored in this stub, which only ever reads messages older than the anchor. The
     * SDK reads newer ones for QUERY_NEW.
     */
    public PendingResult<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> page = new ArrayList<>();
        for (int i = store.size() - 1; i >= 0 && page.size() < limit; i--) {
            IMMessage message = store.get(i);
            if (message.getSessionId().equals(anchor.getSessionId()) && message.getSessionType() == anchor.getSessionType()
                    && (anchor.getTime() == 0 || message.getTime() < anchor.getTime())) {
                page.add(message);
            }
        }
        if (asc) {
            Collections.reverse(page);
        }
        return new PendingResult<>(200, page);
    }

    public void updateIMMessageStatus(IMMessage message) {
        IMMessage stored = find(message.getUuid());
        if (stored != null) {
            stored.setStatus(message.getStatus());
        }
    }

    public void deleteChattingHistory(IMMessage message) {
        store.remove(find(message.getUuid()));
    }

    public void revokeMessage(IMMessage message, String postscript, Map<String, Object> pushPayload, boolean shouldUpdate) {
        store.remove(find(message.getUuid()));
        CloudServer.revokePayloads.put(message.getUuid(), pushPayload);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
    }

    public String getChattingAccount() {
        return chattingAccount;
    }

    // Stores the message once by uuid, at the end with a strictly increasing time, and updates its recent contact.
    private void save(IMMessage message) {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        message.setTime(lastTime);
        store.remove(find(message.getUuid()));
        store.add(message);
        CloudServer.touchRecentContact(message);
    }

    private IMMessage find(String uuid) {
        for (IMMessage message : store) {
            if (message.getUuid().equals(uuid)) {
                return message;
            }
        }
        return null;
    }
}
