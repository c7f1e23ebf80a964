// Stand-in for the bundled search library's TopDocs: the exact match count and the hits.
package jg;

import org.apache.lucene.search.TopDocs;

public final class k1_2 {
    public final int a;
    public final z0_2[] b;

    k1_2(TopDocs docs, int count) {
        a = count;
        b = z0_2.of(docs.scoreDocs);
    }
}
