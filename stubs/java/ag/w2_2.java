// Stand-in for the bundled search library's writer front: adds and deletes through Lucene's IndexWriter.
package ag;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Query;

public final class w2_2 {
    private final IndexWriter writer;

    public w2_2(IndexWriter writer) {
        this.writer = writer;
    }

    public void a() throws IOException {
        writer.deleteAll();
    }

    public void a(Document document) throws IOException {
        writer.addDocument(document);
    }

    public void a(Query query) throws IOException {
        writer.deleteDocuments(query);
    }

    public void a(n2_2 term) throws IOException {
        writer.deleteDocuments(term.term);
    }
}
