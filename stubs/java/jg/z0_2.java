// Stand-in for the bundled search library's ScoreDoc: one hit, and the anchor to search after it.
package jg;

import java.util.Arrays;

import org.apache.lucene.search.ScoreDoc;

public final class z0_2 {
    public final int b;
    final ScoreDoc scoreDoc;

    private z0_2(ScoreDoc scoreDoc) {
        this.scoreDoc = scoreDoc;
        b = scoreDoc.doc;
    }

    public static z0_2[] of(ScoreDoc[] scoreDocs) {
        return Arrays.stream(scoreDocs).map(z0_2::new).toArray(z0_2[]::new);
    }
}
