// Stand-in for the bundled search library's SearcherFactory: makes the searchers below.
package jg;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherFactory;

public class b2_2 extends SearcherFactory {
    @Override
    public IndexSearcher newSearcher(IndexReader reader, IndexReader previousReader) {
        return new g0_2(reader);
    }
}
