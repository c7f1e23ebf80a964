/*
 * Keeps one open conversation in sync between the NIM SDK and a Flutter event stream. The
 * constructor registers SDK observers, marks this session as the one being chatted in, creates an
 * AAC recorder and requests missing user info. release undoes the observers and the chatting
 * account and destroys the recorder. Sends, history loads, and incoming, status and revoke events
 * edit the shared messages list, then push the whole converted list through eventSink.
 * Recent-contact events keep a separate list, sorted first by a tag bit and then by time.
 */
package app.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the recorder callback itself, so recordings made through startRecording and the
 * completeRecord calls are reported to onRecordSuccess on this same object.
 */
public class ChatSession implements IAudioRecordCallback {
    /**
     * Used as a bit mask: the comparator ANDs each contact's tag with it, so only the lowest tag
     * bit decides which group sorts first.
     */
    public final long defaultTag = 1;
    public Context context;
    public String sessionId;
    public SessionTypeEnum sessionType;
    /**
     * Filled only through mergeContacts and pruned or emptied by the deleted observer, then
     * re-sorted after each change; it is never sent through eventSink here.
     */
    public List<RecentContact> recentContacts = new ArrayList<>();
    public EventChannel.EventSink eventSink;
    /**
     * Oldest first: loadHistory inserts older pages at index 0, while sends and arrivals go at the
     * end. Lookups use the uuid, compared case-insensitively.
     */
    public List<IMMessage> messages = new ArrayList<>();
    public AudioRecorder recorder;


    /**
     * registerObservers also calls setChattingAccount with sessionId and sessionType, so those
     * fields must be assigned before it runs.
     */
    public ChatSession(Context context, SessionTypeEnum sessionType, String sessionId, EventChannel.EventSink eventSink) {
        this.context = context;
        this.sessionId = sessionId;
        this.eventSink = eventSink;
        this.sessionType = sessionType;
        registerObservers(true);
        initRecorder();
        fetchMemberInfos();
    }

    /**
     * registerObservers(false) still sets the chatting account to this session, so the reset to
     * MSG_CHATTING_ACCOUNT_NONE must come after it. Swapping the two lines would leave this
     * session marked as chatting.
     */
    private void clearChatting() {
        registerObservers(false);
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    /**
     * Sends the full converted list on every change, not a diff. With a null sink, the update is
     * dropped silently.
     */
    private void notifyChanged() {
        if (eventSink != null) {
            eventSink.success(MessageUtils.convertMessages(messages));
        }
    }

    /**
     * Needs to be called once per instance: the constructor's observers stay registered until
     * clearChatting unregisters them.
     */
    public void release() {
        clearChatting();
        if (recorder != null) {
            recorder.destroyAudioRecorder();
        }
    }

    /**
     * Searches only the messages already loaded. An unknown uuid, or a message that
     * MessageUtils.canMarkRead rejects, returns without calling the SDK.
     */
    public void markMessageRead(String msgUuid) {
        IMMessage message = null;
        for (IMMessage iMessage : messages) {
            if (iMessage.getUuid().equalsIgnoreCase(msgUuid)) {
                message = iMessage;
                break;
            }
        }
        if (message == null || !MessageUtils.canMarkRead(message)) {
            return;
        }
        // The status is set on the listed object before it is stored, so the list and the stored
        // record agree.
        message.setStatus(MsgStatusEnum.read);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
    }

    /**
     * The null check keeps an existing recorder if this is called again.
     */
    private void initRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(context, RecordType.AAC, 120, this);
        }
    }

    /**
     * index is a position in messages used as the anchor and must be below messages.size(). A
     * negative index anchors on an empty message built for this session. For example, with 5
     * loaded messages, loadHistory(0) asks for up to 20 messages older than the first one.
     */
    public void loadHistory(int index) {
        IMMessage message = index >= 0 ? messages.get(index) : MessageBuilder.createEmptyMessage(sessionId,
                sessionType, 0);
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 20, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> imMessages, Throwable throwable) {
                        // The result code is ignored. A null list changes nothing, while an empty
                        // list still triggers a notify.
                        if (imMessages != null) {
                            // Prepending the page as a block keeps the list oldest first. Entries
                            // that were at index 0 shift up by the page size.
                            messages.addAll(0, imMessages);
                            notifyChanged();
                        }
                    }
                });
    }

    /**
     * The resend flag false makes dispatchMessage build a push payload and append the message to
     * this session's list.
     */
    public void sendText(String msg) {
        IMMessage imMessage = MessageBuilder.createTextMessage(sessionId, sessionType, msg);
        dispatchMessage(imMessage, false);
    }

    /**
     * pushContent is the text argument to the builder. For a custom message with non-empty
     * content, sendWithPush uses that content as the push body.
     */
    public void sendCustomMessage(String msg, String pushContent) {
        CustomPayload payload = new CustomPayload();
        payload.setData(msg);
        IMMessage imMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, payload);
        dispatchMessage(imMessage, false);
    }

    /**
     * A static send to any session: it builds the same push payload but touches no ChatSession
     * list or sink.
     */
    public static void sendCustomMessageTo(String sessionId, SessionTypeEnum sessionType, String msg, String plainMsg) {
        CustomPayload payload = new CustomPayload();
        payload.setData(msg);
        IMMessage imMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, plainMsg, payload);
        sendWithPush(imMessage);
    }


    /**
     * A player is created only to read the duration in milliseconds and is released straight away.
     */
    public void sendAudio(String file) {
        File audioFile = new File(file);
        // The duration is read from the file. A file that cannot be opened as media sends 0.
        long duration = 0;
        MediaPlayer player = createPlayer(audioFile);
        if (player != null) {
            duration = player.getDuration();
            player.release();
        }
        IMMessage imMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, duration);
        dispatchMessage(imMessage, false);
    }

    /**
     * The file's own name is passed as the display name.
     */
    public void sendImage(String picFile) {
        File imageFile = new File(picFile);
        IMMessage imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, imageFile, imageFile.getName());
        dispatchMessage(imMessage, false);
    }

    /**
     * The player probe fills duration, height and width. All three stay 0 when the file cannot be
     * opened as media.
     */
    public void sendVideo(String videoFile) {
        File file = new File(videoFile);
        long duration = 0;
        int height = 0;
        int width = 0;
        MediaPlayer player = createPlayer(file);
        if (player != null) {
            duration = player.getDuration();
            height = player.getVideoHeight();
            width = player.getVideoWidth();
            player.release();
        }
        // The builder takes width before height, the reverse of the order in which they were read.
        IMMessage imMessage = MessageBuilder.createVideoMessage(sessionId, sessionType, file, duration, width, height, null);
        dispatchMessage(imMessage, false);
    }

    public static void sendTextMessageTo(String sessionId, SessionTypeEnum sessionType, String content) {
        IMMessage imMessage = MessageBuilder.createTextMessage(sessionId, sessionType, content);
        sendWithPush(imMessage);
    }

    /**
     * Builds the push payload from the session type and message type, then sends the message with
     * resend=false. A team message whose team or own member record is not cached is not sent and is
     * marked failed.
     */
    public static void sendWithPush(IMMessage imMessage) {
        // Three nested maps are built: alert inside aps, and aps inside push under "apsField".
        Map<String, Object> aps = new HashMap<>();
        Map<String, Object> alert = new HashMap<>();
        Map<String, Object> push = new HashMap<>();

        // Collects the push body: a team sender prefix such as "nick:", then text for the message
        // type.
        StringBuffer sb = new StringBuffer();
        CustomMessageConfig config = new CustomMessageConfig();

        try {
            // For P2P, the push carries the sender's own account as sessionId, and the title is
            // the sender's own cached user name.
            if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
                push.put("sessionId", AccountHolder.getLoginInfo().getAccount());
                alert.put("title", NIMClient.getService(UserService.class).getUserInfo(AccountHolder.getLoginInfo().getAccount()).getName());
            } else if (imMessage.getSessionType() == SessionTypeEnum.Team) {
                // For a team, sessionId is the team id, and both the team and the sender's member
                // record come from blocking lookups.
                push.put("sessionId", imMessage.getSessionId());
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(imMessage.getSessionId());
                if (team == null) {
                    // Returning here skips sendMessage entirely. dispatchMessage still appends the
                    // message and notifies, so the list shows it with the failed status.
                    imMessage.setStatus(MsgStatusEnum.fail);
                    return;
                }
                TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(imMessage.getSessionId(), AccountHolder.getLoginInfo().getAccount());
                if (member == null) {
                    imMessage.setStatus(MsgStatusEnum.fail);
                    return;
                }
                // Dark-room mode turns on whenever the team's server extension JSON has a "dark"
                // key. opt returns null only for a missing key, so any value, even JSON null,
                // counts. An empty or invalid extension counts as one without the key.
                JSONObject jsonObject = new JSONObject("{}");
                try {
                    jsonObject = new JSONObject(team.getExtServer());
                } catch (JSONException e) {

                }
                Object darkRoom = jsonObject.opt("dark");
                if (darkRoom == null) {
                    alert.put("title", team.getName());
                } else {
                    push.put("isDarkRoom", true);
                    // The unread-count switch is turned off only in the dark-room branch; the
                    // config is attached only there.
                    config.enableUnreadCount = false;
                    alert.put("title", "小黑屋");
                    imMessage.setConfig(config);
                }
                // The prefix is the team nickname when it is non-empty, otherwise the sender's
                // user name. P2P messages get no prefix.
                if (member.getTeamNick() != null && !member.getTeamNick().isEmpty()) {
                    sb.append(member.getTeamNick());
                    sb.append(":");
                } else {
                    sb.append(NIMClient.getService(UserService.class).getUserInfo(AccountHolder.getLoginInfo().getAccount()).getName());
                    sb.append(":");
                }
            }
            // Example: a team member with nickname "A" sends text "hi", giving body "A:hi". Audio
            // and image get fixed tags, and every other type, video included, gets the generic
            // placeholder.
            if (imMessage.getMsgType() == MsgTypeEnum.text) {
                sb.append(imMessage.getContent());
            } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
                sb.append("[语音]");
            } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
                sb.append("[图片]");
            } else if (imMessage.getMsgType() == MsgTypeEnum.custom) {
                sb.append((imMessage.getContent() != null && !imMessage.getContent().isEmpty()) ? imMessage.getContent() : "[自定义消息]");
            } else {
                sb.append("[自定义消息]");
            }
            alert.put("body", sb.toString());
            aps.put("alert", alert);
            push.put("apsField", aps);
            push.put("route", "/meet/chat_screen_page");
            push.put("sessionType", imMessage.getSessionType().getValue());
            // The uuid is used as the APNs collapse id, so pushes for the same message replace
            // each other on the device.
            push.put("apns-collapse-id", imMessage.getUuid());
            push.put("channel_id","pre84");
            imMessage.setPushPayload(push);
        } catch (JSONException e) {

        }
        // Reached with a payload, or without one if a JSONException left the block. Only the two
        // team early returns skip the send.
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
    }

    /**
     * A resend skips rebuilding the push payload and calls sendMessage with true. A first send
     * goes through sendWithPush.
     */
    private void dispatchMessage(IMMessage imMessage, boolean resend) {
        if (!resend) {
            sendWithPush(imMessage);
        } else {
            NIMClient.getService(MsgService.class).sendMessage(imMessage, true);
        }
        // Only messages for this session are listed. Other sessions are sent but not shown here.
        if (imMessage.getSessionId().equalsIgnoreCase(sessionId)) {
            boolean found = false;
            // The uuid check stops a resent message from appearing twice. notifyChanged runs
            // whether or not it was added.
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getUuid().equalsIgnoreCase(imMessage.getUuid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                messages.add(imMessage);
            }
            notifyChanged();
        }
    }

    /**
     * MediaPlayer.create returns null when the media cannot be opened, and exceptions are printed
     * and also give null. Callers treat null as unknown media and must release any player
     * returned.
     */
    private MediaPlayer createPlayer(File mediaFile) {
        MediaPlayer mediaPlayer = null;
        try {
            Uri uri = Uri.fromFile(mediaFile);
            mediaPlayer = MediaPlayer.create(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Only loaded messages can be resent. The same object is sent again, so later status events
     * carry its uuid.
     */
    public void resendMessage(String msgUuid) {
        IMMessage target = null;
        for (IMMessage imMessage : messages) {
            if (imMessage.getUuid().equalsIgnoreCase(msgUuid)) {
                target = imMessage;
                break;
            }
        }
        if (target != null) {
            dispatchMessage(target, true);
        }
    }

    /**
     * Removing from the list inside the for-each is safe only because the loop breaks at once. The
     * local history record is deleted only when a match was found.
     */
    public void deleteMessage(String msgUuid) {
        IMMessage target = null;
        for (IMMessage imMessage : messages) {
            if (imMessage.getUuid().equalsIgnoreCase(msgUuid)) {
                messages.remove(imMessage);
                target = imMessage;
                break;
            }
        }
        if (target != null) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(target);
        }
    }

    /**
     * Replaces the stored object with the event's copy so later reads see the new status. An uuid
     * not in the list changes nothing but still notifies.
     */
    public Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            if (imMessage.getSessionId().equalsIgnoreCase(sessionId)) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getUuid().equalsIgnoreCase(imMessage.getUuid())) {
                        messages.set(i, imMessage);
                        break;
                    }
                }
                notifyChanged();
            }
        }
    };

    public Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            mergeContacts(contacts);
        }
    };

    /**
     * A null contact means that all contacts were deleted and clears the list. Otherwise a match
     * needs the same contact id, compared null-safely, and the same session type, and the list is
     * re-sorted only after a removal.
     */
    public Observer<RecentContact> recentContactDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact contact) {
            RecentContact recent = null;
            if (contact != null) {
                for (RecentContact item : recentContacts) {
                    if (TextUtils.equals(item.getContactId(), contact.getContactId())
                            && (item.getSessionType() == contact.getSessionType())) {
                        recent = item;
                        break;
                    }
                }
                if (recent != null) {
                    recentContacts.remove(recent);
                    refreshRecentContacts();
                }
            } else {
                recentContacts.clear();
                refreshRecentContacts();
            }
        }
    };
    public Observer<List<IMMessage>> receiveMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            appendIncomingMessages(imMessages);
        }
    };
    /**
     * Removes the revoked message from the list, then stores a local tip in the revoked message's
     * session naming the account that revoked it, or its id when its user info is not cached.
     */
    public Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            // Removing the match and breaking straight after keeps the for-each from failing with
            // a ConcurrentModificationException.
            IMMessage imMessage = revokeMsgNotification.getMessage();
            for (IMMessage iMessage : messages) {
                if (iMessage.getUuid().equalsIgnoreCase(imMessage.getUuid())) {
                    messages.remove(iMessage);
                    notifyChanged();
                    break;
                }
            }
            String revokeAccount = revokeMsgNotification.getRevokeAccount();
            UserInfo info = NIMClient.getService(UserService.class).getUserInfo(revokeAccount);

            // The tip goes into the revoked message's own session, which need not be this one,
            // with revokeAccount as its sender. It is not added to messages here.
            IMMessage tip = MessageBuilder.createTipMessage(imMessage.getSessionId(), imMessage.getSessionType());
            tip.setContent(String.format("%s撤回了一条消息", info != null ? info.getName() : revokeAccount));
            NIMClient.getService(MsgService.class).insertLocalMessage(tip, revokeAccount);
        }
    };

    /**
     * The single register flag controls all five observers together. setChattingAccount runs with
     * this session either way.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(receiveMessageObserver, register);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeRecentContact(recentContactObserver, register);
        service.observeRecentContactDeleted(recentContactDeletedObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    /**
     * Each incoming contact replaces any entry with the same id and session type by removal and
     * re-append, then one sort fixes the order. Example: [A, B] updated with A gives [B, A] before
     * sorting.
     */
    private void mergeContacts(List<RecentContact> contacts) {
        for (RecentContact recentContact : contacts) {
            int index = -1;
            for (int i = 0; i < recentContacts.size(); i++) {
                if (recentContact.getContactId().equals(recentContacts.get(i).getContactId())
                        && (recentContact.getSessionType() == recentContacts.get(i).getSessionType())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                recentContacts.remove(index);
            }
            recentContacts.add(recentContact);
        }
        refreshRecentContacts();
    }

    /**
     * Appends without a uuid check and notifies only if at least one message matched this session.
     */
    private void appendIncomingMessages(List<IMMessage> imMessages) {
        if (imMessages == null || imMessages.isEmpty()) {
            return;
        }
        boolean added = false;
        for (IMMessage imMessage : imMessages) {
            if (imMessage.getSessionId().equals(sessionId)) {
                messages.add(imMessage);
                added = true;
            }
        }
        if (added) {
            notifyChanged();
        }
    }

    /**
     * P2P fetches the peer only when it is missing from the user cache. Team fetches only members
     * missing from the cache; when all are cached, fetchUserInfo gets an empty list.
     */
    private void fetchMemberInfos() {
        if (sessionType == SessionTypeEnum.P2P) {
            UserInfo info = NIMClient.getService(UserService.class).getUserInfo(sessionId);
            if (info == null) {//拉取个人信息
                List<String> accounts = new LinkedList<>();
                accounts.add(sessionId);
                NIMClient.getService(UserService.class).fetchUserInfo(accounts);
            }
        } else if (sessionType == SessionTypeEnum.Team) {//群聊只拉未知成员的
            NIMClient.getService(TeamService.class).queryMemberList(sessionId)
                    .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> teamMembers, Throwable throwable) {
                            if (teamMembers == null) {
                                return;
                            }
                            List<String> missingAccounts = new LinkedList<>();
                            for (int j = 0; j < teamMembers.size(); j++) {
                                UserInfo info = NIMClient.getService(UserService.class).getUserInfo(teamMembers.get(j).getAccount());
                                if (info == null) {
                                    missingAccounts.add(teamMembers.get(j).getAccount());
                                }
                            }
                            NIMClient.getService(UserService.class).fetchUserInfo(missingAccounts);
                        }
                    });
        }
    }

    /**
     * Looks up the message by uuid, case-insensitive, and removes it from the list before the
     * revoke request goes out. An unknown id does nothing, and a team message stays while its team
     * or own member record is not cached, as no request goes out then.
     */
    public void revokeMessage2(String id) {
        // Finds the target by uuid before any payload work, so an unknown id returns without
        // building anything.
        IMMessage target = null;
        for (IMMessage message : messages) {
            if (message.getUuid().equalsIgnoreCase(id)) {
                target = message;
                break;
            }
        }
        if (target == null) {
            return;
        }
        // Builds the same title and prefix rules as sendWithPush, but the body is the prefix
        // followed by a fixed revoke phrase instead of type text.
        Map<String, Object> push = new HashMap<>();
        Map<String, Object> aps = new HashMap<>();
        Map<String, Object> alert = new HashMap<>();

        StringBuffer sb = new StringBuffer();
        CustomMessageConfig config = new CustomMessageConfig();

        try {
            if (target.getSessionType() == SessionTypeEnum.P2P) {
                push.put("sessionId", AccountHolder.getLoginInfo().getAccount());
                alert.put("title", NIMClient.getService(UserService.class).getUserInfo(AccountHolder.getLoginInfo().getAccount()).getName());
            } else if (target.getSessionType() == SessionTypeEnum.Team) {
                push.put("sessionId", target.getSessionId());
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(target.getSessionId());
                if (team == null) {
                    return;
                }
                TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(target.getSessionId(), AccountHolder.getLoginInfo().getAccount());
                if (member == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject("{}");
                try {
                    jsonObject = new JSONObject(team.getExtServer());
                } catch (JSONException e) {

                }
                Object dark = jsonObject.opt("dark");
                if (dark == null) {
                    alert.put("title", team.getName());
                } else {
                    push.put("isDarkRoom", true);
                    config.enableUnreadCount = false;
                    alert.put("title", "小黑屋");
                    // The dark-room config is attached to the target before the revoke request
                    // uses it.
                    target.setConfig(config);
                }
                if (member.getTeamNick() != null && !member.getTeamNick().isEmpty()) {
                    sb.append(member.getTeamNick());
                    sb.append(":");
                } else {
                    sb.append(NIMClient.getService(UserService.class).getUserInfo(AccountHolder.getLoginInfo().getAccount()).getName());
                    sb.append(":");
                }
            }
            alert.put("body", sb.append("撤回一条消息").toString());
            aps.put("alert", alert);
            push.put("apsField", aps);
            push.put("route", "/meet/chat_screen_page");
            push.put("sessionType", target.getSessionType().getValue());
            push.put("apns-collapse-id", target.getUuid());
            push.put("channel_id","pre84");

        } catch (JSONException e) {

        }

        // The message leaves the list before the revoke request goes out. No notifyChanged runs in
        // this method.
        messages.remove(target);
        NIMClient.getService(MsgService.class).revokeMessage(target, "撤回一条消息", push, false);
        // The tip goes into this instance's session with the own account as sender, unlike the
        // observer, which uses the revoked message's session.
        IMMessage tip = MessageBuilder.createTipMessage(sessionId, sessionType);
        tip.setContent("你撤回一条消息");
        NIMClient.getService(MsgService.class).insertLocalMessage(tip, AccountHolder.getLoginInfo().getAccount());
    }

    /**
     * The recorder is created in the constructor and destroyed by release, so this is only usable
     * between the two.
     */
    public void startRecording() {
        recorder.startRecord();
    }

    public void cancelRecording() {
        recorder.completeRecord(false);
    }

    public void finishRecording() {
        recorder.completeRecord(true);
    }

    /**
     * Ready, start, fail, cancel and max-time events are ignored, so none of them reach eventSink.
     */
    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {

    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // audioLength is in milliseconds and the test is strict: 800 and 1000 are dropped, 1500 is
        // sent.
        if (audioLength > 1000) {//1秒以内的消息忽略
            IMMessage audioMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, audioLength);
            dispatchMessage(audioMessage, false);
        }
    }

    @Override
    public void onRecordFail() {

    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {

    }

    /**
     * Contacts with the tag bit set sort first, then newer times first. Example: tags 3 and 2 give
     * bits 1 and 0, so the left one returns -1; equal bits with times 200 and 100 also return -1.
     * It returns 0 only when both the bit and the time match.
     */
    public Comparator<RecentContact> recentContactComparator = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact lhs, RecentContact rhs) {
            long tag1 = lhs.getTag() & defaultTag;
            long tag2 = rhs.getTag() & defaultTag;
            if (tag1 - tag2 != 0) {
                return tag1 - tag2 > 0 ? -1 : 1;
            } else {
                long time = lhs.getTime() - rhs.getTime();
                return time == 0 ? 0 : (time > 0 ? -1 : 1);
            }
        }
    };

    /**
     * Collections.sort is stable, so contacts that compare equal keep their merge order.
     */
    private void sortRecentContacts(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, recentContactComparator);
    }

    /**
     * Only re-sorts the list; nothing is sent through eventSink.
     */
    private void refreshRecentContacts() {
        sortRecentContacts(recentContacts);
    }
}
