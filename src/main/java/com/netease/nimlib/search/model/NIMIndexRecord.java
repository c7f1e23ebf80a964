/*
 * Holds one full-text index record; doc and count stay at their defaults unless a search fills
 * them in.
 */
package com.netease.nimlib.search.model;

/**
 * 全文检索记录
 */
public class NIMIndexRecord {
    public long type;

    public long dataId;

    /**
     * 可以是sessionId/titleId等
     */
    public String id;

    public long time;

    public String content;

    /**
     * The search hit this record came from, the anchor for the next page.
     */
    public Object doc;

    /**
     * Matches in this record's session, set by the cross-session search.
     */
    public int count;
}
