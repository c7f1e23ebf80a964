/*
 * Names the Lucene fields that index records are written under and read back from.
 */
package com.netease.nimlib.lucene.index;

/**
 * 索引字段名
 */
public final class IndexFields {
    public static final String TYPE = "type";

    public static final String DATA_ID = "dataId";

    public static final String ID = "id";

    public static final String TIME = "time";

    public static final String CONTENT = "content";
}
