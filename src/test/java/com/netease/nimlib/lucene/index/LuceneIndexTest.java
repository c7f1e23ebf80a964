/*
 * Each test signs in as owner and opens an index on a new JUnit temporary folder with six records:
 * bob #1 to #5 and team #6. @After closes whichever index the field then holds. The cases cover
 * reopening, a failed open, skipped records, version rules, deletes, grouped queryAll, keyword
 * matching and paging. The signed-in account is static, so the sign-in in @Before undoes any
 * switch a test made.
 */
package com.netease.nimlib.lucene.index;

import static com.netease.nimlib.lucene.index.LuceneIndexExample.MSG;
import static com.netease.nimlib.lucene.index.LuceneIndexExample.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.search.model.NIMIndexRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuceneIndexTest {
    /**
     * JUnit makes a new folder per test and deletes it afterwards, so no test sees another test's
     * records.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LuceneIndex index;

    @Before
    public void open() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("owner"));
        index = new LuceneIndex(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
        // For 天气 the expected hits are bob #4, #3, #1 (newest first) and team #6. #5 matches only
        // 气天, and #2 and #4 match hello.
        assertTrue(index.insertRecords(Arrays.asList(
                record("bob", 1, 1000, "今天天气很好"),
                record("bob", 2, 2000, "Hello Lucene world"),
                record("bob", 3, 3000, "明天天气怎么样"),
                record("bob", 4, 4000, "天气 hello"),
                record("bob", 5, 5000, "气天"),
                record("team", 6, 6000, "团队天气"))));
    }

    @After
    public void close() {
        index.close();
    }

    /**
     * The returned order is kept, so each assertion also checks newest-first order.
     */
    private static List<Long> dataIds(List<NIMIndexRecord> records) {
        List<Long> ids = new ArrayList<>();
        records.forEach(record -> ids.add(record.dataId));
        return ids;
    }

    private List<Long> bob(String keyword) {
        return dataIds(index.querySession(MSG, keyword, "bob", 0));
    }

    @Test
    public void recordsWrittenBeforeCloseAreFoundAfterReopening() {
        assertTrue(LuceneIndex.isSupported());
        assertNotNull(index.getSearcher());
        index.close();
        // The field is reassigned so that @After closes the reopened index.
        index = new LuceneIndex(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
        assertEquals(Arrays.asList(4L, 3L, 1L), bob("天气"));
    }

    @Test
    public void anIndexThatFailedToOpenAnswersEmpty() throws Exception {
        // A plain file used as the index path makes opening fail without throwing. Queries then
        // give an empty list, a page gives null, and the page count is 0.
        LuceneIndex broken = new LuceneIndex(RuntimeEnvironment.getApplication(), folder.newFile().getPath());
        assertTrue(broken.queryAll(MSG, "天气", 0).isEmpty());
        assertNull(broken.querySessionPage(MSG, "天气", "bob", 1, 2));
        assertEquals(0, broken.getPageCount(MSG, "天气", "bob", 2));
    }

    @Test
    public void insertSkipsEmptyRecordsAndSyncMovesTheVersionOnlyOnSuccess() {
        // The null entry and the empty record are skipped and the batch still succeeds. #7 is
        // never found, and #8 comes first.
        assertTrue(index.insertRecords(Arrays.asList(null, record("bob", 7, 7000, ""), record("bob", 8, 8000, "天气 new"))));
        assertEquals(Arrays.asList(8L, 4L, 3L, 1L), bob("天气"));
        assertTrue(index.syncIndex(10, Arrays.asList(record("bob", 9, 9000, "later"))));
        assertEquals(10, index.getVersion(MSG));
        // This returns true, but the version still reads 10 below, so neither this empty batch nor
        // the failing one changes it.
        assertTrue(index.syncIndex(20, new ArrayList<>()));
        // A record with a null session makes the sync return false.
        assertFalse(index.syncIndex(30, Arrays.asList(record(null, 10, 10000, "no session"))));
        assertEquals(10, index.getVersion(MSG));
    }

    @Test
    public void versionsArePerAccountAndType() {
        index.setVersion(7, 70);
        // The version is kept in private SharedPreferences named for the account and the type,
        // under the key VERSION. Account owner with type 7 gives LUCENE_OWNER_7.
        assertEquals(70, RuntimeEnvironment.getApplication().getSharedPreferences("LUCENE_OWNER_7", 0).getLong("VERSION", 0));
        assertEquals(0, index.getVersion(8));
        // The account switch lasts only until the next @Before signs in as owner again.
        NIMClient.getService(AuthService.class).login(new LoginInfo("other"));
        assertEquals(0, index.getVersion(7));
    }

    @Test
    public void deletesMatchTheirTermsAndResetTheVersion() {
        // A nonzero version is set first so that its reset by deleteByType and deleteAll is
        // visible.
        index.setVersion(MSG, 5);
        // Both ends are excluded, so #2 and #3 go while #1 and #4 stay.
        assertTrue(index.deleteByTypeIdAndRange(MSG, "bob", 1000, 4000));
        assertEquals(Arrays.asList(4L, 1L), bob("天气"));
        assertTrue(index.deleteByTypeAndDataId(MSG, 4));
        assertTrue(index.deleteByTypeAndId(MSG, "team"));
        // This returns true although type 1 holds nothing, and bob's MSG record #1 stays.
        assertTrue(index.deleteByTypeAndId(1, "bob"));
        assertEquals(Arrays.asList(1L), dataIds(index.queryAll(MSG, "天气", 0)));
        // Deleting another type leaves MSG's version at 5.
        assertTrue(index.deleteByType(1));
        assertEquals(5, index.getVersion(MSG));
        assertTrue(index.deleteByType(MSG));
        assertEquals(0, index.getVersion(MSG));
        assertEquals(0, index.countSessionMatches(MSG, "hello", "bob"));

        index.setVersion(MSG, 5);
        index.insertRecords(Arrays.asList(record("bob", 1, 1000, "天气")));
        assertTrue(index.deleteAll());
        assertEquals(0, index.getVersion(MSG));
        assertEquals(0, index.countSessionMatches(MSG, "天气", "bob"));
    }

    @Test
    public void queryAllGivesTheNewestRecordOfEachSessionWithItsCount() {
        // queryAll returns one record per session, newest session first: team #6 (6000) before bob
        // #4 (4000). Each carries that session's hit count, 1 and 3.
        List<NIMIndexRecord> records = index.queryAll(MSG, "天气", 0);
        assertEquals(Arrays.asList(6L, 4L), dataIds(records));
        assertEquals(1, records.get(0).count);
        assertEquals(3, records.get(1).count);
        assertEquals("bob", records.get(1).id);
    }

    @Test
    public void everyPieceMustMatchHanInARowAndWordsAsPrefixes() {
        assertEquals(Arrays.asList(4L, 3L, 1L), bob("天气"));
        // Han characters must appear in a row and in order, so 气天 finds only #5, and 天气 never
        // finds #5.
        assertEquals(Arrays.asList(5L), bob("气天"));
        // Words match case-insensitively as prefixes, so HEL finds #4 and #2.
        assertEquals(Arrays.asList(4L, 2L), bob("HEL"));
        assertEquals(Arrays.asList(2L), bob("luc wor"));
        // Punctuation is dropped and every piece must match, so only #4 has both hello and 天气.
        assertEquals(Arrays.asList(4L), bob("hello, 天气!"));
        assertEquals(Arrays.asList(4L), dataIds(index.querySession(MSG, "天气", "bob", 1)));
    }

    @Test
    public void pagesFollowTheAnchorAndClampToTheLastHit() {
        assertEquals(3, index.countSessionMatches(MSG, "天气", "bob"));
        assertEquals(2, index.getPageCount(MSG, "天气", "bob", 2));
        assertEquals(1, index.getPageCount(MSG, "天气", "bob", 0));
        // Page 0 gives the first page, #4 and #3.
        List<NIMIndexRecord> first = index.querySessionPage(MSG, "天气", "bob", 0, 2);
        assertEquals(Arrays.asList(4L, 3L), dataIds(first));
        assertEquals(Arrays.asList(1L), dataIds(index.querySessionPage(MSG, "天气", "bob", 2, 2)));
        // Past the last page, and for a keyword with no hits, the result is an empty list, not the
        // null that a failed index gives.
        assertTrue(index.querySessionPage(MSG, "天气", "bob", 3, 2).isEmpty());
        assertTrue(index.querySessionPage(MSG, "nothing", "bob", 2, 2).isEmpty());
        // After anchor #3 with limit 0, every older hit comes back, which here is #1.
        assertEquals(Arrays.asList(1L), dataIds(index.querySessionNextPage(MSG, "天气", "bob", first.get(1), 0)));
        // A null anchor starts from the newest hit.
        assertEquals(Arrays.asList(4L), dataIds(index.querySessionNextPage(MSG, "天气", "bob", null, 1)));
    }
}
