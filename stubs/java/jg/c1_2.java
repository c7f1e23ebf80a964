// Stand-in for the bundled search library's SearcherManager: hands on to Lucene's SearcherManager.
package jg;

import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.SearcherManager;

public final class c1_2 implements v0_2<g0_2> {
    private final SearcherManager manager;

    public c1_2(IndexWriter writer, boolean applyAllDeletes, b2_2 factory) throws IOException {
        manager = new SearcherManager(writer, applyAllDeletes, false, factory);
    }

    @Override
    public void d() throws IOException {
        manager.maybeRefresh();
    }

    @Override
    public g0_2 a() throws IOException {
        return (g0_2) manager.acquire();
    }

    @Override
    public void d(g0_2 searcher) throws IOException {
        manager.release(searcher);
    }

    @Override
    public void close() throws IOException {
        manager.close();
    }
}
