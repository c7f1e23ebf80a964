package com.netease.nimlib.lucene.index;

import com.netease.nimlib.search.model.NIMIndexRecord;

import jg.z0_2;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.util.BytesRef;

/**
 * 索引记录与文档互转
 */
final class IndexRecordConverter {

    static Document toDocument(NIMIndexRecord record) {
        Document document = new Document();
        // type and dataId are indexed as decimal text, the form the delete and search terms use.
        document.add(new StringField(IndexFields.TYPE, Long.toString(record.type), Field.Store.YES));
        document.add(new StringField(IndexFields.DATA_ID, Long.toString(record.dataId), Field.Store.YES));
        // ID also gets doc values for grouping; TIME gets points for ranges and doc values for sorting.
        document.add(new StringField(IndexFields.ID, record.id, Field.Store.YES));
        document.add(new SortedDocValuesField(IndexFields.ID, new BytesRef(record.id)));
        document.add(new LongPoint(IndexFields.TIME, record.time));
        document.add(new NumericDocValuesField(IndexFields.TIME, record.time));
        // The stored copy is the only TIME field a loaded document keeps, since points and doc
        // values are not stored.
        document.add(new StoredField(IndexFields.TIME, record.time));
        // Content is tokenized by the analyzer for full-text matching and is also stored so it can
        // be returned.
        document.add(new TextField(IndexFields.CONTENT, record.content, Field.Store.YES));
        return document;
    }

    /**
     * The hit is kept as doc, the anchor for the next page.
     */
    static NIMIndexRecord fromHit(Document document, z0_2 hit) {
        NIMIndexRecord record = fromDocument(document);
        record.doc = hit;
        return record;
    }

    static NIMIndexRecord fromGroup(Document document, int count) {
        NIMIndexRecord record = fromDocument(document);
        record.count = count;
        return record;
    }

    private static NIMIndexRecord fromDocument(Document document) {
        NIMIndexRecord record = new NIMIndexRecord();
        // Long.parseLong throws NumberFormatException if the document lacks a type or a dataId.
        record.type = Long.parseLong(document.get(IndexFields.TYPE));
        record.dataId = Long.parseLong(document.get(IndexFields.DATA_ID));
        record.id = document.get(IndexFields.ID);
        // getField returns the first TIME field present, which on a loaded document is the stored
        // long.
        record.time = document.getField(IndexFields.TIME).numericValue().longValue();
        record.content = document.get(IndexFields.CONTENT);
        return record;
    }
}
