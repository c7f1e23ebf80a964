/*
 * Keeps a full-text index of NIMIndexRecord entries at one path, opened once by the constructor.
 * Each write method sends its change through deleter and then commits in a finally block, so a
 * commit runs even after a failed write. Each query method gets a searcher from getSearcher,
 * builds its filter and keyword query with buildQuery, and hands the searcher back to
 * searcherManager in finally. A version number per account and type is kept in SharedPreferences:
 * syncIndex moves the type-65536 value forward after a successful insert, and deleteAll and
 * deleteByType reset it to 0. Query methods are synchronized on the instance; write methods are
 * not.
 */
package com.netease.nimlib.lucene.index;

import ag.n2_2;
import ag.r0_2;
import ag.s0_2;
import ag.w2_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.netease.nimlib.SdkCore;
import com.netease.nimlib.log.sdk.wrapper.NimLog;
import com.netease.nimlib.search.model.NIMIndexRecord;
import com.netease.nimlib.search.tokenize.KeywordSplitter;

import dg.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jg.b2_2;
import jg.c1_2;
import jg.e1_2;
import jg.f1_2;
import jg.h1_2;
import jg.k1_2;
import jg.o0_2;
import jg.q0_2;
import jg.v0_2;
import jg.z0_2;

import lg.h_2;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;

import pg.g0_2;
import pg.j_2;

/**
 * 全文检索
 */
public final class LuceneIndex {

    /**
     * Reports whether the device runs ICE_CREAM_SANDWICH or later; the constructor does not check
     * this itself.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public final String TAG = "LuceneIndex";

    /**
     * Key under which the version is stored in each per-account, per-type preferences file.
     */
    public final String VERSION_KEY = "VERSION";

    /**
     * Number of groups queryAll asks for when its pageSize is zero or negative.
     */
    public final int DEFAULT_PAGE_SIZE = 1000;

    /**
     * Hit limit used by querySession, querySessionPage and querySessionNextPage when their size
     * argument is zero or negative.
     */
    public final int MAX_PAGE_SIZE = 10000;

    public final Context context;

    public final String path;

    public final boolean readOnly = false;

    public final boolean autoCommit = false;

    /**
     * These four fields are set only in initIndex. If opening fails, they stay null and later
     * calls hit NullPointerException, which the write methods catch as Throwable and turn into a
     * false result.
     */
    public g0_2 directory;

    public r0_2 writer;

    public w2_2 deleter;

    public v0_2<jg.g0_2> searcherManager;

    /**
     * Opens the index straight away; a failure is logged, not thrown, so construction always
     * succeeds.
     */
    public LuceneIndex(Context context, String path) {
        this.context = context;
        this.path = path;
        initIndex();
    }

    private void initIndex() {
        try {
            directory = j_2.b(g_2.a(path));
            writer = new r0_2(directory, new s0_2(createAnalyzer()));
            // Order matters: deleter and searcherManager are both built from writer, so writer
            // must exist first.
            deleter = new w2_2(writer);
            searcherManager = new c1_2(writer, true, new b2_2());
            NimLog.debug(TAG, "open lucene index success, path=" + path);
        } catch (Throwable t) {
            t.printStackTrace();
            NimLog.error(TAG, "open lucene index error, e=" + t.getMessage(), t);
        }
    }

    /**
     * A commit failure is only logged, so the write methods' boolean results reflect their own
     * step, not whether the commit succeeded.
     */
    private void commit() {
        try {
            writer.g();
        } catch (IOException e) {
            e.printStackTrace();
            NimLog.error(TAG, "IndexWriter commit IOException, e=" + e.getMessage(), e);
        } catch (Throwable e) {
            e.printStackTrace();
            NimLog.error(TAG, "IndexWriter commit error, e=" + e.getMessage(), e);
        }
    }

    /**
     * 设置排序字段（时间戳）
     */
    private e1_2 createSort() {
        // Sorts on IndexFields.TIME as a long with the flag true; queryAll and all session queries
        // use this sort.
        return new e1_2(
                new f1_2(IndexFields.TIME, f1_2.d_2.LONG, true)
        );
    }

    /**
     * 分词器
     */
    private pf.a createAnalyzer() {
        return new qf.a();
    }

    /**
     * Commits, then closes writer, directory and searcherManager in that order inside one try, so
     * the first Throwable skips the remaining closes.
     */
    public void close() {
        try {
            writer.g();
            writer.close();
            directory.close();
            searcherManager.close();
            NimLog.debug(TAG, "close lucene index success");
        } catch (Throwable t) {
            t.printStackTrace();
            NimLog.error(TAG, "close lucene index error, e=" + t.getMessage(), t);
        }
    }

    /**
     * Calls searcherManager.d() before a(). Each query method passes a non-null searcher back
     * through searcherManager.d(searcher) in its finally block, so none is kept past one call.
     */
    public jg.g0_2 getSearcher() {
        // Stays null if the searcherManager calls fail. Each query then returns its empty result.
        jg.g0_2 searcher = null;
        try {
            searcherManager.d();
            searcher = searcherManager.a();
        } catch (Throwable e) {
            NimLog.error(TAG, "getSearcher error, e=" + e.getMessage(), e);
        }
        // let caller to deal with this result
        if (searcher == null) {
            NimLog.warn(TAG, "getSearcher return null");
        }
        return searcher;
    }

    /**
     * If deleter.a() throws, the version is not reset and the result is false, but the commit in
     * finally still runs.
     */
    public final boolean deleteAll() {
        boolean res = false;
        try {
            deleter.a();
            // Resets the stored version for type 65536 to 0 once the index has been emptied.
            setVersion(65536L, 0L);
            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "delete all error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        if (res) {
            NimLog.info(TAG, "delete all success");
        }
        return res;
    }

    public final long getVersion(long type) {
        // Returns 0 when no version has been stored for this account and type.
        return getPreferenceLong(type, VERSION_KEY, 0L);
    }

    public final void setVersion(long type, long version) {
        setPreferenceLong(type, VERSION_KEY, version);
    }

    private long getPreferenceLong(long type, String key, long defaultVal) {
        return getPreferences(type).getLong(key, defaultVal);
    }

    private void setPreferenceLong(long type, String key, long value) {
        SharedPreferences preferences = getPreferences(type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // apply() writes to disk in the background, but a getVersion call right after already sees
        // the new value.
        editor.apply();
    }

    private SharedPreferences getPreferences(long type) {
        // The file name joins the upper-cased account and the type. For example, account "abc"
        // with type 65536 gives "LUCENE_ABC_65536". With no account the literal "null" is used,
        // giving "LUCENE_NULL_65536".
        String accid = SdkCore.getAccount() != null ? SdkCore.getAccount() : "null";
        return context.getSharedPreferences("LUCENE_" + accid.toUpperCase() + "_" + type, Context.MODE_PRIVATE);
    }

    /**
     * 同步索引
     */
    public boolean syncIndex(long seqId, List<NIMIndexRecord> records) {
        // An empty or null batch counts as success and leaves the stored version unchanged.
        if (records == null || records.isEmpty()) {
            return true;
        }
        boolean result = insertRecords(records);
        if (result) {
            // The version is always stored under type 65536, whatever the records' own type, and
            // only after insertRecords returns true.
            setVersion(65536L, seqId);
        } else {
            NimLog.warn(TAG, "sync to seqId " + seqId + " failed");
        }
        return result;
    }

    /**
     * Records that fail isIndexable are skipped without notice. If a conversion or write throws
     * partway, earlier records stay written and are committed by finally, yet the method returns
     * false.
     */
    public final boolean insertRecords(Collection<NIMIndexRecord> records) {
        if (records == null || records.isEmpty()) {
            return true;
        }
        boolean res = false;
        try {
            for (NIMIndexRecord record : records) {
                if (isIndexable(record)) {
                    deleter.a(IndexRecordConverter.toDocument(record));
                }
            }
            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "insert index error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        return res;
    }

    /**
     * 删除指定类型和dataId的索引
     */
    public final boolean deleteByTypeAndDataId(long type, long dataId) {
        boolean res = false;
        try {
            // Terms are matched as text, so dataId and type are turned into decimal strings; for
            // example, type 65536 becomes "65536".
            h1_2 dataIdQuery = new h1_2(new n2_2(IndexFields.DATA_ID, Long.valueOf(dataId).toString()));
            h1_2 typeQuery = new h1_2(new n2_2(IndexFields.TYPE, Long.valueOf(type).toString()));
            // Both clauses are MUST, so only documents that match the dataId and the type together
            // are deleted.
            BooleanQuery.c_2 builder = new BooleanQuery.c_2();
            builder.a(dataIdQuery, jg.b.b_2.MUST);
            builder.a(typeQuery, jg.b.b_2.MUST);
            deleter.a(builder.a());
            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "delete (type,dataid) error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        if (res) {
            NimLog.info(TAG, "delete (type,dataid) success");
        }
        return res;
    }

    /**
     * Null records and records whose content is null or empty are left out of the index.
     */
    private boolean isIndexable(NIMIndexRecord record) {
        if (record == null) {
            return false;
        }
        return !TextUtils.isEmpty(record.content);
    }

    /**
     * 删除单个指定的会话索引
     *
     * @param id       可以是sessionId/titleId等
     */
    public final boolean deleteByTypeAndId(long type, String id) {
        boolean res = false;
        try {
            h1_2 idQuery = new h1_2(new n2_2(IndexFields.ID, id));
            h1_2 typeQuery = new h1_2(new n2_2(IndexFields.TYPE, Long.valueOf(type).toString()));
            BooleanQuery.c_2 builder = new BooleanQuery.c_2();
            builder.a(idQuery, jg.b.b_2.MUST);
            builder.a(typeQuery, jg.b.b_2.MUST);
            // Same pattern as deleteByTypeAndDataId, but it matches the exact term in
            // IndexFields.ID instead of the data id.
            deleter.a(builder.a());
            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "delete (type,id) error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        if (res) {
            NimLog.info(TAG, "delete (type,id) success");
        }
        return res;
    }

    /**
     * 删除指定动作的所有索引
     */
    public final boolean deleteByType(long type) {
        boolean res = false;
        try {
            // Deletes by a single TYPE term rather than a built query, removing every document of
            // that type.
            deleter.a(new n2_2(IndexFields.TYPE, Long.valueOf(type).toString()));

            // special, reset version
            if (65536L == type) {
                setVersion(65536L, 0L);
            }

            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "delete (type) error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        if (res) {
            NimLog.info(TAG, "delete (type) success");
        }
        return res;
    }

    /**
     * 删除指定条件的索引
     *
     * @param type      动作类型
     * @param id        可以是sessionId/titleId等
     * @param startTime 删除区间的最小值(不包括)
     * @param endTime   删除区间的最大值(不包括)
     */
    public final boolean deleteByTypeIdAndRange(long type, String id, long startTime, long endTime) {
        boolean res = false;
        try {
            h1_2 idQuery = new h1_2(new n2_2(IndexFields.ID, id));
            h1_2 typeQuery = new h1_2(new n2_2(IndexFields.TYPE, Long.valueOf(type).toString()));
            // Both ends are excluded. For example, startTime 100 and endTime 200 delete documents
            // whose time is 101 through 199, together with the id and type clauses.
            o0_2<Long> rangeQuery = o0_2.a(IndexFields.TIME, startTime, endTime, false, false);
            BooleanQuery.c_2 builder = new BooleanQuery.c_2();
            builder.a(idQuery, jg.b.b_2.MUST);
            builder.a(typeQuery, jg.b.b_2.MUST);
            builder.a(rangeQuery, jg.b.b_2.MUST);
            deleter.a(builder.a());
            res = true;
        } catch (Throwable t) {
            NimLog.error(TAG, "delete (type,id) error, e=" + t.getMessage(), t);
        } finally {
            commit();
        }
        if (res) {
            NimLog.info(TAG, "delete (type,id) success");
        }
        return res;
    }

    /**
     * 获取分页数
     */
    public synchronized int getPageCount(long type, String keyword, String sessionId, int pageSize) {
        // A non-positive pageSize puts everything on one page: 0 matches give 0 pages, and 5
        // matches give 1.
        if (pageSize <= 0) {
            pageSize = Integer.MAX_VALUE;
        }
        int count = countSessionMatches(type, keyword, sessionId);
        // Rounds up. For example, 25 matches with pageSize 10 give 2 + 1 = 3 pages, while 20
        // matches give exactly 2.
        return (count % pageSize == 0) ? (count / pageSize) : (count / pageSize + 1);
    }

    private BooleanQuery buildQuery(long type, String keyword, String sessionId) throws ParseException {
        // keyword must not be null: trim() would throw NullPointerException, which the query
        // methods' ParseException and IOException handlers do not catch.
        keyword = keyword.trim();
        BooleanQuery.c_2 builder = new BooleanQuery.c_2();
        // sessionId can be null, which means search all, eg. recent session list;
        if (sessionId != null) {
            h1_2 idQuery = new h1_2(new n2_2(IndexFields.ID, sessionId));
            // A null sessionId adds no ID filter. The type filter is always added, so every query
            // is limited to one type.
            builder.a(idQuery, jg.b.b_2.FILTER);
        }
        h1_2 typeQuery = new h1_2(new n2_2(IndexFields.TYPE, Long.valueOf(type).toString()));
        builder.a(typeQuery, jg.b.b_2.FILTER);
        // 分隔关键字，每个必须命中
        List<Pair<String, Boolean>> result = KeywordSplitter.getInstance().split(keyword);
        for (Pair<String, Boolean> entry : result) {
            if (entry.second) {
                builder.a(buildKeywordQuery(entry.first), jg.b.b_2.MUST);
            } else {
                builder.a(new jg.r0_2(new n2_2(IndexFields.CONTENT, entry.first)), jg.b.b_2.MUST);
            }
        }

        return builder.a();
    }

    /**
     * 跨会话搜索，用于搜索会话列表（最近会话列表）
     */
    public synchronized List<NIMIndexRecord> queryAll(long type, String keyword, int pageSize) {
        if (pageSize <= 0) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        e1_2 sort = createSort();
        h_2 groupingSearch = new h_2(IndexFields.ID);
        groupingSearch.a(sort);
        groupingSearch.b(sort);
        groupingSearch.a(1);
        groupingSearch.a(true);
        groupingSearch.a(16.0, true);
        groupingSearch.c(false);
        groupingSearch.b(false);
        List<NIMIndexRecord> records = new ArrayList<>();

        jg.g0_2 indexSearcher = getSearcher();
        if (indexSearcher == null) {
            return records;
        }

        try {
            NimLog.debug(TAG, "queryAll keyword=" + keyword);
            // Takes groups from offset 0 up to pageSize groups, so each call returns the top of
            // the results only.
            for (lg.g_2 group : groupingSearch.c(indexSearcher, buildQuery(type, keyword, null), 0, pageSize).d) {
                for (z0_2 hit : group.d) {
                    records.add(IndexRecordConverter.fromGroup(indexSearcher.a(hit.b), group.e));
                }
            }
        } catch (ParseException e) {
            NimLog.error(TAG, "queryAll parse error, keyword=" + keyword + ", e=" + e.getMessage(), e);
        } catch (IOException e) {
            NimLog.error(TAG, "queryAll error, keyword=" + keyword + ", e=" + e.getMessage(), e);
        } finally {
            try {
                searcherManager.d(indexSearcher);
            } catch (IOException e) {
                NimLog.error(TAG, "searchManager release error, e=" + e.getMessage(), e);
            }
        }
        return records;
    }

    /**
     * 会话内搜索
     */
    public synchronized List<NIMIndexRecord> querySession(long type, String keyword, String sessionId, int max) {
        List<NIMIndexRecord> records = null;
        if (max <= 0) {
            max = MAX_PAGE_SIZE;
        }

        jg.g0_2 indexSearcher = getSearcher();
        if (indexSearcher == null) {
            return records;
        }
        try {
            NimLog.debug(TAG, "querySession keyword=" + keyword);
            k1_2 result = indexSearcher.a(buildQuery(type, keyword, sessionId), max, createSort(), false, false);
            // The list is sized from result.a, the total hit count, which can exceed the number of
            // hits in result.b.
            records = new ArrayList<>(result.a);
            for (z0_2 hit : result.b) {
                records.add(IndexRecordConverter.fromHit(indexSearcher.a(hit.b), hit));
            }
        } catch (ParseException e) {
            NimLog.error(TAG, "querySession parse error", e);
        } catch (IOException e) {
            NimLog.error(TAG, "querySession error", e);
        } finally {
            try {
                searcherManager.d(indexSearcher);
            } catch (IOException e) {
                NimLog.error(TAG, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * 会话内搜索，分页查询
     *
     * @param pageIndex 从1开始，没有小于等于0的
     * @param pageSize  每页大小，取值从1～无穷大
     */
    public synchronized List<NIMIndexRecord> querySessionPage(long type, String keyword, String sessionId, int pageIndex, int pageSize) {
        List<NIMIndexRecord> records = null;
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        if (pageSize <= 0) {
            pageSize = MAX_PAGE_SIZE;
        }

        e1_2 sort = createSort();
        jg.g0_2 indexSearcher = getSearcher();
        if (indexSearcher == null) {
            return records;
        }
        try {
            NimLog.debug(TAG, "querySessionPage keyword=" + keyword + ", pageIndex=" + pageIndex + ", pageSize=" + pageSize);
            BooleanQuery query = buildQuery(type, keyword, sessionId);
            z0_2 after = findPageAnchor(pageIndex, pageSize, query, sort, indexSearcher);

            // after is null for page 1 and when nothing matches; otherwise the page starts just
            // past the anchor hit.
            k1_2 pageResult = indexSearcher.a(after, query, pageSize, sort, false, false);
            records = toRecords(pageResult, indexSearcher);
        } catch (ParseException e) {
            NimLog.error(TAG, "querySessionPage parse error", e);
        } catch (IOException e) {
            NimLog.error(TAG, "querySessionPage error", e);
        } finally {
            try {
                searcherManager.d(indexSearcher);
            } catch (IOException e) {
                NimLog.error(TAG, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }

    /**
     * 下一页面的搜索结果
     *
     * @param anchor 即上一页最后一个元素
     */
    public synchronized List<NIMIndexRecord> querySessionNextPage(long type, String keyword, String sessionId, NIMIndexRecord anchor, int pageSize) {
        List<NIMIndexRecord> records = null;
        if (pageSize <= 0) {
            pageSize = MAX_PAGE_SIZE;
        }

        e1_2 sort = createSort();
        z0_2 doc = (anchor != null && anchor.doc != null) ? (z0_2) anchor.doc : null;

        jg.g0_2 indexSearcher = getSearcher();
        if (indexSearcher == null) {
            return records;
        }
        try {
            NimLog.debug(TAG, "querySessionNextPage keyword=" + keyword);
            BooleanQuery query = buildQuery(type, keyword, sessionId);
            k1_2 pageResult = indexSearcher.a(doc, query, pageSize, sort, false, false);
            records = toRecords(pageResult, indexSearcher);
        } catch (ParseException e) {
            e.printStackTrace();
            NimLog.error(TAG, "querySessionNextPage parse error", e);
        } catch (IOException e) {
            e.printStackTrace();
            NimLog.error(TAG, "querySessionNextPage error", e);
        } finally {
            try {
                searcherManager.d(indexSearcher);
            } catch (IOException e) {
                NimLog.error(TAG, "searchManager release error, e=" + e.getMessage(), e);
            }
        }

        return records;
    }


    /**
     * 统计会话内搜索的实际结果数量
     */
    public synchronized int countSessionMatches(long type, String keyword, String sessionId) {
        int matches = 0;
        jg.g0_2 indexSearcher = getSearcher();
        if (indexSearcher == null) {
            return matches;
        }
        try {
            k1_2 result = indexSearcher.a(buildQuery(type, keyword, sessionId), Integer.MAX_VALUE);
            matches = result.a;
            Log.i(TAG, "total match count=" + result.a);
        } catch (ParseException e) {
            e.printStackTrace();
            NimLog.error(TAG, "querySessionMatchCount parse error", e);
        } catch (IOException e) {
            NimLog.error(TAG, "querySessionMatchCount error", e);
        } finally {
            try {
                searcherManager.d(indexSearcher);
            } catch (IOException e) {
                NimLog.error(TAG, "searchManager release error, e=" + e.getMessage(), e);
            }
        }
        return matches;
    }

    /**
     * 查找(页大小*(页索引-1))位置命中的文档作为锚点；
     * 用于进行分页查询；
     */
    private z0_2 findPageAnchor(int pageIndex, int pageSize, BooleanQuery query, e1_2 sort, jg.g0_2 indexSearcher) throws IOException {
        // Page 1 starts at the top, so no anchor is needed.
        if (pageIndex == 1) {
            return null;
        }

        int skip = (pageIndex - 1) * pageSize;
        // Fetches only the first skip hits in sort order; the last of them is the anchor for the
        // requested page.
        k1_2 all = indexSearcher.a(query, skip, sort, false, false);
        int totalHits = all.a;
        // The position is clamped to the total hit count all.a. With only 30 matches and skip 40,
        // the anchor becomes the 30th hit, the last one. With no matches there is no anchor.
        int anchorPosition = (skip > totalHits) ? totalHits : skip;
        // get the Nth document directly
        return anchorPosition > 0 ? all.b[anchorPosition - 1] : null;
    }

    /**
     * Returns null for a null result; otherwise returns one record per hit, in hit order, each
     * loaded by its doc number hit.b.
     */
    private List<NIMIndexRecord> toRecords(k1_2 pageResult, jg.g0_2 indexSearcher) throws IOException {
        if (pageResult == null) {
            return null;
        }
        List<NIMIndexRecord> records = new ArrayList<>(pageResult.b.length);
        for (z0_2 hit : pageResult.b) {
            records.add(IndexRecordConverter.fromHit(indexSearcher.a(hit.b), hit));
        }
        return records;
    }

    /**
     * 将关键字按单个字符拆分构建查询
     */
    private q0_2 buildKeywordQuery(String keyword) {
        q0_2.b builder = new q0_2.b();
        builder.a(0);
        for (int i = 0; i < keyword.length(); i++) {
            builder.a(new n2_2(IndexFields.CONTENT, "" + keyword.charAt(i)));
        }
        return builder.a();
    }
}
