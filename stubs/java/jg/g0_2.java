// Stand-in for the bundled search library's IndexSearcher: Lucene's IndexSearcher, with exact match counts.
package jg;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class g0_2 extends IndexSearcher {
    public g0_2(IndexReader reader) {
        super(reader);
    }

    public Document a(int docId) throws IOException {
        return storedFields().document(docId);
    }

    public k1_2 a(Query query, int n) throws IOException {
        return new k1_2(search(query, n), count(query));
    }

    /**
     * doMaxScore is ignored here; Lucene's sorted search computes the top score when it is true.
     */
    public k1_2 a(Query query, int n, e1_2 sort, boolean doScores, boolean doMaxScore) throws IOException {
        return a(null, query, n, sort, doScores, doMaxScore);
    }

    public k1_2 a(z0_2 after, Query query, int n, e1_2 sort, boolean doScores, boolean doMaxScore) throws IOException {
        return new k1_2(searchAfter(after == null ? null : after.scoreDoc, query, n, sort.sort, doScores), count(query));
    }
}
