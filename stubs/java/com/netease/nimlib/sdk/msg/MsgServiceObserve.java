// Stand-in for the messaging SDK's event registry: only registered observers are told.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class here, with string event keys and a public notify that tests call to raise events, unlike
 * the SDK, whose MsgServiceObserve is an interface.
 */
public class MsgServiceObserve {
    public static final String RECEIVE = "receive";
    public static final String STATUS = "status";
    public static final String RECENT = "recent";
    public static final String RECENT_DELETED = "recentDeleted";
    public static final String REVOKE = "revoke";

    private final Map<String, List<Observer<?>>> observers = new HashMap<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(RECEIVE, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(STATUS, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(RECENT, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        observe(RECENT_DELETED, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        observe(REVOKE, observer, register);
    }

    private void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.computeIfAbsent(event, key -> new ArrayList<>());
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void notify(String event, T value) {
        for (Observer<?> observer : new ArrayList<>(observers.getOrDefault(event, new ArrayList<>()))) {
            ((Observer<T>) observer).onEvent(value);
        }
    }
}
