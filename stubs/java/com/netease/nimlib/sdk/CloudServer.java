// Stand-in for the messaging cloud server and the other accounts, which examples and tests drive.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state sits in static in-memory maps shared by every caller in the process; users, teams and
 * members are never removed, so one test's setup stays visible to the next.
 */
public final class CloudServer {
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, Team> teams = new HashMap<>();
    private static final Map<String, List<TeamMember>> members = new HashMap<>();
    private static final Map<String, RecentContact> recentContacts = new HashMap<>();
    // Revoke requests' push payloads, by message uuid.
    public static final Map<String, Map<String, Object>> revokePayloads = new HashMap<>();

    public static void addUser(String account, String name) {
        users.put(account, new UserInfo(name));
    }

    // teamNicks maps each member's account to its team nick, or to null for none.
    public static void addTeam(String teamId, String name, String extServer, Map<String, String> teamNicks) {
        teams.put(teamId, new Team(name, extServer));
        List<TeamMember> list = new ArrayList<>();
        teamNicks.forEach((account, nick) -> list.add(new TeamMember(account, nick)));
        members.put(teamId, list);
    }

    public static UserInfo user(String account) {
        return users.get(account);
    }

    public static Team team(String teamId) {
        return teams.get(teamId);
    }

    public static List<TeamMember> members(String teamId) {
        return new ArrayList<>(members.getOrDefault(teamId, Collections.emptyList()));
    }

    // A text message from another account reaches this client: stored, then receive observers told.
    public static IMMessage deliverText(String fromAccount, String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        NIMClient.getService(MsgService.class).insertLocalMessage(message, fromAccount);
        observers().notify(MsgServiceObserve.RECEIVE, Collections.singletonList(message));
        return message;
    }

    public static void revokeAs(String account, IMMessage message) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        observers().notify(MsgServiceObserve.REVOKE, new RevokeMsgNotification(message, account));
    }

    // Moves the message's session to its time and tells the recent-contact observers.
    public static void touchRecentContact(IMMessage message) {
        RecentContact contact = recentContact(message.getSessionId(), message.getSessionType());
        contact.setTime(message.getTime());
        observers().notify(MsgServiceObserve.RECENT, Collections.singletonList(contact));
    }

    public static void setRecentContactTag(String contactId, SessionTypeEnum sessionType, long tag) {
        RecentContact contact = recentContact(contactId, sessionType);
        contact.setTag(tag);
        observers().notify(MsgServiceObserve.RECENT, Collections.singletonList(contact));
    }

    public static void deleteRecentContact(String contactId, SessionTypeEnum sessionType) {
        RecentContact contact = recentContacts.remove(key(contactId, sessionType));
        if (contact != null) {
            observers().notify(MsgServiceObserve.RECENT_DELETED, contact);
        }
    }

    public static void deleteAllRecentContacts() {
        recentContacts.clear();
        // Clearing tells deleted-contact observers once, with null, not once per removed contact.
        observers().notify(MsgServiceObserve.RECENT_DELETED, null);
    }

    private static RecentContact recentContact(String contactId, SessionTypeEnum sessionType) {
        // Touching or tagging a session the server hasn't seen creates its contact, so these calls
        // never act on null.
        return recentContacts.computeIfAbsent(key(contactId, sessionType), key -> new RecentContact(contactId, sessionType));
    }

    private static String key(String contactId, SessionTypeEnum sessionType) {
        return sessionType + "/" + contactId;
    }

    private static MsgServiceObserve observers() {
        return NIMClient.getService(MsgServiceObserve.class);
    }
}
