/*
 * Every step reads the records that the steps before it left, so moving a call changes what later
 * lines print. The run signs in, syncs eight records, then queries, counts and pages them, deletes
 * by range and by data id, and finally closes and reopens the same folder. LuceneIndexTest imports
 * MSG and record from here and asserts most of what this prints.
 */
package com.netease.nimlib.lucene.index;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index's short example: indexes a few message records in a folder and prints what each query returns.
 * Run it with: mvn -q test -Dtest=LuceneIndexExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuceneIndexExample {
    /**
     * This is the record type given to every record and to every index call, and LuceneIndexTest
     * imports it too.
     */
    static final long MSG = 65536L;

    /**
     * Only type, session id, data id, time and content are set, and count keeps its default. Null
     * or empty arguments pass straight through, which the test uses for its failing cases.
     */
    static NIMIndexRecord record(String session, long dataId, long time, String content) {
        NIMIndexRecord record = new NIMIndexRecord();
        record.type = MSG;
        record.id = session;
        record.dataId = dataId;
        record.time = time;
        record.content = content;
        return record;
    }

    /**
     * count is printed only when it is positive, and queryAll results carry one. An empty list
     * gives an empty string.
     */
    static String show(List<NIMIndexRecord> records) {
        StringBuilder sb = new StringBuilder();
        for (NIMIndexRecord r : records) {
            sb.append("\n    [").append(r.id).append(" #").append(r.dataId).append(" t=").append(r.time)
                    .append(r.count > 0 ? " count=" + r.count : "").append("] ").append(r.content);
        }
        return sb.toString();
    }

    @Test
    public void run() throws Exception {
        // Sign-in comes before the index opens because stored versions are kept per signed-in
        // account.
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice"));
        // Each run gets a new folder, so records from earlier runs never show.
        String path = Files.createTempDirectory("lucene-example").toString();
        System.out.println("isSupported: " + LuceneIndex.isSupported() + ", index folder: " + path);
        LuceneIndex index = new LuceneIndex(RuntimeEnvironment.getApplication(), path);

        List<NIMIndexRecord> records = new ArrayList<>();
        // Of bob's records only #1, #3 and #4 hold 天气 in that order, because #5 has the two
        // characters reversed. #8 in team1 is empty.
        records.add(record("bob", 1, 1000, "今天天气很好"));
        records.add(record("bob", 2, 2000, "Hello Lucene world"));
        records.add(record("bob", 3, 3000, "明天天气怎么样"));
        records.add(record("bob", 4, 4000, "天气预报说有雨"));
        records.add(record("bob", 5, 5000, "气天 reversed, not a match"));
        records.add(record("team1", 6, 6000, "团队说天气不错"));
        records.add(record("team1", 7, 7000, "Lucene in action"));
        records.add(record("team1", 8, 8000, ""));
        // The empty record is skipped without failing the batch, so this prints true and version
        // 42.
        System.out.println("syncIndex(42) with one empty record among 8: " + index.syncIndex(42, records)
                + ", version now " + index.getVersion(MSG));

        // Limit 0 means no limit. The expected result is team1 #6 with count 1, then bob #4 with
        // count 3: the newest hit of each session, with the newest session first.
        System.out.println("queryAll '天气':" + show(index.queryAll(MSG, "天气", 0)));
        // 'luc' matches Lucene as a case-insensitive prefix, which gives team1 #7 and bob #2.
        System.out.println("queryAll 'luc':" + show(index.queryAll(MSG, "luc", 10)));
        System.out.println("querySession bob '天气':" + show(index.querySession(MSG, "天气", "bob", 0)));
        // Both words must match as prefixes, so only #2 comes back.
        System.out.println("querySession bob 'hello wor':" + show(index.querySession(MSG, "hello wor", "bob", 10)));
        // Three hits give 2 pages of size 2, and a page size of 0 gives 1 page.
        System.out.println("countSessionMatches bob '天气': " + index.countSessionMatches(MSG, "天气", "bob")
                + ", pages of 2: " + index.getPageCount(MSG, "天气", "bob", 2)
                + ", pages of size 0: " + index.getPageCount(MSG, "天气", "bob", 0));
        // page1.get(1) below needs at least two records here. With size 2 they are #4 and #3, and
        // page 2 holds only #1.
        List<NIMIndexRecord> page1 = index.querySessionPage(MSG, "天气", "bob", 1, 2);
        System.out.println("page 1 of 2:" + show(page1));
        System.out.println("page 2 of 2:" + show(index.querySessionPage(MSG, "天气", "bob", 2, 2)));
        // Anchored on #3, a next page of 1 holds the next older hit, #1.
        System.out.println("after the last of page 1:" + show(index.querySessionNextPage(MSG, "天气", "bob", page1.get(1), 1)));

        // Both ends of the range are excluded, so #2 and #3 go while #4 and #1 stay.
        System.out.println("deleteByTypeIdAndRange bob (1000, 4000): " + index.deleteByTypeIdAndRange(MSG, "bob", 1000, 4000)
                + ", left:" + show(index.querySession(MSG, "天气", "bob", 0)));
        // With team1's hit gone, only bob #4 is left, now with count 2.
        System.out.println("deleteByTypeAndDataId #6: " + index.deleteByTypeAndDataId(MSG, 6)
                + ", queryAll '天气':" + show(index.queryAll(MSG, "天气", 0)));
        index.close();

        LuceneIndex reopened = new LuceneIndex(RuntimeEnvironment.getApplication(), path);
        // After close and reopen, bob #4 is still found.
        System.out.println("reopened, queryAll '天气':" + show(reopened.queryAll(MSG, "天气", 0)));
        // deleteByType also resets the version to 0.
        System.out.println("deleteByType: " + reopened.deleteByType(MSG) + ", version " + reopened.getVersion(MSG)
                + ", querySession bob '天气': " + reopened.querySession(MSG, "天气", "bob", 0).size() + " records");
        reopened.close();
    }
}
