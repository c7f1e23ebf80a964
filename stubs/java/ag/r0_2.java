// Stand-in for the bundled search library's IndexWriter: Lucene's IndexWriter.
package ag;

import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;

public class r0_2 extends IndexWriter {
    public r0_2(Directory directory, s0_2 config) throws IOException {
        super(directory, config.config);
    }

    public void g() throws IOException {
        commit();
    }
}
