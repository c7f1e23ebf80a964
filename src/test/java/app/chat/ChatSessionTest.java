/*
 * Checks ChatSession against the fake CloudServer, one behavior per test. Before each test the
 * same users and teams are set up and me signs in. open builds a session whose sink appends each
 * converted list to events, and records the session in opened so that @After releases it. history
 * and alert read back what the server stored and the push text, and the assertions pin list
 * contents, payloads, statuses and stored history.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.netease.nimlib.sdk.CloudServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    /**
     * Every list a sink received, in order; tests read the last entry for the latest state.
     */
    private final List<List<Map<String, Object>>> events = new ArrayList<>();
    /**
     * Sessions to release after the test; a test that releases one itself removes it from here
     * first.
     */
    private final List<ChatSession> opened = new ArrayList<>();
    private final MsgService msgService = NIMClient.getService(MsgService.class);

    @Before
    public void signIn() {
        CloudServer.addUser("me", "Me");
        CloudServer.addUser("peer", "Peer");
        // team gives me the nick Nick, plain gives an empty nick with an empty JSON string, dark
        // has a dark key, and other leaves me out.
        CloudServer.addTeam("team", "Team", "{}", ChatExample.nicks("me", "Nick", "peer", null));
        CloudServer.addTeam("plain", "Plain", "", ChatExample.nicks("me", ""));
        CloudServer.addTeam("dark", "Dark", "{\"dark\":null}", ChatExample.nicks("me", null));
        CloudServer.addTeam("other", "Other", "{}", ChatExample.nicks("peer", null));
        ChatExample.signIn("me");
    }

    @After
    public void release() {
        opened.forEach(ChatSession::release);
    }

    @SuppressWarnings("unchecked")
    private ChatSession open(SessionTypeEnum type, String id) {
        ChatSession session = new ChatSession(RuntimeEnvironment.getApplication(), type, id, event -> events.add((List<Map<String, Object>>) event));
        opened.add(session);
        return session;
    }

    /**
     * Holds up to 100 stored messages, and last gives the newest as the assertions use it. The
     * page is only filled if the callback has run by the time setCallback returns.
     */
    private List<IMMessage> history(String sessionId, SessionTypeEnum type) {
        List<IMMessage> page = new ArrayList<>();
        msgService.queryMessageListEx(MessageBuilder.createEmptyMessage(sessionId, type, 0), QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        page.addAll(result);
                    }
                });
        return page;
    }

    private IMMessage last(List<IMMessage> messages) {
        return messages.get(messages.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> alert(Map<String, Object> payload) {
        // Reads payload.apsField.alert, where the push title and body sit; a payload of another
        // shape throws ClassCastException or NullPointerException.
        return (Map<String, Object>) ((Map<String, Object>) payload.get("apsField")).get("alert");
    }

    @Test
    public void openRegistersSetsChattingAndFetchesOnlyUnknownUsers() {
        CloudServer.addUser("stranger", "Stranger");
        open(SessionTypeEnum.P2P, "stranger");
        // Opening a P2P session with an unknown account fetches its user info and makes it the
        // chatting account.
        assertEquals("Stranger", NIMClient.getService(UserService.class).getUserInfo("stranger").getName());
        assertEquals("stranger", msgService.getChattingAccount());

        CloudServer.addUser("member", "Member");
        CloudServer.addTeam("fetch", "Fetch", "{}", ChatExample.nicks("peer", null, "member", null));
        // peer is fetched before its rename, so opening fetch must keep the cached Peer while it
        // fetches the unknown member.
        NIMClient.getService(UserService.class).fetchUserInfo(List.of("peer"));
        CloudServer.addUser("peer", "Renamed");
        open(SessionTypeEnum.Team, "fetch");
        assertEquals("Member", NIMClient.getService(UserService.class).getUserInfo("member").getName());
        assertEquals("Peer", NIMClient.getService(UserService.class).getUserInfo("peer").getName());
        // Restores the name so later lookups see Peer again.
        CloudServer.addUser("peer", "Peer");
    }

    @Test
    public void loadHistoryPutsOlderPagesInFront() {
        for (int i = 1; i <= 25; i++) {
            CloudServer.deliverText("history", "history", SessionTypeEnum.P2P, "m" + i);
        }
        ChatSession session = open(SessionTypeEnum.P2P, "history");
        // With 25 stored messages and a page of 20, -1 loads m6 to m25.
        session.loadHistory(-1);
        assertEquals(20, events.get(events.size() - 1).size());
        assertEquals("m6", session.messages.get(0).getContent());
        assertEquals("m25", last(session.messages).getContent());
        // 0 loads the 5 older ones and puts them in front, so m1 leads the event and m6 moves to
        // index 5.
        session.loadHistory(0);
        assertEquals(25, session.messages.size());
        assertEquals("m1", events.get(events.size() - 1).get(0).get("content"));
        assertEquals("m6", session.messages.get(5).getContent());
    }

    @Test
    public void sendTextBuildsThePushPayloadOfEachSessionKind() {
        open(SessionTypeEnum.P2P, "peer").sendText("hello");
        IMMessage p2p = last(opened.get(0).messages);
        // A P2P push carries the sender's account as sessionId and the sender's name as title.
        assertEquals("me", p2p.getPushPayload().get("sessionId"));
        assertEquals("Me", alert(p2p.getPushPayload()).get("title"));
        assertEquals("hello", alert(p2p.getPushPayload()).get("body"));
        assertEquals(MsgStatusEnum.success, p2p.getStatus());

        open(SessionTypeEnum.Team, "team").sendText("hi");
        IMMessage team = last(opened.get(1).messages);
        assertEquals("Team", alert(team.getPushPayload()).get("title"));
        // Team bodies are the nick, a colon, then the text; isDarkRoom is absent for a team that
        // is not dark.
        assertEquals("Nick:hi", alert(team.getPushPayload()).get("body"));
        assertNull(team.getPushPayload().get("isDarkRoom"));

        open(SessionTypeEnum.Team, "plain").sendText("hi");
        // An empty nick falls back to the account's name.
        assertEquals("Me:hi", alert(last(opened.get(2).messages).getPushPayload()).get("body"));

        open(SessionTypeEnum.Team, "dark").sendText("hi");
        IMMessage dark = last(opened.get(3).messages);
        // Any dark key, even with a null value, marks the room dark: the title is fixed and unread
        // counting is off.
        assertEquals(true, dark.getPushPayload().get("isDarkRoom"));
        assertEquals("小黑屋", alert(dark.getPushPayload()).get("title"));
        assertFalse(dark.getConfig().enableUnreadCount);

        open(SessionTypeEnum.Team, "nowhere").sendText("lost");
        open(SessionTypeEnum.Team, "other").sendText("not a member");
        // A missing team and a team that leaves me out both store nothing; the non-member send, at
        // opened index 5, ends in fail.
        assertTrue(history("nowhere", SessionTypeEnum.Team).isEmpty());
        assertTrue(history("other", SessionTypeEnum.Team).isEmpty());
        assertEquals(MsgStatusEnum.fail, last(opened.get(5).messages).getStatus());
    }

    @Test
    public void customMessagesUseTheirPushContentOrThePlaceholder() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        session.sendCustomMessage("{\"card\":1}", "");
        // An empty push content is replaced by the placeholder body.
        assertEquals("[自定义消息]", alert(last(session.messages).getPushPayload()).get("body"));
        assertTrue(last(session.messages).getAttachment().toJson().contains("card"));
        ChatSession.sendCustomMessageTo("team", SessionTypeEnum.Team, "{}", "a card");
        IMMessage sent = last(history("team", SessionTypeEnum.Team));
        // sendCustomMessageTo uses its own push content with the nick prefix and leaves the open
        // session's list at one.
        assertEquals("Nick:a card", alert(sent.getPushPayload()).get("body"));
        assertEquals(1, session.messages.size());
    }

    @Test
    public void imageAndVideoCarryTheirMediaFacts() throws Exception {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // An empty file has no media info, so the first video reports duration 0.
        file.createNewFile();
        session.sendImage(file.getPath());
        assertEquals("[图片]", alert(last(session.messages).getPushPayload()).get("body"));
        session.sendVideo(file.getPath());
        assertTrue(last(session.messages).getAttachment().toJson().contains("\"duration\":0"));
        // Registering media info for the file's data source gives the next video a 4000 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        session.sendVideo(file.getPath());
        assertTrue(last(session.messages).getAttachment().toJson().contains("\"duration\":4000"));
        // The image and both videos are in the list.
        assertEquals(3, session.messages.size());
    }

    @Test
    public void audioIsSentAndRecordingsLongerThanOneSecondOnly() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.aac");
        // The audio file needs no content; its 3000 ms duration comes from the registered media
        // info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        session.sendAudio(file.getPath());
        assertTrue(last(session.messages).getAttachment().toJson().contains("\"duration\":3000"));
        assertEquals("[语音]", alert(last(session.messages).getPushPayload()).get("body"));
        session.startRecording();
        // 1001 ms is just over the limit, so the clip is sent with that duration.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        session.finishRecording();
        assertTrue(last(session.messages).getAttachment().toJson().contains("\"duration\":1001"));
        session.startRecording();
        // Exactly 1000 ms is dropped, and the cancelled 5000 ms recording is dropped too, leaving
        // 2 messages.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        session.finishRecording();
        session.startRecording();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        session.cancelRecording();
        assertEquals(2, session.messages.size());
    }

    @Test
    public void sendTextMessageToReachesAnySessionButNoList() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        // elsewhere gets the message in stored history while the open session's list stays empty.
        ChatSession.sendTextMessageTo("elsewhere", SessionTypeEnum.P2P, "note");
        assertEquals("note", last(history("elsewhere", SessionTypeEnum.P2P)).getContent());
        assertTrue(session.messages.isEmpty());
    }

    @Test
    public void resendKeepsOneEntryAndIgnoresUnknownUuids() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        session.sendText("again");
        IMMessage message = last(session.messages);
        // Neither an upper-cased uuid nor an unknown one adds an entry, and stored history holds
        // the same message object once.
        session.resendMessage(message.getUuid().toUpperCase());
        session.resendMessage("unknown");
        assertEquals(1, session.messages.size());
        assertEquals(1, history("peer", SessionTypeEnum.P2P).stream().filter(m -> m == message).count());
    }

    @Test
    public void deleteRemovesFromListAndHistory() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        session.sendText("gone");
        IMMessage message = last(session.messages);
        // Checked by identity: the same message object must be gone from stored history.
        session.deleteMessage(message.getUuid());
        assertTrue(session.messages.isEmpty());
        assertFalse(history("peer", SessionTypeEnum.P2P).contains(message));
    }

    @Test
    public void revokeSendsTheRequestAndLeavesATip() {
        ChatSession session = open(SessionTypeEnum.Team, "team");
        session.sendText("oops");
        IMMessage message = last(session.messages);
        // Revoking removes the message from the list and sends a push with the nick prefix, which
        // CloudServer keeps under the uuid.
        session.revokeMessage2(message.getUuid());
        assertTrue(session.messages.isEmpty());
        assertEquals("Nick:撤回一条消息", alert(CloudServer.revokePayloads.get(message.getUuid())).get("body"));
        IMMessage tip = last(history("team", SessionTypeEnum.Team));
        // A tip from me with the self-revoke text becomes the newest stored message.
        assertEquals("你撤回一条消息", tip.getContent());
        assertEquals("me", tip.getFromAccount());

        ChatSession left = open(SessionTypeEnum.Team, "other");
        left.sendText("never sent");
        // In a team that leaves me out the send failed, and the revoke leaves the message in the
        // list.
        left.revokeMessage2(last(left.messages).getUuid());
        assertEquals(1, left.messages.size());
    }

    @Test
    public void markReadOnlyAcceptsUnreadIncomingMessages() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        IMMessage incoming = CloudServer.deliverText("peer", "peer", SessionTypeEnum.P2P, "read me");
        session.sendText("mine");
        // The incoming message becomes read, while the own message keeps success because
        // canMarkRead refuses outgoing ones.
        session.markMessageRead(incoming.getUuid());
        session.markMessageRead(last(session.messages).getUuid());
        assertEquals(MsgStatusEnum.read, incoming.getStatus());
        assertFalse(MessageUtils.canMarkRead(incoming));
        assertEquals(MsgStatusEnum.success, last(session.messages).getStatus());
    }

    @Test
    public void receivedMessagesOfThisSessionOnlyAreAppended() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        // The stranger's message belongs to another session and is not appended.
        CloudServer.deliverText("stranger", "stranger", SessionTypeEnum.P2P, "not here");
        CloudServer.deliverText("peer", "peer", SessionTypeEnum.P2P, "here");
        assertEquals(1, session.messages.size());
        Map<String, Object> converted = events.get(events.size() - 1).get(0);
        assertEquals("here", converted.get("content"));
        assertEquals("In", converted.get("direction"));
        assertEquals("unread", converted.get("status"));
        assertTrue(MessageUtils.canMarkRead(last(session.messages)));
        // Calling the observer directly with a mixed batch appends only the two peer messages,
        // bringing the list to 3.
        session.receiveMessageObserver.onEvent(List.of(MessageBuilder.createTextMessage("stranger", SessionTypeEnum.P2P, "elsewhere"),
                MessageBuilder.createTextMessage("peer", SessionTypeEnum.P2P, "one"), MessageBuilder.createTextMessage("peer", SessionTypeEnum.P2P, "two")));
        assertEquals(3, session.messages.size());
    }

    @Test
    public void statusUpdatesOfThisSessionNotifyTheSink() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        // A status change in another session sends no event.
        ChatSession.sendTextMessageTo("stranger", SessionTypeEnum.P2P, "other session");
        assertTrue(events.isEmpty());
        IMMessage sent = MessageBuilder.createTextMessage("peer", SessionTypeEnum.P2P, "status");
        // The message is put in the list by hand, so its status update on send is the one event,
        // and it shows success.
        session.messages.add(sent);
        msgService.sendMessage(sent, false);
        assertEquals(1, events.size());
        assertEquals("success", events.get(0).get(0).get("status"));
    }

    @Test
    public void recentContactsMergeAndSortByTagBitThenTime() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        // Tag 3 has the low bit set and sorts first; tag 2 has it clear and sorts by time with the
        // rest.
        CloudServer.setRecentContactTag("tagged", SessionTypeEnum.P2P, 3);
        CloudServer.setRecentContactTag("even", SessionTypeEnum.P2P, 2);
        CloudServer.deliverText("older", "older", SessionTypeEnum.P2P, "1");
        CloudServer.deliverText("newer", "newer", SessionTypeEnum.P2P, "2");
        // Sending to older again makes it newer than newer, so it comes second, and even, touched
        // first, comes last.
        CloudServer.deliverText("older", "older", SessionTypeEnum.P2P, "3");
        List<String> ids = new ArrayList<>();
        session.recentContacts.forEach(contact -> ids.add(contact.getContactId()));
        assertEquals(List.of("tagged", "older", "newer", "even"), ids);
        // Deleting one contact or all of them on the server also updates the session's list.
        CloudServer.deleteRecentContact("newer", SessionTypeEnum.P2P);
        assertEquals(3, session.recentContacts.size());
        CloudServer.deleteAllRecentContacts();
        assertTrue(session.recentContacts.isEmpty());
    }

    @Test
    public void revokeByAnotherAccountRemovesAndNamesTheRevoker() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        IMMessage incoming = CloudServer.deliverText("peer", "peer", SessionTypeEnum.P2P, "take back");
        CloudServer.revokeAs("peer", incoming);
        assertTrue(session.messages.isEmpty());
        // The sink gets an empty list after the removal.
        assertTrue(events.get(events.size() - 1).isEmpty());
        // The tip names the revoker by the cached display name.
        assertEquals("Peer撤回了一条消息", last(history("peer", SessionTypeEnum.P2P)).getContent());
        // For an account whose user info is not cached, the tip uses the account itself, and
        // peer's tip is left unchanged.
        CloudServer.revokeAs("ghost", CloudServer.deliverText("ghost", "ghost", SessionTypeEnum.P2P, "not cached"));
        assertEquals("ghost撤回了一条消息", last(history("ghost", SessionTypeEnum.P2P)).getContent());
        assertEquals("Peer撤回了一条消息", last(history("peer", SessionTypeEnum.P2P)).getContent());
    }

    @Test
    public void releaseStopsEventsResetsChattingAndTheRecorder() {
        ChatSession session = open(SessionTypeEnum.P2P, "peer");
        // Cleared so that @After does not release this session a second time.
        opened.clear();
        session.release();
        // Release resets the chatting account to none.
        assertEquals(MsgService.MSG_CHATTING_ACCOUNT_NONE, msgService.getChattingAccount());
        CloudServer.deliverText("peer", "peer", SessionTypeEnum.P2P, "late");
        session.startRecording();
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        // After release no incoming message is appended and a finished recording sends nothing, so
        // no events arrive.
        session.finishRecording();
        assertTrue(session.messages.isEmpty());
        assertTrue(events.isEmpty());
    }
}
