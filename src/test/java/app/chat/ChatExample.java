/*
 * Drives the chat session code end to end on Robolectric and prints what happens instead of
 * asserting it. run seeds users, teams and 22 old messages from bob, signs in as alice and then
 * walks the numbered chat jobs in order. Later steps pick messages by list index, so each step
 * depends on what earlier steps left in bob's list. printer builds sinks that show each emitted
 * list's size and last entry, and newestStored reads back what was stored outside any session's
 * list.
 */
package app.chat;

import com.netease.nimlib.sdk.CloudServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;

import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the Flutter side's part: signs in, sets up the server side, opens sessions whose sinks
 * print what they get, and runs each chat job once. Run it with: mvn -q test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    /**
     * The callback stores the result without checking the code, so a failed login stores whatever
     * result it got.
     */
    static void signIn(String account) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account)).setCallback(new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
                AccountHolder.setLoginInfo(result);
            }
        });
    }

    /**
     * Reads the arguments as account and nick pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException; a null or empty nick is kept as given.
     */
    static Map<String, String> nicks(String... accountsAndNicks) {
        Map<String, String> nicks = new HashMap<>();
        for (int i = 0; i < accountsAndNicks.length; i += 2) {
            nicks.put(accountsAndNicks[i], accountsAndNicks[i + 1]);
        }
        return nicks;
    }

    @SuppressWarnings("unchecked")
    static EventChannel.EventSink printer(String name) {
        // Each event is cast to the converted message list; on an empty list the last-entry fields
        // print as null.
        return event -> {
            List<Map<String, Object>> list = (List<Map<String, Object>>) event;
            Map<String, Object> last = list.isEmpty() ? new HashMap<>() : list.get(list.size() - 1);
            System.out.println("  [" + name + " sink] " + list.size() + " messages, last: " + last.get("msgType") + " '"
                    + last.get("content") + "' " + last.get("status") + " " + last.get("direction") + " " + last.get("attachment"));
        };
    }

    static void step(String title) {
        System.out.println("\n== " + title);
    }

    /**
     * Throws if the session's list is empty.
     */
    static IMMessage last(ChatSession session) {
        return session.messages.get(session.messages.size() - 1);
    }

    static void payload(IMMessage message) {
        System.out.println("  push payload: " + (message.getPushPayload() == null ? "none" : new JSONObject(message.getPushPayload())));
    }

    static void newestStored(String sessionId, SessionTypeEnum sessionType) {
        // An empty message with time 0 serves as the anchor, and QUERY_OLD with limit 1 asks for
        // the single newest stored message; result.get(0) throws if the session has none.
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(sessionId, sessionType, 0),
                QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                System.out.println("  newest stored in " + sessionId + ": " + result.get(0).getMsgType() + " '" + result.get(0).getContent() + "'");
                payload(result.get(0));
            }
        });
    }

    static void contacts(ChatSession session) {
        StringBuilder sb = new StringBuilder("  recent contacts:");
        for (RecentContact contact : session.recentContacts) {
            sb.append(' ').append(contact.getContactId()).append("(tag ").append(contact.getTag()).append(')');
        }
        System.out.println(sb);
    }

    @Test
    public void run() throws Exception {
        // These accounts get display names. Bob's 22 old messages let history load a full page of
        // 20 and then a page of 2.
        CloudServer.addUser("alice", "Alice");
        CloudServer.addUser("bob", "Bob");
        CloudServer.addUser("carol", "Carol");
        // Alice's nick Al prefixes her team pushes; carol's empty nick and the null nicks fall
        // back to display names, as the session tests expect.
        CloudServer.addTeam("hiking", "Hiking", "{}", nicks("alice", "Al", "bob", null, "carol", ""));
        // The JSON with a dark key makes quiet a dark room.
        CloudServer.addTeam("quiet", "Quiet", "{\"dark\":true}", nicks("alice", null, "bob", null));
        signIn("alice");
        MsgService msgService = NIMClient.getService(MsgService.class);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 1; i <= 22; i++) {
            CloudServer.deliverText("bob", "bob", SessionTypeEnum.P2P, "old message " + i);
        }

        step("1. open a P2P session with bob");
        // Opening registers the session and makes bob the chatting account printed next.
        ChatSession p2p = new ChatSession(RuntimeEnvironment.getApplication(), SessionTypeEnum.P2P, "bob", printer("bob"));
        System.out.println("  chatting account: " + msgService.getChattingAccount());

        step("2. load history: the newest page, then the page older than the first message");
        // -1 loads the newest 20 of bob's 22 messages, and 0 then prepends the 2 older ones, so
        // the list holds 22 at indexes 0 to 21.
        p2p.loadHistory(-1);
        p2p.loadHistory(0);

        step("3. send text (P2P)");
        // The text lands at index 22, which step 8 uses.
        p2p.sendText("hi bob");
        payload(last(p2p));

        step("4. send a custom message with an empty push content, and sendCustomMessageTo a team");
        // The custom message becomes index 23; its empty push content gives the placeholder body.
        p2p.sendCustomMessage("{\"card\":1}", "");
        payload(last(p2p));
        // sendCustomMessageTo stores in hiking without any session list, so newestStored is how to
        // see it.
        ChatSession.sendCustomMessageTo("hiking", SessionTypeEnum.Team, "{\"card\":2}", "a card");
        newestStored("hiking", SessionTypeEnum.Team);

        step("5. send an image and a video that can't be read as media");
        File picture = new File(cache, "picture.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The image becomes index 24, which step 9 deletes, and the video becomes index 25.
        p2p.sendImage(picture.getPath());
        p2p.sendVideo(picture.getPath());

        step("6. send an audio file, record 1500 ms (sent), record 1000 ms (dropped), record and cancel");
        p2p.sendAudio(picture.getPath());
        p2p.startRecording();
        // ShadowSystemClock moves the clock the recorder measures. 1500 ms is over the 1000 ms
        // limit and is sent, while exactly 1000 ms is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        p2p.finishRecording();
        p2p.startRecording();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        p2p.finishRecording();
        p2p.startRecording();
        p2p.cancelRecording();
        // The audio file at 26 and the 1500 ms clip at 27 give 28 messages.
        System.out.println("  messages in bob's list: " + p2p.messages.size());

        step("7. sendTextMessageTo carol (no session's list)");
        ChatSession.sendTextMessageTo("carol", SessionTypeEnum.P2P, "hello carol");
        newestStored("carol", SessionTypeEnum.P2P);
        // Still 28, since sendTextMessageTo touches no list.
        System.out.println("  messages in bob's list: " + p2p.messages.size());

        step("8 and 13. resend the first text: the status update replaces it, no duplicate; an unknown uuid does nothing");
        // Index 22 is the hi bob text sent in step 3.
        IMMessage text = p2p.messages.get(22);
        p2p.resendMessage(text.getUuid());
        p2p.resendMessage("no-such-uuid");
        System.out.println("  messages in bob's list: " + p2p.messages.size());

        step("9. delete the image message");
        // Index 24 is the image, and the list drops to 27.
        p2p.deleteMessage(p2p.messages.get(24).getUuid());
        System.out.println("  messages in bob's list: " + p2p.messages.size());

        step("10. revoke own text");
        // The text is removed from the list, leaving 26, and a revoke tip becomes the newest
        // stored message.
        p2p.revokeMessage2(text.getUuid());
        System.out.println("  revoke payload: " + new JSONObject(CloudServer.revokePayloads.get(text.getUuid())));
        newestStored("bob", SessionTypeEnum.P2P);

        step("12. receive from bob, and 11. mark it read");
        IMMessage fromBob = CloudServer.deliverText("bob", "bob", SessionTypeEnum.P2P, "are you there?");
        // Bob's message was appended on arrival; as an unread incoming message it can be marked
        // read.
        p2p.markMessageRead(fromBob.getUuid());
        System.out.println("  status of bob's message: " + fromBob.getStatus());

        step("15. bob revokes his message");
        // A revoke by bob removes his message from the list, so contains prints false, and stores
        // a tip that names him.
        CloudServer.revokeAs("bob", fromBob);
        System.out.println("  still in bob's list: " + p2p.messages.contains(fromBob));
        newestStored("bob", SessionTypeEnum.P2P);

        step("3. team texts: a nick, a plain member, a dark room, a missing team");
        ChatSession team = new ChatSession(RuntimeEnvironment.getApplication(), SessionTypeEnum.Team, "hiking", printer("hiking"));
        // Opening hiking fetches info for members not known yet, so carol's info is now present.
        System.out.println("  carol's info fetched on opening hiking: " + (NIMClient.getService(UserService.class).getUserInfo("carol") != null));
        team.sendText("trail at nine");
        payload(last(team));
        ChatSession quiet = new ChatSession(RuntimeEnvironment.getApplication(), SessionTypeEnum.Team, "quiet", printer("quiet"));
        quiet.sendText("psst");
        payload(last(quiet));
        // No team nowhere exists, so nothing is stored; the payload still prints for the list's
        // last message.
        ChatSession missing = new ChatSession(RuntimeEnvironment.getApplication(), SessionTypeEnum.Team, "nowhere", printer("nowhere"));
        missing.sendText("anyone?");
        payload(last(missing));

        step("14. recent contacts: tag hiking, delete quiet, then delete all");
        contacts(p2p);
        // Tag 1 sets the low bit, which sorts hiking ahead of the others.
        CloudServer.setRecentContactTag("hiking", SessionTypeEnum.Team, 1);
        contacts(p2p);
        CloudServer.deleteRecentContact("quiet", SessionTypeEnum.Team);
        contacts(p2p);
        CloudServer.deleteAllRecentContacts();
        contacts(p2p);

        step("16. release every session; bob's next message reaches none");
        // Each session must be released so that no observer is left. After that, bye reaches no
        // list and the chatting account is reset.
        p2p.release();
        team.release();
        quiet.release();
        missing.release();
        CloudServer.deliverText("bob", "bob", SessionTypeEnum.P2P, "bye");
        System.out.println("  chatting account: " + msgService.getChattingAccount() + ", messages in bob's list: " + p2p.messages.size());
    }
}
